package com.jallevan.offcollect.ui.survey.engine

import android.widget.Button

/**
 * Enables or disables the single button this setter holds, leaving other views unchanged.
 */
internal class FileUploadFieldEnabledSetter(
    private val btn: Button
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        btn.isEnabled = enabled
    }
}
