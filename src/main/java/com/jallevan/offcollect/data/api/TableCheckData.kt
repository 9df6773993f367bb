/*
 * Result payload of a table check: whether the table already existed, whether it was created, and
 * a timestamp string.
 */
package com.jallevan.offcollect.data.api

data class TableCheckData(
    val table_exists: Boolean,
    val table_created: Boolean,
    val timestamp: String
)
