/*
 * Describes one agent record, stored as a row of the Room table "agents" and also mapped to and
 * from JSON by Gson. The primary key agentId lives in column "id" but uses the JSON key
 * "agent_id". Every other field uses the same name for its column and its JSON key.
 */
package com.jallevan.offcollect.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * When Kotlin callers leave out fields, the optional ones become null, isActive becomes true and
 * lastSync becomes the epoch milliseconds at construction. Callers must always give agentId,
 * agentName, orgName and username.
 */
@Entity(tableName = "agents")
data class Agent(
    @PrimaryKey
    @ColumnInfo(name = "id")
    @SerializedName("agent_id")
    val agentId: String,
    @ColumnInfo(name = "agent_name")
    @SerializedName("agent_name")
    val agentName: String,
    @ColumnInfo(name = "org_id")
    @SerializedName("org_id")
    val orgId: String? = null,
    @ColumnInfo(name = "org_name")
    @SerializedName("org_name")
    val orgName: String,
    @ColumnInfo(name = "org_code")
    @SerializedName("org_code")
    val orgCode: String? = null,
    @ColumnInfo(name = "username")
    @SerializedName("username")
    val username: String,
    @ColumnInfo(name = "password")
    @SerializedName("password")
    val password: String? = null,
    @ColumnInfo(name = "email")
    @SerializedName("email")
    val email: String? = null,
    @ColumnInfo(name = "phone")
    @SerializedName("phone")
    val phone: String? = null,
    @ColumnInfo(name = "is_active")
    @SerializedName("is_active")
    val isActive: Boolean = true,
    @ColumnInfo(name = "last_sync")
    @SerializedName("last_sync")
    val lastSync: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "created_at")
    @SerializedName("created_at")
    val createdAt: String? = null,
    @ColumnInfo(name = "updated_at")
    @SerializedName("updated_at")
    val updatedAt: String? = null
)
