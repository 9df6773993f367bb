/*
 * Returns the rating bar's current star value as a Float on each call.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.widget.RatingBar

/** RATING: star count. */
internal class RatingValueGetter(
    private val rating: RatingBar,
) : () -> Float {
    override fun invoke(): Float = rating.rating
}
