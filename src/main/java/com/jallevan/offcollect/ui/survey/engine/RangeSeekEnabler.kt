/*
 * Enables or disables the range seek bar so its value cannot be dragged.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.widget.SeekBar

internal class RangeSeekEnabler(
    private val seek: SeekBar,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) { seek.isEnabled = enabled }
}
