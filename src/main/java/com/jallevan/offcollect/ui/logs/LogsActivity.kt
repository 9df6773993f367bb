/*
 * Loads logged events from the app's private preferences and shows them newest first, grouped by
 * day. The stored JSON array is turned into time, type and detail entries and sorted by time. The
 * entries are then walked once, with a header row added each time the calendar day changes.
 * Finally the flat list of rows replaces the adapter's contents.
 */
package com.jallevan.offcollect.ui.logs

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallevan.offcollect.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray

class LogsActivity : AppCompatActivity() {

    lateinit var rv: RecyclerView
    lateinit var adapter: LogsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logs)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener { finish() }

        rv = findViewById(R.id.rv)
        rv.layoutManager = LinearLayoutManager(this)
        adapter = LogsAdapter()
        rv.adapter = adapter

        val prefs = getSharedPreferences("farmbridge_logs", MODE_PRIVATE)

        // Read raw JSON array of logged events; fall back to empty on parse failure
        val jsonArr = runCatching {
            JSONArray(prefs.getString("activity_log_json", "[]"))
        }.getOrElse { JSONArray() }

        // Build rows grouped by day
        val rows = mutableListOf<LogRow>()

        val dayKey = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val headerFmt = SimpleDateFormat("EEE, MMM d", Locale.getDefault())
        val timeFmt = SimpleDateFormat("h:mm a", Locale.getDefault())

        // Each object is read as "t" for epoch millis, "y" for type and "d" for detail. Entries
        // that are not objects are skipped, and a missing "t" reads as 0.
        val events = mutableListOf<Triple<Long, String, String>>() // t, type, detail
        for (i in 0 until jsonArr.length()) {
            val o = jsonArr.optJSONObject(i) ?: continue
            events += Triple(o.optLong("t"), o.optString("y"), o.optString("d"))
        }

        // newest first
        events.sortByDescending { it.first }

        // Because the events are sorted, each day gets one header. For example, two events today
        // and one earlier become Header, Item, Item, Header, Item.
        var lastKey: String? = null
        events.forEach { (t, type, detail) ->
            val k = dayKey.format(Date(t))
            if (k != lastKey) {
                // The day key is checked against today's key, then against the key for 24 hours
                // ago. Any other day is labelled by weekday, month and day.
                val label = when (k) {
                    dayKey.format(Date()) -> "Today"
                    dayKey.format(Date(System.currentTimeMillis() - 86_400_000)) -> "Yesterday"
                    else -> headerFmt.format(Date(t))
                }
                rows += LogRow.Header(label)
                lastKey = k
            }
            rows += LogRow.Item(type, detail, timeFmt.format(Date(t)))
        }

        // The whole list is replaced, so a full data-set change notice is sent.
        adapter.rows.clear()
        adapter.rows.addAll(rows)
        adapter.notifyDataSetChanged()
    }
}
