/*
 * Turns GeoJSON text into EnvironmentalZone records for one caller-supplied category. Data flows
 * from parseGeoJsonToZones through parseFeatureCollection or parseFeature. parseGeometry then
 * pulls a single outer ring of LatLng points, and calculateBoundingBox and calculateCenterPoint
 * derive the box and centre stored on each zone from it. Almost every stage catches its own
 * exceptions and substitutes a log line plus an empty list, a fixed default box or a placeholder
 * zone, so malformed input shrinks the result instead of throwing. Nothing is stored between
 * calls, and all members sit in the companion object.
 */
package com.jallevan.offcollect.services

import android.util.Log

import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jallevan.offcollect.data.model.BoundingBox
import com.jallevan.offcollect.data.model.EnvironmentalZone
import java.util.UUID

/**
 * Holds no state of its own; callers reach the parser through the companion, e.g.
 * GeoJsonParser.parseGeoJsonToZones(text, "forest_reserves").
 */
class GeoJsonParser {

    companion object {
        /**
         * Entry point. Top-level JSON that is not an object, such as an array, makes asJsonObject
         * throw; that lands in the catch below, so the caller gets an empty list rather than an
         * exception. Only the "Feature" branch skips isValidZone, so a single feature with no
         * usable geometry still comes back as a one-element list holding the empty-coordinate zone
         * or the error zone.
         */
        fun parseGeoJsonToZones(geoJsonString: String, category: String): List<EnvironmentalZone> {
            return try {
                val json = JsonParser.parseString(geoJsonString).asJsonObject
                val type = json.get("type")?.asString

                // A missing "type" gives null, which matches neither branch and falls through to
                // the warning.
                when (type) {
                    "FeatureCollection" -> parseFeatureCollection(json, category)
                    "Feature" -> listOf(parseFeature(json, category))
                    else -> {
                        // Logs the raw element, so a missing type prints as null.
                        Log.w("GeoJsonParser", "Unknown GeoJSON type: ${json.get("type")}")
                        emptyList()
                    }
                }
            } catch (e: Exception) {
                Log.e("GeoJsonParser", "Error parsing GeoJSON: ${e.message}", e)
                emptyList()
            }
        }

        fun parseFeatureCollection(json: JsonObject, category: String): List<EnvironmentalZone> {
            // If "features" is absent this is null, and size() below throws outside the
            // per-feature try. The whole collection then fails in parseGeoJsonToZones and yields
            // an empty list.
            val features = json.getAsJsonArray("features")
            val zones = mutableListOf<EnvironmentalZone>()

            for (i in 0 until features.size()) {
                // The try is per element: one bad feature is logged by its index and skipped while
                // later ones are still read.
                try {
                    val feature = features[i].asJsonObject
                    val zone = parseFeature(feature, category)
                    
                    // Validate zone before adding
                    if (isValidZone(zone)) {
                        // The error placeholder and the zone built for empty geometry both carry
                        // an empty coordinate list, so isValidZone rejects them and neither
                        // reaches the result.
                        zones.add(zone)
                    } else {
                        Log.w("GeoJsonParser", "Invalid zone skipped: ${zone.name}")
                    }
                } catch (e: Exception) {
                    Log.e("GeoJsonParser", "Error parsing feature $i: ${e.message}", e)
                    // Continue processing other features
                }
            }

            return zones
        }

        /**
         * Builds one zone with three possible outcomes. A full zone results when geometry yields
         * points. A zone with empty coordinates and the fixed default box results when it yields
         * none. An inactive "Error Zone" with an all-zero box results when anything throws. A
         * missing "properties" or "geometry" member makes its lookup null, and the first
         * dereference throws into that catch.
         */
        fun parseFeature(feature: JsonObject, category: String): EnvironmentalZone {
            try {
                val properties = feature.getAsJsonObject("properties")
                val geometry = feature.getAsJsonObject("geometry")

                // Extract properties safely
                val name = properties.get("name")?.asString ?: "Unknown Zone"
                // The ?: defaults here apply only to absent keys. A key present with a JSON null
                // value is a JsonNull element, not Kotlin null, so the asString, asDouble or asInt
                // conversion throws and the feature becomes the error zone.
                val description = properties.get("description")?.asString ?: ""
                val areaHectares = properties.get("area_hectares")?.asDouble ?: 0.0
                val priorityLevel = properties.get("priority_level")?.asInt ?: 1
                val dataSource = properties.get("data_source")?.asString ?: "Unknown"

                // Generate unique ID
                val zoneId = "${category}_${UUID.randomUUID()}_${name.hashCode()}"

                // Parse coordinates
                val coordinates = parseGeometry(geometry!!)
                
                // parseGeometry returns an empty list for missing coordinates, for unsupported
                // types such as Point, and on any parse error, so all of these take this branch.
                if (coordinates.isEmpty()) {
                    Log.w("GeoJsonParser", "No valid coordinates found for zone: $name")
                    // Create a default zone with empty coordinates
                    val defaultBoundingBox = BoundingBox(6.0, 4.0, 8.0, 2.0)
                    val defaultCenterPoint = LatLng(6.0, 4.0)
                    
                    return EnvironmentalZone(
                        zoneId = zoneId,
                        name = name,
                        category = mapCategoryName(category),
                        description = description,
                        coordinates = emptyList(),
                        boundingBox = defaultBoundingBox,
                        areaHectares = areaHectares,
                        lastUpdated = System.currentTimeMillis(),
                        dataSource = dataSource,
                        isActive = true,
                        priorityLevel = priorityLevel,
                        centerLat = defaultCenterPoint.latitude,
                        centerLng = defaultCenterPoint.longitude,
                        north = defaultBoundingBox.north,
                        south = defaultBoundingBox.south,
                        east = defaultBoundingBox.east,
                        west = defaultBoundingBox.west
                    )
                }

                // Calculate bounding box and center point
                val boundingBox = calculateBoundingBox(coordinates)
                // Every box calculateBoundingBox returns is finite, so the check below can only
                // trip on an all-zero box. For example, a polygon whose every vertex is (0,0) gets
                // the fixed default box.
                val centerPoint = calculateCenterPoint(coordinates)

                // Validate bounding box and center point
                val validBoundingBox = if (boundingBox.north.isFinite() && boundingBox.south.isFinite() && 
                    boundingBox.east.isFinite() && boundingBox.west.isFinite() &&
                    !(boundingBox.north == 0.0 && boundingBox.south == 0.0 &&
                    boundingBox.east == 0.0 && boundingBox.west == 0.0)) {
                    boundingBox
                } else {
                    Log.w("GeoJsonParser", "Invalid bounding box for zone $name, using default")
                    BoundingBox(6.0, 4.0, 8.0, 2.0)
                }

                val validCenterPoint = if (centerPoint.latitude.isFinite() && centerPoint.longitude.isFinite()) {
                    centerPoint
                } else {
                    Log.w("GeoJsonParser", "Invalid center point for zone $name, using default")
                    LatLng(0.0, 0.0)
                }
                
                // zoneId embeds a random UUID, so parsing the same feature twice gives two
                // different ids. lastUpdated is the parse time, not a value from the data. north,
                // south, east and west copy the chosen box, so they always match boundingBox.
                return EnvironmentalZone(
                    zoneId = zoneId,
                    name = name,
                    category = mapCategoryName(category),
                    description = description,
                    coordinates = coordinates,
                    boundingBox = validBoundingBox,
                    areaHectares = areaHectares,
                    lastUpdated = System.currentTimeMillis(),
                    dataSource = dataSource,
                    isActive = true,
                    priorityLevel = priorityLevel,
                    centerLat = validCenterPoint.latitude,
                    centerLng = validCenterPoint.longitude,
                    north = validBoundingBox.north,
                    south = validBoundingBox.south,
                    east = validBoundingBox.east,
                    west = validBoundingBox.west
                )
            } catch (e: Exception) {
                // The placeholder is inactive, has priority 0 and has empty coordinates; the empty
                // coordinates are what make isValidZone reject it.
                Log.e("GeoJsonParser", "Error parsing feature: ${e.message}", e)
                // Placeholder zone that fails validation
                return EnvironmentalZone(
                    zoneId = "error_${System.currentTimeMillis()}",
                    name = "Error Zone",
                    category = mapCategoryName(category),
                    description = "Error parsing zone data",
                    coordinates = emptyList(),
                    boundingBox = BoundingBox(0.0, 0.0, 0.0, 0.0),
                    areaHectares = 0.0,
                    lastUpdated = System.currentTimeMillis(),
                    dataSource = "Error",
                    isActive = false,
                    priorityLevel = 0,
                    centerLat = 0.0,
                    centerLng = 0.0,
                    north = 0.0,
                    south = 0.0,
                    east = 0.0,
                    west = 0.0
                )
            }
        }

        /**
         * Reads only "Polygon" and "MultiPolygon". Any other type, a missing or empty
         * "coordinates" array, or a throw from the ring parsers ends as an empty list; one such
         * throw is a position with fewer than two numbers. A "coordinates" value that is not an
         * array makes getAsJsonArray throw, and it is caught the same way.
         */
        fun parseGeometry(geometry: JsonObject): List<LatLng> {
            return try {
                val type = geometry.get("type")?.asString
                val coordinates = geometry.getAsJsonArray("coordinates")

                if (coordinates == null || coordinates.size() == 0) {
                    Log.w("GeoJsonParser", "No coordinates found in geometry")
                    return emptyList()
                }

                when (type) {
                    "Polygon" -> parsePolygonCoordinates(coordinates)
                    "MultiPolygon" -> parseMultiPolygonCoordinates(coordinates)
                    else -> {
                        Log.w("GeoJsonParser", "Unsupported geometry type: $type")
                        emptyList()
                    }
                }
            } catch (e: Exception) {
                Log.e("GeoJsonParser", "Error parsing geometry: ${e.message}", e)
                emptyList()
            }
        }

        /**
         * Only ring 0, the outer boundary, is read, and any hole rings after it are ignored. Each
         * GeoJSON position is [lng, lat], so [4.5, 7.2] becomes LatLng(7.2, 4.5), and extra values
         * such as altitude are ignored. The closing vertex is kept, so a square comes back as five
         * points.
         */
        fun parsePolygonCoordinates(coordinates: JsonArray): List<LatLng> {
            val latLngList = mutableListOf<LatLng>()
            
            // GeoJSON Polygon format: [[[lng, lat], [lng, lat], ...]]
            val outerRing = coordinates[0].asJsonArray
            
            for (i in 0 until outerRing.size()) {
                val coord = outerRing[i].asJsonArray
                val lng = coord[0].asDouble
                val lat = coord[1].asDouble
                latLngList.add(LatLng(lat, lng))
            }

            return latLngList
        }

        /**
         * Vertices of later polygons and all holes never reach the bounding box or the centre.
         * Positions are swapped to lat, lng exactly as in parsePolygonCoordinates.
         */
        fun parseMultiPolygonCoordinates(coordinates: JsonArray): List<LatLng> {
            val latLngList = mutableListOf<LatLng>()
            
            // GeoJSON MultiPolygon format: [[[[lng, lat], [lng, lat], ...]]]
            // We'll use the first polygon for simplicity
            val firstPolygon = coordinates[0].asJsonArray
            val outerRing = firstPolygon[0].asJsonArray
            
            for (i in 0 until outerRing.size()) {
                val coord = outerRing[i].asJsonArray
                val lng = coord[0].asDouble
                val lat = coord[1].asDouble
                latLngList.add(LatLng(lat, lng))
            }

            return latLngList
        }

        /**
         * Takes the min and max over points with latitude in [-90, 90] and longitude in [-180,
         * 180], skipping the rest. Example: (1.0, 2.0) and (3.0, -1.0) give north 3.0, south 1.0,
         * east 2.0, west -1.0. Every exit returns finite values. The same fixed default box is
         * used for empty input, for no in-range points and on an exception.
         */
        fun calculateBoundingBox(coordinates: List<LatLng>): BoundingBox {
            if (coordinates.isEmpty()) {
                Log.w("GeoJsonParser", "Empty coordinates list for bounding box calculation")
                return BoundingBox(6.0, 4.0, 8.0, 2.0) // Default bounding box
            }
            
            // These extreme starting values mean the first valid point replaces all four bounds at
            // once.
            var north = -Double.MAX_VALUE
            var south = Double.MAX_VALUE
            var east = -Double.MAX_VALUE
            var west = Double.MAX_VALUE
            var validCoordinateCount = 0

            try {
                for (coord in coordinates) {
                    // Validate coordinate values
                    if (coord.latitude.isFinite() && coord.longitude.isFinite() &&
                        coord.latitude >= -90.0 && coord.latitude <= 90.0 &&
                        coord.longitude >= -180.0 && coord.longitude <= 180.0) {
                        
                        south = minOf(south, coord.latitude)
                        north = maxOf(north, coord.latitude)
                        west = minOf(west, coord.longitude)
                        east = maxOf(east, coord.longitude)
                        validCoordinateCount++
                    }
                }

                // Reached when every point is non-finite or out of range.
                if (validCoordinateCount == 0) {
                    Log.w("GeoJsonParser", "No valid coordinates found for bounding box calculation")
                    return BoundingBox(6.0, 4.0, 8.0, 2.0) // Default bounding box
                }

                // Ensure we don't have infinite, NaN or untouched sentinel values
                if (north.isInfinite() || north.isNaN() || north == Double.MAX_VALUE || north == -Double.MAX_VALUE) north = 0.0
                if (south.isInfinite() || south.isNaN() || south == Double.MAX_VALUE || south == -Double.MAX_VALUE) south = 0.0
                if (east.isInfinite() || east.isNaN() || east == Double.MAX_VALUE || east == -Double.MAX_VALUE) east = 0.0
                if (west.isInfinite() || west.isNaN() || west == Double.MAX_VALUE || west == -Double.MAX_VALUE) west = 0.0

                // Final validation
                if (north.isFinite() && south.isFinite() && east.isFinite() && west.isFinite() &&
                    north >= south && east >= west) {
                    return BoundingBox(north, south, east, west)
                } else {
                    Log.w("GeoJsonParser", "Invalid bounding box calculated, using default")
                    return BoundingBox(6.0, 4.0, 8.0, 2.0) // Default bounding box
                }
            } catch (e: Exception) {
                Log.e("GeoJsonParser", "Error calculating bounding box: ${e.message}", e)
                return BoundingBox(6.0, 4.0, 8.0, 2.0) // Default bounding box
            }
        }

        // This is the plain mean of the vertices, not an area centroid. A closing vertex that
        // repeats the first is left out: for the ring (0,0),(0,2),(2,2),(2,0),(0,0), the mean
        // latitude is 4/4 = 1.0.
        fun calculateCenterPoint(ring: List<LatLng>): LatLng {
            if (ring.isEmpty()) {
                return LatLng(0.0, 0.0)
            }
            val coordinates = if (ring.size > 1 && ring.first() == ring.last()) ring.dropLast(1) else ring

            try {
                var avgLat = 0.0
                var avgLng = 0.0
                var validCoordinateCount = 0

                for (coord in coordinates) {
                    // Validate coordinate values
                    if (coord.latitude.isFinite() && coord.longitude.isFinite() &&
                        coord.latitude >= -90.0 && coord.latitude <= 90.0 &&
                        coord.longitude >= -180.0 && coord.longitude <= 180.0) {
                        
                        // Only in-range points are summed, and the divisor below counts just
                        // these, not the ring size.
                        avgLat += coord.latitude
                        avgLng += coord.longitude
                        validCoordinateCount++
                    }
                }

                // Points pass the same range test as in calculateBoundingBox, so an out-of-range
                // vertex affects neither the box nor the centre.
                if (validCoordinateCount == 0) {
                    Log.w("GeoJsonParser", "No valid coordinates found for center point calculation")
                    return LatLng(0.0, 0.0)
                }

                val centerLat = avgLat / validCoordinateCount
                val centerLng = avgLng / validCoordinateCount

                // Final validation
                if (centerLat.isFinite() && centerLng.isFinite() &&
                    centerLat >= -90.0 && centerLat <= 90.0 &&
                    centerLng >= -180.0 && centerLng <= 180.0) {
                    return LatLng(centerLat, centerLng)
                } else {
                    Log.w("GeoJsonParser", "Invalid center point calculated, using default")
                    return LatLng(0.0, 0.0)
                }
            } catch (e: Exception) {
                Log.e("GeoJsonParser", "Error calculating center point: ${e.message}", e)
                return LatLng(0.0, 0.0)
            }
        }

        /**
         * Known keys match case-insensitively, so "Protected_Zones" gives "Protected Zone". Other
         * input keeps its letters but uppercases the first letter of each word:
         * "wildlife_corridors" becomes "Wildlife Corridors", and "river" becomes "River". Empty
         * input comes back empty.
         */
        fun mapCategoryName(rawCategory: String): String {
            return when (rawCategory.lowercase()) {
                "protected_zones" -> "Protected Zone"
                "forest_reserves" -> "Forest Reserve"
                "buffer_zones" -> "Buffer Zone"
                "deforestation_areas" -> "Deforestation-Prone"
                else -> {
                    // Fallback: capitalize each word
                    rawCategory.replace("_", " ")
                        .split(" ")
                        .joinToString(" ") { word ->
                            word.replaceFirstChar { it.uppercase() }
                        }
                }
            }
        }

        /**
         * Checks the nested boundingBox, not the separate north, south, east and west fields. It
         * accepts any zone with at least one coordinate, even when its box is the fixed default.
         * Empty coordinates alone are enough to reject the empty-geometry and error zones.
         */
        fun isValidZone(zone: EnvironmentalZone): Boolean {
            return try {
                zone.zoneId.isNotEmpty() && 
                zone.name.isNotEmpty() && 
                zone.coordinates.isNotEmpty() &&
                zone.boundingBox.north.isFinite() && 
                zone.boundingBox.south.isFinite() && 
                zone.boundingBox.east.isFinite() && 
                zone.boundingBox.west.isFinite() &&
                zone.centerLat.isFinite() && 
                zone.centerLng.isFinite()
            } catch (e: Exception) {
                Log.e("GeoJsonParser", "Error validating zone: ${e.message}", e)
                false
            }
        }
    }
}
