/*
 * Returns the shared reference cell's current string, read at call time, possibly null.
 */
package com.jallevan.offcollect.ui.survey.engine

import kotlin.jvm.internal.Ref

internal class AudioValueProvider(private val value: Ref.ObjectRef<String?>) : () -> String? { override fun invoke(): String? = value.element }
