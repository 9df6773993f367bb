/*
 * Reports whether an update is needed; the file list and message may be null.
 */
package com.jallevan.offcollect.data.api

data class EnvironmentalDataResponse(
    val success: Boolean,
    val needs_update: Boolean,
    val last_update: Long,
    val data_files: List<EnvironmentalDataFile>?,
    val message: String?
)
