/*
 * Request body holding only the agent ID to check.
 */
package com.jallevan.offcollect.data.api

data class AgentCheckRequest(
    val agent_id: String
)
