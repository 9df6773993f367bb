/*
 * Reads and writes saved login records in stored_credentials. Rows are looked up by username, an
 * is_active flag marks the current account, and a timestamp records the last online login. If
 * several rows are active, LIMIT 1 returns one of them in no set order.
 */
package com.jallevan.offcollect.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.jallevan.offcollect.data.model.StoredCredentials

@Dao
interface CredentialsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCredentials(credentials: StoredCredentials)

    @Query("SELECT * FROM stored_credentials WHERE username = :username LIMIT 1")
    suspend fun getCredentialsByUsername(username: String): StoredCredentials?

    @Query("SELECT * FROM stored_credentials WHERE is_active = 1 LIMIT 1")
    suspend fun getActiveCredentials(): StoredCredentials?

    @Query("UPDATE stored_credentials SET is_active = 0")
    suspend fun deactivateAllCredentials()

    /**
     * An unknown username updates zero rows and raises no error.
     */
    @Query("UPDATE stored_credentials SET last_online_login = :timestamp WHERE username = :username")
    suspend fun updateLastOnlineLogin(username: String, timestamp: Long)

    /**
     * Matches rows by primary key, so an entity with no matching row changes nothing.
     */
    @Update
    suspend fun updateCredentials(credentials: StoredCredentials)

    @Query("DELETE FROM stored_credentials")
    suspend fun deleteAllCredentials()

    @Query("DELETE FROM stored_credentials WHERE username = :username")
    suspend fun deleteCredentialsByUsername(username: String)
}
