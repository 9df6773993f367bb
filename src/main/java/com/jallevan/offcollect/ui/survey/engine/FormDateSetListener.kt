/*
 * Writes the picked date onto the button and then notifies the change callback with the field's
 * name.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.app.DatePickerDialog
import android.widget.Button
import android.widget.DatePicker

class FormDateSetListener(
    private val button: Button,
    private val onChanged: (String) -> Unit,
    private val field: SchemaField
) : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(view: DatePicker, y: Int, m: Int, d: Int) {
        // The month arrives zero-based, so m = 0 prints as 01.
        button.text = String.format("%04d-%02d-%02d", y, m + 1, d)
        onChanged(field.name)
    }
}
