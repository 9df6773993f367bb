package com.jallevan.offcollect.ui.survey.engine

import android.view.View

// Simple generic controller useful for many field types
class SimpleFieldController(
    name: String,
    override val view: View,
    private val valueProvider: () -> Any?,
    private val enableApplier: (Boolean) -> Unit,
    private val visibleApplier: (Boolean) -> Unit,
    override var required: Boolean
) : FieldController {
    /**
     * Calls valueProvider on every read, so nothing is cached here.
     */
    override fun getValue(): Any? = valueProvider()
    /**
     * Enable and visibility changes go straight to the supplied lambdas; this class holds no view
     * state itself.
     */
    override fun setEnabled(enabled: Boolean) = enableApplier(enabled)
    override fun setVisible(visible: Boolean) = visibleApplier(visible)
}
