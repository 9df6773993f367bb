/*
 * Writes the picked time onto the button and then reports the field's name to the change callback.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.app.TimePickerDialog
import android.widget.Button
import android.widget.TimePicker

class FormTimeSetListener(
    private val button: Button,
    private val onChanged: (String) -> Unit,
    private val field: SchemaField
) : TimePickerDialog.OnTimeSetListener {
    override fun onTimeSet(view: TimePicker, h: Int, min: Int) {
        // For example, h = 9 and min = 5 show "09:05".
        button.text = String.format("%02d:%02d", h, min)
        onChanged(field.name)
    }
}
