package com.jallevan.offcollect.data.api

/**
 * Response for farmers by agent
 */
data class GetFarmersResponse(
    val success: Boolean,
    val message: String,
    val data: GetFarmersData?
)
