/*
 * Gson-mapped top-level GeoJSON object pairing a type string with its feature list.
 */
package com.jallevan.offcollect.data.model

import com.google.gson.annotations.SerializedName

data class GeoJsonCollection(
    @SerializedName("type") val type: String,
    @SerializedName("features") val features: List<GeoJsonFeature>
)
