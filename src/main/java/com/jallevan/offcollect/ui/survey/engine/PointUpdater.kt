/*
 * Saves a captured latitude and longitude into two mutable cells, then shows them on the status
 * view in the renderer's green color.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class PointUpdater(
    private val renderer: FormRenderer,
    private val status: TextView,
    private val latitude: Ref.ObjectRef<Double?>,
    private val longitude: Ref.ObjectRef<Double?>,
) : (Double, Double) -> Unit {
    override fun invoke(latitudeValue: Double, longitudeValue: Double) {
        latitude.element = latitudeValue
        longitude.element = longitudeValue
        // Values print unformatted, e.g. 1.5 and -2.25 show "Point: 1.5, -2.25".
        status.text = "Point: $latitudeValue, $longitudeValue"
        status.setTextColor(renderer.GREEN)
    }
}
