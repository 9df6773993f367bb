/*
 * Returns the text field's contents as a String, with no trimming.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.widget.EditText

/** TEXT: raw text. */
internal class TextValueGetter(
    private val et: EditText,
) : () -> String? {
    override fun invoke(): String? = et.text?.toString()
}
