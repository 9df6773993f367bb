package com.jallevan.offcollect.ui.survey.engine

import android.widget.Button
import kotlin.jvm.functions.Function1

/**
 * The button's enabled state follows the given flag directly.
 */
internal class AudioEnabledUpdater(private val btn: Button) : Function1<Boolean, kotlin.Unit> { override fun invoke(v: Boolean) { btn.isEnabled = v } }
