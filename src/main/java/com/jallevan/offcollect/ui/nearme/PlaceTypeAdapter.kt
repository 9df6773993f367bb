/*
 * Styles the place-type spinner. ArrayAdapter builds each row from the given strings, and the
 * resulting TextView is then recolored and resized: open dropdown rows get white text on a dark
 * background, and the collapsed selection gets dark green text.
 */
package com.jallevan.offcollect.ui.nearme

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/**
 * Custom ArrayAdapter for the place type dropdown
 */
class PlaceTypeAdapter(
    context: Context,
    val items: List<String>
) : ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items) {

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The super call inflates or reuses the row and binds items[position], so all styling
        // below runs after that binding and on every call.
        val view = super.getDropDownView(position, convertView, parent)

        if (view is TextView) {
            // White text with larger font in dropdown
            view.setTextColor(Color.WHITE)
            view.textSize = 15f
            // Padding and minimum height are raw pixel values, while textSize is read in sp.
            view.setPadding(16, 16, 16, 16)
            view.minimumHeight = 56
            // Dark background for dropdown items
            view.setBackgroundColor(Color.parseColor("#1B1B1B"))
        }

        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)

        if (view is TextView) {
            // Dark green text for collapsed state
            view.setTextColor(Color.parseColor("#1B5E20"))
            view.textSize = 15f
            view.setPadding(12, 12, 12, 12)
        }

        return view
    }
}
