/*
 * Stores a chosen photo URI string in a mutable cell and echoes it on the status view as
 * "Selected: " followed by the URI.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class PhotoSelectionHandler(
    private val status: TextView,
    private val value: Ref.ObjectRef<String?>,
) : (String) -> Unit {
    override fun invoke(uri: String) {
        value.element = uri
        status.text = "Selected: $uri"
    }
}
