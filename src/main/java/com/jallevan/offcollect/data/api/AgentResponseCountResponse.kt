package com.jallevan.offcollect.data.api

/**
 * Envelope with a success flag, a message defaulting to null and nullable count data.
 */
data class AgentResponseCountResponse(
    val success: Boolean,
    val message: String? = null,
    val data: AgentResponseCountData?
)
