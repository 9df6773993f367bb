/*
 * Sets the number field's enabled state to the boolean passed on each call.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.widget.EditText

internal class NumberEnabler(private val et: EditText) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        et.isEnabled = enabled
    }
}
