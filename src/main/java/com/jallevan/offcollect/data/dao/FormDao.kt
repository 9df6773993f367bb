/*
 * Gives Room access to the forms table. The Flow queries re-emit the list, newest id first,
 * whenever the table changes, while the suspend calls read, upsert or delete once.
 */
package com.jallevan.offcollect.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.jallevan.offcollect.data.model.FormEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface FormDao {

    @Query("SELECT * FROM forms ORDER BY id DESC")
    fun observeAll(): Flow<List<FormEntity>>

    @Query("SELECT * FROM forms WHERE active = 1 ORDER BY id DESC")
    fun observeActive(): Flow<List<FormEntity>>

    /**
     * REPLACE overwrites any stored form that has the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(forms: ArrayList<FormEntity>)

    @Query("SELECT * FROM forms ORDER BY id DESC")
    suspend fun getAll(): List<FormEntity>

    /**
     * An empty ids list deletes nothing.
     */
    @Query("DELETE FROM forms WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<Int>)

    @Query("SELECT * FROM forms WHERE name = :name LIMIT 1")
    suspend fun getByName(name: String): FormEntity?
}
