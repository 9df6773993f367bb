/*
 * Notifies onChanged with the field's name after each text edit; the before-change and on-change
 * hooks do nothing.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.text.Editable
import android.text.TextWatcher

class TextWatcherCallback(
    private val onChanged: (String) -> Unit,
    private val field: SchemaField,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    /**
     * Only the field name is passed, not the new text.
     */
    override fun afterTextChanged(s: Editable?) {
        onChanged(field.name)
    }
}
