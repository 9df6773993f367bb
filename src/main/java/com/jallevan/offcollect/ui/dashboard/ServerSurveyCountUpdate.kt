package com.jallevan.offcollect.ui.dashboard

/**
 * Shows the server survey count on the dashboard; classId is the caller's tag for this update.
 */
internal class ServerSurveyCountUpdate(
    private val count: Int,
    private val classId: Int,
    private val activity: DashboardActivity
) : Runnable {
    override fun run() {
        activity.binding.serverSurveyCountText.text = count.toString()
    }
}
