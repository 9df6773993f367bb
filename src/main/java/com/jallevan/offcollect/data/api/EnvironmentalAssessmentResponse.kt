package com.jallevan.offcollect.data.api

// API response for an environmental assessment
data class EnvironmentalAssessmentResponse(
    val success: Boolean,
    val data: BackendEnvironmentalAssessment?,
    val error: String?
)
