/*
 * Enables or disables the time question's button according to the flag.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.widget.Button

/** TIME. */
internal class TimeButtonEnabler(
    private val btn: Button,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) { btn.isEnabled = enabled }
}
