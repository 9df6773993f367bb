package com.jallevan.offcollect.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * Room names the table after this class and each column after its property, since no names are
 * given, so renaming either changes the schema. The SerializedName keys fix the JSON field names.
 */
@Entity
data class Agent(
    @PrimaryKey
    @ColumnInfo
    @SerializedName("agent_id")
    val agentId: String,
    @ColumnInfo
    @SerializedName("agent_name")
    val agentName: String,
    @ColumnInfo
    @SerializedName("org_id")
    val orgId: String? = null,
    @ColumnInfo
    @SerializedName("org_name")
    val orgName: String,
    @ColumnInfo
    @SerializedName("org_code")
    val orgCode: String? = null,
    @ColumnInfo
    @SerializedName("username")
    val username: String,
    @ColumnInfo
    @SerializedName("password")
    val password: String? = null,
    @ColumnInfo
    @SerializedName("email")
    val email: String? = null,
    @ColumnInfo
    @SerializedName("phone")
    val phone: String? = null,
    @ColumnInfo
    @SerializedName("is_active")
    val isActive: Boolean = true,
    @ColumnInfo
    @SerializedName("last_sync")
    val lastSync: Long = System.currentTimeMillis(),
    @ColumnInfo
    @SerializedName("created_at")
    val createdAt: String? = null,
    @ColumnInfo
    @SerializedName("updated_at")
    val updatedAt: String? = null
)
