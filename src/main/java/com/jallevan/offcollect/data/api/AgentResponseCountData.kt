package com.jallevan.offcollect.data.api

/**
 * Pairs an agent's ID and username with their total survey count.
 */
data class AgentResponseCountData(
    val agent_id: String,
    val agent_username: String,
    val total_survey_count: Int
)
