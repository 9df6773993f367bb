package com.jallevan.offcollect.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Session entity for Room database
 */
@Entity(tableName = "sessions")
data class Session(
    @PrimaryKey val id: Int = 1,

    @ColumnInfo(name = "agent_id") val agentId: String,
    @ColumnInfo(name = "agent_name") val agentName: String,
    @ColumnInfo(name = "org_id") val orgId: String? = null,
    @ColumnInfo(name = "org_name") val orgName: String,
    @ColumnInfo(name = "org_code") val orgCode: String? = null,

    @ColumnInfo(name = "token") val token: String,
    @ColumnInfo(name = "expires_at") val expiresAt: Long,

    @ColumnInfo(name = "is_active") val isActive: Boolean = true,
    @ColumnInfo(name = "login_time") val loginTime: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "last_access_time") val lastAccessTime: Long = System.currentTimeMillis(),

    @ColumnInfo(name = "server_survey_count") val serverSurveyCount: Int = 0
)
