package com.jallevan.offcollect.ui.dashboard

import android.util.Log

/**
 * Refreshes the unsync data counter after login
 */
internal suspend fun DashboardActivity.smartSyncFarmersOnLogin() {
    // Only the counter is refreshed; any exception is logged, not rethrown.
    try {
        updateUnsyncDataCounter()
    } catch (e: Exception) {
        Log.e("DashboardActivity", "Error in smartSyncFarmersOnLogin: ${e.message}")
    }
}
