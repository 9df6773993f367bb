/*
 * Returns the label of the selected option: position 2 gives displayOpts[2], while position 0 or
 * no selection (-1) gives null.
 */
package com.jallevan.offcollect.ui.survey.engine

import androidx.appcompat.widget.AppCompatSpinner

internal class SelectOneValueGetter(
    private val spinner: AppCompatSpinner,
    private val displayOpts: List<String>,
) : () -> String? {
    override fun invoke(): String? {
        val pos = spinner.selectedItemPosition
        return if (pos <= 0) null else displayOpts[pos]
    }
}
