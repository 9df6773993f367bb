/*
 * Returns the signature URI currently stored in the shared holder, or null until one is set.
 */
package com.jallevan.offcollect.ui.survey.engine

import kotlin.jvm.internal.Ref

/** SIGNATURE: the captured signature URI. */
internal class SignatureValueGetter(
    private val uriRef: Ref.ObjectRef<String?>,
) : () -> String? {
    override fun invoke(): String? = uriRef.element
}
