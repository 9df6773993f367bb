/*
 * Holds a registration reply: a success flag, a message and nullable FarmerRegistrationData.
 */
package com.jallevan.offcollect.data.api

data class FarmerRegistrationResponse(
    val success: Boolean,
    val message: String,
    val data: FarmerRegistrationData?
)
