package com.jallevan.offcollect.ui.survey.engine

import android.widget.Button

/** TIME: button text if it contains ':', else null. */
internal class TimeValueGetter(
    private val btn: Button,
) : () -> String? {
    /**
     * A label without ':' yields null; "09:30" is returned unchanged.
     */
    override fun invoke(): String? = btn.text?.toString()?.takeIf { it.contains(":") }
}
