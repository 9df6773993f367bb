/*
 * Shows the video field's root layout when passed true, and removes it from the layout with GONE
 * otherwise.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.view.View
import android.widget.LinearLayout

    internal class VideoFieldVisibility(
        private val root: LinearLayout
    ) : (Boolean) -> Unit {

        override fun invoke(v: Boolean) {
            root.visibility = if (v) View.VISIBLE else View.GONE
        }
    }
