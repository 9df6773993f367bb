/*
 * Holds agent_id, a field_count and the list of FieldApiData entries.
 */
package com.jallevan.offcollect.data.api

data class GetFieldsData(
    val agent_id: String,
    val field_count: Int,
    val fields: List<FieldApiData>
)
