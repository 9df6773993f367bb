/*
 * Drives LoginActivity under Robolectric through online, offline, saved-session, fingerprint,
 * register, deactivated-account and logout flows, then checks what each leaves behind. Each test
 * reads results from three places: the Room database reached through app.database, the
 * "farmbridge_prefs" shared preferences, and the activity starts that nextStarted and drainStarted
 * report. opensDashboard is the common success check. The error helper waits until the loading bar
 * is gone, so it reads the final message. Tests that store credentials with
 * EncryptionUtils.encrypt rely on the same key the app uses to decrypt them.
 */
package com.jallevan.offcollect

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.jallevan.offcollect.data.model.Session
import com.jallevan.offcollect.data.model.StoredCredentials
import com.jallevan.offcollect.ui.auth.LoginActivity
import com.jallevan.offcollect.ui.dashboard.DashboardActivity
import com.jallevan.offcollect.utils.BiometricHelper
import com.jallevan.offcollect.utils.EncryptionUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.google.android.material.navigation.NavigationView
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog

@RunWith(OffCollectTestRunner::class)
class LoginTest {

    /**
     * Success check for any login path: the next started activity must be DashboardActivity and
     * the login screen must be finishing. The intent is returned so a test can build the dashboard
     * from it.
     */
    private fun opensDashboard(activity: LoginActivity): Intent {
        val intent = nextStarted()
        assertEquals(DashboardActivity::class.java.name, intent.component!!.className)
        assertTrue(activity.isFinishing)
        return intent
    }

    /** Lets a just-started login screen run its saved-session check. */
    private fun settle() {
        idleUntil { true }
        // Idling runs only what is already queued on the main looper, so this real pause gives
        // work on other threads time to post back; the second idle then runs whatever they posted.
        Thread.sleep(300)
        idleUntil { true }
    }

    private fun error(activity: LoginActivity): String {
        val view = activity.findViewById<TextView>(R.id.errorTextView)
        // Waiting for the progress bar to hide as well keeps a message shown before the request
        // ends from being read as the result.
        idleUntil { view.visibility == View.VISIBLE && !activity.findViewById<View>(R.id.loadingProgressBar).isShown }
        return view.text.toString()
    }

    @Test
    fun onlineLoginSavesSessionCredentialsAndPrefs() {
        setNetwork(true)
        // agent1/secret1 is an account the backend knows; it answers with agent id AG001 and the
        // email checked below.
        opensDashboard(login("agent1", "secret1"))
        val db = app.database
        runBlocking {
            val session = db.sessionDao().getActiveSession()!!
            assertEquals("AG001", session.agentId)
            assertTrue(session.expiresAt > System.currentTimeMillis())
            assertEquals("agent1@example.org", db.agentDao().getAgentById("AG001")!!.email)
            val credentials = db.credentialsDao().getCredentialsByUsername("agent1")!!
            // The stored password must differ from the plain text but still decrypt back to it;
            // the offline test below depends on that.
            assertNotEquals("secret1", credentials.encryptedPassword)
            assertEquals("secret1", EncryptionUtils.decrypt(credentials.encryptedPassword))
        }
        val prefs = app.getSharedPreferences("farmbridge_prefs", Context.MODE_PRIVATE)
        // The token in prefs must be the one on the active session row, so the two stores agree
        // after login.
        assertEquals(session().token, prefs.getString("token", null))
        assertEquals("agent1", prefs.getString("agent_username", null))
        assertTrue(prefs.getBoolean("is_logged_in", false))
    }

    /**
     * Fails with a NullPointerException when no session is active, which makes a missing session a
     * test failure.
     */
    private fun session(): Session = runBlocking { app.database.sessionDao().getActiveSession()!! }

    @Test
    fun emptyFieldsAndWrongPasswordShowErrors() {
        setNetwork(true)
        // A password of two spaces gets the empty-fields message, so blank input counts as empty
        // before any request is made.
        assertEquals(app.getString(R.string.error_empty_fields), error(login("agent1", "  ")))
        val wrong = login("agent1", "nope")
        assertTrue(error(wrong).startsWith("Invalid username or password"))
        // A null here means neither failed attempt started any activity.
        assertNull(drainStarted())
    }

    @Test
    fun offlineLoginChecksTheCredentialsOfAnEarlierOnlineLogin() {
        setNetwork(true)
        opensDashboard(login("agent1", "secret1"))
        // With every session deactivated, the next login cannot reuse a saved session and has to
        // check the stored credentials.
        runBlocking { app.database.sessionDao().deactivateAllSessions() }
        setNetwork(false)
        val wrong = login("agent1", "secret2")
        assertTrue(error(wrong).contains("Offline Login Failed: Invalid password"))
        assertNull(drainStarted())
        opensDashboard(login("agent1", "secret1"))
        // An offline login makes its own session, and its token starts with "offline_token_",
        // unlike a token from the server.
        assertTrue(session().token.startsWith("offline_token_"))
        assertEquals("agent1", app.getSharedPreferences("farmbridge_prefs", Context.MODE_PRIVATE).getString("agent_username", null))
    }

    private fun insertSession(expiresAt: Long) = runBlocking {
        app.database.sessionDao().insertSession(
            Session(agentId = "AG001", agentName = "Ama Mensah", orgName = "Field Co-op", token = "t", expiresAt = expiresAt)
        )
    }

    @Test
    fun savedSessionOpensDashboardUntilItExpires() {
        // A session that expired one second ago must not skip the form; the check after settle
        // sees no started activity.
        insertSession(System.currentTimeMillis() - 1000)
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        settle()
        assertNull(drainStarted())
        // A second session, valid for another minute, makes the next login screen go straight to
        // the dashboard while the expired row is still present.
        insertSession(System.currentTimeMillis() + 60_000)
        opensDashboard(Robolectric.buildActivity(LoginActivity::class.java).setup().get())
    }

    private fun fingerprintLogin(): LoginActivity {
        // Turns the fingerprint setting on before the screen is built, then clicks the button,
        // waits for the system prompt and passes it.
        BiometricHelper.setBiometricEnabled(app, true)
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.fingerprintButton).performClick()
        idleUntil { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        return activity
    }

    @Test
    fun fingerprintLoginBuildsASessionFromStoredCredentials() {
        // With no stored credentials, a successful fingerprint still ends in this error.
        assertTrue(error(fingerprintLogin()).startsWith("No saved credentials found"))
        runBlocking {
            app.database.credentialsDao().insertCredentials(
                StoredCredentials("agent1", EncryptionUtils.encrypt("secret1"), "AG001", "Ama Mensah", orgName = "Field Co-op")
            )
        }
        // Once credentials exist, the same fingerprint success builds an offline session from
        // them, as the token prefix shows.
        opensDashboard(fingerprintLogin())
        assertTrue(session().token.startsWith("offline_token_"))
        assertEquals("agent1", app.getSharedPreferences("farmbridge_prefs", Context.MODE_PRIVATE).getString("agent_username", null))
    }

    @Test
    fun registerOpensTheRegistrationPage() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.registerFab).performClick()
        val intent = nextStarted()
        // Register leaves the app: it opens a web page through ACTION_VIEW instead of starting one
        // of the app's activities.
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.dataString!!.endsWith("company_apply.php"))
    }

    @Test
    fun deactivatedAgentIsRefusedWithoutOfflineFallback() {
        setNetwork(true)
        runBlocking {
            app.database.credentialsDao().insertCredentials(
                StoredCredentials("agent2", EncryptionUtils.encrypt("secret2"), "AG002", "Kofi Owusu", orgName = "Field Co-op")
            )
        }
        // agent2 has valid stored credentials, yet with the network on the server's refusal is
        // final and no offline login follows.
        val activity = login("agent2", "secret2")
        assertEquals("User Account Deactivated. Contact Admin.", error(activity))
        assertNull(drainStarted())
    }

    @Test
    fun logoutReturnsToLoginAndTheNextStartShowsTheForm() {
        setNetwork(true)
        // The dashboard is built from the intent that the successful login started.
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, opensDashboard(login("agent1", "secret1")))
            .setup().get()
        // Clears the record of started activities, so the check after logout sees only what logout
        // starts.
        drainStarted()
        val drawer = dashboard.findViewById<NavigationView>(R.id.navView).menu
        dashboard.onNavigationItemSelected(drawer.findItem(R.id.nav_logout))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { dashboard.isFinishing }
        assertEquals(LoginActivity::class.java.name, drainStarted()!!.component!!.className)
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        settle()
        assertNull(drainStarted())
        // After logout a new login screen stays on the form and is_logged_in reads false.
        assertFalse(app.getSharedPreferences("farmbridge_prefs", Context.MODE_PRIVATE).getBoolean("is_logged_in", false))
    }
}
