/*
 * Callback that enables or disables the given button from a boolean.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.widget.Button

internal class AudioEnabledUpdater(private val btn: Button) : (Boolean) -> Unit { override fun invoke(v: Boolean) { btn.isEnabled = v } }
