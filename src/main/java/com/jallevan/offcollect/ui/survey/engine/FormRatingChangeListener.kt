/*
 * Forwards a rating change as the field's name only; the rating and fromUser flag are not passed.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.widget.RatingBar

class FormRatingChangeListener(
    private val onChanged: (String) -> Unit,
    private val field: SchemaField
) : RatingBar.OnRatingBarChangeListener {
    override fun onRatingChanged(bar: RatingBar, rating: Float, fromUser: Boolean) = onChanged(field.name)
}
