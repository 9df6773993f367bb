package com.jallevan.offcollect.data.api

/**
 * Forms list response
 */
data class FormsListResponse(
    val success: Boolean,
    val forms: List<FormApiModel>?
)
