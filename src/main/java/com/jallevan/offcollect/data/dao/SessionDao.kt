/*
 * Keeps login sessions in the sessions table, where is_active marks the current one. The Flow
 * query re-emits that session, or null, whenever the table changes.
 */
package com.jallevan.offcollect.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.jallevan.offcollect.data.model.Session
import kotlinx.coroutines.flow.Flow

@Dao
interface SessionDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSession(session: Session)

    /**
     * When several rows are active, LIMIT 1 picks one in no set order.
     */
    @Query("SELECT * FROM sessions WHERE is_active = 1 LIMIT 1")
    suspend fun getActiveSession(): Session?

    @Query("SELECT * FROM sessions WHERE is_active = 1 LIMIT 1")
    fun getActiveSessionFlow(): Flow<Session?>

    @Query("UPDATE sessions SET last_access_time = :timestamp WHERE id = :id")
    suspend fun updateLastAccess(id: Int, timestamp: Long)

    @Query("UPDATE sessions SET is_active = 0")
    suspend fun deactivateAllSessions()

}
