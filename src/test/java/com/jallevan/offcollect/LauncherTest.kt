/*
 * Checks that launching the app opens LoginActivity inside OffCollectApplication, showing the
 * login button with its string-resource label and both the username and password fields.
 */
package com.jallevan.offcollect

import android.widget.Button
import com.jallevan.offcollect.ui.auth.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(OffCollectTestRunner::class)
class LauncherTest {
    @Test
    fun launcherShowsTheLoginForm() {
        val activity = launchApp().get()
        assertTrue(activity is LoginActivity)
        assertTrue(activity.application is OffCollectApplication)
        assertEquals(activity.getString(R.string.login_button_text),
            activity.findViewById<Button>(R.id.loginButton).text.toString())
        // isShown is true only when the view and every ancestor are visible and attached, so a
        // hidden parent container fails this too.
        assertTrue(activity.findViewById<android.view.View>(R.id.usernameEditText).isShown)
        assertTrue(activity.findViewById<android.view.View>(R.id.passwordEditText).isShown)
    }
}
