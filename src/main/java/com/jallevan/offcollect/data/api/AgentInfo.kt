package com.jallevan.offcollect.data.api

/**
 * Agent ID and name, with org_name defaulting to null.
 */
data class AgentInfo(
    val agent_id: String,
    val agent_name: String,
    val org_name: String? = null
)
