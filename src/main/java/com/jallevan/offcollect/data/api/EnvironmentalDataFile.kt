/*
 * Holds metadata for one downloadable environmental data file, including its size, record count
 * and checksum.
 */
package com.jallevan.offcollect.data.api

data class EnvironmentalDataFile(
    val file_name: String,
    val category: String,
    val file_path: String,
    val last_modified: Long,
    val size: Long,
    val record_count: Int,
    val checksum: String,
    val download_url: String
)
