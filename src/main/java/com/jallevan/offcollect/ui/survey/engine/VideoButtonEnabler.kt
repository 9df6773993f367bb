/*
 * Sets the video field's button enabled state from the Boolean passed in.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.widget.Button

    internal class VideoButtonEnabler(
        private val btn: Button
    ) : (Boolean) -> Unit {

        override fun invoke(enabled: Boolean) {
            btn.isEnabled = enabled
        }
    }
