/*
 * Bundles the farmer and agent identifiers with all the farmer's profile, location and status
 * fields in one request object.
 */
package com.jallevan.offcollect.data.api

/**
 * Only email, nin and photo may be null; every other field, including number_of_farms and
 * is_active, must have a value.
 */
data class EditFarmerRequest(
    val farmer_id: String,
    val agent_id: String,
    val full_name: String,
    val phone_number: String,
    val email: String?,
    val nin: String?,
    val gender: String,
    val date_of_birth: String,
    val photo: String?,
    val country: String,
    val state: String,
    val lga: String,
    val village: String,
    val house_address: String,
    val number_of_farms: Int,
    val is_active: Boolean
)
