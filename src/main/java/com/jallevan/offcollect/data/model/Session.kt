package com.jallevan.offcollect.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Session entity for Room database
 */
@Entity
data class Session(
    @PrimaryKey val id: Int = 1,

    @ColumnInfo val agentId: String,
    @ColumnInfo val agentName: String,
    @ColumnInfo val orgId: String? = null,
    @ColumnInfo val orgName: String,
    @ColumnInfo val orgCode: String? = null,

    @ColumnInfo val token: String,
    @ColumnInfo val expiresAt: Long,

    @ColumnInfo val isActive: Boolean = true,
    @ColumnInfo val createdAt: Long = System.currentTimeMillis(),
    @ColumnInfo val lastAccess: Long = System.currentTimeMillis(),

    @ColumnInfo val serverSurveyCount: Int = 0
)
