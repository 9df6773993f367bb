/*
 * Turns system network events into dashboard status updates: a newly available network starts a
 * delayed connectivity recheck coroutine, and a lost network recomputes the offline state at once.
 */
package com.jallevan.offcollect.ui.dashboard

import android.net.ConnectivityManager
import android.net.Network

import androidx.lifecycle.lifecycleScope

import com.jallevan.offcollect.utils.NetworkUtils

import kotlinx.coroutines.launch

/**
 * Network monitoring callback
 */
class NetworkMonitoringCallback(
    private val activity: DashboardActivity
) : ConnectivityManager.NetworkCallback() {
    
    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        // Work is posted to the UI thread before it touches the activity or its lifecycle scope.
        activity.runOnUiThread {
            activity.lifecycleScope.launch {
                activity.recheckConnectivity()
            }
        }
    }
    
    override fun onLost(network: Network) {
        super.onLost(network)
        // The flag means offline; another network may still give internet access.
        activity.runOnUiThread {
            activity.updateConnectionStatus(!NetworkUtils.hasInternetAccess(activity))
        }
    }
}
