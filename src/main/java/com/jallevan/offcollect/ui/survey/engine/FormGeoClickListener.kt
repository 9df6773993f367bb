/*
 * Asks the renderer's action handler for a location, which ends up in shared latitude and
 * longitude cells and updates a status label. Kind 0 requests a GPS fix through a lambda. Any
 * other kind requests a map point and passes a PointUpdater itself as the callback.
 */
package com.jallevan.offcollect.ui.survey.engine

import android.view.View
import android.widget.TextView
import kotlin.jvm.internal.Ref

class FormGeoClickListener(
    private val renderer: FormRenderer,
    private val field: SchemaField,
    private val latitude: Ref.ObjectRef<Double?>,
    private val longitude: Ref.ObjectRef<Double?>,
    private val status: TextView,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // kind 0 requests a GPS fix, anything else a map point
        when (kind) {
            0 -> renderer.actions?.onRequestGps(field) { lat, lon -> GpsFieldCoordinatesReceiver(latitude, longitude, status, renderer)(lat, lon) }
            else -> renderer.actions?.onRequestPoint(field, PointUpdater(renderer, status, latitude, longitude))
        }
    }
}
