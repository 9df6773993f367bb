package com.jallevan.offcollect.data.api

/**
 * Has the same shape as DebugResponse, with an EditFarmerData payload that may be null.
 */
data class EditFarmerResponse(
    val success: Boolean,
    val message: String,
    val data: EditFarmerData?
)
