/*
 * Sets the wrapped button's enabled state to the boolean passed on each call.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.widget.Button

internal class PointButtonEnabler(private val button: Button) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        button.isEnabled = enabled
    }
}
