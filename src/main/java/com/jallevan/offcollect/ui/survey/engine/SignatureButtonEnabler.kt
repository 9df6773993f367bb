/*
 * Enables or disables the signature question's button according to the flag.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.widget.Button

internal class SignatureButtonEnabler(
    private val btn: Button,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) { btn.isEnabled = enabled }
}
