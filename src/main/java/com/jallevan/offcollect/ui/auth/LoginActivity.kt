/*
 * Gets an agent onto the dashboard in one of three ways. It can reuse an unexpired stored session
 * at startup. It can send a typed username and password to the view model, whose LoginState
 * updates drive the screen. Or it can pass a fingerprint check, then reuse a session or build a
 * new one from saved credentials. Every successful route ends in navigateToDashboard, which saves
 * the agent fields to shared preferences, plays an exit animation, then starts the dashboard and
 * finishes this activity. A connectivity callback registered in onCreate and removed in onDestroy
 * keeps a network indicator current, and all failures appear through one shaking error text view.
 */
package com.jallevan.offcollect.ui.auth

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.jallevan.offcollect.OffCollectApplication
import com.jallevan.offcollect.R
import com.jallevan.offcollect.data.model.AuthData
import com.jallevan.offcollect.data.model.Session
import com.jallevan.offcollect.databinding.ActivityLoginBinding
import com.jallevan.offcollect.ui.dashboard.DashboardActivity
import com.jallevan.offcollect.utils.BiometricHelper
import com.jallevan.offcollect.utils.NetworkUtils
import kotlinx.coroutines.launch

class LoginActivity : AppCompatActivity() {
    
    /**
     * Assigned first in onCreate, before any setup helper runs; every helper that touches views
     * depends on that order.
     */
    private lateinit var binding: ActivityLoginBinding
    /**
     * Scoped to this activity through the viewModels delegate, so it survives configuration
     * changes; its loginState and isLoading LiveData are what setupObservers reacts to.
     */
    private val viewModel: LoginViewModel by viewModels()
    
    // Network connectivity monitoring
    private var connectivityManager: ConnectivityManager? = null
    /**
     * Kept so onDestroy can unregister the exact instance that was registered; it stays null if
     * setupNetworkMonitoring failed before creating it.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        setupUI()
        setupObservers()
        setupNetworkMonitoring()
        // Runs last and only launches a coroutine, so the form is already built and usable while
        // the stored session is looked up; a valid session then navigates away on its own.
        checkSessionOnStartup()
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Unregister network callback
        networkCallback?.let {
            try {
                // Unregistering a callback that was never registered throws, so the call is
                // wrapped and any failure is only logged.
                connectivityManager?.unregisterNetworkCallback(it)
            } catch (e: Exception) {
                Log.e("LoginActivity", "Error unregistering network callback: ${e.message}")
            }
        }
    }
    
    /**
     * Checks if there's an active session on app startup.
     * If there is, navigates directly to the dashboard.
     */
    private fun checkSessionOnStartup() {
        // Tied to the activity lifecycle, so the lookup is cancelled if the activity is destroyed
        // first.
        lifecycleScope.launch {
            try {
                val app = application as OffCollectApplication
                val database = app.database
                
                // Load the active session
                val activeSession = database.sessionDao().getActiveSession()
                
                // A session counts only if one exists and its millisecond expiry is strictly later
                // than now; an expiresAt equal to the current time is treated as expired and the
                // user stays on the form.
                if (activeSession != null && activeSession.expiresAt > System.currentTimeMillis()) {
                    // Update last access time
                    database.sessionDao().updateLastAccess(activeSession.id, System.currentTimeMillis())
                    
                    // Navigate to dashboard
                    val authData = AuthData(
                        agentId = activeSession.agentId,
                        agentName = activeSession.agentName,
                        orgId = null,
                        orgName = activeSession.orgName,
                        orgCode = null,
                        password = null,
                        activationStatus = null,
                        subscriptionStartDate = null,
                        isTrial = false,
                        token = activeSession.token,
                        expiresAt = activeSession.expiresAt
                    )
                    
                    // The AuthData passed on carries only the agent, organisation name, token and
                    // expiry from the session; org id, org code and password are null and isTrial
                    // is false.
                    navigateToDashboard(authData)
                }
            } catch (e: Exception) {
                // A failed lookup is only logged, with no message shown, so the user simply sees
                // the normal login form.
                Log.e("LoginActivity", "Error checking session on startup: ${e.message}", e)
            }
        }
    }
    
    private fun setupUI() {
        // Login button click listener
        binding.loginButton.setOnClickListener {
            // Both values are trimmed, so input made only of spaces counts as empty, and any
            // spaces around the password are removed before it reaches loginAuto.
            val username = binding.usernameEditText.text.toString().trim()
            val password = binding.passwordEditText.text.toString().trim()
            
            if (username.isNotEmpty() && password.isNotEmpty()) {
                // Animate login button
                binding.loginButton.startAnimation(
                    AnimationUtils.loadAnimation(this, R.anim.button_click)
                )
                
                // Perform login
                viewModel.loginAuto(username, password)
            } else {
                // Shown when either field is empty after trimming; no request is made in that
                // case.
                showError(getString(R.string.error_empty_fields))
            }
        }
        
        // Fingerprint button click listener
        binding.fingerprintButton.setOnClickListener {
            // The device check comes before the enabled check; each return@setOnClickListener
            // leaves only this click handler, so the prompt is never shown unless both pass.
            if (!BiometricHelper.isBiometricAvailable(this)) {
                showError("Fingerprint authentication is not available on this device")
                return@setOnClickListener
            }
            
            if (!BiometricHelper.isBiometricEnabled(this)) {
                showError("Fingerprint authentication is not enabled. Please enable it in Settings first.")
                return@setOnClickListener
            }
            
            // Show biometric prompt and check for active session
            BiometricHelper.showBiometricPrompt(
                activity = this,
                title = "🔐 FarmBridge Login",
                subtitle = "Use your fingerprint to login to FarmBridge",
                onSuccess = {
                    // Fingerprint authentication successful - check for active session
                    lifecycleScope.launch {
                        try {
                            val app = application as OffCollectApplication
                            val database = app.database
                            
                            // Check for active session
                            val activeSession = database.sessionDao().getActiveSession()
                            
                            // Same rule as at startup: an unexpired active session is reused as
                            // is, and only its last access time is refreshed.
                            if (activeSession != null && activeSession.expiresAt > System.currentTimeMillis()) {
                                // Active session found - update last access and navigate to dashboard
                                database.sessionDao().updateLastAccess(activeSession.id, System.currentTimeMillis())
                                
                                // Create AuthData from session for navigation
                                val authData = AuthData(
                                    agentId = activeSession.agentId,
                                    agentName = activeSession.agentName,
                                    orgId = null,
                                    orgName = activeSession.orgName,
                                    orgCode = null,
                                    password = null,
                                    activationStatus = null,
                                    subscriptionStartDate = null,
                                    isTrial = false,
                                    token = activeSession.token,
                                    expiresAt = activeSession.expiresAt
                                )
                                
                                navigateToDashboard(authData)
                            } else {
                                // No active session - check for credentials
                                val credentials = database.credentialsDao().getActiveCredentials()
                                
                                // With no usable session, the stored credentials are the fallback;
                                // without them, fingerprint login cannot proceed and the user must
                                // sign in with the form.
                                if (credentials != null) {
                                    // Credentials found - create session and navigate
                                    lifecycleScope.launch {
                                        try {
                                            // The DAO is fetched again here because this code runs
                                            // in its own nested coroutine.
                                            val sessionDao = (application as OffCollectApplication).database.sessionDao()
                                            
                                            // Create new session with 24-hour expiration
                                            val token = "offline_token_${System.currentTimeMillis()}"
                                            // The expiry is 24 × 60 × 60 × 1000 = 86,400,000 ms
                                            // after now; the token is just the prefix plus the
                                            // current millisecond time.
                                            val expiresAt = System.currentTimeMillis() + 86400000 // 24 hours
                                            
                                            // The id is fixed at 1 for every session created here,
                                            // and the session is marked active with login and
                                            // last-access times both set to now.
                                            val session = Session(
                                                id = 1,
                                                agentId = credentials.agentId,
                                                agentName = credentials.agentName,
                                                orgId = credentials.orgId,
                                                orgName = credentials.orgName,
                                                orgCode = credentials.orgCode,
                                                token = token,
                                                expiresAt = expiresAt,
                                                isActive = true,
                                                loginTime = System.currentTimeMillis(),
                                                lastAccessTime = System.currentTimeMillis()
                                            )
                                            
                                            // Save session to database
                                            sessionDao.insertSession(session)
                                            
                                            // Create AuthData for navigation
                                            val authData = AuthData(
                                                agentId = credentials.agentId,
                                                agentName = credentials.agentName,
                                                orgId = credentials.orgId,
                                                orgName = credentials.orgName,
                                                orgCode = credentials.orgCode,
                                                password = null, // Not needed for navigation
                                                activationStatus = null,
                                                subscriptionStartDate = null,
                                                isTrial = false,
                                                token = token,
                                                expiresAt = expiresAt
                                            )
                                            
                                            // Save to SharedPreferences
                                            val sharedPref = getSharedPreferences("farmbridge_prefs", MODE_PRIVATE)
                                            // Adds agent_username, which navigateToDashboard does
                                            // not write; that method then writes the remaining
                                            // keys again with the same values. apply() saves
                                            // asynchronously.
                                            sharedPref.edit().apply {
                                                putString("agent_id", authData.agentId)
                                                putString("agent_name", authData.agentName)
                                                putString("agent_username", credentials.username)
                                                putString("org_name", authData.orgName)
                                                putString("token", authData.token)
                                                putLong("expires_at", authData.expiresAt)
                                                putBoolean("is_logged_in", true)
                                                apply()
                                            }
                                            
                                            // Navigate to dashboard
                                            navigateToDashboard(authData)
                                        } catch (e: Exception) {
                                            Log.e("FingerprintLogin", "Error creating session: ${e.message}", e)
                                            // A failure here keeps the user on this screen and
                                            // shows the exception message.
                                            showError("Error creating login session: ${e.message}")
                                        }
                                    }
                                } else {
                                    // No credentials found - show error
                                    showError("No saved credentials found. Please login normally first.")
                                }
                            }
                        } catch (e: Exception) {
                            Log.e("FingerprintLogin", "Error checking session: ${e.message}", e)
                            // Covers failures in the session or credentials lookup; the raw
                            // exception message is shown to the user.
                            showError("Error checking login status: ${e.message}")
                        }
                    }
                },
                onError = { error ->
                    showError("Fingerprint authentication failed: $error")
                }
            )
        }
        
        // Register FAB click listener - Open company registration page
        binding.registerFab.setOnClickListener {
            try {
                // Opens the registration page in whatever app handles ACTION_VIEW links; if no app
                // can handle it, startActivity throws and the catch shows an error instead.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://registration.example/offcollect/company_apply.php"))
                startActivity(intent)
            } catch (e: Exception) {
                showError("Unable to open registration page: ${e.message}")
            }
        }
        
        // Start login card animation
        val fabAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_float)
        // The floating animation is started once during setup, on the same card that
        // navigateToDashboard later fades out.
        binding.loginCard.startAnimation(fabAnimation)
    }
    
    /**
     * Both observers use this activity as lifecycle owner, so updates arrive only while the screen
     * is started and stop when it is destroyed.
     */
    private fun setupObservers() {
        // Observe login state
        viewModel.loginState.observe(this, Observer { state ->
            when (state) {
                is LoginState.Loading -> {
                    showLoading(true)
                    hideError()
                }
                is LoginState.Success -> {
                    showLoading(false)
                    hideError()
                    // Loading is hidden before leaving so the button is enabled again and shows
                    // its normal text if the user comes back.
                    navigateToDashboard(state.authData)
                }
                is LoginState.Error -> {
                    showLoading(false)
                    // The view model's message is always shown first, and tips are appended after
                    // it.
                    val errorMessage = buildString {
                        append(state.message)
                        
                        // Add helpful hints
                        val msg = state.message
                        // The three checks are joined with or, so a message such as "Connection
                        // timeout" matches both words but gets this tip only once.
                        if (msg.contains("Unable to resolve host", ignoreCase = true) || 
                            msg.contains("timeout", ignoreCase = true) ||
                            msg.contains("connection", ignoreCase = true)) {
                            append("\n\n💡 Tip: Check your internet connection")
                        }
                        // This check is separate from the network one, so a message mentioning
                        // both a connection and a certificate receives both tips.
                        if (msg.contains("SSL", ignoreCase = true) || 
                            msg.contains("certificate", ignoreCase = true)) {
                            append("\n\n💡 Tip: SSL certificate issue. Contact support.")
                        }
                    }
                    
                    // Log the error
                    Log.e("LoginActivity", "Login error: ${state.message}")
                    
                    showError(errorMessage)
                }
                is LoginState.ShowOfflineForm -> {
                    showLoading(false)
                    hideError()
                    // This state only ends the loading display and shows a message; no other form
                    // is opened.
                    showError("No saved credentials found. Please login online first.")
                }
            }
        })
        
        // Observe loading state
        viewModel.isLoading.observe(this, Observer { isLoading ->
            showLoading(isLoading)
        })
    }
    
    /**
     * Both observers call this, so whichever update arrives last decides the state. While loading,
     * the button is disabled, which blocks repeated login taps.
     */
    private fun showLoading(show: Boolean) {
        binding.loadingProgressBar.visibility = if (show) View.VISIBLE else View.GONE
        binding.loginButton.isEnabled = !show
        if (show) {
            binding.loginButton.text = getString(R.string.login_loading)
        } else {
            binding.loginButton.text = getString(R.string.login_button_text)
        }
    }
    
    /**
     * Replaces any earlier message. The text stays visible until hideError runs, which happens
     * only on the Loading and Success states.
     */
    private fun showError(message: String) {
        binding.errorTextView.text = message
        binding.errorTextView.visibility = View.VISIBLE
        // Start shake animation for error
        val shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake)
        binding.errorTextView.startAnimation(shakeAnimation)
    }
    
    /**
     * Sets up real-time network connectivity monitoring.
     * Updates network status indicator automatically when connection state changes.
     */
    private fun setupNetworkMonitoring() {
        try {
            connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            
            // Only networks that report internet capability trigger the callback below.
            val networkRequest = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            
            networkCallback = object : ConnectivityManager.NetworkCallback() {
                // The callback runs off the main thread, which is why the view update is posted
                // with runOnUiThread.
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    // Network is available - update UI immediately
                    runOnUiThread {
                        updateNetworkStatusIndicator(true)
                    }
                }
                
                override fun onLost(network: Network) {
                    super.onLost(network)
                    // A network is lost - update UI immediately; another one may still be online
                    runOnUiThread {
                        // Losing one network does not mean the device is offline, so connectivity
                        // is checked again instead of simply passing false.
                        updateNetworkStatusIndicator(NetworkUtils.hasInternetAccess(this@LoginActivity))
                    }
                }
            }
            
            // Register network callback for real-time monitoring
            connectivityManager?.registerNetworkCallback(networkRequest, networkCallback!!)
            
            // Initial network status check
            val isOnline = NetworkUtils.hasInternetAccess(this)
            // The callback reports only matching networks as they appear or drop, so with no
            // network at all it never fires; this direct check sets the starting state.
            updateNetworkStatusIndicator(isOnline)
            
        } catch (e: Exception) {
            // Only logged; the indicator keeps its layout default, and networkCallback may be left
            // null, so onDestroy has nothing to unregister.
            Log.e("LoginActivity", "Error setting up network monitoring: ${e.message}")
        }
    }
    
    /**
     * Updates the network status indicator.
     * 
     * @param isOnline true if connected to internet, false otherwise
     */
    private fun updateNetworkStatusIndicator(isOnline: Boolean) {
        // The indicator uses a selector drawable
        binding.networkStatusIndicator.isSelected = isOnline
    }
    
    /**
     * GONE rather than INVISIBLE, so the error text takes no space in the layout while it is
     * hidden.
     */
    private fun hideError() {
        binding.errorTextView.visibility = View.GONE
    }
    
    /**
     * Shared end point for every successful login path. The preferences are written before the
     * exit animation starts, so they are in place by the time the dashboard opens.
     */
    private fun navigateToDashboard(authData: AuthData) {
        // Save login data to SharedPreferences
        val sharedPref = getSharedPreferences("farmbridge_prefs", MODE_PRIVATE)
        // apply() saves in the background; these values are read through the same preferences
        // instance, so they are visible right away even before the write reaches disk.
        sharedPref.edit().apply {
            putString("agent_id", authData.agentId)
            putString("agent_name", authData.agentName)
            putString("org_name", authData.orgName)
            putString("token", authData.token)
            putLong("expires_at", authData.expiresAt)
            putBoolean("is_logged_in", true)
            apply()
        }
        
        // Navigate to dashboard
        val intent = Intent(this, DashboardActivity::class.java).apply {
            // The dashboard receives only the agent id, agent name and organisation name as
            // extras; the token and expiry reach it only through the preferences.
            putExtra("agent_id", authData.agentId)
            putExtra("agent_name", authData.agentName)
            putExtra("org_name", authData.orgName)
            putExtra("show_fingerprint_prompt", true) // Show fingerprint prompt after initial login
        }
        
        // Animate out before transition
        val fadeOut = AnimationUtils.loadAnimation(this, R.anim.page_transition_out)
        binding.loginCard.startAnimation(fadeOut)
        
        // The listener is attached right after the animation starts, in the same main-thread pass
        // and before any frame runs it, so onAnimationEnd is still delivered.
        fadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                startActivity(intent)
                // Finishing removes the login screen, so pressing back on the dashboard does not
                // return here.
                finish()
            }
        })
    }
}
