package com.jallevan.offcollect.data.api

/**
 * Request data class for farmers count by agent
 */
data class GetFarmersCountByAgentRequest(
    val agent_id: String
)
