/*
 * Shows a non-cancelable dialog that offers fingerprint login and records the user's choice
 * through BiometricHelper. Setup first checks that biometrics are available, then runs a biometric
 * prompt on the host activity. A successful scan stores both the enabled flag and the prompted
 * flag. "Don't Ask Again" stores only the prompted flag, and "Not Now" stores nothing.
 */
package com.jallevan.offcollect.ui.auth

import android.app.Dialog
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.jallevan.offcollect.utils.BiometricHelper

class FingerprintSetupDialog : DialogFragment() {

    /**
     * Builds the whole dialog with MaterialAlertDialogBuilder, and each button's click handler
     * performs its own side effects. setCancelable(false) means back presses and outside taps do
     * not close it, so the user must pick one of the three buttons.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return MaterialAlertDialogBuilder(requireContext())
            .setTitle("🔐 Enable Fingerprint Authentication")
            .setMessage(
                "Secure your FarmBridge app with fingerprint authentication for quick and secure access.\n\n" +
                "Benefits:\n" +
                "• Quick login without typing credentials\n" + 
                "• Enhanced security for your farm data\n" +
                "• Works offline - no internet required\n\n" +
                "Would you like to set up fingerprint authentication now?"
            )
            .setIcon(android.R.drawable.ic_dialog_info)
            .setPositiveButton("Setup") { _, _ ->
                // The button dismisses this dialog and detaches the fragment before the scan ends,
                // so the scan's callbacks use the activity taken here.
                val hostActivity = requireActivity()
                // Check if biometric is available before attempting
                if (BiometricHelper.isBiometricAvailable(requireContext())) {
                    // Only onSuccess writes preferences. A failed or cancelled scan reports the
                    // error and leaves both flags unset.
                    BiometricHelper.showBiometricPrompt(
                        activity = hostActivity,
                        title = "🔐 Setup Fingerprint Authentication", 
                        subtitle = "Place your finger on the sensor to enable fingerprint login for FarmBridge",
                        onSuccess = { 
                            BiometricHelper.setBiometricEnabled(hostActivity, true)
                            // Mark as prompted
                            BiometricHelper.setPrompted(hostActivity)
                            Toast.makeText(hostActivity, "✅ Fingerprint authentication enabled successfully!", Toast.LENGTH_LONG).show()
                            dismiss()
                        },
                        onError = { error ->
                            Toast.makeText(hostActivity, "❌ Setup failed: $error", Toast.LENGTH_LONG).show()
                            dismiss()
                        }
                    )
                } else {
                    // When biometrics are unavailable, neither flag is recorded.
                    Toast.makeText(requireContext(), "Fingerprint authentication is not available on this device", Toast.LENGTH_LONG).show()
                    dismiss()
                }
            }
            .setNegativeButton("Not Now") { _, _ ->
                dismiss()
            }
            .setNeutralButton("Don't Ask Again") { _, _ ->
                BiometricHelper.setPrompted(requireContext())
                // Records that the user was prompted without touching the enabled flag, so
                // fingerprint login stays at its previous setting.
                dismiss()
            }
            .setCancelable(false)
            .create()
    }
}
