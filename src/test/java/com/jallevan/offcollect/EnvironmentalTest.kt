/*
 * Tests the environmental-zone repository, the GeoJSON parser and the proximity service, mostly
 * against the zones bundled as assets. Each test runs under OffCollectTestRunner, which clears the
 * static database before it, so the zone table starts empty. Repository tests load the assets
 * first, then query and read back what Room stored; parser tests build GeoJSON strings inline.
 */
package com.jallevan.offcollect

import com.google.android.gms.maps.model.LatLng
import com.jallevan.offcollect.data.model.BoundingBox
import com.jallevan.offcollect.data.model.EnvironmentalZone
import com.jallevan.offcollect.data.repository.EnvironmentalRepository
import com.jallevan.offcollect.services.EnvironmentalProximityService
import com.jallevan.offcollect.services.GeoJsonParser
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(OffCollectTestRunner::class)
class EnvironmentalTest {

    /**
     * Lazy, so it is built inside the test and wraps that test's Application.
     */
    private val repo by lazy { EnvironmentalRepository(app) }
    /**
     * The five zones the assets hold; tests compare sets of names, so order does not matter.
     */
    private val allZones = setOf("Forest Reserve 1", "Forest Reserve 2", "Protected Zone 1", "Deforestation Area 1", "Buffer Zone 1")

    private fun names(zones: List<EnvironmentalZone>) = zones.map { it.name }.toSet()

    @Test
    fun assetsLoadIntoTheTableAndSyncReplacesThem() = runBlocking {
        // An empty table needs an update; the first load returns true and a second returns false.
        assertTrue(repo.needsUpdate())
        assertTrue(repo.loadZonesFromAssets())
        assertFalse(repo.loadZonesFromAssets())
        assertEquals(allZones, names(repo.getAllZones().first()))
        assertFalse(repo.needsUpdate())
        // Counts are per category, so the two reserves give 2.
        assertEquals(mapOf("Forest Reserve" to 2, "Protected Zone" to 1, "Deforestation-Prone" to 1, "Buffer Zone" to 1),
            repo.getZoneStatistics())

        // Adds a zone the assets lack; the sync must drop it, so the table again holds only the
        // asset zones.
        repo.insertZone(repo.getZonesByCategory("Buffer Zone")[0].copy(zoneId = "extra", name = "Extra"))
        assertEquals(Result.success(true), repo.syncEnvironmentalData())
        assertEquals(allZones, names(app.database.environmentalZoneDao().getAllActiveZones().first()))
    }

    @Test
    fun queriesReturnZonesInRangeReadBackFromTheDatabase() = runBlocking {
        repo.loadZonesFromAssets()
        assertEquals(setOf("Forest Reserve 1", "Forest Reserve 2"), names(repo.getZonesByCategory("Forest Reserve")))
        assertEquals(setOf("Forest Reserve 1", "Buffer Zone 1"), names(repo.getZonesWithinDistance(9.1, 7.4, 30.0)))
        // Arguments run north, south, east, west, the same order BoundingBox takes.
        assertEquals(setOf("Forest Reserve 1", "Buffer Zone 1"), names(repo.getZonesInBoundingBox(9.5, 9.0, 7.5, 7.3)))
        val near = repo.getZonesNearLocation(9.1, 7.4)
        // Results come nearest first.
        assertEquals(listOf("Forest Reserve 1", "Buffer Zone 1"), near.take(2).map { it.name })

        val reserve = near[0]
        assertEquals(BoundingBox(9.2, 9.0, 7.5, 7.3), reserve.boundingBox)
        assertTrue(reserve.containsPoint(LatLng(9.1, 7.4)))
        // Longitude 7.6 lies east of the box's 7.5 edge.
        assertFalse(reserve.containsPoint(LatLng(9.1, 7.6)))
    }

    @Test
    fun assessmentGivesTheNearestZoneAndItsDistanceInKm() = runBlocking {
        repo.loadZonesFromAssets()
        // 0.0005° of longitude at latitude 9.1 is 111.19 × cos 9.1° × 0.0005 ≈ 0.055 km from (9.1,
        // 7.4), the middle of the reserve's box.
        val here = LatLng(9.1, 7.4005)
        val zones = repo.getZonesNearLocation(here.latitude, here.longitude)
        val assessment = EnvironmentalProximityService().assessLocation(zones)
        assertEquals("Forest Reserve 1", assessment.nearestZone!!.name)
        assertTrue(assessment.isHighRisk)
        assertEquals(0.055, assessment.distanceToNearestZone!!, 0.001)
        // 22.24 km is 0.2° of latitude at 111.19 km a degree.
        assertEquals(22.24, zones[1].distanceFromCurrent, 0.01)
    }

    @Test
    fun parserReadsPolygonsAndTheFirstPolygonOfAMultiPolygonAndSkipsOtherTypes() {
        fun feature(name: String, type: String, coords: String) =
            """{"type":"Feature","properties":{"name":"$name"},"geometry":{"type":"$type","coordinates":$coords}}"""
        // GeoJSON puts longitude first, so [7,9] becomes LatLng(9, 7); the Point feature yields no
        // zone.
        val zones = GeoJsonParser.parseGeoJsonToZones("""{"type":"FeatureCollection","features":[
            ${feature("P", "Polygon", "[[[7,9],[8,9],[8,10],[7,9]]]")},
            ${feature("M", "MultiPolygon", "[[[[3,6],[4,6],[4,7],[3,6]]],[[[5,8],[6,8],[6,9],[5,8]]]]")},
            ${feature("X", "Point", "[7,9]")}]}""", "protected_zones")
        assertEquals(listOf("P", "M"), zones.map { it.name })
        assertEquals(listOf(LatLng(9.0, 7.0), LatLng(9.0, 8.0), LatLng(10.0, 8.0), LatLng(9.0, 7.0)), zones[0].coordinates)
        // Only the MultiPolygon's first polygon counts: latitudes 6 to 7, longitudes 3 to 4.
        assertEquals(BoundingBox(7.0, 6.0, 4.0, 3.0), zones[1].boundingBox)
        // The type argument picks the category.
        assertEquals("Protected Zone", zones[0].category)
        val twins = GeoJsonParser.parseGeoJsonToZones("""{"type":"FeatureCollection","features":[
            ${feature("T", "Polygon", "[[[7,9],[8,9],[8,10],[7,9]]]")}, ${feature("T", "Polygon", "[[[3,6],[4,6],[4,7],[3,6]]]")}]}""", "x")
        assertEquals(2, twins.map { it.zoneId }.toSet().size) // a name shared by two features
        val square = GeoJsonParser.parseGeoJsonToZones(
            """{"type":"Feature","properties":{"name":"S"},"geometry":{"type":"Polygon","coordinates":[[[7,9],[7,11],[9,11],[9,9],[7,9]]]}}""", "x")[0]
        // The square spans latitudes 9 to 11 and longitudes 7 to 9, so its centre is (10, 8).
        assertEquals(listOf(10.0, 8.0), listOf(square.centerLat, square.centerLng))
    }

    @Test
    fun rayCastingExcludesTheNotchOfAConcavePolygon() {
        // A U shape opening north: its notch lies inside the bounding box but outside the polygon.
        val u = "[[[1,1],[4,1],[4,4],[3,4],[3,2],[2,2],[2,4],[1,4],[1,1]]]"
        val zone = GeoJsonParser.parseGeoJsonToZones(
            """{"type":"Feature","properties":{"name":"U"},"geometry":{"type":"Polygon","coordinates":$u}}""", "x")[0]
        // Latitude 3, longitude 1.5 lies in the U's left arm, between longitudes 1 and 2.
        assertTrue(zone.containsPoint(LatLng(3.0, 1.5)))
        // Longitude 2.5 falls in the notch between 2 and 3, above latitude 2.
        assertFalse(zone.containsPoint(LatLng(3.0, 2.5)))
    }

    @Test
    fun haversineGivesKilometres() {
        // One degree of latitude on a 6371 km sphere is 6371 × π / 180 ≈ 111.19 km.
        assertEquals(111.19, EnvironmentalProximityService.calculateHaversineDistance(LatLng(9.0, 7.0), LatLng(10.0, 7.0)), 0.01)
    }
}
