/*
 * Turns a JSON survey definition into a SurveySchema with an optional meta header and an ordered
 * field list. parse reads "meta" if present, then walks "fields", building each entry's optional
 * SchemaLogic and options before the SchemaField itself. Missing keys fall back to null or
 * defaults, while malformed structure surfaces as JSONException.
 */
package com.jallevan.offcollect.ui.survey.engine

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class SurveySchema(
    val meta: SchemaMeta?,
    val fields: List<SchemaField>
) {
    companion object {
        /**
         * Thrown when the text is not a JSON object or when a "fields" entry is not an object.
         */
        @Throws(JSONException::class)
        fun parse(json: String): SurveySchema {
            val root = JSONObject(json)
            val metaObj = root.optJSONObject("meta")
            // A missing version becomes 0, so version is null only when meta itself is.
            val meta = metaObj?.let {
                SchemaMeta(
                    name = it.optString("name", null),
                    description = it.optString("description", null),
                    type = it.optString("type", null),
                    version = it.optInt("version", 0),
                    createdBy = it.optString("createdBy", null)
                )
            }

            // No "fields" array gives an empty list, not an error.
            val arr = root.optJSONArray("fields") ?: JSONArray()
            val list = mutableListOf<SchemaField>()
            for (i in 0 until arr.length()) {
                val f = arr.getJSONObject(i)
                val logicObj = f.optJSONObject("logic")
                val logic = logicObj?.let {
                    SchemaLogic(
                        field = it.optString("field", null),
                        operator = it.optString("operator", null),
                        value = it.optString("value", null),
                        behavior = it.optString("behavior", null)
                    )
                }
                val optionsArr = f.optJSONArray("options")
                // Absent options stay null, while an empty array gives an empty list.
                val options = if (optionsArr != null) {
                    (0 until optionsArr.length()).map { idx -> optionsArr.getString(idx) }
                } else null

                // min, max and step become null when absent or when optDouble yields NaN. The ints
                // use -1 as a missing marker, so an absent or negative maxCount, maxDuration or
                // accuracy becomes null, while 0 is kept.
                list.add(
                    SchemaField(
                        type = f.optString("type", ""),
                        name = f.optString("name", ""),
                        label = f.optString("label", null),
                        required = f.optBoolean("required", false),
                        placeholder = f.optString("placeholder", null),
                        hint = f.optString("hint", null),
                        min = if (f.has("min")) f.optDouble("min").let { if (it.isNaN()) null else it } else null,
                        max = if (f.has("max")) f.optDouble("max").let { if (it.isNaN()) null else it } else null,
                        step = if (f.has("step")) f.optDouble("step").let { if (it.isNaN()) null else it } else null,
                        options = options,
                        accept = f.optString("accept", null),
                        maxCount = f.optInt("maxCount", -1).takeIf { it >= 0 },
                        maxDuration = f.optInt("maxDuration", -1).takeIf { it >= 0 },
                        maxStars = try {
                            // Handle both numeric and string values
                            f.optInt("maxStars", -1).takeIf { it >= 0 } ?: f.optString("maxStars", "-1").toIntOrNull()?.takeIf { it >= 0 }
                        } catch (e: Exception) {
                            // maxStars tries optInt first, then parses the string form when that
                            // result is negative. "abc" gives -1 and then no number, so the result
                            // is null, as it is for any exception.
                            null
                        },
                        accuracy = f.optInt("accuracy", -1).takeIf { it >= 0 },
                        formula = f.optString("formula", null),
                        unit = f.optString("unit", null),
                        logicEnabled = f.optBoolean("logicEnabled", false),
                        logic = logic
                    )
                )
            }
            // Field order matches the JSON array.
            return SurveySchema(meta, list)
        }
    }
}
