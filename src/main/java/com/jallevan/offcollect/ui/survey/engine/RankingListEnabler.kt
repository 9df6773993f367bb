/*
 * Toggles the second and third children of each ranking row, leaving each row's first child
 * untouched.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.widget.LinearLayout

internal class RankingListEnabler(
    private val listLayout: LinearLayout,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        for (i in 0 until listLayout.childCount) {
            // Each row must be a LinearLayout with at least three children.
            val child = listLayout.getChildAt(i) as LinearLayout
            child.getChildAt(1).isEnabled = enabled
            child.getChildAt(2).isEnabled = enabled
        }
    }
}
