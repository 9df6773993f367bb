package com.jallevan.offcollect.ui.survey.engine

import android.widget.EditText

/**
 * Returns the input's current text as a string; the safe call yields null only if the text itself
 * is null.
 */
internal class BarcodeFieldValueGetter(
    private val et: EditText
) : () -> String? {
    override fun invoke(): String? {
        return et.text?.toString()
    }
}
