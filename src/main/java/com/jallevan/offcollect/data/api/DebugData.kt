/*
 * Holds a debug report: the field names received, plus a true/false status for each required and
 * optional field name.
 */
package com.jallevan.offcollect.data.api

data class DebugData(
    val received_fields: List<String>,
    val required_fields_status: Map<String, Boolean>,
    val optional_fields_status: Map<String, Boolean>,
    val log_file: String,
    val timestamp: String
)
