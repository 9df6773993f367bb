/*
 * Shows the given setup error text in a long toast on the dashboard.
 */
package com.jallevan.offcollect.ui.dashboard

import android.widget.Toast

/**
 * Reports a failed biometric setup
 */
internal fun DashboardActivity.setupFingerprintFailed(error: String) {
    Toast.makeText(
        this,
        "❌ Setup failed: $error",
        Toast.LENGTH_LONG
    ).show()
}
