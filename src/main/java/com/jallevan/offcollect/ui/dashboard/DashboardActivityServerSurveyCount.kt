/*
 * Fetches the agent's total survey count from the server, stores it in shared preferences and
 * posts it to the UI thread for display. It reads the agent id and username from the same
 * preferences file and quietly skips when there is no internet access. Any failure is logged,
 * never thrown. For an error response, the logged message comes from a JSON "message" field when
 * one is present, and otherwise from the HTTP status message.
 */
package com.jallevan.offcollect.ui.dashboard

import android.content.Context
import android.util.Log
import com.jallevan.offcollect.data.api.ApiClient
import com.jallevan.offcollect.utils.NetworkUtils

// Fetch server survey count from API
internal suspend fun DashboardActivity.fetchServerSurveyCount() {
    try {
        // Check internet access first
        if (!NetworkUtils.hasInternetAccess(this)) {
            return // Silently skip if no internet
        }
        
        // The same "farmbridge_prefs" file supplies the credentials and receives the count under
        // "server_survey_count".
        val prefs = getSharedPreferences("farmbridge_prefs", Context.MODE_PRIVATE)
        val agentId = prefs.getString("agent_id", null)
        val agentName = prefs.getString("agent_username", null)
        
        // The API call needs both values; an empty string counts as missing, the same as null.
        if (agentId.isNullOrEmpty() || agentName.isNullOrEmpty()) {
            Log.w("DashboardActivity", "Missing agent credentials")
            return
        }
        
        Log.d("DashboardActivity", "Calling API to get response count...")
        val response = ApiClient.apiService.getAgentResponseCount(agentId, agentName)
        
        // The body carries its own success flag, so a successful HTTP response can still take the
        // failure branch.
        if (response.isSuccessful && response.body() != null && response.body()!!.success) {
            // A null data object or a null total falls back to 0.
            val serverCount = response.body()!!.data?.total_survey_count ?: 0
            Log.d("DashboardActivity", "Server count received from API: $serverCount")
            
            // Store server count in localStorage
            prefs.edit().putInt("server_survey_count", serverCount).apply()
            Log.d("DashboardActivity", "Server count stored in localStorage")
            
            // Update dashboard counter immediately with server count
            runOnUiThread(ServerSurveyCountUpdate(serverCount, 3, this))
        } else {
            val errorBody = response.errorBody()?.string()
            val errorMessage = if (errorBody != null && errorBody.isNotEmpty()) {
                try {
                    val json = org.json.JSONObject(errorBody)
                    // optString returns the fallback when the key is absent, so a body of
                    // {"error":"x"} logs response.message().
                    json.optString("message", response.message())
                } catch (_: Exception) {
                    Log.w("DashboardActivity", "Could not parse error body")
                    response.message()
                }
            } else {
                response.message()
            }
            Log.w("DashboardActivity", "Failed to fetch server count: $errorMessage")
        }
    } catch (e: Exception) {
        Log.e("DashboardActivity", "Error fetching server count: ${e.message}", e)
    }
}
