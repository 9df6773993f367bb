// Stand-in for Google Play services maps (stubs/play-services, see README): the map that MapView
// and SupportMapFragment hand out. Own code written from the app's calls. It draws nothing; it
// keeps the camera, map type, markers, lines and shapes, and turns a tap on its view into a
// LatLng through the camera (Web Mercator, a world 256 dp wide at zoom 0) for the click listener.
package com.google.android.gms.maps

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sinh
import kotlin.math.tan

fun interface OnMapReadyCallback {
    fun onMapReady(map: GoogleMap)
}

class UiSettings {
    var isZoomControlsEnabled = false
    var isCompassEnabled = true
    var isMapToolbarEnabled = true
    var isMyLocationButtonEnabled = true
    var isTiltGesturesEnabled = true
    var isRotateGesturesEnabled = true
    var isZoomGesturesEnabled = true
}

/** A camera move, worked out against the map (and its view's size) when it is applied. */
class CameraUpdate internal constructor(internal val position: (GoogleMap) -> CameraPosition)

object CameraUpdateFactory {
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate { CameraPosition(latLng, zoom) }
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate { it.fit(bounds, padding) }
}

class GoogleMap internal constructor(private val view: View) {
    fun interface OnMapClickListener {
        fun onMapClick(latLng: LatLng)
    }

    fun interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    var mapType = MAP_TYPE_NORMAL
    val uiSettings = UiSettings()
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f)
        private set
    val markers = mutableListOf<Marker>()
    val polylines = mutableListOf<Polyline>()
    val polygons = mutableListOf<Polygon>()
    private var clickListener: OnMapClickListener? = null
    private var idleListener: OnCameraIdleListener? = null

    /** The my-location layer needs a location permission, as on a device. */
    var isMyLocationEnabled = false
        set(on) {
            if (on && listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                    .none { view.context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
            ) throw SecurityException("my-location layer without a location permission")
            field = on
        }

    fun setOnMapClickListener(listener: OnMapClickListener?) {
        clickListener = listener
    }

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) {
        idleListener = listener
    }

    fun addMarker(options: MarkerOptions) = Marker(this, options).also { markers.add(it) }
    fun addPolyline(options: PolylineOptions) = Polyline(this, options).also { polylines.add(it) }
    fun addPolygon(options: PolygonOptions) = Polygon(this, options).also { polygons.add(it) }

    fun clear() {
        markers.clear()
        polylines.clear()
        polygons.clear()
    }

    /** There is nothing to animate: the camera gets there at once and is idle again. */
    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.position(this)
        idleListener?.onCameraIdle()
    }

    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    // Web Mercator: x and y run from 0 to 1 across the world, whose width in pixels is scale(zoom).
    private fun scale(zoom: Double) = 256.0 * view.resources.displayMetrics.density * 2.0.pow(zoom)
    private fun x(longitude: Double) = (longitude + 180) / 360
    private fun y(latitude: Double) = (1 - ln(tan(PI / 4 + Math.toRadians(latitude) / 2)) / PI) / 2
    private fun latLng(x: Double, y: Double) = LatLng(Math.toDegrees(atan(sinh(PI * (1 - 2 * y)))), x * 360 - 180)

    /** A tap at (px, py) on the map's view. */
    internal fun click(px: Float, py: Float) {
        val target = cameraPosition.target
        val scale = scale(cameraPosition.zoom.toDouble())
        clickListener?.onMapClick(latLng(x(target.longitude) + (px - view.width / 2.0) / scale,
            y(target.latitude) + (py - view.height / 2.0) / scale))
    }

    /** The camera that shows the bounds as large as they fit inside the padding. */
    internal fun fit(bounds: LatLngBounds, padding: Int): CameraPosition {
        check(view.width > 2 * padding && view.height > 2 * padding) { "map view too small for the padding" }
        val sw = bounds.southwest
        val ne = bounds.northeast
        val zoom = log2(min((view.width - 2 * padding) / scale(0.0) / (x(ne.longitude) - x(sw.longitude)),
            (view.height - 2 * padding) / scale(0.0) / (y(sw.latitude) - y(ne.latitude))))
        return CameraPosition(latLng((x(sw.longitude) + x(ne.longitude)) / 2, (y(sw.latitude) + y(ne.latitude)) / 2),
            zoom.coerceAtMost(21.0).toFloat())
    }

    companion object {
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_SATELLITE = 2
        const val MAP_TYPE_HYBRID = 4
    }
}
