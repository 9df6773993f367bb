package com.jallevan.offcollect.ui.dashboard

/**
 * Shows the server survey count on the dashboard; tag is the caller's label for this update.
 */
internal class ServerSurveyCountUpdate(
    private val count: Int,
    private val tag: Int,
    private val activity: DashboardActivity
) : Runnable {
    override fun run() {
        activity.binding.serverSurveyCountText.text = count.toString()
    }
}
