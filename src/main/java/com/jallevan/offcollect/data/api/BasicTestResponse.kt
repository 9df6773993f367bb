package com.jallevan.offcollect.data.api

// Basic test data classes
data class BasicTestResponse(
    val success: Boolean,
    val message: String,
    val data: BasicTestData?
)
