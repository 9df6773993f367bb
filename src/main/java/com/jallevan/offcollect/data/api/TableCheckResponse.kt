/*
 * Wraps a table check result with a success flag and message; the data payload may be null.
 */
package com.jallevan.offcollect.data.api

data class TableCheckResponse(
    val success: Boolean,
    val message: String,
    val data: TableCheckData?
)
