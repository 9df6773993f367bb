package com.jallevan.offcollect.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName

/**
 * Room stores coordinates and boundingBox only through type converters, since neither is a plain
 * column type.
 */
@Entity
data class EnvironmentalZone(
    @PrimaryKey
    @ColumnInfo
    @SerializedName("zone_id")
    val zoneId: String,
    
    @ColumnInfo
    @SerializedName("name")
    val name: String,
    
    @ColumnInfo
    @SerializedName("category")
    val category: String,
    
    @ColumnInfo
    @SerializedName("description")
    val description: String,
    
    @ColumnInfo
    @SerializedName("coordinates")
    val coordinates: List<LatLng>,
    
    @ColumnInfo
    @SerializedName("bounding_box")
    val boundingBox: BoundingBox,
    
    @ColumnInfo
    @SerializedName("area_hectares")
    val areaHectares: Double,
    
    @ColumnInfo
    @SerializedName("last_updated")
    val lastUpdated: Long,
    
    @ColumnInfo
    @SerializedName("data_source")
    val dataSource: String,
    
    @ColumnInfo
    @SerializedName("is_active")
    val isActive: Boolean = true,
    
    @ColumnInfo
    @SerializedName("priority_level")
    val priorityLevel: Int = 1,
    
    @ColumnInfo
    @SerializedName("center_lat")
    val centerLat: Double = 0.0,
    
    @ColumnInfo
    @SerializedName("center_lng")
    val centerLng: Double = 0.0,
    
    @ColumnInfo
    @SerializedName("north")
    val north: Double = 0.0,
    
    @ColumnInfo
    @SerializedName("south")
    val south: Double = 0.0,
    
    @ColumnInfo
    @SerializedName("east")
    val east: Double = 0.0,
    
    @ColumnInfo
    @SerializedName("west")
    val west: Double = 0.0
) {
    
    /**
     * Check if point is inside this environmental zone using ray casting algorithm
     */
    fun containsPoint(point: LatLng): Boolean {
        // First check bounding box for quick elimination
        if (!boundingBox.contains(point)) return false
        
        // Use ray casting algorithm for precise point-in-polygon test
        return isPointInPolygon(point, coordinates)
    }
    
    /**
     * Treats longitude as x and latitude as y on a flat plane. An empty polygon never enters the
     * loop and returns false.
     */
    private fun isPointInPolygon(point: LatLng, polygon: List<LatLng>): Boolean {
        var inside = false
        val rayY = point.latitude
        val rayX = point.longitude
        
        // j trails i as the previous vertex, closing the polygon on the first edge
        var j = polygon.size - 1
        // Each edge the ray crosses flips inside, so an odd number of crossings means the point is
        // inside.
        for (i in polygon.indices) {
            val vertexA = polygon[i]
            val vertexB = polygon[j]
            
            // Check if ray crosses this edge
            if (((vertexA.latitude > rayY) != (vertexB.latitude > rayY)) &&
                (rayX < (rayY - vertexA.latitude) * (vertexB.longitude - vertexA.longitude) / (vertexB.latitude - vertexA.latitude) + vertexA.longitude)) {
                // Reached only when the edge's endpoints sit on opposite sides of rayY, so their
                // latitudes differ and the division above is never by zero.
                inside = !inside
            }
            j = i
        }
        
        return inside
    }
    
    /**
     * Get the center point of this zone
     */
    fun getCenterPoint(): LatLng {
        // This is the mean of the vertices, not the area centroid. For (0,0),(0,2),(2,2),(2,0) it
        // gives (1,1). An empty list yields NaN.
        val centerLat = coordinates.sumOf { it.latitude } / coordinates.size
        val centerLng = coordinates.sumOf { it.longitude } / coordinates.size
        return LatLng(centerLat, centerLng)
    }
    
    /**
     * Get coordinates as simple lat/lng list
     */
    fun getCoordinatesAsLatLngList(): List<LatLng> {
        // This is the stored list itself, not a copy.
        return coordinates
    }
}
