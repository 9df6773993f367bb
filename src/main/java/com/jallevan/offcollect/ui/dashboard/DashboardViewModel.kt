/*
 * Holds the dashboard's current session and offline flag as LiveData. At construction it starts
 * collecting the repository's session flow, and each emitted session also re-checks connectivity.
 * logout and clearSession both end the session through the same repository.
 */
package com.jallevan.offcollect.ui.dashboard

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jallevan.offcollect.OffCollectApplication
import com.jallevan.offcollect.data.model.Session
import com.jallevan.offcollect.data.repository.AuthRepository
import com.jallevan.offcollect.utils.NetworkUtils
import kotlinx.coroutines.launch

class DashboardViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The cast requires the application to be an OffCollectApplication; otherwise construction
     * throws ClassCastException.
     */
    private val authRepository = AuthRepository(
        application,
        (application as OffCollectApplication).database.agentDao(),
        application.database.sessionDao(),
        application.database.credentialsDao()
    )

    private val _session = MutableLiveData<Session?>()
    val session: MutableLiveData<Session?> = _session

    private val _isOfflineMode = MutableLiveData<Boolean>()
    val isOfflineMode: MutableLiveData<Boolean> = _isOfflineMode

    init {
        // Observe session changes
        viewModelScope.launch {
            authRepository.getCurrentSession().collect { session ->
                _session.value = session
                // Connectivity is re-checked whenever the session changes, so both LiveData values
                // stay in step.
                updateConnectionStatus()
            }
        }
        
        // Initial connection status check
        updateConnectionStatus()
    }

    fun updateConnectionStatus() {
        try {
            // The flag is the inverse of internet access: true means no access.
            _isOfflineMode.value = !NetworkUtils.hasInternetAccess(getApplication<OffCollectApplication>())
        } catch (e: Exception) {
            Log.e("DashboardViewModel", "Error updating connection status: ${e.message}")
            // Default to offline mode if there's an error checking network status
            _isOfflineMode.value = true
        }
    }

    fun logout() {
        viewModelScope.launch {
            authRepository.logout()
        }
    }
    
    /**
     * Unlike logout, which returns before the logout finishes, this suspends until it completes.
     */
    suspend fun clearSession() {
        authRepository.logout()
    }

    override fun onCleared() {
    }
}
