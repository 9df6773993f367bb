package com.jallevan.offcollect.ui.survey.engine

import android.widget.TextView

/**
 * Returns the result label's text, which is an empty string rather than null when nothing is
 * shown.
 */
internal class CalculatorFieldValueGetter(
    private val result: TextView
) : () -> String? {
    override fun invoke(): String? {
        return result.text.toString()
    }
}
