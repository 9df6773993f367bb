package com.jallevan.offcollect.data.api

/**
 * Form from API
 */
data class FormApiModel(
    val id: Int,
    val name: String,
    val description: String?,
    val form_type: String?,
    val schema_json: String,
    val version: Int,
    val active: Int,
    val updated_at: String?
)
