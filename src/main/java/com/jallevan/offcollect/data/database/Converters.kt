/*
 * Turns BoundingBox values and LatLng lists into JSON text for Room and back again. A box is
 * written as a JSON string of four comma-separated numbers, and a point list as a JSON array of
 * "lat,lng" strings. The readers reverse these formats and absorb parse failures, falling back to
 * a fixed box or an empty list.
 */
package com.jallevan.offcollect.data.database

import androidx.room.TypeConverter
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jallevan.offcollect.data.model.BoundingBox

object Converters {

    @TypeConverter
    @JvmStatic
    fun fromBoundingBox(boundingBox: BoundingBox?): String? {
        return boundingBox?.let {
            val gson = Gson()
            // For north 10.5, south 9.5, east 3.0 and west 2.0 this builds 10.5,9.5,3.0,2.0, which
            // toJson then wraps in quotes.
            val data = "${it.north},${it.south},${it.east},${it.west}"
            gson.toJson(data)
        }
    }

    @TypeConverter
    @JvmStatic
    fun fromLatLngList(latLngList: List<LatLng>?): String? {
        return latLngList?.let {
            val gson = Gson()
            gson.toJson(it.map { point -> "${point.latitude},${point.longitude}" })
        }
    }

    @TypeConverter
    @JvmStatic
    fun toBoundingBox(data: String?): BoundingBox {
        return data?.let {
            try {
                // The writer stores a JSON string, so its quotes are dropped before splitting.
                val coords = it.removeSurrounding("\"").split(",")
                if (coords.size >= 4) {
                    BoundingBox(
                        north = coords[0].toDouble(),
                        south = coords[1].toDouble(),
                        east = coords[2].toDouble(),
                        west = coords[3].toDouble()
                    )
                } else {
                    BoundingBox(6.0, 4.0, 8.0, 2.0)
                }
            } catch (e: Exception) {
                BoundingBox(6.0, 4.0, 8.0, 2.0)
            }
        } ?: BoundingBox(6.0, 4.0, 8.0, 2.0)
    }

    @TypeConverter
    @JvmStatic
    fun toLatLngList(data: String?): List<LatLng>? {
        return data?.let {
            try {
                val gson = Gson()
                val type = object : TypeToken<List<String>>() {}.type
                val stringList: List<String> = gson.fromJson(it, type)
                stringList.map { coords ->
                    val parts = coords.split(",")
                    // A point string without a comma throws here, and the catch then drops the
                    // whole list, not just that point.
                    LatLng(parts[0].toDouble(), parts[1].toDouble())
                }
            } catch (e: Exception) {
                emptyList()
            }
        }
    }
}
