/*
 * Enables or disables the text field and its button together, keeping both in the same state.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.widget.Button
import android.widget.EditText

internal class QrCodeEnabler(
    private val et: EditText,
    private val btn: Button,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        et.isEnabled = enabled
        btn.isEnabled = enabled
    }
}
