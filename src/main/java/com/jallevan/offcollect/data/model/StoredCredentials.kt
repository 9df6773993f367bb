package com.jallevan.offcollect.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Stored login credentials
 */
@Entity(tableName = "stored_credentials")
data class StoredCredentials(
    @PrimaryKey @ColumnInfo(name = "username") val username: String,
    @ColumnInfo(name = "encrypted_password") val encryptedPassword: String, // Encrypted
    @ColumnInfo(name = "agent_id") val agentId: String,
    @ColumnInfo(name = "agent_name") val agentName: String,
    @ColumnInfo(name = "org_id") val orgId: String? = null,
    @ColumnInfo(name = "org_name") val orgName: String,
    @ColumnInfo(name = "org_code") val orgCode: String? = null,
    @ColumnInfo(name = "last_online_login") val lastOnlineLogin: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "is_active") val isActive: Boolean = true
)
