/*
 * Provides a screen of buttons that fire each kind of sync notification on demand. Every button
 * except the unsynced one calls a SyncNotificationWorker helper directly with fixed sample values,
 * then shows a Toast restating them. The unsynced button instead launches a coroutine that runs
 * the suspend extension sendUnsyncedTestNotification, which looks up a real count first.
 */
package com.jallevan.offcollect.ui.notification

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.jallevan.offcollect.R
import com.jallevan.offcollect.workers.SyncNotificationWorker
import kotlinx.coroutines.launch

class NotificationTestActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView has to come before the setup calls, because findViewById only finds views
        // in the inflated layout.
        setContentView(R.layout.activity_notification_test)

        setupToolbar()
        setupTestButtons()
    }

    private fun setupToolbar() {
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        // The navigation icon simply closes this screen.
        toolbar.setNavigationOnClickListener { finish() }
    }

    private fun setupTestButtons() {
        // Test Unsynced - shows LIVE real data
        findViewById<MaterialButton>(R.id.btnTestUnsynced).setOnClickListener {
            // A coroutine is needed because the helper is a suspend function, and lifecycleScope
            // cancels it if the activity is destroyed.
            lifecycleScope.launch {
                sendUnsyncedTestNotification()
            }
        }

        // Test Upload Success - shows success notification
        findViewById<MaterialButton>(R.id.btnTestUploadSuccess).setOnClickListener {
            // The count passed here and the number in the Toast text are separate literals, so
            // changing one means changing the other too.
            SyncNotificationWorker.showUploadSuccessNotification(this, 8)
            Toast.makeText(this, "Upload success notification sent: 8 surveys uploaded", Toast.LENGTH_LONG).show()
        }

        // Test Upload Error - shows error notification
        findViewById<MaterialButton>(R.id.btnTestUploadError).setOnClickListener {
            SyncNotificationWorker.showUploadErrorNotification(this, "Network timeout")
            Toast.makeText(this, "Upload error notification sent: Network timeout", Toast.LENGTH_LONG).show()
        }

        // Test Upload Conflict - shows conflict notification
        findViewById<MaterialButton>(R.id.btnTestUploadConflict).setOnClickListener {
            SyncNotificationWorker.showUploadConflictNotification(this, 3)
            Toast.makeText(this, "Upload conflict notification sent: 3 conflicts found", Toast.LENGTH_LONG).show()
        }

        // Test Download Success - shows download success
        findViewById<MaterialButton>(R.id.btnTestDownloadSuccess).setOnClickListener {
            SyncNotificationWorker.showDownloadSuccessNotification(this, 12)
            Toast.makeText(this, "Download success notification sent: 12 surveys downloaded", Toast.LENGTH_LONG).show()
        }

        // Test Download Error - shows download error
        findViewById<MaterialButton>(R.id.btnTestDownloadError).setOnClickListener {
            SyncNotificationWorker.showDownloadErrorNotification(this, "Server unavailable")
            Toast.makeText(this, "Download error notification sent: Server unavailable", Toast.LENGTH_LONG).show()
        }
    }
}
