/*
 * Shows the seek bar's value offset by min in a text view and reports the field name to a callback
 * on each change.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.widget.SeekBar
import android.widget.TextView

class RangeSeekListener(
    private val valueTv: TextView,
    private val min: Int,
    private val onChanged: (String) -> Unit,
    private val field: SchemaField
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress counts from zero, so min 5 and progress 3 show 8; fromUser is ignored, so
        // changes made in code also report.
        valueTv.text = (min + progress).toString()
        onChanged(field.name)
    }

    override fun onStartTrackingTouch(bar: SeekBar?) {}
    override fun onStopTrackingTouch(bar: SeekBar?) {}
}
