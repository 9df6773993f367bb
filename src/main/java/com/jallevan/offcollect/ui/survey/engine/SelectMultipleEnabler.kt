/*
 * Enables or disables all checkboxes of a multiple-choice question together.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.widget.CheckBox

internal class SelectMultipleEnabler(
    private val checks: List<CheckBox>,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) { checks.forEach { it.isEnabled = enabled } }
}
