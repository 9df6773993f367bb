package com.jallevan.offcollect.data.api

/**
 * Farmer Count Data
 */
data class FarmerCountData(
    val agent_id: String,
    val farmer_count: Int
)
