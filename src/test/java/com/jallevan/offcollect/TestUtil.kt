package com.jallevan.offcollect

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jallevan.offcollect.ui.auth.LoginActivity
import com.jallevan.offcollect.ui.dashboard.DashboardActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Runs the main looper, moving its clock on for animations and delays, until [done] holds (Room,
 * WorkManager and OkHttp use real background threads).
 */
fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
        Thread.sleep(10)
    }
}

/** Starts the activity that the manifest marks MAIN/LAUNCHER, through its launcher intent. */
fun launchApp(): ActivityController<Activity> {
    val context = RuntimeEnvironment.getApplication()
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val cls = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(cls, intent).setup()
}

/** The texts and hints of the shown views, in layout order. */
fun shownTexts(view: View): List<String> {
    if (view.visibility != View.VISIBLE) return emptyList()
    val own = (view as? TextView)?.let { listOfNotNull(it.text?.toString(), it.hint?.toString()) }
        .orEmpty().filter { it.isNotBlank() }
    val children = (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { shownTexts(g.getChildAt(it)) } }
    return own + children.orEmpty()
}

/** Waits for the next activity the app starts and takes its intent from the queue. */
fun nextStarted(): Intent {
    var intent: Intent? = null
    idleUntil { intent = shadowOf(app).nextStartedActivity; intent != null }
    return intent!!
}

/** Takes every started activity's intent from the queue and returns the last one, or null. */
fun drainStarted(): Intent? {
    var last: Intent? = null
    while (true) last = shadowOf(app).nextStartedActivity ?: return last
}

val app: OffCollectApplication get() = RuntimeEnvironment.getApplication() as OffCollectApplication

/** Types the username and password on a new login screen and taps Login. */
fun login(username: String, password: String): LoginActivity {
    val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    activity.findViewById<TextView>(R.id.usernameEditText).text = username
    activity.findViewById<TextView>(R.id.passwordEditText).text = password
    activity.findViewById<View>(R.id.loginButton).performClick()
    return activity
}

/** Logs agent1 in online and opens the dashboard that login starts. */
fun loggedInDashboard(): DashboardActivity {
    setNetwork(true)
    login("agent1", "secret1")
    return Robolectric.buildActivity(DashboardActivity::class.java, nextStarted()).setup().get()
}
