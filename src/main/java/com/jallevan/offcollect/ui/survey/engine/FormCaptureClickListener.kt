/*
 * Starts one of several capture requests through the renderer's action handler and routes the
 * returned value into a shared reference cell and a status label. The constructor's kind code
 * picks the request, and the handler replies later through a lambda. A null reply is ignored,
 * leaving the cell unchanged. Geo trace and shape replies arrive as text and are parsed into
 * coordinate pairs first.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.view.View
import android.widget.TextView
import kotlin.jvm.internal.Ref

class FormCaptureClickListener(
    private val renderer: FormRenderer,
    private val field: SchemaField,
    private val ref: Ref.ObjectRef<*>,
    private val status: TextView,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // kind selects which capture request is sent to the action handler
        when (kind) {
            // If renderer.actions is null, the safe call skips the request entirely.
            0 -> renderer.actions?.onRequestSignature(field) { it?.let(SignatureCaptureCallback(ref as Ref.ObjectRef<String?>, status, renderer)) }
            1 -> renderer.actions?.onRequestAudio(field) { it?.let { AudioFieldUriSelected(ref as Ref.ObjectRef<String?>, status)(it) } }
            // Text like "1.5,2.0;3.0,4.0" becomes [(1.5, 2.0), (3.0, 4.0)] before reaching the
            // receiver.
            2 -> renderer.actions?.onRequestGeoTrace(field) { it?.let { GeoTracePointsReceiver(ref as Ref.ObjectRef<List<Pair<Double, Double>>?>, status, renderer)(points(it)) } }
            3 -> renderer.actions?.onRequestGeoShape(field) { it?.let { GeoShapePointsReceiver(ref as Ref.ObjectRef<List<Pair<Double, Double>>?>, status, renderer)(points(it)) } }
            4 -> renderer.actions?.onRequestVideo(field) { it?.let(VideoUriSelected(ref as Ref.ObjectRef<String?>, status)) }
            5 -> renderer.actions?.onRequestPhoto(field) { it?.let(PhotoSelectionHandler(status, ref as Ref.ObjectRef<String?>)) }
            else -> renderer.actions?.onRequestFile(field) { it?.let { FileUploadFieldUriSelected(ref as Ref.ObjectRef<String?>, status)(it) } }
        }
    }

    /** A path or shape comes back as "lat,lon;lat,lon;...". */
    private fun points(text: String) = text.split(";").map { p -> p.split(",").let { (a, b) -> a.toDouble() to b.toDouble() } }
}
