package com.jallevan.offcollect.data.api

/**
 * Farmer Count API Response
 */
data class FarmerCountResponse(
    val success: Boolean,
    val message: String,
    val data: FarmerCountData?
)
