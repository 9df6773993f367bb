/*
 * Always yields null, so a note field contributes no answer value.
 */
package com.jallevan.offcollect.ui.survey.engine

internal object NoteValueProvider : () -> Any? {
    override fun invoke(): Any? = null
}
