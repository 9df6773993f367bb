/*
 * Saves Agent rows to the agents table, replacing any row with the same key, and looks one up by
 * id, giving null if none matches.
 */
package com.jallevan.offcollect.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.jallevan.offcollect.data.model.Agent

@Dao
interface AgentDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAgent(agent: Agent)

    @Query("SELECT * FROM agents WHERE id = :id LIMIT 1")
    suspend fun getAgentById(id: String): Agent?
}
