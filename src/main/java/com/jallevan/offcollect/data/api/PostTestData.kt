/*
 * Describes a request by method, content type and length as strings, raw input, and string maps of
 * post, get and header data.
 */
package com.jallevan.offcollect.data.api

data class PostTestData(
    val method: String,
    val content_type: String,
    val content_length: String,
    val raw_input: String,
    val post_data: Map<String, String>,
    val get_data: Map<String, String>,
    val headers: Map<String, String>
)
