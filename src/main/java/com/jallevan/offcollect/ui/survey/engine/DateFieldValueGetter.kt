package com.jallevan.offcollect.ui.survey.engine

import android.widget.Button

internal class DateFieldValueGetter(
    private val btn: Button
) : () -> String? {
    /**
     * Reads the value back from the button label; there is no separate store.
     */
    override fun invoke(): String? {
        val text = btn.text?.toString()
        // The button text only counts as a value once it contains a "-" separator
        return if (text != null && text.contains("-")) text else null

    }
}
