/*
 * Stores a finished land measurement (size, unit code and points) into three mutable cells, then
 * shows the size on the status view in the renderer's green color.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class LandSizeUpdater(
    private val renderer: FormRenderer,
    private val status: TextView,
    private val landSize: Ref.ObjectRef<Double?>,
    private val landUnit: Ref.ObjectRef<String?>,
    private val landPoints: Ref.ObjectRef<List<Pair<Double, Double>>>,
) : (Double, String, List<Pair<Double, Double>>) -> Unit {
    override fun invoke(size: Double, capturedUnit: String, points: List<Pair<Double, Double>>) {
        landSize.element = size
        landUnit.element = capturedUnit
        landPoints.element = points
        // Maps the unit code to display wording; any unknown code is shown as hectares, though the
        // raw code is still what gets stored.
        val unitLabel = when (capturedUnit) {
            "square_meter" -> "square meters"
            "acre" -> "acres"
            "hectare" -> "hectares"
            "plot" -> "plots"
            else -> "hectares"
        }
        // Two decimals in the default locale: 1234.5678 with "acre" shows "Land Size: 1234.57
        // acres".
        status.text = "Land Size: %.2f %s".format(size, unitLabel)
        status.setTextColor(renderer.GREEN)
    }
}
