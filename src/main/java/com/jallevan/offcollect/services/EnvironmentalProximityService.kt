/*
 * Sorts zones into high, medium or no risk by comparing each zone's precomputed distance with
 * per-category buffer radii, and returns the result as an EnvironmentalAssessment. assessLocation
 * walks the list once, keeping the nearest zone, the smallest high-risk distance and the latest
 * message as running state. The companion haversine function gives great-circle kilometres between
 * two coordinates, but assessLocation itself only reads the stored distances.
 */
package com.jallevan.offcollect.services

import com.google.android.gms.maps.model.LatLng
import com.jallevan.offcollect.data.model.EnvironmentalZone
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class EnvironmentalProximityService {

    data class ZoneDistance(val zone: EnvironmentalZone, val distance: Double)

    data class RiskAssessment(
        val isHighRisk: Boolean,
        val isMediumRisk: Boolean,
        val riskMessage: String
    )

    /**
     * Assess an address logically based on Nigerian environmental protection buffers.
     * Returns high-risk, medium-risk, and text descriptive variables.
     */
    suspend fun assessLocation(currentZones: List<EnvironmentalZone?>): EnvironmentalAssessment {
        var isHighRisk = false
        var isMediumRisk = false
        var riskMessage = "Standard Operation Authorized"
        var aiSummary = "This location is cleared of significant proximity environmental threats. Collection operations here do not exceed standard health and ecological safe-margins."
        var nearestZone: EnvironmentalZone? = null
        /**
         * This sentinel means no high-risk zone was hit. The largest high buffer is 2.0, so no
         * recorded distance can equal it, and it becomes null on return.
         */
        var minHighRiskDistance = 999.0

        // High Risk Buffers (Authoritative Hard Stops)
        val highRiskBufferMap = mapOf(
            "FLO" to 0.3,   // 300m Flood Zone
            "RIV" to 0.15,  // 150m River Area
            "OBS" to 0.5,   // 500m Obstructions
            "EIA" to 1.5,   // 1500m Environmental Impact Area
            "PPS" to 1.0,   // 1000m Public Private SDA
            "EIS" to 1.0,   // 1000m Environmental Science
            "COA" to 2.0    // 2000m Coastal Area
        )

        val mediumRiskBufferMap = mapOf(
            "FLO" to 0.5,   // 500m Medium Risk Allotment
            "RIV" to 0.25
        )

        /**
         * An empty or all-null list keeps every default, so the result has the standard message
         * and a null zone and distance.
         */
        for (zone in currentZones) {
            if (zone == null) continue

            val cat = zone.category
            val dist = zone.distanceFromCurrent

            // Track the nearest zone
            if (nearestZone == null || dist < nearestZone.distanceFromCurrent) {
                nearestZone = zone
            }

            // A category missing from both maps gets 0.1 for both radii, so it can only be high
            // risk. For example, an unknown category at 0.08 is high and at 0.12 is neither.
            val highRad = highRiskBufferMap[cat] ?: 0.1
            val medRad = mediumRiskBufferMap[cat] ?: highRad

            // Hard Rule Enforcement boundaries
            if (dist <= highRad) {
                isHighRisk = true
                if (dist < minHighRiskDistance) minHighRiskDistance = dist

                riskMessage = "CRITICAL COMPLIANCE VIOLATION: Inside ${cat} Buffer Zone (${String.format("%.2f", dist)} km distance)"
                aiSummary = "CORE SECURITY VETO: This location is inside a zone where mining or land disturbance is forbidden by the **Nigerian Minerals and Mining Act** and **NESREA**. Stopping recommended immediately."
            } else if (dist <= medRad && !isHighRisk) {
                isMediumRisk = true
                riskMessage = "SECONDARY ADVISORY: Rapid proximity within ${cat} Medium Risk boundary"
                aiSummary = "ELEVATED RISK WARNING: Location is within secondary administrative guidelines. Proceed strictly with caution consistent with **FEPA Guidelines**."
            }
        }

        return EnvironmentalAssessment(
            isHighRisk,
            isMediumRisk,
            riskMessage,
            aiSummary,
            nearestZone,
            if (minHighRiskDistance != 999.0) minHighRiskDistance else null
        )
    }

    companion object {
        /**
         * Calculate the exact geographical distance between two coordinates in kilometers.
         */
        fun calculateHaversineDistance(start: LatLng, end: LatLng): Double {
            val R = 6371.0 // Earth radius in kilometers
            val lat1 = Math.toRadians(start.latitude)
            val lat2 = Math.toRadians(end.latitude)
            val dLat = Math.toRadians(end.latitude - start.latitude)
            val dLng = Math.toRadians(end.longitude - start.longitude)

            // One degree of latitude at equal longitude gives c = π/180, about 111.19 km.
            val a = sin(dLat / 2) * sin(dLat / 2) +
                    cos(lat1) * cos(lat2) *
                    sin(dLng / 2) * sin(dLng / 2)
            val c = 2 * atan2(sqrt(a), sqrt(1 - a))
            return R * c
        }
    }
}
