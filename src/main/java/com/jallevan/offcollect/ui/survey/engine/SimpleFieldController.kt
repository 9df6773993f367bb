package com.jallevan.offcollect.ui.survey.engine

import android.view.View
import android.view.ViewGroup

// Simple generic controller useful for many field types
class SimpleFieldController(
    fieldName: String,
    override val view: View,
    private val getter: () -> Any?,
    private val setter: (Any?) -> Unit,
    private val visibilityBinder: (Int) -> Unit,
    override var required: Boolean
) : FieldController {
    /**
     * Calls getter on every read, so nothing is cached here.
     */
    override fun getValue(): Any? = getter()
    /**
     * Enabling walks the whole field view, since a container does not pass its state on to its
     * children. Visibility goes straight to visibilityBinder as VISIBLE or GONE.
     */
    override fun setEnabled(enabled: Boolean) = setEnabled(view, enabled)
    override fun setVisible(visible: Boolean) = visibilityBinder(if (visible) View.VISIBLE else View.GONE)

    private fun setEnabled(v: View, enabled: Boolean) {
        v.isEnabled = enabled
        if (v is ViewGroup) for (i in 0 until v.childCount) setEnabled(v.getChildAt(i), enabled)
    }
}
