/*
 * Refreshes the unsynced-data counter. Any Exception is logged and swallowed instead of being
 * passed to the caller.
 */
package com.jallevan.offcollect.ui.dashboard

import android.util.Log

internal fun DashboardActivity.loadFarmerCountOnLogin() {
    try {
        updateUnsyncDataCounter()
    } catch (e: Exception) {
        Log.e("DashboardActivity", "Error in loadFarmerCountOnLogin: ${e.message}")
    }
}
