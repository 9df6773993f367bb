package com.jallevan.offcollect.data.api

// Response model for SimpleTest API
data class SimpleTestResponse(
    val success: Boolean,
    val message: String,
    val data: SimpleTestData?
)
