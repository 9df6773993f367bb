/*
 * Reads two mutable latitude and longitude cells at call time and returns them as a map keyed
 * "latitude" and "longitude".
 */
package com.jallevan.offcollect.ui.survey.engine

import kotlin.jvm.internal.Ref

internal class GpsCoordinatesProvider(
    private val latitude: Ref.ObjectRef<Double?>,
    private val longitude: Ref.ObjectRef<Double?>,
) : () -> Map<String, Double>? {
    override fun invoke(): Map<String, Double>? {
        val lat = latitude.element
        val lon = longitude.element
        // If either value is still null, the result is null, so a half-filled fix is never
        // returned.
        return if (lat != null && lon != null) {
            mapOf("latitude" to lat, "longitude" to lon)
        } else {
            null
        }
    }
}
