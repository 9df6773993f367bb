/*
 * Enables or disables the single-choice spinner so its selection cannot change.
 */
package com.jallevan.offcollect.ui.survey.engine

import androidx.appcompat.widget.AppCompatSpinner

internal class SelectOneSpinnerEnabler(
    private val spinner: AppCompatSpinner,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) { spinner.isEnabled = enabled }
}
