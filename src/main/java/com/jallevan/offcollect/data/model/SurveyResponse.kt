/*
 * Room entity for the survey_responses table: one row per form response, with answers in one
 * string, timestamps and sync status.
 */
package com.jallevan.offcollect.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "survey_responses")
data class SurveyResponse(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val formId: Int,
    val formName: String,
    val agentId: String?,
    val agentUsername: String?,
    val answersJson: String,
    val createdAt: Long,
    val updatedAt: Long,
    val isSynced: Boolean,
    val syncError: String?
)
