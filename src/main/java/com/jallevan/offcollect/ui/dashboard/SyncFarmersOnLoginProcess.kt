package com.jallevan.offcollect.ui.dashboard

import android.util.Log

/**
 * Failures are only logged, so a counter error never reaches the caller.
 */
internal fun DashboardActivity.syncFarmersOnLoginProcess() {
    try {
        // Just update the counter to show current state
        updateUnsyncDataCounter()
    } catch (e: Exception) {
        Log.e("DashboardActivity", "Error in syncFarmersOnLogin: ${e.message}")
    }
}
