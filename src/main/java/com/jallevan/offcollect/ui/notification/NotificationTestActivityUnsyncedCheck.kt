/*
 * Sends the unsynced-surveys notification for the test screen. It uses the live unsynced count
 * when that count is positive and a sample count of 3 otherwise. Failures fall back to the sample
 * notification.
 */
package com.jallevan.offcollect.ui.notification

import android.util.Log
import android.widget.Toast
import com.jallevan.offcollect.data.database.FarmBridgeDatabase
import com.jallevan.offcollect.workers.SyncNotificationWorker

internal suspend fun NotificationTestActivity.sendUnsyncedTestNotification() {
    try {
        val database = FarmBridgeDatabase.getDatabase(this)
        // A failed count query, including errors that are not Exceptions, yields 0, so it lands in
        // the sample branch rather than the outer catch.
        val unsyncedCount = try {
            database.surveyResponseDao().getUnsyncedCount()
        } catch (e: Throwable) {
            0
        }

        if (unsyncedCount > 0) {
            SyncNotificationWorker.showUnsyncedNotification(this, unsyncedCount)
            Toast.makeText(
                this,
                "Unsynced notification sent: $unsyncedCount surveys",
                Toast.LENGTH_LONG
            ).show()
        } else {
            SyncNotificationWorker.showUnsyncedNotification(this, 3)
            Toast.makeText(
                this,
                "Test unsynced notification sent (no real unsynced data found)",
                Toast.LENGTH_SHORT
            ).show()
        }
    } catch (e: Exception) {
        Log.e("NotificationTestActivity", "Error getting unsynced data: ${e.message}", e)
        // If opening the database or showing the notification threw, the notification is attempted
        // again here with 3, and an exception from this call is not caught.
        SyncNotificationWorker.showUnsyncedNotification(this, 3)
        Toast.makeText(
            this,
            "Test unsynced notification sent (fallback)",
            Toast.LENGTH_SHORT
        ).show()
    }
}
