/*
 * Shows or hides a time field's root layout; hiding uses GONE, so the field takes no space.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.view.View
import android.widget.LinearLayout

    internal class TimeFieldVisibility(
        private val root: LinearLayout
    ) : (Boolean) -> Unit {

        override fun invoke(visible: Boolean) {
            root.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }
