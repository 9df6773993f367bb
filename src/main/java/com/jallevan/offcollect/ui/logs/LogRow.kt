package com.jallevan.offcollect.ui.logs

/** Row types used by LogsActivity/LogsAdapter */
sealed class LogRow {
    data class Header(val label: String) : LogRow()
    /**
     * time holds the already formatted display string, not an epoch value.
     */
    data class Item(val type: String, val detail: String, val time: String) : LogRow()
}
