/*
 * Holds one survey field as the schema describes it: shared properties, optional settings grouped
 * by field type, and an optional logic rule that LogicEngine evaluates only when logicEnabled is
 * true.
 */
package com.jallevan.offcollect.ui.survey.engine

data class SchemaField(
    val type: String,
    val name: String,
    val label: String?,
    val required: Boolean = false,
    val placeholder: String? = null,
    val hint: String? = null,

    // number
    val min: Double? = null,
    val max: Double? = null,
    val step: Double? = null,

    // options
    val options: List<String>? = null,

    // media
    val accept: String? = null,
    val maxCount: Int? = null,
    val maxDuration: Int? = null,

    // rating
    val maxStars: Int? = null,

    // location
    val accuracy: Int? = null,

    // calculated
    val formula: String? = null,
    val unit: String? = null,

    // logic (on THIS field)
    val logicEnabled: Boolean = false,
    val logic: SchemaLogic? = null

)
