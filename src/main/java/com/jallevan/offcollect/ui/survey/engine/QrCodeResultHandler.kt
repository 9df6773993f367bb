/*
 * Writes a scanned result into the edit text, replacing its current content.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.widget.EditText

internal class QrCodeResultHandler(private val et: EditText) : (String) -> Unit {
    override fun invoke(result: String) {
        et.setText(result)
    }
}
