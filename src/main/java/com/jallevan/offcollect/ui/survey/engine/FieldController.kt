package com.jallevan.offcollect.ui.survey.engine

import android.view.View

/**
 * One rendered field as FormRenderer hands it to LogicEngine and the form screen: its root view,
 * its required flag, its current value and its enabled and visible state.
 */
interface FieldController {
    val view: View
    var required: Boolean
    fun getValue(): Any?
    fun setEnabled(enabled: Boolean)
    fun setVisible(visible: Boolean)
}
