/*
 * Returns whatever the shared reference holder currently contains, which may be null.
 */
package com.jallevan.offcollect.ui.survey.engine

import kotlin.jvm.internal.Ref

    internal class VideoValueGetter(
        private val value: Ref.ObjectRef<String?>
    ) : () -> Any? {

        override fun invoke(): Any? {
            return value.element
        }
    }
