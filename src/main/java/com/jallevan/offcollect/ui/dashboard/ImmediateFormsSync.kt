package com.jallevan.offcollect.ui.dashboard

/**
 * Tries an immediate forms sync.
 */
internal suspend fun DashboardActivity.runImmediateFormsSync() {
    // Unlike recheckConnectivity, exceptions from this call are not caught here.
    immediateFormsSyncIfPossible()
}
