/*
 * Enables or disables the rating bar so its stars cannot be changed.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.widget.RatingBar

internal class RatingBarEnabler(
    private val rating: RatingBar,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) { rating.isEnabled = enabled }
}
