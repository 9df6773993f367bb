package com.jallevan.offcollect.ui.dashboard

/**
 * Biometric prompt error callback for the dashboard's fingerprint setup
 */
internal class SetupFingerprintError(private val activity: DashboardActivity) : (String) -> Unit {
    override fun invoke(error: String) = activity.setupFingerprintFailed(error)
}
