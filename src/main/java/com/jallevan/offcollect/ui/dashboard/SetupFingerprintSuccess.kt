package com.jallevan.offcollect.ui.dashboard

/**
 * Biometric prompt success callback for the dashboard's fingerprint setup
 */
internal class SetupFingerprintSuccess(private val activity: DashboardActivity) : () -> Unit {
    override fun invoke() = activity.setupFingerprint()
}
