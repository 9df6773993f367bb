/*
 * Runs a manual upload of unsynced survey responses from the dashboard and reports how it went. It
 * asks SurveyResponseRepository to sync and branches on the count it returns. A positive count
 * shows a toast and a notification, logs success and refreshes the server and local counters. A
 * zero count is explained using the network state and the DAO counts. Any exception ends in the
 * outer catch, which shows a failure toast and notification.
 */
package com.jallevan.offcollect.ui.dashboard

import android.util.Log
import android.widget.Toast
import com.jallevan.offcollect.OffCollectApplication
import com.jallevan.offcollect.data.repository.SurveyResponseRepository
import com.jallevan.offcollect.utils.ActivityLogger
import com.jallevan.offcollect.utils.NetworkUtils
import com.jallevan.offcollect.workers.SyncNotificationWorker

internal suspend fun DashboardActivity.syncDataProcess() {
    try {
        Log.d("DashboardActivity", "Starting sync data process")
        // runCatching keeps a logging failure from aborting the sync; every ActivityLogger call
        // here is wrapped the same way.
        runCatching { ActivityLogger.log(this, "SYNC_START", "Manual sync started") }
        val offCollectApp = application as OffCollectApplication
        val database = offCollectApp.database
        val syncedCount = try {
            val surveyResponseRepository = SurveyResponseRepository(this, database.surveyResponseDao())
            val unsyncedCountBeforeSync = database.surveyResponseDao().getUnsyncedCount()
            Log.d("DashboardActivity", "Unsynced survey responses count before sync: $unsyncedCountBeforeSync")
            // getOrElse yields the synced count on success; on failure the error message decides
            // between logging out and rethrowing.
            surveyResponseRepository.syncUnsynced().getOrElse { error ->
                if (error.message?.contains("User Account Deactivated", ignoreCase = true) == true) {
                    Log.e("DashboardActivity", "Account deactivated during sync - logging out")
                    runOnUiThread { logout() }
                    // Returns from the whole function, so no toast, notification or counter update
                    // follows the logout.
                    return
                }
                throw Exception(error.message ?: "Sync failed")
            }
        } catch (e: Exception) {
            Log.e("DashboardActivity", "Failed to sync surveys: ${e.message}")
            // Rethrown so the outer catch reports the failure to the user.
            throw e
        }
        Log.d("DashboardActivity", "Successfully synced $syncedCount surveys")
        if (syncedCount > 0) {
            Log.d("DashboardActivity", "Successfully synced $syncedCount surveys")
            Toast.makeText(this, "✅ Synced $syncedCount surveys", Toast.LENGTH_LONG).show()
            SyncNotificationWorker.showSyncSuccessNotification(this, syncedCount)
            runCatching { ActivityLogger.log(this, "SYNC_SUCCESS", "surveys=$syncedCount") }
            fetchAndUpdateServerSurveyCount()
            updateUnsyncDataCounter()
        } else {
            if (!NetworkUtils.hasInternetAccess(this)) {
                Toast.makeText(this, "No internet access", Toast.LENGTH_SHORT).show()
                Log.d("DashboardActivity", "Sync failed due to no internet access")
            } else {
                val completedCount = database.surveyResponseDao().getCompletedCount()
                val unsyncedCount = database.surveyResponseDao().getUnsyncedCount()
                // With internet access, a zero synced count while rows remain unsynced means the
                // upload failed; e.g. 5 completed and 2 unsynced gives the retry toast.
                if (completedCount > 0 && unsyncedCount > 0) {
                    Toast.makeText(this, "Syncing Failed: Retry", Toast.LENGTH_LONG).show()
                } else {
                    // Here one of the counts is zero; 0 completed takes the first message, and 4
                    // completed with 0 unsynced gives "All 4 survey responses are already synced".
                    val message = when {
                        completedCount == 0 -> {
                            "No survey responses in database - complete a survey first"
                        }
                        unsyncedCount == 0 && completedCount > 0 -> {
                            "All $completedCount survey responses are already synced"
                        }
                        else -> {
                            "No data to sync"
                        }
                    }
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                }
            }
            runCatching { ActivityLogger.log(this, "SYNC_IDLE", "no changes") }
            // The counter is refreshed on every zero-count path, including when there is no
            // internet access.
            updateUnsyncDataCounter()
        }
    } catch (e: Exception) {
        Log.e("DashboardActivity", "Sync failed: ${e.message}", e)
        Toast.makeText(this, "Sync failed: ${e.message}", Toast.LENGTH_LONG).show()
        SyncNotificationWorker.showSyncFailedNotification(this, e.message)
        runCatching { ActivityLogger.log(this, "SYNC_FAILED", e.message ?: "exception") }
    }
}
