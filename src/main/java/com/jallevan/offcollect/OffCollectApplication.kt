/*
 * Application subclass that opens the database lazily on first use and schedules periodic sync
 * notifications at startup; if scheduling throws, the error is logged so the app still starts.
 */
package com.jallevan.offcollect

import android.app.Application
import android.util.Log

import com.jallevan.offcollect.data.database.FarmBridgeDatabase
import com.jallevan.offcollect.workers.SyncWorkManager

class OffCollectApplication : Application() {
    
    /**
     * Not built at launch, only when first read.
     */
    val database by lazy { FarmBridgeDatabase.getDatabase(this) }

    override fun onCreate() {
        super.onCreate()
        
        // Initialize WorkManager for periodic sync notifications
        try {
            SyncWorkManager.schedulePeriodicSyncNotifications(this)
        } catch (e: Exception) {
            Log.e("OffCollectApplication", "Error initializing WorkManager: ${e.message}", e)
        }
    }
}
