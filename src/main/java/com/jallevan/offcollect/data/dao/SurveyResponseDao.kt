/*
 * Stores filled-in survey responses and tracks their upload state through isSynced. Unsynced rows
 * are read oldest first, then flagged as synced with a new updatedAt.
 */
package com.jallevan.offcollect.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.jallevan.offcollect.data.model.SurveyResponse

@Dao
interface SurveyResponseDao {

    /**
     * Returns the row id of the inserted or replacing row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(response: SurveyResponse): Long

    @Query("SELECT * FROM survey_responses ORDER BY createdAt DESC")
    suspend fun getAll(): List<SurveyResponse>

    @Query("SELECT * FROM survey_responses WHERE isSynced = 0 ORDER BY createdAt ASC")
    suspend fun getAllUnsynced(): List<SurveyResponse>

    @Query("UPDATE survey_responses SET isSynced = 1, updatedAt = :timestamp WHERE id IN (:ids)")
    suspend fun markSynced(ids: List<Long>, timestamp: Long)

    @Query("SELECT COUNT(*) FROM survey_responses WHERE isSynced = 0")
    suspend fun getUnsyncedCount(): Int

    /**
     * Counts every response, whether synced or not.
     */
    @Query("SELECT COUNT(*) FROM survey_responses")
    suspend fun getCompletedCount(): Int
}
