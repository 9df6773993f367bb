package com.jallevan.offcollect.ui.survey.engine

import android.widget.Button

/**
 * Enables or disables the single button this setter holds.
 */
internal class GeoTraceEnabledSetter(
    private val btn: Button
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        btn.isEnabled = enabled
    }
}
