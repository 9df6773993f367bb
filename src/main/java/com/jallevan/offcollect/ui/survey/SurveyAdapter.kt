/*
 * Turns FormApiModel rows into tappable cards, and a tap opens SurveyFormActivity for that form.
 * ListAdapter uses the DIFF callback: it matches rows by id and rebinds a row only when its old
 * and new models are not equal. Each bind picks one of two colour schemes from form_type and sets
 * the background, stroke, text and icon tints every time, because a recycled holder still has the
 * previous row's styling.
 */
package com.jallevan.offcollect.ui.survey

import android.content.Intent
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.jallevan.offcollect.R
import com.jallevan.offcollect.data.api.FormApiModel
import java.util.Locale

class SurveyAdapter : ListAdapter<FormApiModel, SurveyAdapter.VH>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_survey_form, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(vh: VH, position: Int) {
        val form = getItem(position)

        vh.title.text = form.name
        // A null form_type is shown as "General" and also gets the outlined style below.
        vh.subtitle.text = form.form_type ?: "General"
        vh.icon.setImageResource(R.drawable.ic_form_24)

        // Card style based on form_type
        val ctx = vh.itemView.context
        // Lowercasing with Locale.ROOT makes the match case-insensitive regardless of device
        // language, so "Exclusive" and "EXCLUSIVE" both pick the filled green card, while null
        // becomes "general" and falls to else.
        val typeKey = (form.form_type ?: "General").lowercase(Locale.ROOT)

        val green = ContextCompat.getColor(ctx, R.color.farmbridge_green)
        val white = ContextCompat.getColor(ctx, R.color.white)

        when (typeKey) {
            "exclusive" -> {
                vh.card.setCardBackgroundColor(green)
                // The stroke must be cleared explicitly, or a holder recycled from an outlined row
                // would keep its green border.
                vh.card.strokeWidth = 0

                vh.title.setTextColor(white)
                vh.subtitle.setTextColor(white)

                ImageViewCompat.setImageTintList(vh.icon, ColorStateList.valueOf(white))
                ImageViewCompat.setImageTintList(vh.forward, ColorStateList.valueOf(white))
            }

            else -> {
                vh.card.setCardBackgroundColor(white)
                vh.card.strokeColor = green
                // Converts 2 dp to pixels with truncation: density 3.0 gives 6 px, and density
                // 2.625 gives 5.25, which becomes 5 px.
                vh.card.strokeWidth = (2 * vh.itemView.resources.displayMetrics.density).toInt()

                vh.title.setTextColor(green)
                vh.subtitle.setTextColor(green)

                ImageViewCompat.setImageTintList(vh.icon, ColorStateList.valueOf(green))
                ImageViewCompat.setImageTintList(vh.forward, ColorStateList.valueOf(green))
            }
        }

        // The listener is replaced on every bind, so a recycled card opens the form it currently
        // shows, passing its id and name as extras.
        vh.card.setOnClickListener {
            val intent = Intent(ctx, SurveyFormActivity::class.java).apply {
                putExtra("form_id", form.id)
                putExtra("form_name", form.name)
            }
            ctx.startActivity(intent)
        }
    }

    /**
     * Looks up the child views once per inflated row, so binding does no view searches.
     */
    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val card: MaterialCardView = itemView.findViewById(R.id.card)
        val title: TextView = itemView.findViewById(R.id.tvTitle)
        val subtitle: TextView = itemView.findViewById(R.id.tvSubtitle)
        val icon: ImageView = itemView.findViewById(R.id.iconLeft)
        val forward: ImageView = itemView.findViewById(R.id.iconRight)
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<FormApiModel>() {
            override fun areItemsTheSame(oldItem: FormApiModel, newItem: FormApiModel): Boolean =
                oldItem.id == newItem.id

            // Any field that differs between the old and new model causes a rebind of that row.
            override fun areContentsTheSame(oldItem: FormApiModel, newItem: FormApiModel): Boolean =
                oldItem == newItem
        }
    }
}
