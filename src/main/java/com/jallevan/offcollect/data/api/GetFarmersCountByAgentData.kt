/*
 * Payload of GetFarmersCountByAgentResponse, pairing an agent id with its farmer count.
 */
package com.jallevan.offcollect.data.api

data class GetFarmersCountByAgentData(
    val agent_id: String,
    val farmer_count: Int
)
