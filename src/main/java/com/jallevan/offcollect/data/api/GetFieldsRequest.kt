package com.jallevan.offcollect.data.api

// Request/Response models for GetFields API
data class GetFieldsRequest(
    val agent_id: String
)
