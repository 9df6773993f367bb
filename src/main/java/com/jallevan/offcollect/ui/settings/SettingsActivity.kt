/*
 * Backs the settings screen, which keeps a notifications flag in a private SharedPreferences file,
 * turns fingerprint login on or off through BiometricHelper, and wipes local data on request. The
 * notification switch saves its flag and then either schedules sync notifications or cancels all
 * sync work. The fingerprint switch reacts only to presses, and the enabled flag is saved only
 * after a successful biometric prompt. Clearing data empties the database, resets preferences
 * while keeping the notifications flag, cancels sync work and closes the app's activities. Each
 * logging call is wrapped so that a logging failure never stops the action it records.
 */
package com.jallevan.offcollect.ui.settings

import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.jallevan.offcollect.R
import com.jallevan.offcollect.data.database.FarmBridgeDatabase
import com.jallevan.offcollect.utils.ActivityLogger
import com.jallevan.offcollect.utils.BiometricHelper
import com.jallevan.offcollect.workers.SyncWorkManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsActivity : AppCompatActivity() {

    private lateinit var switchNotifications: SwitchMaterial
    private lateinit var switchFingerprint: SwitchMaterial
    private lateinit var btnClearData: MaterialButton
    /**
     * Assigned in onCreate and read again by clearAllLocalData; that method is only reachable from
     * the button wired in onCreate, so the field is always set by then.
     */
    private lateinit var sharedPreferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // Setup toolbar
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        // The toolbar's navigation icon closes only this activity and leaves the stored state
        // unchanged.
        toolbar.setNavigationOnClickListener {
            finish()
        }

        // Initialize SharedPreferences
        sharedPreferences = getSharedPreferences("FarmBridgeSettings", MODE_PRIVATE)

        // Initialize views
        switchNotifications = findViewById(R.id.switch_notifications)
        switchFingerprint = findViewById(R.id.switch_fingerprint)
        btnClearData = findViewById(R.id.btn_clear_data)
        
        // Setup notification toggle; the saved value is shown first, so only a change runs it
        switchNotifications.isChecked = sharedPreferences.getBoolean("notifications_enabled", true)
        // Unlike the fingerprint switch, this listener has no isPressed check, so any change to
        // the checked state runs it; the key defaults to true when it has never been written.
        switchNotifications.setOnCheckedChangeListener { _, isChecked ->
            sharedPreferences.edit().putBoolean("notifications_enabled", isChecked).apply()
            
            if (isChecked) {
                Toast.makeText(this, "Notifications enabled", Toast.LENGTH_SHORT).show()
                SyncWorkManager.schedulePeriodicSyncNotifications(this)
                // Throwable is caught, not just Exception, so even an Error thrown by the logger
                // leaves the toggle's effects in place.
                try { ActivityLogger.log(this, "SETTINGS_NOTIFICATIONS", "enabled") } catch (_: Throwable) {}
            } else {
                Toast.makeText(this, "Notifications disabled", Toast.LENGTH_SHORT).show()
                // Turning notifications off cancels all sync work, not only the notification
                // schedule.
                SyncWorkManager.cancelAllSyncWork(this)
                try { ActivityLogger.log(this, "SETTINGS_NOTIFICATIONS", "disabled") } catch (_: Throwable) {}
            }
        }

        // Setup fingerprint toggle
        switchFingerprint.setOnCheckedChangeListener { _, isChecked ->
            // Only handle actual user interactions, not programmatic changes
            if (switchFingerprint.isPressed) {
                // Turning the switch on saves nothing yet; the switch stays checked while the
                // prompt is shown, and the result depends on the prompt's callbacks.
                if (isChecked) {
                    // User is trying to enable fingerprint authentication
                    if (BiometricHelper.isBiometricAvailable(this)) {
                        // The flag is saved only in onSuccess; onError unchecks the switch and
                        // logs the error text, so a failed or dismissed prompt never stores true.
                        BiometricHelper.showBiometricPrompt(
                            activity = this,
                            title = "🔐 Enable Fingerprint Authentication",
                            subtitle = "Place your finger on the sensor to enable fingerprint login for FarmBridge",
                            onSuccess = {
                                BiometricHelper.setBiometricEnabled(this, true)
                                Toast.makeText(this, "✅ Fingerprint authentication enabled successfully!", Toast.LENGTH_LONG).show()
                                try { ActivityLogger.log(this, "SETTINGS_FINGERPRINT", "enabled") } catch (_: Throwable) {}
                            },
                            onError = { error ->
                                // Setup failed, don't enable the toggle
                                Toast.makeText(this, "❌ Setup failed: $error", Toast.LENGTH_LONG).show()
                                switchFingerprint.isChecked = false
                                try { ActivityLogger.log(this, "SETTINGS_FINGERPRINT_ERROR", error) } catch (_: Throwable) {}
                            }
                        )
                    } else {
                        // Biometric not available, revert the switch
                        Toast.makeText(this, "Fingerprint authentication is not available on this device", Toast.LENGTH_LONG).show()
                        switchFingerprint.isChecked = false
                    }
                } else {
                    // User is disabling fingerprint authentication
                    BiometricHelper.setBiometricEnabled(this, false)
                    // Turning it off needs no biometric check; the flag is cleared right away.
                    Toast.makeText(this, "Fingerprint authentication disabled", Toast.LENGTH_SHORT).show()
                    try { ActivityLogger.log(this, "SETTINGS_FINGERPRINT", "disabled") } catch (_: Throwable) {}
                }
            }
        }

        // Setup clear data button
        btnClearData.setOnClickListener {
            // Only the positive button runs clearAllLocalData; Cancel just closes the dialog, so
            // nothing is deleted until the user confirms.
            AlertDialog.Builder(this)
                .setTitle("⚠️ Clear Local Data")
                .setMessage("This action will permanently delete ALL locally stored data from this device, including:\n\n" +
                        "• All farmers data\n" +
                        "• All fields data  \n" +
                        "• All unsynced records\n" +
                        "• All local settings\n\n" +
                        "⚠️ WARNING: This action cannot be undone!\n\n" +
                        "✅ Your data on the central server will NOT be affected.\n\n" +
                        "Are you sure you want to continue?")
                .setPositiveButton("Yes, Clear All Data") { _, _ ->
                    clearAllLocalData()
                }
                .setNegativeButton("Cancel") { dialog, _ ->
                    dialog.dismiss()
                }
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show()
        }

        // Show the current biometric setting
        switchFingerprint.isChecked = BiometricHelper.isBiometricEnabled(this)

        // Disable the fingerprint toggle when the device has no usable biometrics
        if (!BiometricHelper.isBiometricAvailable(this)) {
            // This runs after the checked state is restored, so a stored enabled value still shows
            // as checked, but the switch can't be changed; its label is replaced with "Not
            // Available".
            switchFingerprint.isEnabled = false
            switchFingerprint.text = "Not Available"
        }
    }

    /**
     * Runs in lifecycleScope, so the work is cancelled if the activity is destroyed. Only the
     * database wipe is moved to the IO dispatcher; the preference and WorkManager steps run on the
     * main thread after it returns.
     */
    private fun clearAllLocalData() {
        lifecycleScope.launch {
            try {
                // Log the clear data action
                try {
                    // The start is logged before any data is removed, so the entry is written even
                    // if the wipe fails.
                    ActivityLogger.log(this@SettingsActivity, "SETTINGS_CLEAR_DATA", "started")
                } catch (_: Throwable) {}

                // Clear the database
                val database = FarmBridgeDatabase.getDatabase(this@SettingsActivity)
                // clearAllTables blocks the calling thread, so it runs on IO and the coroutine
                // suspends until every table is empty.
                withContext(Dispatchers.IO) { database.clearAllTables() }

                // Clear all shared preferences except app settings
                val notificationsEnabled = sharedPreferences.getBoolean("notifications_enabled", true)
                
                // This removes every key in the "FarmBridgeSettings" file. The notifications value
                // was read first and is written back below, so a user who had turned notifications
                // off still has false after the reset.
                sharedPreferences.edit().clear().apply()
                
                // Restore app-level settings
                sharedPreferences.edit().apply {
                    // This is a second, separate edit; both apply() calls are queued in order, so
                    // the restored value is written after the clear.
                    putBoolean("notifications_enabled", notificationsEnabled)
                }.apply()

                // Cancel all sync work
                SyncWorkManager.cancelAllSyncWork(this@SettingsActivity)

                // The coroutine is already back on the main thread after withContext, so this
                // block runs at once.
                runOnUiThread {
                    AlertDialog.Builder(this@SettingsActivity)
                        .setTitle("✅ Data Cleared Successfully")
                        .setMessage("All local data has been cleared from this device.\n\n" +
                                "• Farmers data: Cleared\n" +
                                "• Fields data: Cleared  \n" +
                                "• Local settings: Reset\n\n" +
                                "Your data on the central server remains safe and unaffected.")
                        .setPositiveButton("OK") { dialog, _ ->
                            dialog.dismiss()
                            // Closing every activity in the task after OK means no open screen
                            // keeps showing data that has just been deleted.
                            finishAffinity()
                        }
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .show()
                }

            } catch (e: Exception) {
                // Any Exception from the steps above lands here. For example, if the database wipe
                // throws, the preferences and scheduled sync work are left untouched and only the
                // toast appears.
                runOnUiThread {
                    Toast.makeText(this@SettingsActivity, "Error clearing data: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
