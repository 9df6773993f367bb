/*
 * Shows one saved survey from intent extras: form name, sync status in a colored label, creation
 * time, and the answers as "label: value" blocks. onCreate fills the header views right away. A
 * coroutine on lifecycleScope then loads the form's schema on the IO dispatcher to map field names
 * to labels. It formats the answers back on the main thread. Keys without a schema label get a
 * name built from the key by extractReadableName or a prettified key. A missing survey ID closes
 * the screen before any survey data is shown.
 */
package com.jallevan.offcollect.ui.survey

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.MaterialToolbar
import com.jallevan.offcollect.OffCollectApplication
import com.jallevan.offcollect.R
import com.jallevan.offcollect.ui.survey.engine.SurveySchema
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class SurveyDetailActivity : AppCompatActivity() {

    private lateinit var toolbar: MaterialToolbar
    private lateinit var formNameText: TextView
    private lateinit var statusText: TextView
    private lateinit var dateText: TextView
    private lateinit var answersText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_survey_detail)

        toolbar = findViewById(R.id.toolbar)
        formNameText = findViewById(R.id.formNameText)
        statusText = findViewById(R.id.statusText)
        dateText = findViewById(R.id.dateText)
        answersText = findViewById(R.id.answersText)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = "Survey Details"

        toolbar.setNavigationOnClickListener {
            finish()
        }

        // Get survey data from intent
        val surveyId = intent.getLongExtra("survey_id", -1L)
        // With these defaults, "Unknown" normally matches no form, so labels come from the keys,
        // and "{}" ends as "No answers provided".
        val formName = intent.getStringExtra("survey_form_name") ?: "Unknown"
        val surveyDataJson = intent.getStringExtra("survey_answers") ?: "{}"
        // A missing timestamp of 0 is still formatted, as the epoch instant in the device's time
        // zone.
        val createdAt = intent.getLongExtra("survey_created_at", 0L)
        val isSynced = intent.getBooleanExtra("survey_is_synced", false)

        // -1 is the getLongExtra default, so it marks an absent ID; the toolbar is already set up,
        // but no survey text has been filled in yet.
        if (surveyId == -1L) {
            Toast.makeText(this, "Invalid survey ID", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // Display survey information
        formNameText.text = formName
        statusText.text = if (isSynced) "Synced" else "Pending Sync"
        // If the color resource lookup throws, plain green or red is used instead.
        try {
            val color = if (isSynced) {
                resources.getColor(R.color.status_synced, null)
            } else {
                resources.getColor(R.color.status_pending, null)
            }
            statusText.setTextColor(color)
        } catch (e: Exception) {
            statusText.setTextColor(if (isSynced) Color.GREEN else Color.RED)
        }
        // Pattern gives month abbreviation, two-digit day, four-digit year and 24-hour time, using
        // the device locale.
        val dateFormat = SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.getDefault())
        dateText.text = "Date: ${dateFormat.format(Date(createdAt))}"

        // Fetch and parse form schema
        lifecycleScope.launch {
            // The DAO query runs off the main thread; loadFieldLabels catches its own failures, so
            // this always yields a map, possibly empty.
            val fieldLabels = withContext(Dispatchers.IO) {
                loadFieldLabels(formName)
            }

            // Invalid answers JSON shows the error and the raw string instead of crashing the
            // coroutine.
            try {
                val dataJson = JSONObject(surveyDataJson)
                val formattedAnswers = formatAnswers(dataJson, fieldLabels)
                answersText.text = formattedAnswers
            } catch (e: Exception) {
                answersText.text = "Error parsing answers: ${e.message}\n\nRaw data: $surveyDataJson"
            }
        }
    }

    /**
     * Keeps only fields with a non-empty label; returns an empty map when there is no schema, the
     * lookup fails or parsing throws, leaving formatAnswers to derive names.
     */
    private suspend fun loadFieldLabels(formName: String): Map<String, String> {
        val schemaJson = getFormSchemaByFormName(formName) ?: return emptyMap()
        try {
            val schema = SurveySchema.parse(schemaJson)
            // Build map: field name -> label
            val fieldLabels = mutableMapOf<String, String>()
            for (field in schema.fields) {
                if (!field.label.isNullOrEmpty()) {
                    fieldLabels[field.name] = field.label
                }
            }
            return fieldLabels
        } catch (e: Exception) {
            // If schema parsing fails, return empty map (will use field names as fallback)
            return emptyMap()
        }
    }

    /**
     * Returns the schema JSON of the form row with this name, or null when no row exists or any
     * exception is thrown.
     */
    suspend fun getFormSchemaByFormName(formName: String): String? {
        return try {
            (application as OffCollectApplication).database.formDao().getByName(formName)?.schemaJson
        } catch (e: Exception) {
            null
        }
    }

    private fun formatAnswers(dataJson: JSONObject, fieldLabels: Map<String, String>): String {
        val sb = StringBuilder()
        
        // Handle nested "answers" structure
        val answersJson = if (dataJson.has("answers") && dataJson.get("answers") is JSONObject) {
            dataJson.getJSONObject("answers")
        } else {
            dataJson
        }

        val keys = answersJson.keys()
        var hasAnswers = false

        while (keys.hasNext()) {
            val key = keys.next()
            val value: Any = answersJson.get(key)
            // A nested JSONObject or JSONArray turns into its JSON text here, which the bracket
            // checks below parse again.
            var displayValue = value.toString()

            // Skip metadata fields
            if (key == "form_id" || key == "name" || key == "meta") {
                continue
            }

            hasAnswers = true

            // Get label for the field
            val label = fieldLabels[key] ?: when {
                key.startsWith("text_") -> extractReadableName(key, "Text")
                key.startsWith("number_") -> extractReadableName(key, "Number")
                key.startsWith("date_") -> extractReadableName(key, "Date")
                key.startsWith("time_") -> extractReadableName(key, "Time")
                key.startsWith("boolean_") -> extractReadableName(key, "Yes/No")
                key.startsWith("select_") -> extractReadableName(key, "Selection")
                key.startsWith("point_") -> extractReadableName(key, "Point")
                key.startsWith("line_") -> extractReadableName(key, "Line")
                key.startsWith("range_") -> extractReadableName(key, "Range")
                key.startsWith("signature_") -> extractReadableName(key, "Signature")
                key.startsWith("image_") -> extractReadableName(key, "Image")
                key.startsWith("file_") -> extractReadableName(key, "File")
                key.startsWith("location_") -> extractReadableName(key, "Location")
                else -> key.replace("_", " ").replaceFirstChar { it.uppercase() }
            }

            // Parse JSON object values (location, address)
            if (displayValue.startsWith("{") && displayValue.endsWith("}")) {
                try {
                    val jsonObj = JSONObject(displayValue)
                    if (jsonObj.has("latitude") && jsonObj.has("longitude")) {
                        displayValue = "Location: (${jsonObj.getDouble("latitude")}, ${jsonObj.getDouble("longitude")})"
                    } else if (jsonObj.has("address")) {
                        displayValue = jsonObj.getString("address")
                    }
                } catch (e: Exception) {
                    // Not a valid JSON object, use raw value
                }
            } else if (displayValue.startsWith("[") && displayValue.endsWith("]")) {
                // Handle array of values
                try {
                    // ["a","b"] becomes "a, b"; nested elements appear as their own toString text.
                    val jsonArray = JSONArray(displayValue)
                    val valuesList = mutableListOf<String>()
                    for (i in 0 until jsonArray.length()) {
                        valuesList.add(jsonArray.get(i).toString())
                    }
                    displayValue = valuesList.joinToString(", ")
                } catch (e: Exception) {
                    // Not a valid JSON array, use raw value
                }
            }

            // Entries are separated by a blank line; the final trim drops the trailing newlines.
            sb.append("$label: $displayValue\n\n")
        }

        if (!hasAnswers) {
            return "No answers provided"
        }

        return sb.toString().trim()
    }

    /**
     * "text_site_name_3" splits into [text, site, name, 3], keeps "site name" and returns "Site
     * name"; "text_abc" has only two parts, so it returns "Text".
     */
    private fun extractReadableName(key: String, fallback: String): String {
        // Key format is: type_readable_name_suffix
        val parts = key.split("_")
        if (parts.size > 2) {
            // Remove first part (type) and last part (suffix)
            val middleParts = parts.drop(1).dropLast(1)
            val readableName = middleParts.joinToString(" ")
            // Only use if it looks like a readable name
            if (readableName.isNotEmpty() && readableName.all { it.isLetterOrDigit() || it == ' ' }) {
                return readableName.replaceFirstChar { it.uppercase() }
            }
        }
        return fallback
    }
}
