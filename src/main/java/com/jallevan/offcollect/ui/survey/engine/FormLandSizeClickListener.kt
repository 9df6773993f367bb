/*
 * Requests a land size measurement from the renderer's action handler and applies it to shared
 * size, unit and point cells.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.view.View
import android.widget.TextView
import kotlin.jvm.internal.Ref

class FormLandSizeClickListener(
    private val field: SchemaField,
    private val renderer: FormRenderer,
    private val landSize: Ref.ObjectRef<Double?>,
    private val landUnit: Ref.ObjectRef<String?>,
    private val landPoints: Ref.ObjectRef<List<Pair<Double, Double>>>,
    private val status: TextView
) : View.OnClickListener {
    override fun onClick(view: View) {
        // A reply is applied only when both size and unit are non-null; otherwise the cells keep
        // their old values.
        renderer.actions?.onRequestLandSize(field) { size, unit, points -> if (size != null && unit != null) LandSizeUpdater(renderer, status, landSize, landUnit, landPoints)(size, unit, points as List<Pair<Double, Double>>) }
    }
}
