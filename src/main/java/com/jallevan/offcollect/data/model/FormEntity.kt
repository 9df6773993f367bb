/*
 * Room row in the forms table, keyed by id, which stores a form's schema as raw JSON text together
 * with its version number.
 */
package com.jallevan.offcollect.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "forms")
data class FormEntity(
    @PrimaryKey val id: Int,
    val name: String,
    val description: String?,
    val formType: String?,
    val schemaJson: String,
    val version: Int,
    val active: Int,
    val updatedAt: String?,
    val syncedAt: Long?
)
