/*
 * Immutable latitude and longitude pair, both stored as Double values.
 */
package com.jallevan.offcollect.data.api

data class LocationData(
    val latitude: Double,
    val longitude: Double
)
