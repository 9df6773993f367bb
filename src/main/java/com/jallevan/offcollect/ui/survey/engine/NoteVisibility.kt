/*
 * Shows the note text when called with true; false sets it GONE, removing it from layout.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.widget.TextView

internal class NoteVisibility(private val tv: TextView) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        tv.visibility = if (visible) TextView.VISIBLE else TextView.GONE
    }
}
