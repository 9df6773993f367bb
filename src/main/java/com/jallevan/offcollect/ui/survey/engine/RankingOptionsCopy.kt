package com.jallevan.offcollect.ui.survey.engine

/** RANKING: current order as a snapshot copy. */
internal class RankingOptionsCopy(
    private val options: List<String>,
) : () -> List<String> {
    /**
     * toList returns a new list, so callers never see later reorderings.
     */
    override fun invoke(): List<String> = options.toList()
}
