package com.jallevan.offcollect.workers

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.workDataOf
import java.util.concurrent.TimeUnit

/**
 * Unique works run by SyncNotificationWorker: the periodic and immediate unsynced checks (only
 * while notifications are on in Settings) and the survey upload.
 */
object SyncWorkManager {
    private const val PERIODIC_CHECK_WORK = "sync_notification_work"
    private const val IMMEDIATE_CHECK_WORK = "sync_check_work"
    const val SYNC_WORK = "sync_upload_work"

    private fun notificationsEnabled(context: Context): Boolean =
        context.getSharedPreferences("FarmBridgeSettings", Context.MODE_PRIVATE)
            .getBoolean("notifications_enabled", true)

    fun schedulePeriodicSyncNotifications(context: Context) {
        if (!notificationsEnabled(context)) return
        val request = PeriodicWorkRequestBuilder<SyncNotificationWorker>(6, TimeUnit.HOURS).build()
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(PERIODIC_CHECK_WORK, ExistingPeriodicWorkPolicy.KEEP, request)
    }

    fun scheduleImmediateSyncCheck(context: Context) {
        if (!notificationsEnabled(context)) return
        val request = OneTimeWorkRequestBuilder<SyncNotificationWorker>().build()
        WorkManager.getInstance(context).enqueueUniqueWork(IMMEDIATE_CHECK_WORK, ExistingWorkPolicy.REPLACE, request)
    }

    /**
     * Runs once connected; the worker retries with exponential backoff, 5 attempts in all. A sync
     * already queued or running is kept, so a second tap never cuts an upload short.
     */
    fun triggerImmediateSync(context: Context) {
        val request = OneTimeWorkRequestBuilder<SyncNotificationWorker>()
            .setInputData(workDataOf(SyncNotificationWorker.KEY_UPLOAD to true))
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, WorkRequest.MIN_BACKOFF_MILLIS, TimeUnit.MILLISECONDS)
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork(SYNC_WORK, ExistingWorkPolicy.KEEP, request)
    }

    fun cancelAllSyncWork(context: Context) {
        val workManager = WorkManager.getInstance(context)
        workManager.cancelUniqueWork(PERIODIC_CHECK_WORK)
        workManager.cancelUniqueWork(IMMEDIATE_CHECK_WORK)
        workManager.cancelUniqueWork(SYNC_WORK)
    }
}
