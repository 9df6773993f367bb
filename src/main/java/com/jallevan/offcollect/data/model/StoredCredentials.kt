package com.jallevan.offcollect.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Stored login credentials
 */
@Entity
data class StoredCredentials(
    @PrimaryKey @ColumnInfo val username: String,
    @ColumnInfo val encryptedPassword: String, // Encrypted
    @ColumnInfo val agentId: String,
    @ColumnInfo val agentName: String,
    @ColumnInfo val orgId: String? = null,
    @ColumnInfo val orgName: String,
    @ColumnInfo val orgCode: String? = null,
    @ColumnInfo val lastOnlineLogin: Long = System.currentTimeMillis(),
    @ColumnInfo val isActive: Boolean = true
)
