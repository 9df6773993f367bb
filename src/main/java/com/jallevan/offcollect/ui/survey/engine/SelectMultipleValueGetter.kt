/*
 * Collects the labels of checked boxes in list order, so no checked boxes gives an empty list, not
 * null.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.widget.CheckBox

/** SELECT_MULTIPLE: list of checked options. */
internal class SelectMultipleValueGetter(
    private val checks: List<CheckBox>,
) : () -> List<String> {
    override fun invoke(): List<String> = checks.filter { it.isChecked }.map { it.text.toString() }
}
