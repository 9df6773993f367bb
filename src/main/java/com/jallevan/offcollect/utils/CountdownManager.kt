package com.jallevan.offcollect.utils

/**
 * Restarts the count of time since the network came back.
 */
object CountdownManager {
    var networkRestoredAt = 0L
        private set

    fun onNetworkRestored() {
        networkRestoredAt = System.currentTimeMillis()
    }
}
