/*
 * Runs dashboard reactions that other code posts as Runnables, one action per instance. The
 * actions are a forced logout for a deactivated account, a connectivity recheck, a data refresh
 * when the network comes back, and a status update when it is lost. Suspend work starts in the
 * activity's lifecycleScope because run() cannot suspend. An action outside 0 to 3 acts like
 * action 0.
 */
package com.jallevan.offcollect.ui.dashboard

import android.util.Log
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

internal class DashboardRunnable(private val activity: DashboardActivity, private val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                Toast.makeText(activity, "User Account Deactivated. Contact Admin.", Toast.LENGTH_LONG).show()
                activity.logout()
            }
            1 -> {
                Log.d("DashboardActivity", "Network available - checking internet access")
                activity.lifecycleScope.launch { activity.recheckConnectivity() }
            }
            2 -> {
                Log.d("DashboardActivity", "Network available - refreshing data")
                // The counter refresh runs synchronously before the sync coroutine is launched.
                activity.updateUnsyncDataCounter()
                // runCatching only guards the launch call; exceptions thrown inside
                // runImmediateFormsSyncSafely are not caught here.
                runCatching {
                    activity.lifecycleScope.launch { activity.runImmediateFormsSyncSafely() }
                }
            }
            3 -> {
                Log.d("DashboardActivity", "Network lost - updating status")
                // Updates both the activity's own connection status and the view model, so the two
                // stay in step.
                activity.updateConnectionStatus(true)
                activity.viewModel.updateConnectionStatus()
            }
            else -> {
                Toast.makeText(activity, "User Account Deactivated. Contact Admin.", Toast.LENGTH_LONG).show()
                activity.logout()
            }
        }
    }
}
