/*
 * Agent lookup result: agent_info and existing_agents may each be null.
 */
package com.jallevan.offcollect.data.api

data class AgentCheckData(
    val agent_exists: Boolean,
    val agent_info: AgentInfo?,
    val searched_agent_id: String?,
    val existing_agents: List<AgentInfo>?,
    val timestamp: String
)
