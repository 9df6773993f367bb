package com.jallevan.offcollect.data.api

/**
 * Farmer Count API Request
 */
data class FarmerCountRequest(
    val agent_id: String
)
