package com.jallevan.offcollect.data.api

/**
 * Request data class for farmers by agent
 */
data class GetFarmersRequest(
    val agent_id: String
)
