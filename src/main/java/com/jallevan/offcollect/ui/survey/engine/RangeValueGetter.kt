/*
 * Reads the displayed range value as an Int: "42" gives 42, while empty or non-numeric text gives
 * null.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.widget.TextView

/** RANGE: current value from TextView. */
internal class RangeValueGetter(
    private val valueTv: TextView,
) : () -> Int? {
    override fun invoke(): Int? = try { valueTv.text.toString().toInt() } catch (_: NumberFormatException) { null }
}
