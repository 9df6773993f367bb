/*
 * Property names are snake_case so that they match the JSON keys directly, because Gson maps
 * fields by name and no annotations are used here.
 */
package com.jallevan.offcollect.data.api

data class BackendEnvironmentalAssessment(
    val location: LocationData,
    val risk_level: String,
    val risk_score: Int,
    val warnings: List<String>,
    val recommendations: List<String>,
    val ai_summary: String,
    val zone_analysis: List<ZoneAnalysis>
)
