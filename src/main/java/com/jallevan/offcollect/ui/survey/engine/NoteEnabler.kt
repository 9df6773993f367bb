/*
 * Sets the note text view's enabled state to the boolean passed on each call.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.widget.TextView

internal class NoteEnabler(private val tv: TextView) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        tv.isEnabled = enabled
    }
}
