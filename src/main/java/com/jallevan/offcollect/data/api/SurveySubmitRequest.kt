/*
 * Bundles one survey submission: form id, optional agent fields and timestamp, and answers keyed
 * by string with nullable values of any type.
 */
package com.jallevan.offcollect.data.api

data class SurveySubmitRequest(
    val form_id: Int,
    val agent_id: String?,
    val agent_username: String?,
    val answers: Map<String, Any?>,
    val created_at: String?
)
