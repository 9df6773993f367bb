package com.jallevan.offcollect.ui.dashboard

import android.util.Log

import com.jallevan.offcollect.utils.NetworkUtils

import kotlinx.coroutines.delay

/**
 * Rechecks internet access and refreshes the connection state
 */
internal suspend fun DashboardActivity.recheckConnectivity() {
    // Wait a second before checking
    delay(1000)

    // Use hasInternetAccess for more accurate check
    val hasInternet = NetworkUtils.hasInternetAccess(this)
    Log.d("DashboardActivity", "Internet access check result: $hasInternet")

    // The result is inverted because updateConnectionStatus takes an offline flag.
    updateConnectionStatus(!hasInternet)
    viewModel.updateConnectionStatus()

    // Update unsync data counter when connectivity changes
    updateUnsyncDataCounter()

    // Also try an immediate forms sync if possible
    try {
        // Throwable is caught so a failed forms sync cannot end the recheck coroutine with an
        // error.
        immediateFormsSyncIfPossible()
    } catch (e: Throwable) {
        // Errors of this attempt are ignored
    }
}
