/*
 * Reports a single-choice field's name to onChanged whenever the spinner selection changes or
 * clears, and recolours the chosen row black.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.TextView

internal class SelectOneItemListener(
    private val onChanged: (String) -> Unit,
    private val field: SchemaField,
) : AdapterView.OnItemSelectedListener {
    /**
     * The view can be null here, so the cast is a safe cast before recolouring.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
        (view as? TextView)?.setTextColor(Color.BLACK)
        onChanged(field.name)
    }
    override fun onNothingSelected(parent: AdapterView<*>?) {
        onChanged(field.name)
    }
}
