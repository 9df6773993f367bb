package com.jallevan.offcollect.data.repository

import android.content.Context
import android.util.Log
import com.google.android.gms.maps.model.LatLng
import com.jallevan.offcollect.data.dao.EnvironmentalZoneDao
import com.jallevan.offcollect.data.database.FarmBridgeDatabase
import com.jallevan.offcollect.data.model.EnvironmentalZone
import com.jallevan.offcollect.services.EnvironmentalProximityService
import com.jallevan.offcollect.services.GeoJsonParser
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

/**
 * Repository for managing environmental zone data from local storage
 * Provides offline access to locally stored GeoJSON environmental zone data
 * Follows hybrid architecture: loads data from local storage immediately
 */
class EnvironmentalRepository(private val context: Context) {

    private val database = FarmBridgeDatabase.getDatabase(context)
    private val zoneDao: EnvironmentalZoneDao = database.environmentalZoneDao()

    /**
     * Loads environmental data from local assets (works offline)
     * Follows hybrid architecture: loads data from local storage immediately
     * Existing zones are cleared before the assets are loaded
     */
    suspend fun syncEnvironmentalData(): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            // Loads from local assets (works offline)
            Log.d("EnvironmentalRepository", "Starting environmental data sync from assets...")
            // loadFromLocalAssets returns success(true) when at least one zone was inserted,
            // success(false) when none were, and failure when an exception occurs.
            return@withContext loadFromLocalAssets()
        } catch (e: Exception) {
            Log.e("EnvironmentalRepository", "Error syncing environmental data: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * Gets all active environmental zones as Flow
     */
    fun getAllZones(): Flow<List<EnvironmentalZone>> {
        return zoneDao.getAllActiveZones()
    }

    /**
     * Gets zones by category
     */
    suspend fun getZonesByCategory(category: String): List<EnvironmentalZone> = withContext(Dispatchers.IO) {
        zoneDao.getZonesByCategory(category)
    }

    /**
     * Gets zones within distance from coordinates
     */
    suspend fun getZonesWithinDistance(
        lat: Double, 
        lng: Double, 
        maxDistanceKm: Double,
        limit: Int = 10
    ): List<EnvironmentalZone> = withContext(Dispatchers.IO) {
        // limit defaults to 10, so callers get at most ten zones unless they pass a larger value.
        // The DAO takes the radius in degrees squared; one degree is about 111 km.
        zoneDao.getZonesWithinDistance(lat, lng, (maxDistanceKm / 111.0).let { it * it }, limit)
    }

    /**
     * Gets zones in bounding box
     */
    suspend fun getZonesInBoundingBox(
        north: Double, 
        south: Double, 
        east: Double, 
        west: Double
    ): List<EnvironmentalZone> = withContext(Dispatchers.IO) {
        zoneDao.getZonesInBoundingBox(north, south, east, west)
    }

    /**
     * Gets zones near location
     */
    suspend fun getZonesNearLocation(lat: Double, lng: Double): List<EnvironmentalZone> = withContext(Dispatchers.IO) {
        // Each zone carries its haversine distance in km from the location, for the assessment.
        zoneDao.getZonesNearLocation(lat, lng).onEach {
            it.distanceFromCurrent = EnvironmentalProximityService.calculateHaversineDistance(LatLng(lat, lng), LatLng(it.centerLat, it.centerLng))
        }
    }

    /**
     * Inserts environmental zone
     */
    suspend fun insertZone(zone: EnvironmentalZone) = withContext(Dispatchers.IO) {
        zoneDao.insertZone(zone)
    }

    /**
     * Inserts or updates multiple environmental zones
     */
    suspend fun insertOrUpdateZones(zones: List<EnvironmentalZone>) = withContext(Dispatchers.IO) {
        // Only insert if no zones exist yet
        val existingCount = zoneDao.getActiveZoneCount()
        // With zones already stored this returns before inserting. An empty list on an empty table
        // still reaches insertZones with nothing to write. Existing rows are never updated here,
        // and only active zones count toward the check.
        if (existingCount > 0 && zones.isNotEmpty()) {
            Log.w("EnvironmentalRepository", "Zones already exist ($existingCount), skipping insertion to prevent duplicates")
            return@withContext
        }
        
        // Only reached when no active zones exist, so the insert never adds to an existing set.
        if (existingCount == 0) {
            zoneDao.insertZones(zones)
            Log.d("EnvironmentalRepository", "Inserted ${zones.size} zones")
        }
    }

    /**
     * Updates environmental zone
     */
    suspend fun updateZone(zone: EnvironmentalZone) = withContext(Dispatchers.IO) {
        zoneDao.updateZone(zone)
    }

    /**
     * Deactivates zones by category
     */
    suspend fun deactivateZonesByCategory(category: String) = withContext(Dispatchers.IO) {
        zoneDao.deactivateZonesByCategory(category)
    }

    /**
     * Deletes all zones
     */
    suspend fun deleteAllZones() = withContext(Dispatchers.IO) {
        zoneDao.deleteAllZones()
    }

    /**
     * Deletes inactive zones
     */
    suspend fun deleteInactiveZones() = withContext(Dispatchers.IO) {
        zoneDao.deleteInactiveZones()
    }

    /**
     * Gets count of active zones
     */
    suspend fun getActiveZoneCount(): Int = withContext(Dispatchers.IO) {
        zoneDao.getActiveZoneCount()
    }

    /**
     * Gets count of zones by category
     */
    suspend fun getZoneCountByCategory(category: String): Int = withContext(Dispatchers.IO) {
        zoneDao.getZoneCountByCategory(category)
    }

    /**
     * Gets all categories
     */
    suspend fun getAllCategories(): List<String> = withContext(Dispatchers.IO) {
        zoneDao.getAllCategories()
    }

    /**
     * Gets last update time
     */
    suspend fun getLastUpdateTime(): Long? = withContext(Dispatchers.IO) {
        zoneDao.getLastUpdateTime()
    }

    /**
     * Checks if the data needs an update
     * True when there is no update time or the last update is older than one week
     */
    suspend fun needsUpdate(): Boolean = withContext(Dispatchers.IO) {
        val lastUpdate = zoneDao.getLastUpdateTime()
        val currentTime = System.currentTimeMillis()
        // 7 * 24 * 60 * 60 * 1000L = 604,800,000 ms. The Long literal makes the last multiply run
        // in Long arithmetic.
        val oneWeekAgo = currentTime - (7 * 24 * 60 * 60 * 1000L) // 7 days ago
        
        // The comparison is strict, so data exactly one week old is not yet stale. Having no
        // update time at all always counts as stale.
        lastUpdate == null || lastUpdate < oneWeekAgo
    }

    /**
     * Loads zones from local assets if available
     * Only loads if no zones exist in the database to prevent duplicates
     */
    suspend fun loadZonesFromAssets(): Boolean = withContext(Dispatchers.IO) {
        try {
            // Check if zones already exist
            val existingCount = zoneDao.getActiveZoneCount()
            // Unlike syncEnvironmentalData, this never clears the table. It returns false both
            // when it skips and when no file yields zones.
            if (existingCount > 0) {
                Log.w("EnvironmentalRepository", "Zones already exist ($existingCount), skipping asset loading to prevent duplicates")
                return@withContext false
            }
            
            val assetFiles = listOf(
                "forest_reserves",
                "protected_zones", 
                "deforestation_areas",
                "buffer_zones"
            )
            
            var totalLoaded = 0
            for (fileType in assetFiles) {
                // For example, "buffer_zones" opens environmental_data_buffer_zones.json. The bare
                // fileType also goes to the parser together with the file text.
                val fileName = "environmental_data_$fileType.json"
                val zones = loadZonesFromAssetFile(fileName, fileType)
                if (zones.isNotEmpty()) {
                    zoneDao.insertZones(zones)
                    totalLoaded += zones.size
                }
            }
            
            // True only if at least one file gave zones. An exception from any insert is caught
            // below and also gives false.
            return@withContext totalLoaded > 0
        } catch (e: Exception) {
            Log.e("EnvironmentalRepository", "Error loading zones from assets: ${e.message}", e)
            false
        }
    }

    /**
     * Loads environmental data from local assets (works offline)
     */
    private suspend fun loadFromLocalAssets(): Result<Boolean> {
        try {
            val assetFiles = listOf(
                "forest_reserves",
                "protected_zones", 
                "deforestation_areas",
                "buffer_zones"
            )
            
            var totalLoaded = 0
            
            // Clear existing data to avoid duplicates
            zoneDao.deleteAllZones()
            // Every zone is removed before any file is read, so if no file yields zones the table
            // stays empty and the result is success(false), not failure.
            Log.d("EnvironmentalRepository", "Cleared existing environmental data")
            
            // A missing or unparsable file gives an empty list instead of throwing, so the other
            // files still load and count toward totalLoaded.
            for (fileType in assetFiles) {
                val fileName = "environmental_data_$fileType.json"
                Log.d("EnvironmentalRepository", "Attempting to load asset file: $fileName")
                val zones = loadZonesFromAssetFile(fileName, fileType)
                Log.d("EnvironmentalRepository", "Parsed ${zones.size} zones from $fileName")
                if (zones.isNotEmpty()) {
                    zoneDao.insertZones(zones)
                    totalLoaded += zones.size
                    Log.d("EnvironmentalRepository", "Successfully inserted ${zones.size} zones from assets: $fileName")
                } else {
                    Log.w("EnvironmentalRepository", "No zones parsed from asset file: $fileName")
                }
            }
            
            if (totalLoaded > 0) {
                Log.d("EnvironmentalRepository", "Successfully loaded $totalLoaded environmental zones from assets to local storage")
                return Result.success(true)
            } else {
                Log.w("EnvironmentalRepository", "No environmental data loaded from assets")
                return Result.success(false)
            }
        } catch (e: Exception) {
            Log.e("EnvironmentalRepository", "Error loading from assets: ${e.message}", e)
            return Result.failure(e)
        }
    }

    /**
     * Loads zones from a specific asset file
     */
    private suspend fun loadZonesFromAssetFile(fileName: String, fileType: String): List<EnvironmentalZone> {
        // Never throws. Read and parse failures are logged and turned into an empty list, which
        // callers treat as "no zones from this file".
        return try {
            val inputStream = context.assets.open(fileName)
            val geoJsonString = inputStream.bufferedReader().use { it.readText() }
            inputStream.close()
            
            // The whole file is held as one string before parsing, so memory use grows with the
            // asset size.
            GeoJsonParser.parseGeoJsonToZones(geoJsonString, fileType)
        } catch (e: IOException) {
            // File doesn't exist or can't be read
            Log.w("EnvironmentalRepository", "Asset file not found: $fileName", e)
            emptyList()
        } catch (e: Exception) {
            // Other errors (e.g., JSON parsing errors)
            Log.e("EnvironmentalRepository", "Error parsing asset file $fileName: ${e.message}", e)
            emptyList()
        }
    }

    /**
     * Gets zone statistics for analytics
     */
    suspend fun getZoneStatistics(): Map<String, Int> = withContext(Dispatchers.IO) {
        val stats = mutableMapOf<String, Int>()
        val categories = zoneDao.getAllCategories()
        
        for (category in categories) {
            // This runs one count query per category, and the counts are not read as a single
            // snapshot. A category added after getAllCategories is left out.
            stats[category] = zoneDao.getZoneCountByCategory(category)
        }
        
        stats
    }
}
