/*
 * Room entity whose table takes the class name NotificationEntity, matching the DAO's queries; one
 * row per notification.
 */
package com.jallevan.offcollect.data.notifications

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class NotificationEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L,
    val title: String,
    val body: String,
    val type: String,
    val source: String,
    val payloadId: String?,
    val createdAt: Long,
    val read: Boolean
)
