package com.jallevan.offcollect

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import android.hardware.biometrics.BiometricManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.jallevan.offcollect.data.database.FarmBridgeDatabase
import com.jallevan.offcollect.data.model.SurveyResponse
import com.jallevan.offcollect.data.repository.SurveyResponseRepository
import com.jallevan.offcollect.ui.auth.FingerprintSetupDialog
import com.jallevan.offcollect.ui.coordinate.CoordinateMapActivity
import com.jallevan.offcollect.ui.dashboard.DashboardActivity
import com.jallevan.offcollect.ui.logs.LogsActivity
import com.jallevan.offcollect.ui.notification.NotificationTestActivity
import com.jallevan.offcollect.ui.notification.NotificationsActivity
import com.jallevan.offcollect.ui.profile.ProfileActivity
import com.jallevan.offcollect.ui.settings.SettingsActivity
import com.jallevan.offcollect.ui.survey.CompletedSurveysActivity
import com.jallevan.offcollect.ui.survey.SurveyActivity
import com.jallevan.offcollect.utils.ActivityLogger
import com.jallevan.offcollect.utils.BiometricHelper
import com.jallevan.offcollect.workers.SyncNotificationWorker
import com.jallevan.offcollect.workers.SyncWorkManager
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast

@RunWith(OffCollectTestRunner::class)
class DashboardTest {

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun response(synced: Boolean, answers: String = """{"text_farmer_name_1":"Jane Doe"}""") = runBlocking {
        app.database.surveyResponseDao().insert(
            SurveyResponse(formId = 1, formName = "Farm visit", agentId = "AG001", agentUsername = "agent1",
                answersJson = """{"answers":$answers}""",
                createdAt = System.currentTimeMillis(), updatedAt = System.currentTimeMillis(),
                isSynced = synced, syncError = null)
        )
    }

    private fun settings() = app.getSharedPreferences("FarmBridgeSettings", Context.MODE_PRIVATE)

    private fun notificationRows() = runBlocking { app.database.notificationDao().getAllFlow().first() }

    @Test
    fun dashboardGreetsTheAgentAndShowsStatusAndCounters() {
        response(synced = false)
        response(synced = true)
        val dashboard = loggedInDashboard()
        idleUntil { text(dashboard, R.id.productsCardText) == "1" }
        assertEquals("Welcome, Mensah", text(dashboard, R.id.welcomeAgentTextView))
        assertEquals("Field Co-op", text(dashboard, R.id.orgNameTextView))
        assertEquals(app.getString(R.string.online_mode), text(dashboard, R.id.statusTextView))
        assertEquals("2", text(dashboard, R.id.weatherCardText))
        idleUntil { text(dashboard, R.id.farmersCardText) == "2" }
        response(synced = false)
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(dashboard); callActivityOnResume(dashboard) }
        idleUntil { text(dashboard, R.id.productsCardText) == "2" && text(dashboard, R.id.weatherCardText) == "3" }
        idleUntil { app.getSharedPreferences("farmbridge_prefs", Context.MODE_PRIVATE).contains("server_survey_count") }
        // Wi-Fi is lost while another network still gives internet access: still online.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(7)) }
        assertEquals(app.getString(R.string.online_mode), text(dashboard, R.id.statusTextView))
        setNetwork(false)
        dashboard.findViewById<View>(R.id.refreshFab).performClick()
        idleUntil { text(dashboard, R.id.statusTextView) == app.getString(R.string.offline_mode) }
    }

    @Test
    fun drawerOpensTheScreensAndThePolicy() {
        val dashboard = loggedInDashboard()
        drainStarted()
        val menu = dashboard.findViewById<NavigationView>(R.id.navView).menu
        mapOf(R.id.nav_coordinate to CoordinateMapActivity::class.java, R.id.nav_surveys to SurveyActivity::class.java,
            R.id.nav_survey_completed to CompletedSurveysActivity::class.java, R.id.nav_settings to SettingsActivity::class.java
        ).forEach { (item, screen) ->
            dashboard.onNavigationItemSelected(menu.findItem(item))
            assertEquals(screen.name, drainStarted()!!.component!!.className)
        }
        dashboard.onNavigationItemSelected(menu.findItem(R.id.nav_policy))
        assertEquals(Intent.ACTION_VIEW, drainStarted()!!.action)
    }

    @Test
    fun syncUploadsUnsyncedResponsesInsideTheWindowOnly() {
        response(synced = false)
        val dashboard = loggedInDashboard()
        val fab = dashboard.findViewById<FloatingActionButton>(R.id.syncFab)
        settings().edit().putInt("sync_window_start_hour", 0).putInt("sync_window_end_hour", 0).commit()
        fab.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Recording dashboard is closed try again later (⏰️)" }

        settings().edit().putInt("sync_window_end_hour", 24).commit()
        idleUntil { fab.isEnabled }
        fab.performClick()
        idleUntil(30_000) { runBlocking { app.database.surveyResponseDao().getUnsyncedCount() } == 0 }
        idleUntil { text(dashboard, R.id.productsCardText) == "0" && text(dashboard, R.id.serverSurveyCountText) != "0" }
        idleUntil { notificationRows().any { it.type == "sync_success" } }
    }

    @Test
    fun syncSendsAttachmentsAndKeepsAResponseWhoseFileIsGone() {
        setNetwork(true)
        login("agent1", "secret1")
        nextStarted()
        File(app.filesDir, "captures/report.pdf").apply { parentFile!!.mkdirs(); writeText("pdf") }
        val captures = "content://com.jallevan.offcollect.fileprovider/captures"
        response(synced = false, answers = """{"f":"$captures/report.pdf"}""")
        response(synced = false, answers = """{"f":"$captures/gone.pdf"}""")
        val sent = runBlocking { SurveyResponseRepository(app, app.database.surveyResponseDao()).syncUnsynced() }
        assertEquals(1, sent.getOrThrow())
        assertEquals(1, runBlocking { app.database.surveyResponseDao().getUnsyncedCount() })
        assertEquals(emptyList<String>(), app.cacheDir.list()!!.filter { it.startsWith("upload_") }) // temp copies
    }

    @Test
    fun anInstallAtSchema15KeepsItsResponsesAndNotificationsThroughTheUpgrade() {
        app.database.close()
        FarmBridgeDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        app.deleteDatabase("farmbridge_database")
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("farmbridge_database"), null).use { db ->
            listOf(
                "CREATE TABLE sessions (id INTEGER PRIMARY KEY NOT NULL, agent_id TEXT NOT NULL, agent_name TEXT NOT NULL, " +
                    "org_name TEXT NOT NULL, token TEXT NOT NULL, expires_at INTEGER NOT NULL, is_active INTEGER NOT NULL, " +
                    "login_time INTEGER NOT NULL, last_access_time INTEGER NOT NULL)",
                "CREATE TABLE stored_credentials (username TEXT PRIMARY KEY NOT NULL, encrypted_password TEXT NOT NULL, " +
                    "agent_id TEXT NOT NULL, agent_name TEXT NOT NULL, org_name TEXT NOT NULL, last_online_login INTEGER NOT NULL, " +
                    "is_active INTEGER NOT NULL)",
                "CREATE TABLE agents (id TEXT PRIMARY KEY NOT NULL, agent_name TEXT NOT NULL, org_id TEXT, org_name TEXT NOT NULL, " +
                    "org_code TEXT, username TEXT NOT NULL, password TEXT, email TEXT, phone TEXT, is_active INTEGER NOT NULL, " +
                    "last_sync INTEGER NOT NULL, created_at TEXT, updated_at TEXT)",
                "CREATE TABLE environmental_zones (zone_id TEXT PRIMARY KEY NOT NULL, name TEXT NOT NULL, category TEXT NOT NULL, " +
                    "description TEXT NOT NULL, coordinates TEXT NOT NULL, bounding_box TEXT NOT NULL, area_hectares REAL NOT NULL, " +
                    "last_updated INTEGER NOT NULL, data_source TEXT NOT NULL, is_active INTEGER NOT NULL, priority_level INTEGER NOT NULL, " +
                    "center_lat REAL NOT NULL, center_lng REAL NOT NULL, north REAL NOT NULL, south REAL NOT NULL, east REAL NOT NULL, west REAL NOT NULL)",
                "CREATE TABLE notifications (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, title TEXT NOT NULL, body TEXT NOT NULL, " +
                    "type TEXT NOT NULL, source TEXT NOT NULL, payloadId TEXT, createdAt INTEGER NOT NULL, read INTEGER NOT NULL)",
                "CREATE TABLE forms (id INTEGER PRIMARY KEY NOT NULL, name TEXT NOT NULL, description TEXT, formType TEXT, " +
                    "schemaJson TEXT NOT NULL, version INTEGER NOT NULL, active INTEGER NOT NULL, updatedAt TEXT, syncedAt INTEGER)",
                "CREATE TABLE survey_responses (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, formId INTEGER NOT NULL, " +
                    "formName TEXT NOT NULL, agentId TEXT, answersJson TEXT NOT NULL, createdAt INTEGER NOT NULL, " +
                    "updatedAt INTEGER NOT NULL, isSynced INTEGER NOT NULL, syncError TEXT)",
                "INSERT INTO survey_responses (formId, formName, answersJson, createdAt, updatedAt, isSynced) VALUES (1, 'Farm visit', '{}', 1, 1, 0)",
                "INSERT INTO notifications (title, body, type, source, createdAt, read) VALUES ('Synced', 'Done', 'sync_success', 'sync', 1, 0)"
            ).forEach(db::execSQL)
            db.version = 15
        }
        val upgraded = FarmBridgeDatabase.getDatabase(app)
        assertEquals(1, runBlocking { upgraded.surveyResponseDao().getUnsyncedCount() })
        assertEquals(listOf("Synced"), runBlocking { upgraded.notificationDao().getAllFlow().first() }.map { it.title })
    }

    @Test
    fun remindersKeepOneUniquePeriodicWork() {
        SyncWorkManager.schedulePeriodicSyncNotifications(app)
        SyncWorkManager.schedulePeriodicSyncNotifications(app)
        val works = WorkManager.getInstance(app).getWorkInfosForUniqueWork("sync_notification_work").get()
        assertEquals(1, works.size)
        SyncWorkManager.cancelAllSyncWork(app)
        idleUntil { WorkManager.getInstance(app).getWorkInfosForUniqueWork("sync_notification_work").get().all { it.state == WorkInfo.State.CANCELLED } }
        response(synced = false)
        SyncWorkManager.scheduleImmediateSyncCheck(app)
        idleUntil { notificationRows().any { it.type == "unsynced" && it.body.startsWith("1 ") } }
    }

    @Test
    fun notificationsAreListedByDayOpenedAndMarkedRead() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        SyncNotificationWorker.showUploadErrorNotification(app, "Network timeout")
        SyncNotificationWorker.showDownloadSuccessNotification(app, 12)
        idleUntil { notificationRows().size == 2 }
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(2, posted.size)
        val tap = shadowOf(posted[0].contentIntent).savedIntent
        assertTrue(tap.getBooleanExtra("from_notification", false))
        assertEquals(DashboardActivity::class.java.name, tap.component!!.className)

        val dashboard = loggedInDashboard()
        val badge = dashboard.findViewById<TextView>(R.id.notificationBadge)
        idleUntil { badge.visibility == View.VISIBLE && badge.text == "2" }

        val screen = Robolectric.buildActivity(NotificationsActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerview)
        idleUntil { list.adapter!!.itemCount == 3 }
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<View>(R.id.btn_dismiss).performClick()
        idleUntil { notificationRows().count { !it.read } == 1 }
        shadowOf(screen).clickMenuItem(R.id.menu_mark_all_read)
        idleUntil { notificationRows().all { it.read } && badge.visibility == View.GONE }
    }

    @Test
    fun notificationTestButtonsPostTheirNotifications() {
        val screen = Robolectric.buildActivity(NotificationTestActivity::class.java).setup().get()
        listOf(R.id.btnTestUnsynced, R.id.btnTestUploadSuccess, R.id.btnTestUploadError, R.id.btnTestUploadConflict,
            R.id.btnTestDownloadSuccess, R.id.btnTestDownloadError).forEach { screen.findViewById<View>(it).performClick() }
        idleUntil { notificationRows().map { it.type }.toSet() == setOf("unsynced", "upload_success", "upload_error",
            "upload_conflict", "download_success", "download_error") }
    }

    @Test
    fun logsListEntriesByDayNewestFirst() {
        ActivityLogger.log(app, "SYNC_START", "first")
        ActivityLogger.log(app, "SYNC_SUCCESS", "second")
        val list = Robolectric.buildActivity(LogsActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.rv)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val texts = (0 until list.adapter!!.itemCount).map { shownTexts(list.findViewHolderForAdapterPosition(it)!!.itemView) }
        assertEquals(listOf("Today"), texts[0])
        assertEquals(listOf("SYNC_SUCCESS", "second"), texts[1].take(2))
        assertEquals(listOf("SYNC_START", "first"), texts[2].take(2))
    }

    @Test
    fun logsCardIconsAndProfileOpenTheirScreens() {
        val dashboard = loggedInDashboard()
        drainStarted()
        mapOf(R.id.logsCard to LogsActivity::class.java, R.id.notificationIcon to NotificationsActivity::class.java,
            R.id.profileIcon to ProfileActivity::class.java).forEach { (view, screen) ->
            dashboard.findViewById<View>(view).performClick()
            assertEquals(screen.name, drainStarted()!!.component!!.className)
        }
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        idleUntil { text(profile, R.id.profileEmail) == "agent1@example.org" }
        assertEquals(listOf("Ama Mensah", "agent1", "+10000000001", "Field Co-op"),
            listOf(R.id.profileFullName, R.id.profileUsername, R.id.profilePhone, R.id.profileOrganization).map { text(profile, it) })
    }

    @Test
    fun settingsSwitchesAndClearData() {
        val screen = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val notifications = screen.findViewById<SwitchMaterial>(R.id.switch_notifications)
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        notifications.performClick()
        assertFalse(settings().getBoolean("notifications_enabled", true))
        notifications.performClick()
        assertTrue(settings().getBoolean("notifications_enabled", false))
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("sync_notification_work").get().size)

        val fingerprint = screen.findViewById<SwitchMaterial>(R.id.switch_fingerprint)
        fingerprint.isPressed = true
        fingerprint.isChecked = true
        idleUntil { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        idleUntil { BiometricHelper.isBiometricEnabled(app) }
        fingerprint.isChecked = false
        assertFalse(BiometricHelper.isBiometricEnabled(app))

        response(synced = false)
        screen.findViewById<View>(R.id.btn_clear_data).performClick()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { ShadowDialog.getLatestDialog() !== confirm }
        assertEquals(0, runBlocking { app.database.surveyResponseDao().getCompletedCount() })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { screen.isFinishing }
    }

    @Test
    fun fingerprintSetupDialogEnablesFingerprintWhenItsScanSucceeds() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        FingerprintSetupDialog().show(host.supportFragmentManager, null)
        idleUntil { ShadowDialog.getLatestDialog() != null }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        idleUntil { BiometricHelper.isBiometricEnabled(app) }
    }

    @Test
    fun fingerprintSwitchReadsNotAvailableWithoutHardware() {
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
        val fingerprint = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
            .findViewById<SwitchMaterial>(R.id.switch_fingerprint)
        assertFalse(fingerprint.isEnabled)
        assertEquals("Not Available", fingerprint.text.toString())
    }

    @Test
    fun dashboardOffersFingerprintOnceAndAsksForNotifications() {
        val dashboard = loggedInDashboard()
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(dashboard).lastRequestedPermission.requestedPermissions[0])
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(SettingsActivity::class.java.name, nextStarted().component!!.className)
        loggedInDashboard()
        val offer = ShadowDialog.getLatestDialog() as AlertDialog
        offer.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        idleUntil { !offer.isShowing }
        loggedInDashboard()
        assertSame(offer, ShadowDialog.getLatestDialog())
    }
}
