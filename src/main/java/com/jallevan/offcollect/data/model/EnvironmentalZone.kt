package com.jallevan.offcollect.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName

/**
 * Room stores coordinates and boundingBox only through type converters, since neither is a plain
 * column type.
 */
@Entity(tableName = "environmental_zones")
data class EnvironmentalZone(
    @PrimaryKey
    @ColumnInfo(name = "zone_id")
    @SerializedName("zone_id")
    val zoneId: String,
    
    @ColumnInfo(name = "name")
    @SerializedName("name")
    val name: String,
    
    @ColumnInfo(name = "category")
    @SerializedName("category")
    val category: String,
    
    @ColumnInfo(name = "description")
    @SerializedName("description")
    val description: String,
    
    @ColumnInfo(name = "coordinates")
    @SerializedName("coordinates")
    val coordinates: List<LatLng>,
    
    @ColumnInfo(name = "bounding_box")
    @SerializedName("bounding_box")
    val boundingBox: BoundingBox,
    
    @ColumnInfo(name = "area_hectares")
    @SerializedName("area_hectares")
    val areaHectares: Double,
    
    @ColumnInfo(name = "last_updated")
    @SerializedName("last_updated")
    val lastUpdated: Long,
    
    @ColumnInfo(name = "data_source")
    @SerializedName("data_source")
    val dataSource: String,
    
    @ColumnInfo(name = "is_active")
    @SerializedName("is_active")
    val isActive: Boolean = true,
    
    @ColumnInfo(name = "priority_level")
    @SerializedName("priority_level")
    val priorityLevel: Int = 1,
    
    @ColumnInfo(name = "center_lat")
    @SerializedName("center_lat")
    val centerLat: Double = 0.0,
    
    @ColumnInfo(name = "center_lng")
    @SerializedName("center_lng")
    val centerLng: Double = 0.0,
    
    @ColumnInfo(name = "north")
    @SerializedName("north")
    val north: Double = 0.0,
    
    @ColumnInfo(name = "south")
    @SerializedName("south")
    val south: Double = 0.0,
    
    @ColumnInfo(name = "east")
    @SerializedName("east")
    val east: Double = 0.0,
    
    @ColumnInfo(name = "west")
    @SerializedName("west")
    val west: Double = 0.0
) {

    /**
     * Distance in km from the location being assessed; set by the caller, not stored.
     */
    @Ignore
    var distanceFromCurrent: Double = 0.0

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
