/*
 * Credentials body that Gson serializes to JSON for the agent login call.
 */
package com.jallevan.offcollect.data.api

data class AuthRequest(
    val username: String,
    val password: String
)
