/*
 * Pairs a success flag and message with a DebugData payload that may be null.
 */
package com.jallevan.offcollect.data.api

data class DebugResponse(
    val success: Boolean,
    val message: String,
    val data: DebugData?
)
