/*
 * Describes a rectangular latitude and longitude area and tests whether a map point lies inside
 * it.
 */
package com.jallevan.offcollect.data.model

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName

data class BoundingBox(
    @SerializedName("north")
    val north: Double,
    @SerializedName("south")
    val south: Double,
    @SerializedName("east")
    val east: Double,
    @SerializedName("west")
    val west: Double
) {
    /**
     * Both bounds are inclusive: with south 10 and north 20, latitude 20 counts as inside.
     */
    fun contains(point: LatLng): Boolean {
        return point.latitude in south..north && point.longitude in west..east
    }
}
