package com.jallevan.offcollect.ui.survey.engine

import kotlin.jvm.internal.Ref

/**
 * Returns whatever string the shared reference cell currently holds, which may be null.
 */
internal class FileUploadFieldValueGetter(
    private val value: Ref.ObjectRef<String?>
) : () -> String? {
    override fun invoke(): String? {
        return value.element
    }
}
