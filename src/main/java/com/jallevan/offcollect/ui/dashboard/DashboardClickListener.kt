/*
 * Routes clicks on dashboard controls to an action chosen by the integer fixed at construction:
 * starting a sync, opening other screens, refreshing counts or opening the navigation drawer. Most
 * branches first play the button_click animation on the clicked view and then start an activity
 * from the hosting DashboardActivity. The listener calls that activity's binding, sync and counter
 * methods directly. Any action value outside 0 to 8 opens the profile screen.
 */
package com.jallevan.offcollect.ui.dashboard

import android.content.Intent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.core.view.GravityCompat
import androidx.lifecycle.lifecycleScope
import com.jallevan.offcollect.R
import com.jallevan.offcollect.ui.logs.LogsActivity
import com.jallevan.offcollect.ui.notification.NotificationsActivity
import com.jallevan.offcollect.ui.profile.ProfileActivity
import com.jallevan.offcollect.ui.survey.CompletedSurveysActivity
import com.jallevan.offcollect.ui.survey.SurveyActivity
import kotlinx.coroutines.launch

/**
 * One listener class serves several dashboard controls; action picks what a click does, so each
 * id must match the view the listener is attached to.
 */
internal class DashboardClickListener(private val activity: DashboardActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                Toast.makeText(activity, "Syncing data...", Toast.LENGTH_SHORT).show()
                // syncDataProcess suspends, so it runs in the activity's lifecycleScope and is
                // cancelled if the activity is destroyed. The toast appears when the sync starts,
                // not when it finishes.
                activity.lifecycleScope.launch { activity.syncDataProcess() }
            }
            1 -> {
                view.startAnimation(
                    AnimationUtils.loadAnimation(activity, R.anim.button_click)
                )
                // The animation is started but not awaited, so the new screen opens while it is
                // still playing.
                activity.startActivity(Intent(activity, SurveyActivity::class.java))
            }
            // This branch only animates the view; no other work follows.
            2 -> {
                view.startAnimation(
                    AnimationUtils.loadAnimation(activity, R.anim.button_click)
                )
            }
            3 -> {
                view.startAnimation(
                    AnimationUtils.loadAnimation(activity, R.anim.button_click)
                )
                activity.startActivity(
                    Intent(activity, LogsActivity::class.java)
                )
            }
            4 -> {
                view.startAnimation(
                    AnimationUtils.loadAnimation(activity, R.anim.button_click)
                )
                activity.startActivity(
                    Intent(activity, CompletedSurveysActivity::class.java)
                )
            }
            5 -> {
                view.startAnimation(
                    AnimationUtils.loadAnimation(activity, R.anim.button_click)
                )
                // Opens the same screen as action 1.
                activity.startActivity(
                    Intent(activity, SurveyActivity::class.java)
                )
            }
            6 -> {
                // This triggers both the local counter refresh and the server count fetch. The
                // toast and the spin give feedback whether or not either one succeeds.
                activity.updateUnsyncDataCounter()
                activity.fetchAndUpdateServerSurveyCount()
                activity.showToast("Refreshing dashboard...")
                // rotationBy is relative to the current angle, so each click adds another full
                // turn.
                activity.binding.refreshFab.animate()
                    .rotationBy(360f)
                    .setDuration(500)
                    .start()
            }
            7 -> {
                activity.binding.drawerLayout.openDrawer(GravityCompat.START)
            }
            8 -> {
                try {
                    // If starting NotificationsActivity throws, a toast is shown and the click
                    // does not crash the app.
                    activity.startActivity(
                        Intent(activity, NotificationsActivity::class.java)
                    )
                } catch (_: Throwable) { activity.showToast("Notifications") }
            }
            else -> {
                // Handles every action value not matched above.
                activity.startActivity(Intent(activity, ProfileActivity::class.java))
            }
        }
    }
}
