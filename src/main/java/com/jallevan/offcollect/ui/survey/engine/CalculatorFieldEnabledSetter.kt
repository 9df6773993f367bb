package com.jallevan.offcollect.ui.survey.engine

import android.widget.TextView

/**
 * Enables or disables the result label, the only view this setter changes.
 */
internal class CalculatorFieldEnabledSetter(
    private val result: TextView
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        result.isEnabled = enabled
    }
}
