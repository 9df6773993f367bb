package com.jallevan.offcollect.ui.survey.engine

import android.widget.Button

    internal class VideoButtonEnabler(
        private val btn: Button
    ) : (Any?) -> Unit {

        override fun invoke(arg: Any?) {
            // Throws for null or non-Boolean arguments; there is no default state.
            val v = arg as Boolean
            btn.isEnabled = v
        }
    }
