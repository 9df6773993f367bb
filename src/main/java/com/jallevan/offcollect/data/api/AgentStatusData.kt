package com.jallevan.offcollect.data.api

/**
 * Agent ID and name, plus whether the agent is active.
 */
data class AgentStatusData(
    val agent_id: String,
    val agent_name: String,
    val is_active: Boolean
)
