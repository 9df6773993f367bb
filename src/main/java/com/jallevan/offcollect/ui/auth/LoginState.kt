package com.jallevan.offcollect.ui.auth

import com.jallevan.offcollect.data.model.AuthData

/**
 * Login screen states. ShowOfflineForm asks the UI to switch forms, while Success and Error carry
 * the login outcome.
 */
sealed class LoginState {
    /**
     * Represents the loading state.
     */
    data object Loading : LoginState()

    /**
     * Represents a successful login state with data.
     */
    data class Success(val authData: AuthData) : LoginState()

    /**
     * Represents an error state with a message.
     */
    data class Error(val message: String) : LoginState()

    /**
     * State to signal that the UI should show the offline login form.
     */
    data object ShowOfflineForm : LoginState()
}
