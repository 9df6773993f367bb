/*
 * Request summary: raw input length and preview, content type, method and timestamp as a string.
 */
package com.jallevan.offcollect.data.api

data class SimpleTestData(
    val raw_input_length: Int,
    val raw_input_preview: String,
    val content_type: String,
    val request_method: String,
    val timestamp: String
)
