/*
 * Describes one zone by id, name and category, with distance_km as a Double and risk level and
 * impact as plain strings.
 */
package com.jallevan.offcollect.data.api

data class ZoneAnalysis(
    val zone_id: String,
    val name: String,
    val category: String,
    val distance_km: Double,
    val risk_level: String,
    val impact: String
)
