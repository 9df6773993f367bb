/*
 * Stores a received latitude and longitude in two separate shared cells and shows both, coloured
 * with the renderer's green, on the status label.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class GpsFieldCoordinatesReceiver(
    private val latitude: Ref.ObjectRef<Double?>,
    private val longitude: Ref.ObjectRef<Double?>,
    private val status: TextView,
    private val renderer: FormRenderer
) : (Double, Double) -> Unit {
    override fun invoke(lat: Double, lon: Double) {
        latitude.element = lat
        longitude.element = lon
        // Coordinates print in Kotlin's default Double form, e.g. (1.5, -2.0) shows "Lat: 1.5,
        // Lon: -2.0".
        status.text = "Lat: $lat, Lon: $lon"
        status.setTextColor(renderer.GREEN)
    }
}
