package com.jallevan.offcollect.ui.survey.engine

import kotlin.jvm.functions.Function1

internal class AudioVisibilityUpdater(private val root: android.widget.LinearLayout) : Function1<Boolean, kotlin.Unit> {
    /**
     * Hidden uses GONE, so the layout takes no space.
     */
    override fun invoke(show: Boolean) { root.visibility = if (show) android.view.View.VISIBLE else android.view.View.GONE }
}
