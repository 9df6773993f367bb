/*
 * Watches an offline flag, pushes each value to the dashboard's status display, and when the flag
 * turns false starts an immediate forms sync.
 */
package com.jallevan.offcollect.ui.dashboard

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.launch

/**
 * Connection status observer
 */
internal class ConnectionStatusObserver(
    private val activity: DashboardActivity
) : Observer<Boolean> {
    
    override fun onChanged(isOffline: Boolean) {
        activity.updateConnectionStatus(isOffline)
        
        // Once back online, try to sync forms right away
        if (!isOffline) {
            // The launch is posted to the UI thread, and the coroutine is cancelled with the
            // activity's lifecycle.
            activity.runOnUiThread {
                activity.lifecycleScope.launch {
                    activity.runImmediateFormsSync()
                }
            }
        }
    }
}
