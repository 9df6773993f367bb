package com.jallevan.offcollect.ui.survey.engine

import android.view.View
import android.widget.LinearLayout

/**
 * Shows the container on true and sets it to GONE on false, so a hidden field takes no layout
 * space.
 */
internal class DeforestationCheckFieldVisibilitySetter(private val root: LinearLayout) : (Boolean) -> Unit {
    override fun invoke(vis: Boolean) { root.visibility = if (vis) View.VISIBLE else View.GONE }
}
