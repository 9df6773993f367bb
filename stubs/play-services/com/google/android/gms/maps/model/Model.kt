// Stand-in for Google Play services maps (stubs/play-services, see README): the map model types
// that the app uses. Own code written from the app's calls; a marker, line or shape is kept by
// the GoogleMap that added it until it is removed or the map is cleared.
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

/** A point in degrees: latitude is clamped to [-90, 90], longitude wrapped into [-180, 180). */
class LatLng(latitude: Double, longitude: Double) {
    val latitude = latitude.coerceIn(-90.0, 90.0)
    val longitude = if (longitude >= -180 && longitude < 180) longitude else ((longitude + 180) % 360 + 360) % 360 - 180

    override fun equals(other: Any?) = other is LatLng && other.latitude == latitude && other.longitude == longitude
    override fun hashCode() = latitude.hashCode() * 31 + longitude.hashCode()
    override fun toString() = "lat/lng: ($latitude,$longitude)"
}

/**
 * Takes any two corners without a check, unlike the Play services class, which throws
 * IllegalArgumentException when southwest lies north of northeast.
 */
class LatLngBounds(val southwest: LatLng, val northeast: LatLng) {
    class Builder {
        private val points = mutableListOf<LatLng>()
        fun include(point: LatLng) = apply { points.add(point) }
        /**
         * Longitudes here are simply the least and greatest seen, so 179 and -179 give a box
         * almost round the world, where the Play services builder takes the shorter span across
         * the antimeridian.
         */
        fun build(): LatLngBounds {
            check(points.isNotEmpty()) { "no included points" }
            return LatLngBounds(
                LatLng(points.minOf { it.latitude }, points.minOf { it.longitude }),
                LatLng(points.maxOf { it.latitude }, points.maxOf { it.longitude })
            )
        }
    }
}

class CameraPosition(val target: LatLng, val zoom: Float)

class BitmapDescriptor internal constructor(val hue: Float)

object BitmapDescriptorFactory {
    const val HUE_GREEN = 120f
    const val HUE_BLUE = 240f
    fun defaultMarker(hue: Float) = BitmapDescriptor(hue)
}

class MarkerOptions {
    var position: LatLng? = null; private set
    var title: String? = null; private set
    var snippet: String? = null; private set
    var icon: BitmapDescriptor? = null; private set
    fun position(latLng: LatLng) = apply { position = latLng }
    fun title(text: String?) = apply { title = text }
    fun snippet(text: String?) = apply { snippet = text }
    fun icon(descriptor: BitmapDescriptor?) = apply { icon = descriptor }
}

class Marker internal constructor(private val map: GoogleMap, val options: MarkerOptions) {
    var position: LatLng = options.position ?: throw IllegalArgumentException("marker without position")
    fun remove() { map.markers.remove(this) }
}

class PolylineOptions {
    val points = mutableListOf<LatLng>()
    var color = 0xFF000000.toInt(); private set
    var width = 10f; private set
    var geodesic = false; private set
    fun add(vararg latLngs: LatLng) = apply { points.addAll(latLngs) }
    fun addAll(latLngs: Iterable<LatLng>) = apply { points.addAll(latLngs) }
    fun color(argb: Int) = apply { color = argb }
    fun width(pixels: Float) = apply { width = pixels }
    fun geodesic(on: Boolean) = apply { geodesic = on }
}

class Polyline internal constructor(private val map: GoogleMap, val options: PolylineOptions) {
    fun remove() { map.polylines.remove(this) }
}

class PolygonOptions {
    val points = mutableListOf<LatLng>()
    var strokeColor = 0xFF000000.toInt(); private set
    var strokeWidth = 10f; private set
    var fillColor = 0; private set
    fun addAll(latLngs: Iterable<LatLng>) = apply { points.addAll(latLngs) }
    fun strokeColor(argb: Int) = apply { strokeColor = argb }
    fun strokeWidth(pixels: Float) = apply { strokeWidth = pixels }
    fun fillColor(argb: Int) = apply { fillColor = argb }
}

class Polygon internal constructor(private val map: GoogleMap, val options: PolygonOptions) {
    fun remove() { map.polygons.remove(this) }
}
