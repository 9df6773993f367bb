/*
 * Payload carried in BasicTestResponse.data, with snake_case names matching the JSON keys.
 */
package com.jallevan.offcollect.data.api

data class BasicTestData(
    val timestamp: String,
    val server_time: Long,
    val request_method: String,
    val user_agent: String,
    val remote_addr: String
)
