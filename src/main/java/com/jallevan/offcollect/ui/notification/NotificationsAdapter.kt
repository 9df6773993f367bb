package com.jallevan.offcollect.ui.notification

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jallevan.offcollect.R
import com.jallevan.offcollect.data.notifications.NotificationEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Day headers and notification rows; uses the log list's row layouts.
 */
class NotificationsAdapter(
    private val onClick: (NotificationEntity) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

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

    private val timeFmt = SimpleDateFormat("HH:mm", Locale.getDefault())

    override fun getItemViewType(position: Int): Int =
        when (rows[position]) {
            is Row.Header -> TYPE_HEADER
            is Row.Item -> TYPE_ITEM
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inf = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_HEADER) {
            HeaderVH(inf.inflate(R.layout.item_log_header, parent, false))
        } else {
            ItemVH(inf.inflate(R.layout.item_log, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val r = rows[position]) {
            is Row.Header -> (holder as HeaderVH).title.text = r.label
            is Row.Item -> (holder as ItemVH).apply {
                title.text = if (r.item.read) r.item.title else "● ${r.item.title}"
                body.text = r.item.body
                time.text = timeFmt.format(Date(r.item.createdAt))
                itemView.setOnClickListener { onClick(r.item) }
            }
        }
    }

    override fun getItemCount(): Int = rows.size

    class HeaderVH(v: View) : RecyclerView.ViewHolder(v) {
        val title = v.findViewById<TextView>(R.id.tvHeader)
    }

    class ItemVH(v: View) : RecyclerView.ViewHolder(v) {
        val title = v.findViewById<TextView>(R.id.tvType)
        val body = v.findViewById<TextView>(R.id.tvDetail)
        val time = v.findViewById<TextView>(R.id.tvTime)
    }

    private companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
    }
}
