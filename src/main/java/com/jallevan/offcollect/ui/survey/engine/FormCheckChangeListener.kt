package com.jallevan.offcollect.ui.survey.engine

class FormCheckChangeListener(
    private val onChanged: (String) -> Unit,
    private val field: SchemaField
) : android.widget.CompoundButton.OnCheckedChangeListener {
    /**
     * Reports only the field name; the new checked state is never passed on.
     */
    override fun onCheckedChanged(button: android.widget.CompoundButton, isChecked: Boolean) = onChanged(field.name)
}
