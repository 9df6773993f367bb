/*
 * Handles a chosen video URI by storing it in the shared reference holder and showing it in the
 * status TextView as "Selected: <uri>".
 */
package com.jallevan.offcollect.ui.survey.engine

import android.widget.TextView
import kotlin.jvm.internal.Ref

    internal class VideoUriSelected(
        private val value: Ref.ObjectRef<String?>,
        private val status: TextView
    ) : (String) -> Unit {

        override fun invoke(uri: String) {
            value.element = uri
            status.text = "Selected: $uri"
        }
    }
