/*
 * Holds a survey schema's descriptive header as filled by SurveySchema.parse.
 */
package com.jallevan.offcollect.ui.survey.engine

data class SchemaMeta(val name: String?, val description: String?, val type: String?, val version: Int?, val createdBy: String?)
