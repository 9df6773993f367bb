/*
 * Wraps an authentication reply as a success flag, an optional message and optional AuthData.
 */
package com.jallevan.offcollect.data.model

import com.google.gson.annotations.SerializedName

data class AuthResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("message")
    val message: String?,
    @SerializedName("data")
    val data: AuthData?
)
