package com.jallevan.offcollect.utils

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * Appends events to the JSON array that LogsActivity reads: {"t": epoch ms, "y": type, "d": detail}.
 */
object ActivityLogger {
    fun log(context: Context, type: String, detail: String) {
        val prefs = context.getSharedPreferences("farmbridge_logs", Context.MODE_PRIVATE)
        val events = JSONArray(prefs.getString("activity_log_json", "[]"))
        events.put(JSONObject().put("t", System.currentTimeMillis()).put("y", type).put("d", detail))
        prefs.edit().putString("activity_log_json", events.toString()).apply()
    }
}
