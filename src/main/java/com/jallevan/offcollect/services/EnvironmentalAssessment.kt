/*
 * Bundles the risk flags, messages, nearest zone and closest high-risk distance that
 * assessLocation returns.
 */
package com.jallevan.offcollect.services

import com.jallevan.offcollect.data.model.EnvironmentalZone

data class EnvironmentalAssessment(
    val isHighRisk: Boolean,
    val isMediumRisk: Boolean,
    val riskMessage: String,
    val aiSummary: String,
    val nearestZone: EnvironmentalZone?,
    val distanceToNearestZone: Double?
)
