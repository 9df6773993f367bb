package com.jallevan.offcollect.ui.survey.engine

import android.view.View
import android.widget.LinearLayout

    internal class TimeFieldVisibility(
        private val root: LinearLayout
    ) : (Any?) -> Unit {

        override fun invoke(arg: Any?) {
            // Any non-Boolean argument, including null, makes this cast throw.
            val visible = arg as Boolean
            root.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }
