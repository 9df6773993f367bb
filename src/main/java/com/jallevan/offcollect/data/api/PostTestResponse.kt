package com.jallevan.offcollect.data.api

// Response model for PostTest API
data class PostTestResponse(
    val success: Boolean,
    val message: String,
    val data: PostTestData?
)
