/*
 * Reports an edit's outcome: the farmer and agent ids, the count of affected rows, and whether the
 * photo changed.
 */
package com.jallevan.offcollect.data.api

data class EditFarmerData(
    val farmer_id: String,
    val agent_id: String,
    val rows_affected: Int,
    val photo_updated: Boolean
)
