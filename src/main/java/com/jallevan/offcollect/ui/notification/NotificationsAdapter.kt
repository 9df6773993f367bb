/*
 * Turns a flat list of rows into a RecyclerView list. Header rows show a label, and item rows show
 * one notification's title, body and time; tapping an item passes its notification to the
 * constructor's callback. getItemViewType maps each row kind to a view type, onCreateViewHolder
 * inflates the log screen's layout for that type, and onBindViewHolder casts the holder back by
 * row kind, so these three must stay in step or the casts fail. The rows list is the only shared
 * state, and it is filled from outside.
 */
package com.jallevan.offcollect.ui.notification

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jallevan.offcollect.R
import com.jallevan.offcollect.data.notifications.NotificationEntity
import com.jallevan.offcollect.ui.logs.LogsAdapter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Day headers and notification rows, in the log list's row layouts and holders.
 */
class NotificationsAdapter(
    private val onClick: (NotificationEntity) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Sealed, so the when expressions over rows need no else branch, and adding a row kind breaks
     * compilation until each of them handles it.
     */
    sealed class Row {
        data class Header(val label: String) : Row()
        data class Item(val item: NotificationEntity) : Row()
    }

    /**
     * Callers fill this list directly and must call a notify method afterwards.
     */
    val rows = mutableListOf<Row>()

    /**
     * Day keys in this format sort in date order as plain strings.
     */
    val dayFmt = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    /**
     * Gives hour and minute only, in the device's default locale as of construction.
     */
    private val timeFmt = SimpleDateFormat("HH:mm", Locale.getDefault())

    override fun getItemViewType(position: Int): Int =
        when (rows[position]) {
            is Row.Header -> TYPE_HEADER
            is Row.Item -> TYPE_ITEM
        }

    /**
     * Any view type other than TYPE_HEADER gets an item holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inf = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_HEADER) {
            LogsAdapter.HeaderVH(inf.inflate(R.layout.item_log_header, parent, false))
        } else {
            LogsAdapter.ItemVH(inf.inflate(R.layout.item_log, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val r = rows[position]) {
            is Row.Header -> (holder as LogsAdapter.HeaderVH).title.text = r.label
            is Row.Item -> (holder as LogsAdapter.ItemVH).apply {
                // An unread notification has a dot before its title, e.g. "● New form"; a read one
                // shows the title alone.
                type.text = if (r.item.read) r.item.title else "● ${r.item.title}"
                detail.text = r.item.body
                time.text = timeFmt.format(Date(r.item.createdAt))
                // The listener is set again on every bind, so a recycled holder reports the row it
                // now shows.
                itemView.setOnClickListener { onClick(r.item) }
            }
        }
    }

    override fun getItemCount(): Int = rows.size

    /**
     * The two values only need to differ from each other.
     */
    private companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
    }
}
