/*
 * Authenticates field agents online against the API and offline against locally stored
 * credentials, keeping login state in a private SharedPreferences file and in Room rows reached
 * through the agent, session and credentials DAOs. loginOnline calls the server and, on success,
 * writes prefs, an agent row, a session row and the encrypted password that the offline paths
 * later decrypt. loginOffline restores an unexpired stored session or reports through failure
 * messages whether the UI should show the offline form. loginOfflineWithCredentials checks a typed
 * password and creates a 24-hour session whose token starts with offline_token_, and
 * refreshSessionIfOffline uses that prefix to try an online login with the stored credentials.
 * Outcomes are Kotlin Result values, with exception messages used as signal strings for callers.
 */
package com.jallevan.offcollect.data.repository

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.gson.Gson
import com.jallevan.offcollect.data.api.AgentStatusRequest
import com.jallevan.offcollect.data.api.ApiClient
import com.jallevan.offcollect.data.api.AuthRequest
import com.jallevan.offcollect.data.dao.AgentDao
import com.jallevan.offcollect.data.dao.CredentialsDao
import com.jallevan.offcollect.data.dao.SessionDao
import com.jallevan.offcollect.data.model.Agent
import com.jallevan.offcollect.data.model.AuthData
import com.jallevan.offcollect.data.model.AuthResponse
import com.jallevan.offcollect.data.model.Session
import com.jallevan.offcollect.data.model.StoredCredentials
import com.jallevan.offcollect.utils.EncryptionUtils
import kotlinx.coroutines.flow.Flow

/**
 * The DAOs are passed in, while network calls go straight through ApiClient.apiService.
 */
class AuthRepository(
    private val context: Context,
    private val agentDao: AgentDao,
    private val sessionDao: SessionDao,
    private val credentialsDao: CredentialsDao
) {
    /**
     * logout clears this whole file, so every key in it is removed, not only the keys listed
     * below.
     */
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences(
        "farmbridge_prefs",
        Context.MODE_PRIVATE
    )

    companion object {
        private const val TAG = "AuthRepository"

        // Preference Keys
        private const val PREF_AGENT_ID = "agent_id"
        private const val PREF_AGENT_NAME = "agent_name"
        private const val PREF_AGENT_USERNAME = "agent_username"
        private const val PREF_ORG_NAME = "org_name"
        // Holds the server token after an online login, or a value starting with offline_token_
        // after an offline login; refreshSessionIfOffline tells the two apart by that prefix.
        private const val PREF_TOKEN = "token"
        // Epoch milliseconds; isLoggedIn reads a missing value as 0, which always counts as
        // expired.
        private const val PREF_EXPIRES_AT = "expires_at"
        // Set true only by saveSessionToPrefs and removed only by logout's clear.
        private const val PREF_IS_LOGGED_IN = "is_logged_in"
    }

    /**
     * Save session data to SharedPreferences
     */
    private fun saveSessionToPrefs(data: AuthData) {
        // apply writes to disk asynchronously, but the new values are visible to the getters in
        // this class at once.
        sharedPreferences.edit().apply {
            putString(PREF_AGENT_ID, data.agentId)
            putString(PREF_AGENT_NAME, data.agentName)
            // loginOffline builds its AuthData without a username, so whatever default AuthData
            // gives is written here on that path.
            putString(PREF_AGENT_USERNAME, data.username)
            putString(PREF_ORG_NAME, data.orgName)
            putString(PREF_TOKEN, data.token)
            putLong(PREF_EXPIRES_AT, data.expiresAt)
            // The flag alone does not make isLoggedIn true; expires_at must also lie in the
            // future.
            putBoolean(PREF_IS_LOGGED_IN, true)
            apply()
        }
    }

    /**
     * Check if the agent's account is still active on the server
     */
    suspend fun checkAgentActiveStatus(agentId: String): Result<Boolean> {
        return try {
            val response = ApiClient.apiService.checkAgentStatus(AgentStatusRequest(agentId))
            if (response.isSuccessful && response.body()?.success == true) {
                // A successful body with no data or no is_active falls back to false, so it is
                // handled as a deactivation and triggers logout.
                val isActive = response.body()?.data?.is_active ?: false
                if (!isActive) {
                    Log.w(TAG, "Agent $agentId is deactivated. Logging out...")
                    // Clear local credentials so they can't login offline
                    credentialsDao.deactivateAllCredentials()
                    // logout runs after the credentials are deactivated; if either call throws,
                    // the catch below turns it into success(true).
                    logout()
                    // ACCOUNT_DEACTIVATED is the only failure this method returns; every other
                    // outcome is success(true).
                    return Result.failure(Exception("ACCOUNT_DEACTIVATED"))
                }
                Result.success(true)
            } else {
                Log.w(TAG, "Could not verify agent status: ${response.message()}")
                Result.success(true) // Fail open when the status can't be verified
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error checking agent status", e)
            Result.success(true) // Fail open on errors
        }
    }

    /**
     * Get current session flow
     */
    fun getCurrentSession(): Flow<Session?> {
        // No expiry check happens in this method, unlike isLoggedIn.
        return sessionDao.getActiveSessionFlow()
    }

    /**
     * Get stored agent ID from SharedPreferences
     */
    fun getStoredAgentId(): String? {
        // These getters return null once expires_at has passed, even though the values stay in
        // prefs until logout clears them.
        return if (isLoggedIn()) {
            sharedPreferences.getString(PREF_AGENT_ID, null)
        } else null
    }

    /**
     * Get stored agent name from SharedPreferences
     */
    fun getStoredAgentName(): String? {
        return if (isLoggedIn()) {
            sharedPreferences.getString(PREF_AGENT_NAME, null)
        } else null
    }

    /**
     * Get stored organization name from SharedPreferences
     */
    fun getStoredOrgName(): String? {
        return if (isLoggedIn()) {
            sharedPreferences.getString(PREF_ORG_NAME, null)
        } else null
    }

    /**
     * Check if user is currently logged in
     */
    fun isLoggedIn(): Boolean {
        val isLoggedIn = sharedPreferences.getBoolean(PREF_IS_LOGGED_IN, false)
        val expiresAt = sharedPreferences.getLong(PREF_EXPIRES_AT, 0)
        // Example: flag true and expires_at one second in the past gives false; the flag itself is
        // not reset.
        return isLoggedIn && expiresAt > System.currentTimeMillis()
    }

    /**
     * Attempt offline login with stored credentials or existing session
     * Note: When stored credentials exist, the UI should show the offline login form
     */
    suspend fun loginOffline(): Result<AuthData> {
        return try {
            // First, check if there's an active session in the database
            val session = sessionDao.getActiveSession()

            // An expired session is neither deactivated nor returned; control falls through to the
            // credentials check.
            if (session != null && session.expiresAt > System.currentTimeMillis()) {
                // Update last access
                sessionDao.updateLastAccess(session.id, System.currentTimeMillis())

                val authData = AuthData(
                    agentId = session.agentId,
                    agentName = session.agentName,
                    orgId = session.orgId,
                    orgName = session.orgName,
                    orgCode = session.orgCode,
                    token = session.token,
                    expiresAt = session.expiresAt
                )

                // Writing prefs here makes isLoggedIn and the getStored* methods reflect the
                // restored Room session.
                saveSessionToPrefs(authData)
                Result.success(authData)
            } else {
                // Check if credentials exist
                val credentials = credentialsDao.getActiveCredentials()

                if (credentials != null) {
                    // Credentials exist - return a signal that user needs to enter credentials
                    Result.failure(Exception("SHOW_OFFLINE_FORM"))
                } else {
                    // No session and no credentials
                    Result.failure(Exception("NO_CREDENTIALS"))
                }
            }
        } catch (e: Exception) {
            // DAO exceptions come back unchanged, so callers get either a raw exception or one of
            // the two signal messages above.
            Result.failure(e)
        }
    }

    /**
     * Attempt offline login with user-provided credentials
     */
    suspend fun loginOfflineWithCredentials(username: String, password: String): Result<AuthData> {
        return try {
            // Fetch the specific username's credentials
            val credentials = credentialsDao.getCredentialsByUsername(username)

            if (credentials == null) {
                return Result.failure(Exception("No stored credentials found for this username"))
            }

            // Decrypt and verify the provided password
            val decryptedPassword = EncryptionUtils.decrypt(credentials.encryptedPassword)

            // Plain string equality against the decrypted value; an exception thrown by decrypt
            // reaches the catch and is returned as the failure.
            if (password == decryptedPassword) {
                // Credentials match! Create offline session
                val authData = AuthData(
                    agentId = credentials.agentId,
                    agentName = credentials.agentName,
                    orgId = credentials.orgId,
                    orgName = credentials.orgName,
                    orgCode = credentials.orgCode,
                    username = credentials.username,
                    token = "offline_token_${System.currentTimeMillis()}",
                    expiresAt = System.currentTimeMillis() + (24 * 60 * 60 * 1000) // 24 hours
                )

                // Create and save session
                val session = Session(
                    agentId = authData.agentId,
                    agentName = authData.agentName,
                    orgId = authData.orgId,
                    orgName = authData.orgName,
                    orgCode = authData.orgCode,
                    token = authData.token,
                    expiresAt = authData.expiresAt
                )

                // The new session expires 24 * 60 * 60 * 1000 = 86,400,000 ms from now, and its
                // offline_token_ prefix is what makes refreshSessionIfOffline attempt an online
                // login later.
                sessionDao.insertSession(session)
                saveSessionToPrefs(authData)

                // Update LastOnlineLogin timestamp
                credentialsDao.updateLastOnlineLogin(username, System.currentTimeMillis())

                // updateLastOnlineLogin also runs on this offline success, so that timestamp
                // records the last successful login by either path.
                return Result.success(authData)
            } else {
                // Provided password doesn't match the stored password
                return Result.failure(Exception("Invalid password"))
            }

        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Login online with username and password
     */
    suspend fun loginOnline(username: String, password: String): Result<AuthData> {
        return try {
            val request = AuthRequest(username, password)
            val response = ApiClient.apiService.authenticateAgent(request)

            // Both an HTTP success code and success == true in the body are needed; any other
            // combination goes to the error branch.
            if (response.isSuccessful && response.body()?.success == true) {
                val data = response.body()?.data
                if (data != null) {
                    // Check if agent is active before proceeding
                    if (!data.isActive) {
                        Log.e(TAG, "ERROR: Agent account is deactivated")
                        // Returning here before any write leaves prefs and Room exactly as they
                        // were before this call.
                        return Result.failure(Exception("User Account Deactivated. Contact Admin."))
                    }

                    // Save to SharedPreferences
                    saveSessionToPrefs(data)

                    // Save Agent to Room
                    val agent = Agent(
                        agentId = data.agentId,
                        agentName = data.agentName,
                        orgId = data.orgId,
                        orgName = data.orgName,
                        orgCode = data.orgCode,
                        username = data.username ?: username,
                        email = data.email,
                        phone = data.phone,
                        isActive = true,
                        lastSync = System.currentTimeMillis(),
                        createdAt = null,
                        updatedAt = null
                    )
                    // The username falls back to the typed value when the server omits it, and
                    // isActive is fixed to true because inactive accounts have already returned.
                    agentDao.insertAgent(agent)

                    // Save Session to Room
                    val session = Session(
                        agentId = data.agentId,
                        agentName = data.agentName,
                        orgId = data.orgId,
                        orgName = data.orgName,
                        orgCode = data.orgCode,
                        token = data.token,
                        expiresAt = data.expiresAt
                    )
                    // If a later step throws, the catch returns failure even though prefs and the
                    // rows written before it stay in place.
                    sessionDao.insertSession(session)

                    // Encrypt and save credentials for offline use
                    val encryptedPassword = EncryptionUtils.encrypt(password)
                    val storedCredentials = StoredCredentials(
                        username = username,
                        encryptedPassword = encryptedPassword,
                        agentId = data.agentId,
                        agentName = data.agentName,
                        orgId = data.orgId,
                        orgName = data.orgName,
                        orgCode = data.orgCode,
                        lastOnlineLogin = System.currentTimeMillis()
                    )
                    // This row supplies the encrypted password that loginOfflineWithCredentials
                    // and refreshSessionIfOffline decrypt later.
                    credentialsDao.insertCredentials(storedCredentials)

                    // The server's AuthData is returned as received, not rebuilt from the stored
                    // rows.
                    Result.success(data)
                } else {
                    Log.e(TAG, "ERROR: Response data is null")
                    Result.failure(Exception("Invalid response data"))
                }
            } else {
                // Try to parse error message from response if possible
                val body = response.body()
                var errorMessage = "Authentication failed"
                // A successful HTTP code whose body says success = false also reaches this branch,
                // and the body's message is used when present.
                if (body != null && !body.success) {
                    errorMessage = body.message ?: errorMessage
                } else {
                    // Try to parse error body as JSON
                    val errorBody = response.errorBody()?.string()
                    try {
                        // Gson returns null for a null or empty error body, which keeps the
                        // generic message; malformed JSON throws and the message becomes the code
                        // form, such as 'Authentication failed with error code: 401'.
                        val errorResponse: AuthResponse? = Gson().fromJson(errorBody, AuthResponse::class.java)
                        if (errorResponse != null && !errorResponse.success) {
                            errorMessage = errorResponse.message ?: errorMessage
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Could not parse error response: ${e.message}", e)
                        errorMessage = "Authentication failed with error code: ${response.code()}"
                    }
                }

                Log.e(TAG, "ERROR: $errorMessage")
                Log.e(TAG, "Response code: ${response.code()}")

                Result.failure(Exception(errorMessage))
            }
        } catch (e: Exception) {
            // Thrown errors such as network failures are logged and returned unchanged as the
            // failure.
            Log.e(TAG, "=== LOGIN EXCEPTION ===", e)
            Log.e(TAG, "Exception type: ${e.javaClass.simpleName}")
            Log.e(TAG, "Exception message: ${e.message}")
            Log.e(TAG, "Stack trace:", e)
            Result.failure(e)
        }
    }

    /**
     * Logout and clear session
     */
    suspend fun logout() {
        // Clearing prefs removes the token that refreshSessionIfOffline inspects; agent and
        // credentials rows in Room are left in place.
        sharedPreferences.edit().clear().apply()
        sessionDao.deactivateAllSessions()
    }

    /**
     * Refresh session if currently offline
     */
    suspend fun refreshSessionIfOffline(): Result<AuthData> {
        // Check if we have an offline token
        val token = sharedPreferences.getString(PREF_TOKEN, null)

        // The token prefix picks the branch: offline_token_ followed by a millisecond timestamp
        // leads to an online re-login, while a null token after logout leads to the else branch,
        // which fails because isLoggedIn is false.
        return if (token?.startsWith("offline_token_") == true) {
            // User is in offline mode, try to re-login online
            val credentials = credentialsDao.getActiveCredentials()

            if (credentials != null) {
                // Decrypt password and try to login
                val password = EncryptionUtils.decrypt(credentials.encryptedPassword)
                // On success loginOnline rewrites prefs, agent, session and credentials, so the
                // offline token is replaced by the server token.
                val result = loginOnline(credentials.username, password)
                if (result.isSuccess) {
                    result
                } else {
                    Log.e(TAG, "Failed to refresh session: ${result.exceptionOrNull()?.message}")
                    // The original exception is wrapped in a new one, so callers lose its type;
                    // loginOnline's message follows the prefix.
                    Result.failure(Exception("Failed to refresh session: ${result.exceptionOrNull()?.message}"))
                }
            } else {
                Result.failure(Exception("No stored credentials to refresh offline session"))
            }
        } else {
            // Not in offline mode, check if session is valid
            if (isLoggedIn()) {
                val session = sessionDao.getActiveSession()
                if (session != null) {
                    // The session row's own expiresAt is not compared here; only the prefs expiry
                    // checked by isLoggedIn applies.
                    val authData = AuthData(
                        agentId = session.agentId,
                        agentName = session.agentName,
                        orgId = session.orgId,
                        orgName = session.orgName,
                        orgCode = session.orgCode,
                        token = session.token,
                        expiresAt = session.expiresAt
                    )
                    Result.success(authData)
                } else {
                    Result.failure(Exception("No valid session"))
                }
            } else {
                Result.failure(Exception("No valid session"))
            }
        }
    }
}
