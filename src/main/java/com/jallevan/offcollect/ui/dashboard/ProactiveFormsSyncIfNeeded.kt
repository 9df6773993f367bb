/*
 * Builds a form repository over the application database and pulls forms from the server. On
 * success it stores the current time under a preferences key; failures are only logged.
 */
package com.jallevan.offcollect.ui.dashboard

import android.content.SharedPreferences
import android.util.Log

import com.jallevan.offcollect.OffCollectApplication
import com.jallevan.offcollect.data.repository.FormRepository

/**
 * Refreshes forms from the server and records the sync time when it succeeds
 */
internal suspend fun DashboardActivity.proactiveFormsSyncIfNeeded(prefs: SharedPreferences) {
    try {
        val app = application as OffCollectApplication
        val db = app.database
        val formRepository = FormRepository(this, db.formDao())

        // A failed Result is logged and leaves the stored timestamp unchanged; thrown exceptions
        // go to the outer catch.
        val result = formRepository.refreshFormsFromServer()
        if (result.isFailure) {
            Log.e("DashboardActivity", "Forms proactive sync failed: ${result.exceptionOrNull()?.message}")
        } else {
            // Update last sync timestamp
            prefs.edit().putLong("forms_last_sync_ts", System.currentTimeMillis()).apply()
        }
    } catch (e: Exception) {
        Log.e("DashboardActivity", "Error during proactive forms sync: ${e.message}")
    }
}
