package com.jallevan.offcollect.data.model

import com.google.gson.annotations.SerializedName

/**
 * GeoJSON Feature
 */
data class GeoJsonFeature(
    @SerializedName("type") val type: String,
    @SerializedName("properties") val properties: Map<String, Any>,
    @SerializedName("geometry") val geometry: GeoJsonGeometry
)
