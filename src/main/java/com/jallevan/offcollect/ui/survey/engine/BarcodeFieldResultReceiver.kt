package com.jallevan.offcollect.ui.survey.engine

import android.widget.EditText

/**
 * Writes a received result string into the text input, replacing whatever it held.
 */
internal class BarcodeFieldResultReceiver(private val et: EditText) : (String) -> Unit {
    override fun invoke(result: String) { et.setText(result) }
}
