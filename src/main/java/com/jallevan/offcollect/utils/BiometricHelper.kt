/*
 * Wraps AndroidX biometric calls for fingerprint login. The availability check asks
 * BiometricManager about the same weak-biometric class the prompt accepts, so true means the
 * prompt can run. The enabled and prompted flags live in their own prefs file, separate from
 * farmbridge_prefs, so clearing that file on deactivation leaves them. showBiometricPrompt reports
 * its outcome through two callbacks on the main thread.
 */
package com.jallevan.offcollect.utils

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/**
 * Fingerprint login: availability, the user's choice (prefs "FarmBridgeBiometric") and the prompt.
 */
object BiometricHelper {
    private const val PREFS = "FarmBridgeBiometric"
    /**
     * BIOMETRIC_WEAK accepts Class 2 sensors as well as strong ones.
     */
    private const val AUTHENTICATORS = BiometricManager.Authenticators.BIOMETRIC_WEAK

    fun isBiometricAvailable(context: Context): Boolean =
        BiometricManager.from(context).canAuthenticate(AUTHENTICATORS) == BiometricManager.BIOMETRIC_SUCCESS

    /**
     * False until setBiometricEnabled stores true.
     */
    fun isBiometricEnabled(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("biometric_enabled", false)

    fun setBiometricEnabled(context: Context, enabled: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("biometric_enabled", enabled).apply()
    }

    /**
     * Only sets the flag; no method here reads it.
     */
    fun setPrompted(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("biometric_prompted", true).apply()
    }

    /**
     * A finger that does not match leaves the prompt open; onError gets the system's message when
     * the prompt ends without success, including Cancel.
     */
    fun showBiometricPrompt(
        activity: FragmentActivity,
        title: String,
        subtitle: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                onSuccess()
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                onError(errString.toString())
            }
        }
        // A negative button text is required when device credentials are not allowed, and tapping
        // it ends in onAuthenticationError.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setSubtitle(subtitle)
            .setNegativeButtonText("Cancel")
            .setAllowedAuthenticators(AUTHENTICATORS)
            .build()
        // BiometricPrompt needs a FragmentActivity to host its fragment; the main executor lets
        // the callbacks touch views.
        BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), callback).authenticate(promptInfo)
    }
}
