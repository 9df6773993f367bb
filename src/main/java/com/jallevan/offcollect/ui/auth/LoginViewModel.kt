/*
 * Runs the login screen's authentication through AuthRepository in the view-model coroutine scope
 * and reports the outcome through two LiveData streams. Every entry point keeps the same order:
 * set isLoading to true and loginState to Loading, await a Result from the repository, turn
 * success or failure into a LoginState, then clear isLoading. loginAuto adds a network check. With
 * no internet it uses stored credentials; after an online failure it falls back to them unless the
 * error mentions deactivation. tryOfflineLogin treats particular exception messages as codes for
 * distinct states.
 */
package com.jallevan.offcollect.ui.auth

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jallevan.offcollect.OffCollectApplication
import com.jallevan.offcollect.data.repository.AuthRepository
import com.jallevan.offcollect.utils.NetworkUtils
import kotlinx.coroutines.launch

class LoginViewModel(application: Application) : AndroidViewModel(application) {
    
    private val authRepository: AuthRepository
    
    init {
        // The cast throws ClassCastException unless the running Application is
        // OffCollectApplication; the repository takes its three DAOs from that app's database.
        val app = application as OffCollectApplication
        authRepository = AuthRepository(application, app.database.agentDao(), app.database.sessionDao(), app.database.credentialsDao())
    }
    
    /**
     * Holds no value until the first login call, so observers see nothing before then.
     */
    private val _loginState = MutableLiveData<LoginState>()
    val loginState: LiveData<LoginState> = _loginState
    
    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading
    
    fun login(username: String, password: String) {
        viewModelScope.launch {
            _isLoading.value = true
            _loginState.value = LoginState.Loading
            
            // loginOnline yields a Result, and its failure message becomes the error text, with
            // "Login failed" used when the message is null.
            val result = authRepository.loginOnline(username, password)
            result.onSuccess { authData ->
                _loginState.value = LoginState.Success(authData)
            }.onFailure { exception ->
                _loginState.value = LoginState.Error(exception.message ?: "Login failed")
            }
            
            // Reset only after loginState holds its final Success or Error, so the loading flag
            // never clears while the state is still Loading.
            _isLoading.value = false
        }
    }
    
    /**
     * Automatically choose the appropriate login method based on network status
     * If online: try online login first, fallback to offline unless the account is deactivated
     * If offline: use offline authentication
     */
    fun loginAuto(username: String, password: String) {
        viewModelScope.launch {
            _isLoading.value = true
            _loginState.value = LoginState.Loading
            
            val context = getApplication<Application>()
            // Connectivity is checked once per call, so a connection lost after this point still
            // goes down the online branch.
            val isOnline = NetworkUtils.hasInternetAccess(context)
            
            if (!isOnline) {
                // No internet access - use offline authentication
                val offlineResult = authRepository.loginOfflineWithCredentials(username, password)
                offlineResult.onSuccess { authData ->
                    _loginState.value = LoginState.Success(authData)
                }.onFailure { exception ->
                    _loginState.value = LoginState.Error(
                        "📴 No Internet Connection\n\n" +
                        "Offline Login Failed: ${exception.message ?: "Invalid credentials or no stored credentials"}"
                    )
                }
                // Cleared here because the return that follows leaves the coroutine and skips the
                // reset at the end.
                _isLoading.value = false
                return@launch
            }
            
            // Has internet access - try online login
            val onlineResult = authRepository.loginOnline(username, password)
            onlineResult.onSuccess { authData ->
                _loginState.value = LoginState.Success(authData)
            }.onFailure { exception ->
                val errorMessage = exception.message ?: "Online Login failed"
                
                // CRITICAL: Check for deactivated user - don't try offline login
                if (errorMessage.contains("User Account Deactivated", ignoreCase = true) || 
                    errorMessage.contains("deactivated", ignoreCase = true)) {
                    // The broader "deactivated" check also covers the longer phrase, so any
                    // failure message containing that word in any case ends here. The offline
                    // fallback is skipped, so stored credentials cannot log in such an account.
                    _loginState.value = LoginState.Error("User Account Deactivated. Contact Admin.")
                    _isLoading.value = false
                    // onFailure is inline, so this return leaves the whole coroutine from inside
                    // the lambda and skips the final reset; isLoading was cleared just above for
                    // that reason.
                    return@launch
                }
                
                // Online login failed - try offline login fallback
                val offlineResult = authRepository.loginOfflineWithCredentials(username, password)
                offlineResult.onSuccess { authData ->
                    _loginState.value = LoginState.Success(authData)
                }.onFailure {
                    // Offline fallback failed, show original error
                    _loginState.value = LoginState.Error(errorMessage)
                }
            }
            
            _isLoading.value = false
        }
    }
    
    /**
     * Same flow as login, but it checks the typed credentials against stored ones and does no
     * network check.
     */
    fun loginOfflineWithCredentials(username: String, password: String) {
        viewModelScope.launch {
            _isLoading.value = true
            _loginState.value = LoginState.Loading
            
            val result = authRepository.loginOfflineWithCredentials(username, password)
            result.onSuccess { authData ->
                _loginState.value = LoginState.Success(authData)
            }.onFailure { exception ->
                _loginState.value = LoginState.Error(exception.message ?: "Offline login failed")
            }
            
            _isLoading.value = false
        }
    }
    
    fun tryOfflineLogin() {
        viewModelScope.launch {
            _isLoading.value = true
            _loginState.value = LoginState.Loading
            
            // loginOffline takes no credentials; its failure messages act as codes that the
            // branches below map to states.
            val result = authRepository.loginOffline()
            result.onSuccess { authData ->
                _loginState.value = LoginState.Success(authData)
            }.onFailure { exception ->
                when (exception.message) {
                    "SHOW_OFFLINE_FORM" -> {
                        // Not an error: this state tells the screen to ask for offline credentials
                        // instead.
                        _loginState.value = LoginState.ShowOfflineForm
                    }
                    "NO_CREDENTIALS" -> {
                        _loginState.value = LoginState.Error("No offline credentials found. Please login online first.")
                    }
                    else -> {
                        // Any other message, or null, is shown as an error, with "Offline login
                        // failed" used for null.
                        _loginState.value = LoginState.Error(exception.message ?: "Offline login failed")
                    }
                }
            }
            
            _isLoading.value = false
        }
    }
}
