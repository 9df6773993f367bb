package com.jallevan.offcollect.ui.survey.engine

import android.view.View
import android.widget.TextView
import kotlin.jvm.internal.Ref

class FormLandSizeClickListener(
    private val field: SchemaField,
    private val renderer: FormRenderer,
    private val landSize: Ref.ObjectRef<String?>,
    private val landUnit: Ref.ObjectRef<String?>,
    private val landPoints: Ref.ObjectRef<String?>,
    private val status: TextView
) : View.OnClickListener {
    override fun onClick(it: View) {
        // Fields without a unit default to hectare.
        val unit = field.unit ?: "hectare"
        // No request is made when renderer.actions is null.
        renderer.actions?.onLandSizeRequested(field.name, unit, LandSizeResultCallback(landSize, landUnit, landPoints, renderer, status))
    }
}
