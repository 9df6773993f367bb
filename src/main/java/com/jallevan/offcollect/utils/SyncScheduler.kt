package com.jallevan.offcollect.utils

import android.content.Context
import java.util.Calendar

/**
 * Manual sync is open daily from sync_window_start_hour (inclusive) to sync_window_end_hour
 * (exclusive), local time, read from the FarmBridgeSettings preferences.
 */
object SyncScheduler {
    fun isWithinSyncWindow(context: Context): Boolean {
        val prefs = context.getSharedPreferences("FarmBridgeSettings", Context.MODE_PRIVATE)
        val start = prefs.getInt("sync_window_start_hour", 6)
        val end = prefs.getInt("sync_window_end_hour", 22)
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        return hour in start until end
    }
}
