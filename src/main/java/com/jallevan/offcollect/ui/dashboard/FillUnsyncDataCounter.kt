package com.jallevan.offcollect.ui.dashboard

import android.content.Context
import android.util.Log
import com.jallevan.offcollect.OffCollectApplication

// Extension function to update unsync data counter
suspend fun DashboardActivity.fillUnsyncDataCounter() {
    // Binding writes touch views, so this must run on the main thread; a suspending caller has to
    // resume there.
    try {
        // Get all counts from the database and SharedPreferences
        val database = (application as OffCollectApplication).database
        
        // Count all forms - use a safe approach that won't crash
        var activeSurveysCount = 0
        // Each query has its own guard, so one failing DAO call shows 0 on its card while the
        // other counts still display.
        try {
            val allForms = database.formDao().getAll()
            activeSurveysCount = allForms.size
        } catch (e: Throwable) { 
            // Catching Throwable to handle both exceptions and errors
            activeSurveysCount = 0
        }
        
        // Get unsynced responses (from local database storage) - safely
        var unsyncedResponsesCount = 0
        try {
            unsyncedResponsesCount = database.surveyResponseDao().getUnsyncedCount()
        } catch (e: Throwable) {
            unsyncedResponsesCount = 0
        }
        
        // Get completed responses count - safely
        var completedResponsesCount = 0
        try {
            completedResponsesCount = database.surveyResponseDao().getCompletedCount()
        } catch (e: Throwable) {
            completedResponsesCount = 0
        }
        
        // Get total responses count - safely
        var totalResponsesCount = 0
        try {
            totalResponsesCount = database.surveyResponseDao().getCompletedCount()
        } catch (e: Throwable) {
            totalResponsesCount = 0
        }
        
        // Get server surveys count stored in preferences
        val sharedPref = getSharedPreferences("farmbridge_prefs", Context.MODE_PRIVATE)
        // A missing key reads as 0; the server card pads to two digits, e.g. 7 shows "07" and 123
        // stays "123".
        val serverSurveyCount = sharedPref.getInt("server_survey_count", 0)
        
        // Update the UI with unsynced data information
        // Farmers card shows the form count
        binding.farmersCardText.text = activeSurveysCount.toString()
        
        // Products card shows the unsynced responses count
        binding.productsCardText.text = unsyncedResponsesCount.toString()
        
        // Weather card should show form completed count
        binding.weatherCardText.text = completedResponsesCount.toString()
        
        // Update server survey count in the server info card
        binding.serverSurveyCountText.text = String.format("%02d", serverSurveyCount)
        
        // Update quick stats text
        val statsText = "🔄 $unsyncedResponsesCount Unsync Data\n" +
                       "📈 $totalResponsesCount Surveys Completed"
        binding.quickStatsText.text = statsText
        
        Log.d("DashboardActivity", "Updated counters - Surveys: $activeSurveysCount, Unsync: $unsyncedResponsesCount, Completed: $completedResponsesCount, Server: $serverSurveyCount")
        
    } catch (e: Exception) {
        // Reached only by failures outside the per-query guards, such as the application cast or
        // view updates; only the stats text is reset, so cards keep their earlier values.
        Log.e("DashboardActivity", "Error updating counters: ${e.message}", e)
        // Show default values on error
        binding.quickStatsText.text = "🔄 0 Unsync Data\n📈 0 Surveys Completed"
    }
}
