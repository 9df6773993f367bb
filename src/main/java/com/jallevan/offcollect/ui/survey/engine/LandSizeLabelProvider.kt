/*
 * Builds a label from the current size and unit cells at call time, e.g. 2.5 and "acre" give "2.5
 * acre".
 */
package com.jallevan.offcollect.ui.survey.engine

import kotlin.jvm.internal.Ref

internal class LandSizeLabelProvider(
    private val landSize: Ref.ObjectRef<Double?>,
    private val landUnit: Ref.ObjectRef<String?>,
) : () -> String? {
    override fun invoke(): String? {
        // Returns null unless both cells are set, and the raw unit code is used as stored.
        return if (landSize.element != null && landUnit.element != null) {
            "${landSize.element} ${landUnit.element}"
        } else {
            null
        }
    }
}
