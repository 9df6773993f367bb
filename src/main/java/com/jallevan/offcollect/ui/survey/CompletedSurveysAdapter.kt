package com.jallevan.offcollect.ui.survey

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jallevan.offcollect.R
import com.jallevan.offcollect.data.model.SurveyResponse

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONObject

/**
 * Rows come from filteredSurveyList, not surveyList. Nothing here calls notify methods when either
 * list is reassigned.
 */
class CompletedSurveysAdapter(
    private val onItemClick: (SurveyResponse) -> Unit
) : RecyclerView.Adapter<CompletedSurveysAdapter.ViewHolder>() {

    var surveyList: List<SurveyResponse> = emptyList()

    /**
     * This is the list shown on screen. Positions, item count and click targets all index into it.
     */
    var filteredSurveyList: List<SurveyResponse> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_survey, parent, false)
        val titleText: TextView = view.findViewById(R.id.surveyTitle)
        val subtitleText: TextView = view.findViewById(R.id.surveyName)
        return ViewHolder(view, titleText, subtitleText)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The click listener below captures this same response, so a tap reports the item bound at
        // this position.
        val response = filteredSurveyList[position]

        // Получаем осмысленное имя для отображения
        val displayName = getSurveyDisplayName(response)
        
        // Отображаем имя
        holder.titleText.text = displayName
        
        // Отображаем дату завершения
        val formattedDate = SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.getDefault())
            .format(Date(response.createdAt))
        // createdAt is read as epoch milliseconds. The month name and date order follow the device
        // locale.
        holder.subtitleText.text = "Completed: $formattedDate | Synced: ${if (response.isSynced) "Yes" else "No"}"

        // Добавляем обработчик клика
        holder.itemView.setOnClickListener { onItemClick(response) }
    }

    override fun getItemCount(): Int = filteredSurveyList.size

    /**
     * Shows the responses whose display name or form name contains query, ignoring case. A blank
     * query shows them all.
     */
    fun filter(query: String) {
        val q = query.trim()
        filteredSurveyList = if (q.isEmpty()) surveyList else surveyList.filter {
            getSurveyDisplayName(it).contains(q, ignoreCase = true) || it.formName.contains(q, ignoreCase = true)
        }
        notifyDataSetChanged()
    }

    class ViewHolder(
        itemView: View,
        val titleText: TextView,
        val subtitleText: TextView
    ) : RecyclerView.ViewHolder(itemView)

    companion object {
        /**
         * Получает осмысленное имя для отображения опроса
         * Пытается найти поля name, surname или название пользователя в JSON ответа
         */
        @JvmStatic
        fun getSurveyDisplayName(response: SurveyResponse): String {
            // Any parse or access failure, such as answersJson not being a JSON object, falls back
            // to formName.
            return try {
                val jsonObject = JSONObject(response.answersJson).let { it.optJSONObject("answers") ?: it }
                
                // Ищем поля с именами и фамилиями
                for (key in jsonObject.keys()) {
                    // Nested objects and arrays become their JSON text here, and JSON null becomes
                    // the string "null", which the checks below reject.
                    val value = jsonObject.get(key).toString()
                    val lowercaseKey = key.lowercase()
                    
                    // Проверяем, не является ли значение числом
                    val isNumber = try {
                        value.toDoubleOrNull() != null
                    } catch (e: Exception) {
                        false
                    }
                    
                    // Numeric values are skipped, so a key like "farmer_id" holding 42 never
                    // becomes the title. A value such as "Ivan Petrov" under "farmer_name" is
                    // returned.
                    if (value.isNotEmpty() && value != "null" && value != "" && !isNumber) {
                        // Проверяем ключи, которые могут содержать имя или фамилию
                        if (lowercaseKey.contains("name") || 
                            lowercaseKey.contains("surname") || 
                            lowercaseKey.contains("first") || 
                            lowercaseKey.contains("last") ||
                            lowercaseKey.contains("full") ||
                            lowercaseKey.contains("farmer") ||
                            lowercaseKey.contains("business") ||
                            lowercaseKey.contains("company")) {
                            return value.trim()
                        }
                    }
                }
                
                // Если не нашли поля с именем, ищем любое текстовое значение, которое НЕ является числом
                for (key in jsonObject.keys()) {
                    // The exact key "name" is accepted in the first pass but excluded from this
                    // pass and the last one.
                    val value = jsonObject.get(key).toString()
                    
                    // Пропускаем служебные поля
                    if (value.isNotEmpty() && value != "null" && value != "" && 
                        key != "form_id" && key != "name" && key != "meta") {
                        
                        // Проверяем, является ли значение числом
                        val isNumber = try {
                            value.toDoubleOrNull() != null
                        } catch (e: Exception) {
                            false
                        }
                        
                        if (!isNumber) {
                            // Проверяем, не является ли это ссылкой или email
                            val lowercaseValue = value.lowercase()
                            // Length is measured before trimming. Values from 3 to 99 characters
                            // pass.
                            if (!lowercaseValue.contains("http") && !lowercaseValue.contains("@") && 
                                value.length > 2 && value.length < 100) {
                                // Это скорее всего текстовое значение, похожее на имя
                                val trimmedValue = value.trim()
                                // Проверяем что это не просто одно слово и не число
                                val words = trimmedValue.split("\\s+".toRegex())
                                // Only 2 to 4 words are accepted: "Ivan Petrov" passes, but a
                                // single word like "Ivan" waits for the last pass.
                                if (words.size >= 2 && words.size <= 4) {
                                    // Проверяем каждое слово, что это не число
                                    val allWordsAreText = words.all { word ->
                                        try {
                                            word.toDoubleOrNull() == null
                                        } catch (e: Exception) {
                                            true
                                        }
                                    }
                                    if (allWordsAreText) {
                                        return trimmedValue
                                    }
                                }
                            }
                        }
                    }
                }
                
                // Если ничего не нашли, ищем любое текстовое значение (не числа и не служебные поля)
                for (key in jsonObject.keys()) {
                    // This is the loosest pass. It takes any non-numeric value of 3 to 99
                    // characters that has no "http", "www" or "@". If nothing matches, formName is
                    // returned.
                    val value = jsonObject.get(key).toString()
                    
                    // Пропускаем служебные поля
                    if (value.isNotEmpty() && value != "null" && value != "" && 
                        key != "form_id" && key != "name" && key != "meta") {
                        
                        val isNumber = try {
                            value.toDoubleOrNull() != null
                        } catch (e: Exception) {
                            false
                        }
                        
                        if (!isNumber) {
                            val lowercaseValue = value.lowercase()
                            // Пропускаем очень длинные значения, ссылки и email
                            if (value.length <= 2 || value.length >= 100 || 
                                lowercaseValue.contains("http") || 
                                lowercaseValue.contains("www") || 
                                lowercaseValue.contains("@")) {
                                continue
                            }
                            
                            val trimmedValue = value.trim()
                            // Long titles are cut to fit. An 80-character value becomes its first
                            // 50 characters plus "...", 53 characters in total.
                            if (trimmedValue.length > 50) {
                                return trimmedValue.substring(0, 50) + "..."
                            }
                            return trimmedValue
                        }
                    }
                }
                
                // Если ничего не нашли, возвращаем formName
                response.formName
            } catch (e: Exception) {
                // В случае ошибки парсинга JSON, возвращаем formName
                response.formName
            }
        }
    }
}
