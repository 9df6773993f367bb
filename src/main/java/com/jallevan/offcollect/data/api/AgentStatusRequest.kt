package com.jallevan.offcollect.data.api

/**
 * Request body holding only the agent ID whose status is requested.
 */
data class AgentStatusRequest(
    val agent_id: String
)
