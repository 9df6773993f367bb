package com.jallevan.offcollect.data.api

/**
 * Field registration response
 */
data class FieldRegistrationResponse(
    val success: Boolean,
    val message: String,
    val data: FieldRegistrationData?
)
