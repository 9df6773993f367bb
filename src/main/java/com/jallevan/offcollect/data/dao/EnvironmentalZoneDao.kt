package com.jallevan.offcollect.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.jallevan.offcollect.data.model.EnvironmentalZone
import kotlinx.coroutines.flow.Flow

@Dao
interface EnvironmentalZoneDao {
    
    /**
     * Highest priority_level first, then by name; the Flow emits again whenever the table changes.
     */
    @Query("SELECT * FROM environmental_zones WHERE is_active = 1 ORDER BY priority_level DESC, name ASC")
    fun getAllActiveZones(): Flow<List<EnvironmentalZone>>
    
    @Query("SELECT * FROM environmental_zones WHERE category = :category AND is_active = 1")
    suspend fun getZonesByCategory(category: String): List<EnvironmentalZone>
    
    /**
     * BETWEEN needs south <= north and west <= east; a box with west greater than east matches
     * nothing.
     */
    @Query("SELECT * FROM environmental_zones WHERE is_active = 1 AND center_lat BETWEEN :south AND :north AND center_lng BETWEEN :west AND :east")
    suspend fun getZonesInBoundingBox(north: Double, south: Double, east: Double, west: Double): List<EnvironmentalZone>
    
    /**
     * Distance is in squared degrees, with latitude and longitude differences weighted equally.
     * From (5, 7), a zone centred at (6, 7.5) scores 1 + 0.25 = 1.25. No radius or limit is
     * applied, so every active zone comes back, nearest first.
     */
    @Query("""
        SELECT *, 
        ((center_lat - :lat) * (center_lat - :lat) + (center_lng - :lng) * (center_lng - :lng)) AS distance_sq
        FROM environmental_zones 
        WHERE is_active = 1 
        ORDER BY distance_sq ASC
    """)
    suspend fun getZonesNearLocation(lat: Double, lng: Double): List<EnvironmentalZone>
    
    /**
     * Rows are filtered by distance but ordered by priority_level, so LIMIT keeps the
     * highest-priority zones in range rather than the nearest. radiusSquared is the radius in
     * degrees squared: a 0.1-degree radius is passed as 0.01.
     */
    @Query("""
        SELECT * FROM environmental_zones 
        WHERE is_active = 1 AND 
        ((center_lat - :lat) * (center_lat - :lat) + (center_lng - :lng) * (center_lng - :lng)) <= :radiusSquared
        ORDER BY priority_level DESC
        LIMIT :limit
    """)
    suspend fun getZonesWithinDistance(lat: Double, lng: Double, radiusSquared: Double, limit: Int = 1000): List<EnvironmentalZone>
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertZone(zone: EnvironmentalZone)
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertZones(zones: List<EnvironmentalZone>)
    
    @Update
    suspend fun updateZone(zone: EnvironmentalZone)
    
    /**
     * Hard-deletes only rows already flagged inactive.
     */
    @Query("DELETE FROM environmental_zones WHERE is_active = 0")
    suspend fun deleteInactiveZones()
    
    @Query("SELECT COUNT(*) FROM environmental_zones WHERE is_active = 1")
    suspend fun getActiveZoneCount(): Int
    
    @Query("SELECT COUNT(*) FROM environmental_zones WHERE category = :category AND is_active = 1")
    suspend fun getZoneCountByCategory(category: String): Int
    
    /**
     * Soft delete; rows stay until deleteInactiveZones runs.
     */
    @Query("UPDATE environmental_zones SET is_active = 0 WHERE category = :category")
    suspend fun deactivateZonesByCategory(category: String)
    
    @Query("SELECT DISTINCT category FROM environmental_zones WHERE is_active = 1")
    suspend fun getAllCategories(): List<String>
    
    /**
     * MAX yields null when there are no active rows.
     */
    @Query("SELECT MAX(last_updated) FROM environmental_zones WHERE is_active = 1")
    suspend fun getLastUpdateTime(): Long?
    
    @Query("DELETE FROM environmental_zones")
    suspend fun deleteAllZones()
}
