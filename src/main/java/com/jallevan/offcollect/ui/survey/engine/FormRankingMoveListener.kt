/*
 * Moves one ranking option up or down by swapping it with its neighbour in the shared list, then
 * calls rebuild so the order can be redrawn.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.view.View
import android.widget.LinearLayout

class FormRankingMoveListener(
    private val position: Int,
    private val options: MutableList<String>,
    private val listLayout: LinearLayout,
    private val rebuild: () -> Unit,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // kind 0 moves the option up, anything else moves it down
        when (kind) {
            // At the top or bottom edge nothing changes and rebuild is not called; e.g. [A, B, C]
            // with position 1 moved up gives [B, A, C].
            0 -> if (position > 0) {
                val temp = options[position - 1]
                options[position - 1] = options[position]
                options[position] = temp
                rebuild()
            }
            else -> if (position < options.size - 1) {
                val temp = options[position + 1]
                options[position + 1] = options[position]
                options[position] = temp
                rebuild()
            }
        }
    }
}
