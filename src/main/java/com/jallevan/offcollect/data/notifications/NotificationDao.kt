/*
 * Room access to stored notifications; Room's Flow queries re-emit whenever the table changes, so
 * list and unread count stay current.
 */
package com.jallevan.offcollect.data.notifications

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface NotificationDao {
    /**
     * REPLACE overwrites any row with the same id; id 0 gets a generated key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(notification: NotificationEntity)

    @Query("SELECT * FROM NotificationEntity ORDER BY createdAt DESC")
    fun getAllFlow(): Flow<List<NotificationEntity>>

    @Query("UPDATE NotificationEntity SET read = 1 WHERE id = :id")
    suspend fun markRead(id: Long)

    @Query("UPDATE NotificationEntity SET read = 1")
    suspend fun markAllRead()

    @Query("SELECT COUNT(*) FROM NotificationEntity WHERE read = 0")
    fun getUnreadCountFlow(): Flow<Int>

    /**
     * Strict less-than keeps rows whose createdAt equals cutoff.
     */
    @Query("DELETE FROM NotificationEntity WHERE createdAt < :cutoff")
    suspend fun deleteOlderThan(cutoff: Long)
}
