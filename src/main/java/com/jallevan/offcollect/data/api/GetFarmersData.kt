/*
 * Payload of GetFarmersResponse, giving an agent id, a farmer count and the farmer records.
 */
package com.jallevan.offcollect.data.api

data class GetFarmersData(
    val agent_id: String,
    val farmer_count: Int,
    val farmers: List<FarmerApiData>
)
