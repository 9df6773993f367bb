/*
 * Reply envelope for the agent status check; data may be absent and message is optional.
 */
package com.jallevan.offcollect.data.api

data class AgentStatusResponse(
    val success: Boolean,
    val message: String? = null,
    val data: AgentStatusData?
)
