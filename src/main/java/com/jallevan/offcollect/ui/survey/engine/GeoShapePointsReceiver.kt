package com.jallevan.offcollect.ui.survey.engine

import android.widget.TextView
import kotlin.jvm.internal.Ref

/**
 * Stores a received point list in the shared cell, replacing any earlier shape, and reports the
 * point count in green on the status label.
 */
internal class GeoShapePointsReceiver(
    private val shapePoints: Ref.ObjectRef<List<Pair<Double, Double>>?>,
    private val status: TextView,
    private val renderer: FormRenderer
) : (List<Pair<Double, Double>>) -> Unit {
    override fun invoke(points: List<Pair<Double, Double>>) {
        shapePoints.element = points
        // An empty list is still stored and reported, giving "Shape with 0 points captured".
        status.text = "Shape with ${points.size} points captured"
        status.setTextColor(renderer.GREEN)
    }
}
