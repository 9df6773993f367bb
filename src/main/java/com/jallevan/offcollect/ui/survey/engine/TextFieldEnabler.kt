/*
 * Enables or disables the text input so it cannot be edited.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.widget.EditText

/** TEXT. */
internal class TextFieldEnabler(
    private val et: EditText,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) { et.isEnabled = enabled }
}
