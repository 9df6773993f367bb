/*
 * Pairs a success flag and message with GetFieldsData, which may be null.
 */
package com.jallevan.offcollect.data.api

data class GetFieldsResponse(
    val success: Boolean,
    val message: String,
    val data: GetFieldsData?
)
