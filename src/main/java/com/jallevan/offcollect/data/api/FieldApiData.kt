package com.jallevan.offcollect.data.api

/**
 * Complete Field Data from API
 */
data class FieldApiData(
    val field_id: String,
    val farmer_id: String,
    val farmer_name: String,
    val location: String,
    val latitude: Double,
    val longitude: Double,
    val village: String,
    val crops: String?,
    val proof_of_land: String,
    val irrigation: Int,
    val leased_until: String,
    val land_photo: String?,
    val size_hectare: Double?,
    val size_acre: Double?,
    val size_plot: Double?,
    val size_square_meter: Double?,
    val size_square_kilometer: Double?,
    val polygon_image_path: String?,
    val comment: String?,
    val created_at: String?,
    val updated_at: String?
)
