/*
 * Carries a registered field's farmer and agent ids, location, village, optional crops and three
 * nullable size measures.
 */
package com.jallevan.offcollect.data.api

data class FieldRegistrationData(
    val field_id: String,
    val farmer_id: String,
    val agent_id: String,
    val location: String,
    val village: String,
    val crops: String?,
    val size_hectare: Double?,
    val size_acre: Double?,
    val size_plot: Double?
)
