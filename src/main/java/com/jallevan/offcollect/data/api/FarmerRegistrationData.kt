package com.jallevan.offcollect.data.api

/**
 * Farmer Registration Data
 */
data class FarmerRegistrationData(
    val farmer_id: String,
    val agent_id: String,
    val full_name: String,
    val phone_number: String,
    val photo: String?
)
