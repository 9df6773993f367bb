package com.jallevan.offcollect.ui.survey.engine

import android.view.View
import android.widget.TextView
import kotlin.jvm.internal.Ref

class FormCaptureClickListener(
    private val renderer: FormRenderer,
    private val field: SchemaField,
    private val ref: Ref.ObjectRef<*>,
    private val status: TextView,
    private val classId: Int
) : View.OnClickListener {
    override fun onClick(it: View) {
        // classId selects which capture request is sent to the action handler
        when (classId) {
            0 -> renderer.actions?.onSignatureRequested(field.name, SignatureResultCallback(ref, status, renderer))
            1 -> renderer.actions?.onAudioRequested(field.name, field.maxDuration, AudioResultCallback(ref, status))
            2 -> renderer.actions?.onGeoTraceRequested(field.name, GeoTraceResultCallback(ref, status, renderer))
            3 -> renderer.actions?.onGeoShapeRequested(field.name, GeoShapeResultCallback(ref, status, renderer))
            4 -> renderer.actions?.onVideoRequested(field.name, field.maxDuration, VideoResultCallback(ref, status))
            5 -> renderer.actions?.onPhotoRequested(field.name, PhotoResultCallback(ref, status))
            else -> renderer.actions?.onFileRequested(field.name, FileResultCallback(ref, status))
        }
    }
}
