/*
 * Returns the field's raw, untrimmed text; empty text gives "", not null.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.widget.EditText

internal class QrCodeValueProvider(private val et: EditText) : () -> String? {
    override fun invoke(): String? = et.text?.toString()
}
