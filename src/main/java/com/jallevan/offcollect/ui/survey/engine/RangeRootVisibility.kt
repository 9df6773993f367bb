/*
 * Shows or hides the range question's root layout; GONE also frees its layout space.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.view.View
import android.widget.LinearLayout

internal class RangeRootVisibility(
    private val root: LinearLayout,
) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) { root.visibility = if (visible) View.VISIBLE else View.GONE }
}
