/*
 * Shows stored notifications as a list grouped under day headers, reading them from the app
 * database as a Flow. onCreate sets up the toolbar and RecyclerView, then one coroutine deletes
 * notifications older than a week before it starts collecting. Each emitted list rebuilds the
 * adapter's own rows list in place and redraws the whole list. Tapping an item opens a bottom
 * sheet whose dismiss button marks that item read, and a menu action marks all of them read, with
 * each database write launched in lifecycleScope.
 */
package com.jallevan.offcollect.ui.notification

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jallevan.offcollect.R
import com.jallevan.offcollect.data.database.FarmBridgeDatabase
import com.jallevan.offcollect.data.notifications.NotificationEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class NotificationsActivity : AppCompatActivity() {
    lateinit var adapter: NotificationsAdapter
    lateinit var rv: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }

        rv = findViewById(R.id.recyclerview)
        rv.layoutManager = LinearLayoutManager(this)
        // The adapter calls this with the tapped entity, and a new bottom sheet is built on every
        // tap.
        adapter = NotificationsAdapter { item: NotificationEntity ->
            val sheet = BottomSheetDialog(this)
            val v = layoutInflater.inflate(R.layout.dialog_notification_details, null)
            val title = v.findViewById<TextView>(R.id.tv_title)
            val body = v.findViewById<TextView>(R.id.tv_body)
            val btnDismiss = v.findViewById<Button>(R.id.btn_dismiss)
            title.text = item.title
            body.text = item.body
            btnDismiss.setOnClickListener {
                sheet.dismiss()
                lifecycleScope.launch { FarmBridgeDatabase.getDatabase(this@NotificationsActivity).notificationDao().markRead(item.id) }
            }
            sheet.setContentView(v)
            sheet.show()
        }
        rv.adapter = adapter

        // prune old notifications (1 week) before observing
        lifecycleScope.launch {
            val db = FarmBridgeDatabase.getDatabase(this@NotificationsActivity)
            val dao = db.notificationDao()
            // The cutoff is now minus 7 × 86,400,000 = 604,800,000 ms, so anything created more
            // than a week ago is removed.
            val cutoff = System.currentTimeMillis() - (7L * 24 * 60 * 60 * 1000)
            // Any failure while pruning is swallowed so that observing the list still starts.
            try {
                dao.deleteOlderThan(cutoff)
            } catch (ignored: Throwable) {}

            dao.getAllFlow().collectLatest { list ->
                // build grouped rows: headers by day
                val rows = adapter.rows
                // The adapter's own list is cleared and refilled, which is why
                // notifyDataSetChanged is needed after each rebuild, including the empty case.
                rows.clear()
                if (list.isEmpty()) {
                    adapter.notifyDataSetChanged()
                    return@collectLatest
                }

                val dayFmt = adapter.dayFmt

                val todayKey = dayFmt.format(Date())
                // This is the key for the calendar day 24 hours ago, and 86,400,000 still fits in
                // an Int.
                val yesterdayKey = dayFmt.format(Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000))

                // A LinkedHashMap keeps each day's items in the order the DAO returned them.
                val groups = LinkedHashMap<String, MutableList<NotificationEntity>>()
                for (item in list) {
                    val key = dayFmt.format(Date(item.createdAt))
                    groups.getOrPut(key) { mutableListOf() }.add(item)
                }

                // add groups in descending key order
                for (k in groups.keys.sortedDescending()) {
                    // The keys are sorted as strings, so headers follow date order only when
                    // dayFmt puts year, month and day first. Keys other than today and yesterday
                    // are reformatted as, for example, "Tue, Mar 4".
                    val label = when (k) {
                        todayKey -> "Today"
                        yesterdayKey -> "Yesterday"
                        else -> {
                            try {
                                // A null parse falls back to the current date, and a thrown error
                                // falls back to showing the raw key.
                                val dt = dayFmt.parse(k) ?: Date()
                                SimpleDateFormat("EEE, MMM d", Locale.getDefault()).format(dt)
                            } catch (e: Throwable) {
                                k
                            }
                        }
                    }
                    rows.add(NotificationsAdapter.Row.Header(label))
                    // Each header is followed directly by that day's item rows.
                    for (nItem in groups[k].orEmpty()) rows.add(NotificationsAdapter.Row.Item(nItem))
                }

                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Returning true lets the inflated menu be shown.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_notifications, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_mark_all_read -> {
                // The update is launched asynchronously, and true is returned at once to mark the
                // selection as handled.
                lifecycleScope.launch { FarmBridgeDatabase.getDatabase(this@NotificationsActivity).notificationDao().markAllRead() }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
