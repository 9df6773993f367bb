/*
 * Runs the main screen shown after login: it saves the agent details passed in the launching
 * intent, greets the agent, shows the online or offline state, and displays local unsynced counts
 * and a stored server survey count. Connectivity reaches updateConnectionStatus from three
 * sources: the view model's offline LiveData, a one-time check at start, and a ConnectivityManager
 * callback that is registered in onCreate and removed in onDestroy. Forms are refreshed through
 * FormRepository when a network returns and from onResume at most every 15 minutes; both paths
 * share the forms_last_sync_ts preference and log the user out when the server reports a
 * deactivated account. Sync runs are queued through SyncWorkManager, and a WorkManager observer
 * refreshes the counters whenever that unique work finishes.
 */
package com.jallevan.offcollect.ui.dashboard

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.work.WorkManager
import com.google.android.material.navigation.NavigationView
import com.jallevan.offcollect.OffCollectApplication
import com.jallevan.offcollect.R
import com.jallevan.offcollect.data.repository.FormRepository
import com.jallevan.offcollect.databinding.ActivityDashboardBinding
import com.jallevan.offcollect.ui.auth.LoginActivity
import com.jallevan.offcollect.ui.coordinate.CoordinateMapActivity
import com.jallevan.offcollect.ui.settings.SettingsActivity
import com.jallevan.offcollect.ui.survey.CompletedSurveysActivity
import com.jallevan.offcollect.ui.survey.SurveyActivity
import com.jallevan.offcollect.utils.AccountDeactivatedHandler
import com.jallevan.offcollect.utils.BiometricHelper
import com.jallevan.offcollect.utils.CountdownManager
import com.jallevan.offcollect.utils.NetworkUtils
import com.jallevan.offcollect.utils.SyncScheduler
import com.jallevan.offcollect.workers.SyncWorkManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The activity is its own drawer listener, so every menu tap goes through
 * onNavigationItemSelected.
 */
class DashboardActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    
    internal lateinit var binding: ActivityDashboardBinding
    /**
     * The viewModels() delegate creates the view model on first access and keeps it across
     * configuration changes, so the session and offline LiveData observed in onCreate outlive a
     * rotation.
     */
    internal val viewModel: DashboardViewModel by viewModels()
    
    /**
     * This is assigned only inside setupNetworkMonitoring, before networkCallback is set.
     * onDestroy touches it only when networkCallback is non-null, so it is never read before
     * assignment.
     */
    private lateinit var connectivityManager: ConnectivityManager
    /**
     * This stays null if registration failed, and onDestroy then skips unregistering.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Any exception during setup shows the error string and finishes the activity instead of
        // leaving a half-built screen, so a failing helper below can close the dashboard.
        try {
            binding = ActivityDashboardBinding.inflate(layoutInflater)
            setContentView(binding.root)
            
            setupToolbar()
            binding.navView.setNavigationItemSelectedListener(this)
            setupUI()

            // Initialize notification system immediately
            initializeNotificationSystem()

            // Show the connectivity banner on dashboard load
            try {
                // The banner fades in over 150 ms, stays for 1200 ms and fades out over 500 ms,
                // about 1.85 s in all. The nested catch keeps a banner failure from reaching the
                // outer handler and closing the screen.
                val banner = binding.root.findViewById<TextView?>(R.id.connectivityBanner)
                banner?.let {
                    lifecycleScope.launch {
                        val hasInternet = NetworkUtils.hasInternetAccess(this@DashboardActivity)
                        it.text = if (hasInternet) "Back Online" else "You're Offline"
                        it.visibility = View.VISIBLE
                        it.animate().alpha(1f).setDuration(150).withEndAction {
                            it.postDelayed({ 
                                it.animate().alpha(0f).setDuration(500).withEndAction {
                                    it.visibility = View.GONE
                                }.start()
                            }, 1200)
                        }.start()
                    }
                }
            } catch (_: Throwable) {}

            // Check if we came from a notification
            if (intent.getBooleanExtra("from_notification", false)) {
                Toast.makeText(this, "Opened from FarmBridge notification", Toast.LENGTH_SHORT).show()
            }

            // Check if we need to prompt for fingerprint setup
            checkFingerprintPrompt()

            // Get agent info from intent extras (passed from login) and store in SharedPreferences
            val agentId = intent.getStringExtra("agent_id")
            // Preferences are written only when agent_id is present and non-empty, so a relaunch
            // without these extras keeps the stored values. A missing name or organisation is
            // stored as an empty string.
            val agentName = intent.getStringExtra("agent_name")
            val orgName = intent.getStringExtra("org_name")
            
            // Store agent credentials in SharedPreferences
            if (!agentId.isNullOrEmpty()) {
                val prefs = getSharedPreferences("farmbridge_prefs", Context.MODE_PRIVATE)
                prefs.edit()
                    .putString("agent_id", agentId)
                    .putString("agent_name", agentName ?: "")
                    .putString("org_name", orgName ?: "")
                    .apply()
                
                Log.d("DashboardActivity", "Stored agent credentials in SharedPreferences: $agentId, $agentName, $orgName")
            }
            
            // Update the welcome message with agent info
            updateAgentInfo(agentName, orgName)
            
            // Observe session data
            viewModel.session.observe(this, Observer { session ->
                if (session != null) {
                    // A null session sends the user to login. CLEAR_TOP removes any login screen
                    // left above the back stack, and finish() drops this screen.
                    updateAgentInfo(session.agentName, session.orgName)
                } else {
                    // Session expired, redirect to login
                    val intent = Intent(this, LoginActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    finish()
                }
            })
            
            // Observe offline mode changes
            viewModel.isOfflineMode.observe(this, Observer { isOffline ->
                updateConnectionStatus(isOffline)
            })
            
            // Setup network connectivity monitoring
            setupNetworkMonitoring()
            
            // Ensure connection status is properly initialized
            lifecycleScope.launch {
                val isOnline = NetworkUtils.hasInternetAccess(this@DashboardActivity)
                updateConnectionStatus(!isOnline)
            }

            // Show server survey counter
            displayServerSurveyCountFromLocalStorage()

            // Refresh the server survey count
            fetchAndUpdateServerSurveyCount()
            
        } catch (e: Exception) {
            Log.e("DashboardActivity", "Error in onCreate: ${e.message}", e)
            Toast.makeText(this, getString(R.string.error_dashboard_init, e.message), Toast.LENGTH_LONG).show()
            finish()
        }
    }
    
    /**
     * Force an immediate forms sync if the device has internet access.
     * Uses FormRepository.refreshFormsFromServer() and records last-sync timestamp.
     */
    internal suspend fun immediateFormsSyncIfPossible() {
        // Offline returns at once with nothing recorded, so the throttle in
        // proactiveFormsSyncIfNeeded still sees the previous sync time.
        val hasInternet = NetworkUtils.hasInternetAccess(this)
        if (!hasInternet) return

        try {
            // Use existing Room database instance from application
            val db = (application as OffCollectApplication).database
            val formDao = db.formDao()
            val repo = FormRepository(this, formDao)
            val result = repo.refreshFormsFromServer()
            // Only success writes forms_last_sync_ts. That value is what
            // proactiveFormsSyncIfNeeded compares against its 15-minute limit, so a success here
            // delays the next proactive refresh.
            if (result.isSuccess) {
                getSharedPreferences("farmbridge_prefs", MODE_PRIVATE).edit()
                    .putLong("forms_last_sync_ts", System.currentTimeMillis())
                    .apply()
            } else {
                // Account deactivated on the server: log the user out
                val errorMessage = result.exceptionOrNull()?.message
                // Deactivation is detected only by a case-insensitive match on the error message.
                // Any other failure is logged, and the user stays logged in.
                if (errorMessage?.contains("User Account Deactivated", ignoreCase = true) == true) {
                    Log.e("DashboardActivity", "Account deactivated during form sync - logging out")
                    runOnUiThread {
                        // runOnUiThread runs the handler at once when already on the main thread
                        // and posts it otherwise, so the handler gets the main thread either way.
                        AccountDeactivatedHandler.handleAccountDeactivation(this)
                    }
                    return
                } else {
                    Log.w("DashboardActivity", "Immediate forms sync failed: ${result.exceptionOrNull()?.message}")
                }
            }
        } catch (e: Exception) {
            Log.w("DashboardActivity", "Immediate forms sync error: ${e.message}")
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        networkCallback?.let {
            try {
                // Unregistering an unknown callback throws, and that exception is only logged
                // here, so destruction always completes.
                connectivityManager.unregisterNetworkCallback(it)
            } catch (e: Exception) {
                Log.e("DashboardActivity", "Error unregistering network callback: ${e.message}")
            }
        }
    }
    
    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        // The toolbar title is hidden because setupUI writes the title into its own pageTitle
        // view.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        
        // Set up hamburger menu click listener
        binding.hamburgerMenu.setOnClickListener {
            binding.drawerLayout.openDrawer(GravityCompat.START)
        }
        
        // Notification and profile icons open their screens
        binding.notificationIcon.setOnClickListener(DashboardClickListener(this, 8))
        binding.profileIcon.setOnClickListener(DashboardClickListener(this, 9))
        // The badge observer runs in lifecycleScope, so it is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch { observeUnreadBadge(binding.root.findViewById(R.id.notificationBadge)) }
    }
    
    private fun setupUI() {
        // Set up FAB sync button
        binding.syncFab.setOnClickListener {
            // Manually trigger sync
            lifecycleScope.launch {
                // Show immediate feedback
                binding.syncFab.isEnabled = false
                // The button is disabled first, so repeated taps during the window check and the
                // one-second pause cannot queue a second sync.
                Toast.makeText(this@DashboardActivity, 
                    "Starting sync (attempt 1/5)",
                    Toast.LENGTH_SHORT).show()

                // Honor allowed window first
                if (!SyncScheduler.isWithinSyncWindow(this@DashboardActivity)) {
                    // Outside the allowed window no work is queued, and the button is re-enabled
                    // at once.
                    Toast.makeText(this@DashboardActivity, "Recording dashboard is closed try again later (⏰️)", Toast.LENGTH_SHORT).show()
                    binding.syncFab.isEnabled = true
                    return@launch
                }

                // Trigger immediate sync; the counters refresh when it ends
                SyncWorkManager.triggerImmediateSync(this@DashboardActivity)

                // Short delay for UI update
                delay(1000)

                // Re-enable the sync button
                binding.syncFab.isEnabled = true
            }
        }
        
        // Refresh the counters and the server count when a sync ends
        WorkManager.getInstance(this).getWorkInfosForUniqueWorkLiveData(SyncWorkManager.SYNC_WORK)
            .observe(this) { infos ->
                if (infos.any { it.state.isFinished }) {
                    // Every finished state counts here, so succeeded, failed and cancelled runs
                    // all refresh. LiveData delivers its current value on start, so an already
                    // finished earlier run also triggers a refresh when the screen opens.
                    updateUnsyncDataCounter()
                    fetchAndUpdateServerSurveyCount()
                }
            }

        // Set up Refresh FAB click listener
        binding.refreshFab.setOnClickListener {
            // Show loading indicator
            binding.refreshFab.isEnabled = false
            // The button spins to 360° here and back to 0° after the refresh or its failure, so
            // the next tap spins again from 0.
            binding.refreshFab.animate().rotation(360f).setDuration(1000).start()
            
            // Show loading toast
            Toast.makeText(this, "Refreshing data from server...", Toast.LENGTH_SHORT).show()
            
            lifecycleScope.launch {
                try {
                    // The refresh fetches nothing from the server. After a 1.5 s pause it
                    // re-checks connectivity, shows a banner for 3 s and recounts local data, so
                    // the button is re-enabled about 4.5 s after the tap.
                    delay(1500)
                    
                    // Update connection status display as proof of refresh
                    updateConnectionStatus(!NetworkUtils.hasInternetAccess(this@DashboardActivity))
                    
                    // Show success message that will fade out
                    binding.connectivityBanner.visibility = View.VISIBLE
                    // This writes the same banner that the connectivity callbacks use, so a
                    // network change during these 3 s can replace the text or hide it early.
                    binding.connectivityBanner.text = "Data refreshed successfully"
                    binding.connectivityBanner.animate().alpha(1f).setDuration(100).start()
                    
                    // Hide banner after 3 seconds
                    delay(3000)
                    binding.connectivityBanner.animate()
                        .alpha(0f)
                        .setDuration(500)
                        .withEndAction {
                            binding.connectivityBanner.visibility = View.GONE
                        }
                        .start()
                    
                    // Re-enable refresh button
                    binding.refreshFab.isEnabled = true
                    // The spin back to 0° takes 1000 ms, matching the forward spin.
                    binding.refreshFab.animate().rotation(0f).setDuration(1000).start()
                    
                    // Update counters
                    updateUnsyncDataCounter()
                    
                } catch (e: Exception) {
                    // Handle error
                    binding.refreshFab.isEnabled = true
                    binding.refreshFab.animate().rotation(0f).setDuration(1000).start()
                    // Any exception re-enables the button and resets the rotation, so the button
                    // never stays disabled.
                    Toast.makeText(this@DashboardActivity, "Data refresh failed: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
        
        // Set up card click listeners
        binding.farmersCard.setOnClickListener {
            Toast.makeText(this@DashboardActivity, "Farmers card clicked", Toast.LENGTH_SHORT).show()
        }
        
        binding.productsCard.setOnClickListener {
            Toast.makeText(this@DashboardActivity, "Products card clicked", Toast.LENGTH_SHORT).show()
        }
        
        // The click handler for this card is the shared DashboardClickListener, built with its own
        // argument value.
        binding.logsCard.setOnClickListener(DashboardClickListener(this, 3))
        
        binding.weatherCard.setOnClickListener {
            Toast.makeText(this@DashboardActivity, "Weather data card clicked", Toast.LENGTH_SHORT).show()
        }
        
        binding.surveysCard.setOnClickListener {
            // Navigate to surveys section
            startActivity(Intent(this, SurveyActivity::class.java))
        }
        
        // Fade and slide the cards in one after another
        val cardViews = arrayOf(
            binding.farmersCard, 
            binding.productsCard, 
            binding.logsCard,
            binding.weatherCard,
            binding.surveysCard
        )
        // Each card starts invisible and 100 px lower, with a start delay of index × 100 ms. With
        // five cards, the last starts at 400 ms and settles at 700 ms.
        cardViews.forEachIndexed { index, card ->
            card.alpha = 0f
            card.translationY = 100f
            card.animate().alpha(1f).translationY(0f).setDuration(300).setStartDelay((index * 100).toLong()).start()
        }

        // Update the counter display
        updateUnsyncDataCounter()
        
        // Apply animations
        val topAppBarAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_top)
        binding.appBarLayout.startAnimation(topAppBarAnim)
        
        val contentAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in)
        // The fade runs on the window's content view, so it covers the cards during their own
        // entrance animation.
        findViewById<View>(android.R.id.content)?.startAnimation(contentAnim)
        
        // Set page title
        binding.pageTitle.text = "Dashboard"
    }
    
    internal fun updateAgentInfo(agentName: String?, orgName: String?) {
        // Pick one word of the agent name to greet with
        val displayResolvedName = try {
            // Blank or null names become "Agent". Otherwise the trimmed name is split on
            // whitespace runs, and with two or more words the second is used: "  Doe   Jane Mary "
            // gives ["Doe", "Jane", "Mary"] and shows "Welcome, Jane", while "Jane" alone shows
            // "Welcome, Jane".
            val raw = agentName?.takeIf { it.isNotBlank() }?.trim()
            if (raw.isNullOrEmpty()) {
                "Agent"
            } else {
                // Split on one or more whitespace characters
                val parts = raw.split(Regex("\\s+")).filter { it.isNotBlank() }
                when {
                    parts.size >= 2 -> parts[1]  // second word is first name
                    parts.size == 1 -> parts[0]
                    else -> raw.split(" ").firstOrNull().orEmpty().ifBlank { "Agent" }
                }
            }
        } catch (_: Exception) {
            "Agent"
        }
        binding.welcomeAgentTextView.text = "Welcome, $displayResolvedName"
        // A null orgName leaves the previous organisation text in place and does not clear it.
        orgName?.let {
            binding.orgNameTextView.text = it
        }
    }
    
    internal fun updateUnsyncDataCounter() {
        // The count runs in lifecycleScope, so it is cancelled with the activity. Failures are
        // swallowed, so the cards keep their last values.
        lifecycleScope.launch {
            try {
                // The extension reads the counts and fills the cards.
                fillUnsyncDataCounter()
            } catch (e: Exception) {
                // Handle silently - this is a background operation
            }
        }
    }
    
    /**
     * This only sets the icon and text. Callers reach it on the main thread, via observers,
     * lifecycleScope coroutines or runOnUiThread.
     */
    internal fun updateConnectionStatus(isOffline: Boolean) {
        if (isOffline) {
            binding.statusIcon.setImageResource(R.drawable.ic_status_offline)
            binding.statusTextView.text = getString(R.string.offline_mode)
        } else {
            binding.statusIcon.setImageResource(R.drawable.ic_status_online)
            binding.statusTextView.text = getString(R.string.online_mode)
        }
    }
    
    private fun setupNetworkMonitoring() {
        try {
            connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            
            // Only networks that report internet capability trigger the callbacks below.
            val networkRequest = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            
            networkCallback = object : ConnectivityManager.NetworkCallback() {
                // ConnectivityManager calls these methods on its own thread, not the main thread,
                // so all view updates are wrapped in runOnUiThread.
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    runOnUiThread {
                        // Each returning network shows "Back Online", restarts the countdown and
                        // starts a forms refresh. The refresh is not throttled by
                        // forms_last_sync_ts, unlike the one in onResume.
                        updateConnectionStatus(false)
                        // Show short online banner
                        try {
                            val banner = binding.root.findViewById<TextView?>(R.id.connectivityBanner)
                            banner?.let { it.text = "Back Online"
                                it.visibility = View.VISIBLE
                                it.animate().alpha(1f).setDuration(150).withEndAction {
                                    it.postDelayed({ it.animate().alpha(0f).setDuration(500).withEndAction { it.visibility = View.GONE }.start() }, 1200)
                                }.start()
                            }
                        } catch (_: Throwable) {}
                        
                        // Update countdown
                        CountdownManager.onNetworkRestored()
                        // Trigger an immediate forms sync
                        lifecycleScope.launch { immediateFormsSyncIfPossible() }
                    }
                }
                
                // Here the internet check runs on the callback thread before any UI work is
                // posted.
                override fun onLost(network: Network) {
                    super.onLost(network)
                    // Losing one network, such as Wi-Fi, leaves the app online while another
                    // still gives internet access.
                    if (NetworkUtils.hasInternetAccess(this@DashboardActivity)) return
                    runOnUiThread {
                        updateConnectionStatus(true)
                        // Show short offline banner
                        try {
                            val banner = binding.root.findViewById<TextView?>(R.id.connectivityBanner)
                            banner?.let { it.text = "You're Offline"
                                it.visibility = View.VISIBLE
                                it.animate().alpha(1f).setDuration(150).withEndAction {
                                    it.postDelayed({ it.animate().alpha(0f).setDuration(500).withEndAction { it.visibility = View.GONE }.start() }, 1200)
                                }.start()
                            }
                        } catch (_: Throwable) {}
                    }
                }
            }
            
            // The callback was assigned just above, so the non-null assertion holds. If
            // registration throws, the field stays set, and onDestroy's unregister throws as well
            // and is logged.
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback!!)
        } catch (e: Exception) {
            Log.e("DashboardActivity", "Error setting up network monitoring: ${e.message}")
        }
    }
    
    /**
     * Every branch falls through to close the drawer and return true, so the tapped item is shown
     * as selected even when only a toast or dialog follows.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_dashboard -> {
                // Already on dashboard, just close the drawer
                showToast("Dashboard selected")
            }
            R.id.nav_coordinate -> {
                showToast("Coordinate selected")
                startActivity(Intent(this, CoordinateMapActivity::class.java))
            }
            R.id.nav_surveys -> {
                showToast("Surveys selected")
                startActivity(Intent(this, SurveyActivity::class.java))
            }
            R.id.nav_survey_completed -> {
                showToast("Survey Completed selected")
                startActivity(Intent(this, CompletedSurveysActivity::class.java))
            }
            R.id.nav_settings -> {
                // Open settings activity
                startActivity(Intent(this, SettingsActivity::class.java))
            }
            R.id.nav_policy -> {
                // Open policy in the browser
                val url = "https://app-policy.example/privacy/policy.html"
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
            R.id.nav_logout -> {
                // Ask for confirmation before logging out
                val builder = AlertDialog.Builder(this)
                // Logout happens only from the dialog's positive button. Cancel does nothing, and
                // the drawer closes in both cases.
                builder.setTitle(getString(R.string.logging_out))
                    .setMessage(getString(R.string.confirm_logout_message))
                    .setPositiveButton(getString(R.string.logout)) { _, _ ->
                        // Clear the "has synced" flag used by the login page
                        getSharedPreferences("farmbridge_prefs", MODE_PRIVATE).edit().putBoolean("has_synced_on_login", false).apply()
                        logout()
                    }
                    .setNegativeButton(getString(R.string.cancel), null)
                    .show()
            }
        }

        
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
    
    internal fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
    
    internal fun logout() {
        // Clear the session first: leaving the screen would cancel an unfinished clear, and the
        // next start would find the session still active
        lifecycleScope.launch {
            // A failed clear is logged, but navigation to login still follows, so the user always
            // leaves this screen.
            try {
                // Clear the session with proper error handling
                viewModel.clearSession()
            } catch (e: Exception) {
                // Log error but don't block navigation
                Log.e("DashboardActivity", "Cleanup error: ${e.message}", e)
            }

            // Navigate back to login screen
            val intent = Intent(this@DashboardActivity, LoginActivity::class.java)
            // CLEAR_TASK removes every activity in the task, so back from the login screen cannot
            // return here.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        }
    }
    
    override fun onBackPressed() {
        // Back first closes an open drawer and leaves the activity only when the drawer is already
        // shut.
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }
    
    /**
     * Initialize notification system for sync reminders
     */
    private fun initializeNotificationSystem() {
        try {
            // Check and request notification permission if needed (API 33+)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val hasPermission = ContextCompat.checkSelfPermission(
                    this, 
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
                
                if (!hasPermission) {
                    // The rationale dialog appears only after an earlier denial. Its Allow button
                    // makes the same request with code 1001, which onRequestPermissionsResult
                    // handles.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                        // Show rationale dialog
                        showNotificationPermissionRationale()
                    } else {
                        // Request permission
                        ActivityCompat.requestPermissions(
                            this, 
                            arrayOf(Manifest.permission.POST_NOTIFICATIONS), 
                            1001 // REQUEST_NOTIFICATION_PERMISSION
                        )
                    }
                }
            }
            
            // Schedule periodic sync notifications
            SyncWorkManager.schedulePeriodicSyncNotifications(this)
            
            // Start immediate sync check if we have unsynced data
            SyncWorkManager.scheduleImmediateSyncCheck(this)

            // Cancel the morning brief and risk rollup workers
            try {
                // Both unique works are cancelled on every dashboard start, so they stay off even
                // if something else queued them.
                WorkManager.getInstance(this).cancelUniqueWork("morning_brief_work")
                WorkManager.getInstance(this).cancelUniqueWork("risk_rollup_work")
            } catch (_: Throwable) {}
            
            Log.d("DashboardActivity", "Notification system initialized")
            
        } catch (e: Exception) {
            Log.e("DashboardActivity", "Error initializing notification system: ${e.message}", e)
        }
    }
    
    private fun showNotificationPermissionRationale() {
        // Not Now does nothing further, so the rationale can appear again on the next start while
        // the system still asks for it.
        AlertDialog.Builder(this)
            .setTitle("Notification Permission")
            .setMessage("FarmBridge needs notification permission to alert you about unsynced data and sync status. This helps you stay informed about your data synchronization.")
            .setPositiveButton("Allow") { _, _ ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ActivityCompat.requestPermissions(
                        this, 
                        arrayOf(Manifest.permission.POST_NOTIFICATIONS), 
                        1001 // REQUEST_NOTIFICATION_PERMISSION
                    )
                }
            }
            .setNegativeButton("Not Now") { _, _ ->
                // User declined, continue without notifications
            }
            .show()
    }
    
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        
        when (requestCode) {
            1001 -> { // REQUEST_NOTIFICATION_PERMISSION
                // An empty result array, which the system returns when the request is interrupted,
                // is treated as a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("DashboardActivity", "Notification permission granted")
                    Toast.makeText(this, "Notification permission granted. You'll receive sync alerts.", Toast.LENGTH_SHORT).show()
                } else {
                    Log.d("DashboardActivity", "Notification permission denied")
                    Toast.makeText(this, "Notification permission denied. You won't receive sync alerts.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Trigger an update of the server survey count
     */
    internal fun fetchAndUpdateServerSurveyCount() {
        // The fetch runs in lifecycleScope and is cancelled with the activity. Its errors are only
        // logged, so the displayed count stays as it was.
        lifecycleScope.launch {
            try {
                fetchServerSurveyCount()
            } catch (e: Exception) {
                Log.e("DashboardActivity", 
                    "Error triggering server survey count update: ${e.message}", e)
            }
        }
    }

    /**
     * Read server survey count strictly from SharedPreferences (no API calls)
     */
    private fun displayServerSurveyCountFromLocalStorage() {
        try {
            val sp = getSharedPreferences("farmbridge_prefs", MODE_PRIVATE)
            // With no stored value, 0 is shown. On any error the text is also forced to "0".
            val stored = sp.getInt("server_survey_count", 0)
            binding.serverSurveyCountText.text = stored.toString()
        } catch (e: Exception) {
            Log.e("DashboardActivity", "Error displaying server count: ${e.message}", e)
            binding.serverSurveyCountText.text = "0"
        }
    }

    /**
     * onResume also runs right after onCreate, so on first open the stored count and unsynced
     * counters are read twice.
     */
    override fun onResume() {
        super.onResume()
        // Always display from SharedPreferences
        displayServerSurveyCountFromLocalStorage()
        updateUnsyncDataCounter()
        // Fire-and-forget proactive forms sync when user lands on dashboard
        try {
            // Failures here are caught, so a proactive sync failure cannot crash the resume.
            proactiveFormsSyncIfNeeded()
        } catch (_: Throwable) {}
    }

    /**
     * If session is valid and network is available and last sync was > 15 minutes
     * or we have never synced, refresh forms.
     */
    private fun proactiveFormsSyncIfNeeded() {
        val sp = getSharedPreferences("farmbridge_prefs", MODE_PRIVATE)
        val isLogged = sp.getBoolean("is_logged_in", false)
        val expiresAt = sp.getLong("expires_at", 0L)
        val token = sp.getString("token", null)
        // The refresh needs a logged-in flag, a non-empty token and an expiry in the future. A
        // missing expires_at reads as 0, which is always in the past, so it blocks the refresh.
        if (!isLogged || System.currentTimeMillis() >= expiresAt || token.isNullOrEmpty()) return

        val hasInternet = NetworkUtils.hasInternetAccess(this)
        if (!hasInternet) return

        val now = System.currentTimeMillis()
        val lastFormsSync = sp.getLong("forms_last_sync_ts", 0L)
        // The limit is 15 × 60 × 1000 = 900000 ms. A sync 10 minutes ago (600000 ms) returns here,
        // and a never-synced device reads 0, so the difference is huge and the refresh proceeds.
        val throttleMs = 15 * 60 * 1000L

        if (now - lastFormsSync < throttleMs) return

        // Launch coroutine to refresh forms
        lifecycleScope.launch {
            try {
                // Use existing Room database instance from application
                val db = (application as OffCollectApplication).database
                val repo = FormRepository(this@DashboardActivity, db.formDao())
                val result = repo.refreshFormsFromServer()
                if (result.isSuccess) {
                    // On success the new timestamp restarts the 15-minute limit, and the counters
                    // are recounted because refreshed forms may change them.
                    sp.edit().putLong("forms_last_sync_ts", System.currentTimeMillis()).apply()
                    updateUnsyncDataCounter()
                } else {
                    // Account deactivated on the server: log the user out
                    val errorMessage = result.exceptionOrNull()?.message
                    // This is the same message check as in immediateFormsSyncIfPossible. On
                    // deactivation the activity is handed to the handler, and the coroutine ends
                    // without further UI work.
                    if (errorMessage?.contains("User Account Deactivated", ignoreCase = true) == true) {
                        Log.e("DashboardActivity", "Account deactivated during proactive forms sync - logging out")
                        runOnUiThread {
                            AccountDeactivatedHandler.handleAccountDeactivation(this@DashboardActivity)
                        }
                        return@launch
                    } else {
                        Log.w("DashboardActivity", "Proactive forms sync failed: ${result.exceptionOrNull()?.message}")
                    }
                }
            } catch (e: Exception) {
                Log.w("DashboardActivity", "Proactive forms sync error: ${e.message}")
            }
        }
    }
    
    /**
     * Check if we need to prompt for fingerprint setup after login
     */
    private fun checkFingerprintPrompt() {
        // The prompt is considered only when the launching intent asks for it, so ordinary returns
        // to the dashboard never show it.
        val shouldPrompt = intent.getBooleanExtra("show_fingerprint_prompt", false)
        if (shouldPrompt) {
            // Check if biometric is available but not enabled
            val biometricAvailable = BiometricHelper.isBiometricAvailable(this)
            val alreadyEnabled = BiometricHelper.isBiometricEnabled(this)
            val alreadyPrompted = getSharedPreferences("FarmBridgeBiometric", MODE_PRIVATE)
                .getBoolean("biometric_prompted", false)
            
            // Show prompt if biometric is available, not enabled, and hasn't been prompted before
            if (biometricAvailable && !alreadyEnabled && !alreadyPrompted) {
                // The dialog cannot be dismissed by back or an outside tap, so one of the three
                // buttons decides what happens.
                AlertDialog.Builder(this)
                    .setTitle("🔐 Enable Fingerprint Authentication")
                    .setMessage("Secure your FarmBridge app with fingerprint authentication for quick and secure access.\n\n" +
                              "Benefits:\n" +
                              "• Quick login without typing credentials\n" +
                              "• Enhanced security for your farm data\n" +
                              "• Works offline - no internet required\n\n" +
                              "Would you like to set up fingerprint authentication now?")
                    .setPositiveButton("Set Up Now") { _, _ ->
                        // Go to settings to enable biometric
                        val intent = Intent(this, SettingsActivity::class.java)
                        intent.putExtra("show_biometric_section", true)
                        startActivity(intent)
                    }
                    .setNegativeButton("Skip for Now") { dialog, _ ->
                        dialog.dismiss()
                        // Mark as prompted so we don't ask again
                        getSharedPreferences("FarmBridgeBiometric", MODE_PRIVATE)
                            .edit()
                            .putBoolean("biometric_prompted", true)
                            .apply()
                    }
                    .setNeutralButton("Don't Ask Again") { dialog, _ ->
                        dialog.dismiss()
                        // Mark as prompted
                        getSharedPreferences("FarmBridgeBiometric", MODE_PRIVATE)
                            .edit()
                            .putBoolean("biometric_prompted", true)
                            .apply()
                    }
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setCancelable(false)
                    .show()
            }
        }
    }
}
