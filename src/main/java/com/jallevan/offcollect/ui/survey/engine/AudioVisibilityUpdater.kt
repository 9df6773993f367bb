/*
 * Shows the layout on true; on false sets GONE, so it takes no layout space.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.view.View
import android.widget.LinearLayout

internal class AudioVisibilityUpdater(private val root: LinearLayout) : (Boolean) -> Unit {
    override fun invoke(show: Boolean) { root.visibility = if (show) View.VISIBLE else View.GONE }
}
