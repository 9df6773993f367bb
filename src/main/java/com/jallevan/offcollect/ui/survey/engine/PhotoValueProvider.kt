/*
 * Returns the URI string the cell currently holds, or null if none is stored.
 */
package com.jallevan.offcollect.ui.survey.engine

import kotlin.jvm.internal.Ref

internal class PhotoValueProvider(private val value: Ref.ObjectRef<String?>) : () -> Any? {
    override fun invoke(): Any? = value.element
}
