/*
 * Enables or disables the text input and its button together, so the two controls always share one
 * enabled state.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.widget.Button
import android.widget.EditText

internal class BarcodeFieldEnabledSetter(
    private val et: EditText,
    private val btn: Button
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        et.isEnabled = enabled
        btn.isEnabled = enabled
    }
}
