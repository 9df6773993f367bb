/*
 * Shows an unread count from a flow in a badge TextView. Zero or negative hides the badge; other
 * values show the number, capped at "99+".
 */
package com.jallevan.offcollect.ui.dashboard

internal class BadgeCountCollector(private val badgeView: android.widget.TextView) : kotlinx.coroutines.flow.FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        if (value <= 0) {
            badgeView.visibility = android.view.View.GONE
        } else {
            badgeView.visibility = android.view.View.VISIBLE
            // For example, 99 shows "99" and 100 shows "99+".
            badgeView.text = if (value > 99) "99+" else value.toString()
        }
    }
}
