/*
 * Opens a date or time picker set to the current moment. It hands the chosen value to a listener
 * that writes it on the button and reports the field's name to the change callback.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.view.View
import android.widget.Button
import java.util.Calendar

class FormPickerClickListener(
    private val button: Button,
    private val onChanged: (String) -> Unit,
    private val field: SchemaField,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // kind 0 opens a date picker, anything else a 24-hour time picker
        when (kind) {
            0 -> {
                // A fresh Calendar on each click, so the dialog opens at today rather than at the
                // last value picked.
                val cal = Calendar.getInstance()
                // Calendar.MONTH is zero-based, the same convention DatePickerDialog expects, so
                // no adjustment is needed here.
                DatePickerDialog(
                    button.context, FormDateSetListener(
                        button,
                        onChanged,
                        field
                    ), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(
                        Calendar.DAY_OF_MONTH
                    )
                ).show()
            }
            else -> {
                val cal = Calendar.getInstance()
                TimePickerDialog(
                    button.context,
                    FormTimeSetListener(
                        button,
                        onChanged,
                        field
                    ),
                    cal.get(Calendar.HOUR_OF_DAY),
                    cal.get(Calendar.MINUTE),
                    true
                ).show()
            }
        }
    }
}
