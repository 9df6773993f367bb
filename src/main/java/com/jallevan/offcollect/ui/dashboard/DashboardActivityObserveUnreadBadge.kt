/*
 * Collects the database's unread notification count flow and passes each value to a
 * BadgeCountCollector for the given view.
 */
package com.jallevan.offcollect.ui.dashboard

import com.jallevan.offcollect.data.database.FarmBridgeDatabase

/**
 * Returns only when the flow completes or the calling coroutine is cancelled.
 */
internal suspend fun DashboardActivity.observeUnreadBadge(badgeView: android.widget.TextView) {
    FarmBridgeDatabase
        .getDatabase(this)
        .notificationDao()
        .getUnreadCountFlow()
        .collect(BadgeCountCollector(badgeView))
}
