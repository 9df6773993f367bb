/*
 * Payload of a test call: a database connection flag and a timestamp string.
 */
package com.jallevan.offcollect.data.api

data class TestData(
    val database_connected: Boolean,
    val timestamp: String
)
