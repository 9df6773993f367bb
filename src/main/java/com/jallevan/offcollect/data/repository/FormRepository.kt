/*
 * Keeps the local form table in step with the server. Observers read forms from the DAO as a Flow.
 * A refresh call checks for a stored token and the agent's status, logs in again when online,
 * fetches the form list and reconciles the table. The refresh steps run strictly in order: token
 * check, agent status check, optional online login that may replace the token, HTTP fetch, upsert,
 * then deletion of stale rows. Because the whole refresh body sits in one try block, any thrown
 * exception comes back as a failed Result instead of propagating.
 */
package com.jallevan.offcollect.data.repository

import android.content.Context
import android.util.Log
import com.jallevan.offcollect.OffCollectApplication
import com.jallevan.offcollect.data.api.ApiClient
import com.jallevan.offcollect.data.dao.FormDao
import com.jallevan.offcollect.data.model.FormEntity
import com.jallevan.offcollect.utils.EncryptionUtils
import com.jallevan.offcollect.utils.NetworkUtils
import kotlinx.coroutines.flow.Flow

class FormRepository(
    private val context: Context,
    private val formDao: FormDao
) {

    /**
     * Collectors see whatever refreshFormsFromServer writes to the DAO; this method itself does no
     * network work.
     */
    fun observeForms(): Flow<List<FormEntity>> = formDao.observeAll()

    /**
     * Returns the count of forms received from the server, including inactive ones that are
     * deleted afterwards, so a success of 5 can leave fewer than 5 stored rows.
     */
    suspend fun refreshFormsFromServer(): Result<Int> {
        return try {
            // Try to get existing token first
            var token = getToken()
            // A missing stored token stops the refresh, even when stored credentials could have
            // supported the online login below.
            if (token == null) {
                Log.e("FormRepository", "No session token available - please login first")
                return Result.failure(Exception("Please login first"))
            }

            // Check if agent is deactivated before new pull
            val agentId = context.getSharedPreferences("farmbridge_prefs", Context.MODE_PRIVATE)
                .getString("agent_id", null)
            // Without a stored agent id the status check is skipped and the refresh continues.
            if (agentId != null) {
                val authRepository = AuthRepository(
                    context,
                    (context.applicationContext as OffCollectApplication).database.agentDao(),
                    (context.applicationContext as OffCollectApplication).database.sessionDao(),
                    (context.applicationContext as OffCollectApplication).database.credentialsDao()
                )
                val statusResult = authRepository.checkAgentActiveStatus(agentId)
                // Any failed status check, whatever its cause, aborts with the deactivated-account
                // message.
                if (statusResult.isFailure) {
                    Log.e("FormRepository", "Agent is deactivated. Form pull aborted.")
                    return Result.failure(Exception("User Account Deactivated. Contact Admin."))
                }
            }

            // FORCE online login for forms sync - always get fresh token for forms
            val hasInternet = NetworkUtils.hasInternetAccess(context)
            // Offline, this block is skipped and the fetch below uses the stored token unchanged;
            // online, the refresh fails unless a login with the active stored credentials
            // succeeds.
            if (hasInternet) {
                val authRepo = AuthRepository(
                    context = context,
                    agentDao = (context.applicationContext as OffCollectApplication).database.agentDao(),
                    sessionDao = (context.applicationContext as OffCollectApplication).database.sessionDao(),
                    credentialsDao = (context.applicationContext as OffCollectApplication).database.credentialsDao()
                )

                // Get stored credentials for auto-login
                val database = (context.applicationContext as OffCollectApplication).database
                val credentialsDao = database.credentialsDao()
                val credentials = credentialsDao.getActiveCredentials()

                if (credentials != null) {
                    val decryptedPassword = EncryptionUtils.decrypt(credentials.encryptedPassword)
                    val onlineResult = authRepo.loginOnline(credentials.username, decryptedPassword)
                    if (onlineResult.isSuccess) {
                        // If the successful login result carries no token, the previously stored
                        // token is kept.
                        token = onlineResult.getOrNull()?.token ?: token
                    } else {
                        Log.w("FormRepository", "Online login failed: ${onlineResult.exceptionOrNull()?.message}")
                        Log.w("FormRepository", "Forms sync requires internet connection. Please ensure you're online.")
                        return Result.failure(Exception("Forms sync requires internet connection. Please ensure you're online."))
                    }
                } else {
                    Log.w("FormRepository", "No stored credentials found")
                    return Result.failure(Exception("Forms sync requires internet connection. Please ensure you're online."))
                }
            }

            val response = ApiClient.apiService.getForms("Bearer $token", null)
            if (!response.isSuccessful) {
                // Reading the error body is wrapped in runCatching so that a failure there cannot
                // replace the HTTP status error with its own exception.
                val errBody = runCatching { response.errorBody()?.string() }.getOrNull()
                Log.e(
                    "FormRepository",
                    "Forms fetch failed HTTP ${response.code()} body=${errBody ?: "<none>"}"
                )
                return Result.failure(Exception("HTTP ${response.code()}"))
            }
            // A null body is treated as an empty list, which makes every existing local row count
            // as deleted further down.
            val formsFromApi = response.body()?.forms ?: emptyList()

            val existingForms = formDao.getAll()
            val oldFormIds = existingForms.map { it.id }.toSet()
            val entities = formsFromApi.map { form ->
                FormEntity(
                    id = form.id,
                    name = form.name,
                    description = form.description,
                    formType = form.form_type,
                    schemaJson = form.schema_json,
                    version = form.version,
                    active = form.active,
                    updatedAt = form.updated_at,
                    syncedAt = System.currentTimeMillis()
                )
            }
            val newFormIds = formsFromApi.map { it.id }.toSet()
            // Inactive forms are upserted here and then removed a few lines later, so they end up
            // absent from the table rather than stored with active set to 0.
            formDao.upsertAll(ArrayList(entities))

            // Remove forms deleted on the server or no longer active
            val deletedFormIds = oldFormIds - newFormIds
            val inactiveFormIds = entities.filter { it.active == 0 }.map { it.id }
            // For example, local ids {1,2,3} and server ids {2,3,4} with form 3 inactive give
            // deleted {1} plus inactive {3}, so rows 1 and 3 are cleared while 2 and 4 remain.
            val clearIds = deletedFormIds + inactiveFormIds
            if (clearIds.isNotEmpty()) {
                formDao.deleteByIds(clearIds.toList())
            }

            Result.success(entities.size)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Returns null when no token has been stored, which the refresh treats as not being logged in.
     */
    private fun getToken(): String? {
        return context.getSharedPreferences("farmbridge_prefs", Context.MODE_PRIVATE)
            .getString("token", null)
    }
}
