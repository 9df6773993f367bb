/*
 * Signs the user out once the caller detects a deactivated account. It shows a message, clears the
 * preferences, marks the stored sessions inactive, and opens login in a fresh task.
 */
package com.jallevan.offcollect.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.jallevan.offcollect.OffCollectApplication
import com.jallevan.offcollect.ui.auth.LoginActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AccountDeactivatedHandler {
    /**
     * Tells the user, ends the session and returns to login with the back stack cleared.
     */
    fun handleAccountDeactivation(activity: Activity) {
        Toast.makeText(activity, "User Account Deactivated. Contact Admin.", Toast.LENGTH_LONG).show()
        // Clears every key in farmbridge_prefs, not just login data, including agent_id and
        // server_survey_count.
        activity.getSharedPreferences("farmbridge_prefs", Context.MODE_PRIVATE).edit().clear().apply()
        val database = (activity.application as OffCollectApplication).database
        // Runs in its own scope, so finishing the activity does not cancel it; login may open
        // before it completes.
        CoroutineScope(Dispatchers.IO).launch { database.sessionDao().deactivateAllSessions() }
        val intent = Intent(activity, LoginActivity::class.java)
        // CLEAR_TASK only takes effect with NEW_TASK, and together they remove every screen left
        // behind login.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        activity.startActivity(intent)
        activity.finish()
    }
}
