/*
 * Shows or hides the ranking question's root layout; GONE also frees its layout space.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.view.View
import android.widget.LinearLayout

internal class RankingRootVisibility(
    private val root: LinearLayout,
) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) { root.visibility = if (visible) View.VISIBLE else View.GONE }
}
