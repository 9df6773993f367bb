package com.jallevan.offcollect.data.api

// API request for an environmental assessment
data class EnvironmentalAssessmentRequest(
    val latitude: Double,
    val longitude: Double,
    val radius_km: Double = 1.0
)
