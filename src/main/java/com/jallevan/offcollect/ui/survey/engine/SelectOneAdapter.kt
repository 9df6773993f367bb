/*
 * Supplies spinner rows from a string list using the platform simple_spinner_item layout, and
 * forces black text on both the closed spinner view and each dropdown row, whatever the theme's
 * default colour.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class SelectOneAdapter(items: List<String>, ctx: Context) :
    ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, items) {
    override fun getDropDownView(
        position: Int,
        convertView: View?,
        parent: ViewGroup,
    ): View {
        // This relies on the row view being a TextView, which the platform layout provides.
        val v = super.getDropDownView(position, convertView, parent) as TextView
        v.setTextColor(Color.BLACK)
        return v
    }
    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup,
    ): View {
        val v = super.getView(position, convertView, parent) as TextView
        v.setTextColor(Color.BLACK)
        return v
    }
}
