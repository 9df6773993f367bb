package com.jallevan.offcollect.data.model

import com.google.gson.annotations.SerializedName

/**
 * GeoJSON Geometry
 */
data class GeoJsonGeometry(
    @SerializedName("type") val type: String,
    @SerializedName("coordinates") val coordinates: List<List<List<Double>>>
)
