/*
 * Turns biometric authentication on through the helper, records that the user was prompted, and
 * confirms with a long toast.
 */
package com.jallevan.offcollect.ui.dashboard

import android.widget.Toast

import com.jallevan.offcollect.utils.BiometricHelper

/**
 * Setup biometric authentication
 */
internal fun DashboardActivity.setupFingerprint() {
    // Enable biometric authentication
    BiometricHelper.setBiometricEnabled(this, true)
    BiometricHelper.setPrompted(this)
    Toast.makeText(
        this,
        "✅ Fingerprint authentication enabled successfully!",
        Toast.LENGTH_LONG
    ).show()
}
