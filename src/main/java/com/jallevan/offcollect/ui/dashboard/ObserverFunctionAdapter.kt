/*
 * Wraps a function as a LiveData Observer, with equality and hash taken from the wrapped function.
 */
package com.jallevan.offcollect.ui.dashboard

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Observer that forwards every value to a function
 */
internal class ObserverFunctionAdapter(
    private val function: (Any?) -> Any?
) : Observer<Any?>, FunctionAdapter {

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Any FunctionAdapter observer whose delegate equals this function counts as the same
     * observer.
     */
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && function == other.getFunctionDelegate()

    override fun hashCode(): Int = function.hashCode()
}
