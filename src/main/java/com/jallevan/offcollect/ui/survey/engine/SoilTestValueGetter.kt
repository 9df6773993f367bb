/*
 * Returns the soil test value currently in the shared holder, or null until something stores one.
 */
package com.jallevan.offcollect.ui.survey.engine

import kotlin.jvm.internal.Ref

/** SOIL_TEST: current value. */
internal class SoilTestValueGetter(
    private val valueRef: Ref.ObjectRef<String?>,
) : () -> String? {
    override fun invoke(): String? = valueRef.element
}
