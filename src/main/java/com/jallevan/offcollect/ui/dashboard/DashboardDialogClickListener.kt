/*
 * Handles dialog button presses on the dashboard, with each listener instance bound to one action.
 * The actions are starting fingerprint setup, logging out, requesting notification permission, or
 * declining the fingerprint offer. Fingerprint setup first checks availability through
 * BiometricHelper. It then shows a prompt whose outcome goes to SetupFingerprintSuccess or
 * SetupFingerprintError.
 */
package com.jallevan.offcollect.ui.dashboard

import android.Manifest
import android.content.DialogInterface
import android.os.Build
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.jallevan.offcollect.utils.BiometricHelper

/**
 * action selects what the button does; the pressed button index is ignored.
 */
internal class DashboardDialogClickListener(private val activity: DashboardActivity, private val action: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (action) {
            0 -> {
                // When biometrics are unavailable, the prompt is never shown and the user gets
                // only a long toast.
                if (!BiometricHelper.isBiometricAvailable(activity)) {
                    Toast.makeText(
                        activity,
                        "Fingerprint authentication is not available on this device",
                        Toast.LENGTH_LONG
                    ).show()
                    return
                }
                BiometricHelper.showBiometricPrompt(
                    activity,
                    "🔐 Setup Fingerprint Authentication",
                    "Place your finger on the sensor to enable fingerprint login for FarmBridge",
                    SetupFingerprintSuccess(activity),
                    SetupFingerprintError(activity)
                )
            }
            1 -> activity.logout()
            2 -> {
                // Request notification permission for Android 13+
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // The request code 1001 comes back with the result in the activity's
                    // permission callback. Below API 33 this permission is not requested at
                    // runtime, so nothing happens there.
                    ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                        1001
                    )
                }
            }
            3 -> {
                // This branch shows the skip message and calls nothing else.
                Toast.makeText(
                    activity,
                    "Fingerprint setup skipped. You can enable it later in Settings.",
                    Toast.LENGTH_SHORT
                ).show()
            }
            else -> {
                // The setPrompted call is the only difference between this branch and action 3;
                // both show the same message.
                BiometricHelper.setPrompted(activity)
                Toast.makeText(
                    activity,
                    "Fingerprint setup skipped. You can enable it later in Settings.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
