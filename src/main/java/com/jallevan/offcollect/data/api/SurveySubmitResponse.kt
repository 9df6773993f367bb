/*
 * Reply to a submission: a success flag, plus an optional message and a Long id that both default
 * to null when absent.
 */
package com.jallevan.offcollect.data.api

data class SurveySubmitResponse(
    val success: Boolean,
    val message: String? = null,
    val id: Long? = null
)
