/*
 * Calls the callback with the field's name after every text edit, leaving the two earlier watcher
 * hooks empty.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.text.Editable
import android.text.TextWatcher

class NumberFieldWatcher(
    private val onChanged: (String) -> Unit,
    private val field: SchemaField
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * Only the name is passed, not the new text, so the callback must read the value itself.
     */
    override fun afterTextChanged(editable: Editable?) {
        onChanged(field.name)
    }
}
