/*
 * Converts the stored path points into a new list of latitude/longitude maps, returning null when
 * the shared cell holds no list.
 */
package com.jallevan.offcollect.ui.survey.engine

import kotlin.jvm.internal.Ref

internal class GeoTracePointsGetter(
    private val pathPoints: Ref.ObjectRef<List<Pair<Double, Double>>?>
) : () -> ArrayList<Map<String, Double>>? {
    override fun invoke(): ArrayList<Map<String, Double>>? {
        val points = pathPoints.element
        if (points == null) return null
        val list = ArrayList<Map<String, Double>>(points.size)
        for (pair in points) {
            // The first value of each pair becomes latitude and the second longitude, e.g. (1.5,
            // 2.0) gives {latitude=1.5, longitude=2.0}.
            list.add(mapOf("latitude" to pair.first, "longitude" to pair.second))
        }
        return list
    }
}
