/*
 * Shows a flat list of LogRow values in a RecyclerView using two view types, one for day headers
 * and one for entries. getItemViewType maps each row to its type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder casts the holder to fill its text. Callers fill rows
 * directly and must notify the adapter afterwards.
 */
package com.jallevan.offcollect.ui.logs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jallevan.offcollect.R

class LogsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val rows = mutableListOf<LogRow>()

    /**
     * The returned type decides the holder created. The casts in onBindViewHolder depend on this
     * mapping.
     */
    override fun getItemViewType(position: Int): Int =
        when (rows[position]) {
            is LogRow.Header -> TYPE_HEADER
            is LogRow.Item   -> TYPE_ITEM
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inf = LayoutInflater.from(parent.context)
        // Any type other than header gets the item layout.
        return if (viewType == TYPE_HEADER) {
            HeaderVH(inf.inflate(R.layout.item_log_header, parent, false))
        } else {
            ItemVH(inf.inflate(R.layout.item_log, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val r = rows[position]) {
            is LogRow.Header -> (holder as HeaderVH).title.text = r.label
            is LogRow.Item -> (holder as ItemVH).apply {
                type.text   = r.type
                detail.text = r.detail
                time.text   = r.time
            }
        }
    }

    override fun getItemCount(): Int = rows.size

    /**
     * Views are looked up once, when the holder is created.
     */
    class HeaderVH(v: View) : RecyclerView.ViewHolder(v) {
        val title = v.findViewById<TextView>(R.id.tvHeader)
    }

    class ItemVH(v: View) : RecyclerView.ViewHolder(v) {
        val type   = v.findViewById<TextView>(R.id.tvType)
        val detail = v.findViewById<TextView>(R.id.tvDetail)
        val time   = v.findViewById<TextView>(R.id.tvTime)
    }

    private companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM   = 1
    }
}
