package com.jallevan.offcollect.ui.survey.engine

import android.widget.Button

/**
 * Enables or disables the single button this date field setter holds.
 */
internal class DateFieldEnabledSetter(
    private val btn: Button
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        btn.isEnabled = enabled

    }
}
