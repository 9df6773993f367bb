/*
 * Shows the wrapped row when called with true; false sets it GONE, so it takes no layout space.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.widget.LinearLayout

internal class GpsRowVisibility(private val root: LinearLayout) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        root.visibility = if (visible) LinearLayout.VISIBLE else LinearLayout.GONE
    }
}
