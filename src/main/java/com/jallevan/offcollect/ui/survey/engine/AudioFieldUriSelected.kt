/*
 * Stores each received URI string in the shared reference cell, overwriting any earlier one, and
 * echoes it on the status label.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class AudioFieldUriSelected(
    private val value: Ref.ObjectRef<String?>,
    private val status: TextView
) : (String) -> Unit {
    override fun invoke(uri: String) {
        value.element = uri
        status.text = "Selected: $uri"
    }
}
