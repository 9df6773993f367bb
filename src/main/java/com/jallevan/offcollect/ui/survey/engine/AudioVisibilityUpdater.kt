package com.jallevan.offcollect.ui.survey.engine

internal class AudioVisibilityUpdater(private val root: android.widget.LinearLayout) : (Boolean) -> Unit {
    /**
     * Hidden uses GONE, so the layout takes no space.
     */
    override fun invoke(show: Boolean) { root.visibility = if (show) android.view.View.VISIBLE else android.view.View.GONE }
}
