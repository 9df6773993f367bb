package com.jallevan.offcollect.data.api

/**
 * Response envelope with a success flag, a message and an optional AgentCheckData.
 */
data class AgentCheckResponse(
    val success: Boolean,
    val message: String,
    val data: AgentCheckData?
)
