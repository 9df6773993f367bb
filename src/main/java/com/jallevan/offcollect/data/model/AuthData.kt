/*
 * Holds the agent, organization and token details from an authentication reply, read from JSON by
 * Gson.
 */
package com.jallevan.offcollect.data.model

import com.google.gson.annotations.SerializedName

/**
 * Gson reads password, activationStatus, subscriptionStartDate and isTrial under their Kotlin
 * names, since they have no SerializedName. expiresAt defaults to construction time plus
 * 86,400,000 ms.
 */
data class AuthData(
    @SerializedName("agent_id")
    val agentId: String,
    @SerializedName("agent_name")
    val agentName: String,
    @SerializedName("org_id")
    val orgId: String? = null,
    @SerializedName("org_name")
    val orgName: String,
    @SerializedName("org_code")
    val orgCode: String? = null,
    val password: String? = null,
    val activationStatus: String? = null,
    val subscriptionStartDate: String? = null,
    val isTrial: Boolean = false,
    @SerializedName("username")
    val username: String? = null,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("phone")
    val phone: String? = null,
    @SerializedName("is_active")
    val isActive: Boolean = true,
    @SerializedName("token")
    val token: String,
    @SerializedName("expires_at")
    val expiresAt: Long = System.currentTimeMillis() + (24 * 60 * 60 * 1000) // 24 hours from now
)
