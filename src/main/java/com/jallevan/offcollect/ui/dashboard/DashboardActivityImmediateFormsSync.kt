/*
 * Runs the immediate forms sync and swallows any Throwable it throws, so callers never see its
 * failures.
 */
package com.jallevan.offcollect.ui.dashboard

internal suspend fun DashboardActivity.runImmediateFormsSyncSafely() {
    try {
        immediateFormsSyncIfPossible()
    } catch (_: Throwable) {
    }
}
