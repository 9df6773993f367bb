/*
 * Reads the edit text's trimmed content and parses it as a Double or a Long, as the decimal flag
 * chooses.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.widget.EditText

internal class NumberValueProvider(
    private val et: EditText,
    private val decimal: Boolean,
) : () -> Any? {
    override fun invoke(): Any? {
        val text = et.text?.toString()?.trim()
        // Blank or unparsable text gives null; "12.5" gives 12.5 when decimal, otherwise null.
        return if (text.isNullOrEmpty()) null else if (decimal) text.toDoubleOrNull() else text.toLongOrNull()
    }
}
