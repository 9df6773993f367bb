package com.jallevan.offcollect.data.api

/**
 * Response for farmers count by agent
 */
data class GetFarmersCountByAgentResponse(
    val success: Boolean,
    val message: String,
    val data: GetFarmersCountByAgentData?
)
