/*
 * Forwards a checked-state change as the field's name only; the new checked value is not passed.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.widget.CompoundButton

class FormCheckChangeListener(
    private val onChanged: (String) -> Unit,
    private val field: SchemaField
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) = onChanged(field.name)
}
