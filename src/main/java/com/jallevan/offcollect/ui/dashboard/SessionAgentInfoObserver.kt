/*
 * Passes agent and org names from each non-null session to the dashboard; null sessions leave the
 * shown info unchanged.
 */
package com.jallevan.offcollect.ui.dashboard

import androidx.lifecycle.Observer

import com.jallevan.offcollect.data.model.Session

/**
 * Session observer with agent info
 */
internal class SessionAgentInfoObserver(
    private val activity: DashboardActivity
) : Observer<Session?> {
    
    override fun onChanged(session: Session?) {
        session?.let {
            activity.updateAgentInfo(it.agentName, it.orgName)
        }
    }
}
