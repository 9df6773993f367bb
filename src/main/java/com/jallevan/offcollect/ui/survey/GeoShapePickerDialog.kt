/*
 * Lets the user outline an area on a Google map and returns its vertices as latitude/longitude
 * pairs. Points come either from map taps or, in walk mode, from high-accuracy location fixes
 * spaced at least 3 meters apart. onCreate wires the buttons and starts loading the map, and
 * onMapReady stores the map and installs the tap listener. Every change to the shared shapePoints
 * list is followed by updateShape, which redraws the whole shape from scratch. The location
 * callback is removed on save, on switching back to tap mode, and on dismiss.
 */
package com.jallevan.offcollect.ui.survey

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.jallevan.offcollect.R

class GeoShapePickerDialog(
    private val activity: FragmentActivity,
    private val onShapeCaptured: (List<Pair<Double, Double>>) -> Unit
) : Dialog(activity), OnMapReadyCallback {

    /**
     * One client serves both the one-off last-location lookup in onMapReady and the walk-mode
     * update stream.
     */
    private val fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity)
    /**
     * Null until onMapReady runs. While it is null, updateShape returns early and walk-mode fixes
     * are ignored.
     */
    private var googleMap: GoogleMap? = null
    /**
     * Non-null only while walk-mode updates are registered. The same instance must be passed to
     * removeLocationUpdates to stop them.
     */
    private var locationCallback: LocationCallback? = null

    // Shape data
    private val shapePoints = mutableListOf<LatLng>()
    /**
     * Handle to the polygon drawn by the previous updateShape call, removed before each redraw.
     */
    private var polygon: Polygon? = null
    /**
     * Last fix that became a point in walk mode. Spacing is measured from this fix, not from the
     * most recent fix received.
     */
    private var lastLocation: Location? = null

    // Views
    private lateinit var mapView: MapView
    private lateinit var modeText: TextView
    private lateinit var instructionText: TextView
    private lateinit var pointsCountText: TextView
    private lateinit var saveButton: Button
    private lateinit var undoButton: Button
    private lateinit var clearButton: Button
    private lateinit var toggleModeButton: Button
    private lateinit var closeButton: ImageView

    // Mode: "walk" or "tap"
    private var isWalkMode = false

    /**
     * The fine-location permission is checked at runtime before walk mode requests updates.
     */
    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_geo_shape_picker)

        window?.apply {
            // The dialog fills the screen width, and its height follows the layout's content.
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setGravity(Gravity.CENTER)
        }

        // Initialize views
        modeText = findViewById(R.id.mode_text)
        instructionText = findViewById(R.id.instruction_text)
        pointsCountText = findViewById(R.id.points_count_text)
        saveButton = findViewById(R.id.save_button)
        undoButton = findViewById(R.id.undo_button)
        clearButton = findViewById(R.id.clear_button)
        toggleModeButton = findViewById(R.id.toggle_mode_button)
        closeButton = findViewById(R.id.close_button)
        mapView = findViewById(R.id.map_view)

        saveButton.setOnClickListener {
            // A polygon needs three vertices, so Save ignores presses until then. Points are
            // passed on in the order they were added, and updates stop before the dialog closes.
            if (shapePoints.size >= 3) {
                onShapeCaptured(shapePoints.map { Pair(it.latitude, it.longitude) })
                locationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
                locationCallback = null
                dismiss()
            }
        }

        undoButton.setOnClickListener {
            if (shapePoints.isNotEmpty()) {
                // Undo removes only the newest point, whether it came from a tap or a walk fix.
                shapePoints.removeAt(shapePoints.size - 1)
                updateShape()
            }
        }

        clearButton.setOnClickListener {
            shapePoints.clear()
            updateShape()
        }

        toggleModeButton.setOnClickListener {
            // isWalkMode starts false, so the first press switches from tap mode to walk mode.
            isWalkMode = !isWalkMode
            if (isWalkMode) {
                modeText.text = "Mode: Walk to Draw"
                toggleModeButton.text = "Switch to Tap"
                instructionText.text = "Walk around to trace the shape boundary"
                // Disable map click
                googleMap?.setOnMapClickListener(null)
                // Start location updates
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

                    // Asks for high-accuracy fixes at an interval of 2000 ms.
                    val request = LocationRequest.Builder(
                        Priority.PRIORITY_HIGH_ACCURACY, 2000
                    ).build()

                    locationCallback = object : LocationCallback() {
                        override fun onLocationResult(result: LocationResult) {
                            for (location in result.locations) {
                                // Fixes that arrive before the map is ready are dropped, not
                                // queued.
                                val map = googleMap ?: continue
                                val latLng = LatLng(location.latitude, location.longitude)

                                // Move camera to user location if it's the first point
                                if (shapePoints.isEmpty()) {
                                    // Centers on the walker at zoom 18 only while the shape is
                                    // still empty.
                                    map.animateCamera(
                                        CameraUpdateFactory.newLatLngZoom(latLng, 18f)
                                    )
                                }

                                // Add a point if moved at least 3 meters since the last added
                                // point, so slow walking still adds one every few fixes
                                val previous = lastLocation
                                // distanceTo is in meters. For example, a fix 2 m from the
                                // reference is skipped; a later fix 3.5 m away is added and
                                // becomes the new reference.
                                if (previous == null || location.distanceTo(previous) >= 3) {
                                    lastLocation = location
                                    shapePoints.add(latLng)
                                    updateShape()
                                }
                            }
                        }
                    }

                    fusedLocationClient.requestLocationUpdates(request, locationCallback as LocationCallback, null)
                } else {
                    instructionText.text = "Location permission not granted"
                }
            } else {
                modeText.text = "Mode: Tap to Draw"
                toggleModeButton.text = "Switch to Walk"
                instructionText.text = "Tap on map to add points to shape"
                // Stop location updates and re-enable map click
                locationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
                locationCallback = null
                // This listener has no mode check because it is installed only when leaving walk
                // mode.
                googleMap?.setOnMapClickListener { latLng ->
                    shapePoints.add(latLng)
                    updateShape()
                }
            }
        }

        closeButton.setOnClickListener {
            // Closing does not call onShapeCaptured, so the captured points are discarded.
            dismiss()
        }

        // Clean up location updates when dismissed
        setOnDismissListener {
            // Runs for every dismissal, including Save. After Save the callback is already null,
            // so this does nothing.
            locationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
            locationCallback = null
        }

        // Initialize map
        mapView.onCreate(null)
        // onMapReady on this dialog is called once the map has loaded.
        mapView.getMapAsync(this)
    }

    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        // Hybrid shows satellite imagery with labels, so real-world boundaries can be traced.
        googleMap.mapType = GoogleMap.MAP_TYPE_HYBRID
        googleMap.uiSettings.isZoomControlsEnabled = true
        googleMap.uiSettings.isCompassEnabled = true
        googleMap.uiSettings.isMapToolbarEnabled = false

        // Move camera to current location
        val fineLocationGranted = ContextCompat.checkSelfPermission(
            activity, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        if (!fineLocationGranted) {
            // Without the permission, the camera stays put and the built-in location layer stays
            // off. The request goes through the host activity.
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                1001
            )
        } else {
            // Shows the device's position on the map and zooms to the last known fix at 19, closer
            // than walk mode's 18.
            googleMap.isMyLocationEnabled = true
            fusedLocationClient.lastLocation.addOnSuccessListener { location ->
                if (location != null) {
                    googleMap.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            LatLng(location.latitude, location.longitude), 19f
                        )
                    )
                }
            }
        }

        // Tap mode: click to add points
        googleMap.setOnMapClickListener { latLng ->
            if (!isWalkMode) {
                // The mode check stops taps from adding points while walk mode is on.
                shapePoints.add(latLng)
                updateShape()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The dialog's start and stop drive the MapView's start, resume, pause and stop.
        mapView.onStart()
        mapView.onResume()
    }

    override fun onStop() {
        mapView.onPause()
        mapView.onStop()
        // A dialog stops only when it is dismissed, and a dismissed picker is not shown again, so
        // its map is released here.
        mapView.onDestroy()
        super.onStop()
    }

    /**
     * Rebuilds the drawing from shapePoints and updates the count and button states. One point
     * shows a marker only; two points add a line; three or more add a closed, filled polygon.
     */
    private fun updateShape() {
        // Without a map, the labels and buttons are not refreshed either.
        val map = googleMap ?: return

        // Remove existing polygon
        polygon?.remove()

        // Clear existing markers and lines; they are re-added below
        map.clear()

        // An empty shape disables both Save and Undo.
        if (shapePoints.isEmpty()) {
            pointsCountText.text = "Points: 0"
            saveButton.isEnabled = false
            undoButton.isEnabled = false
            return
        }

        pointsCountText.text = "Points: ${shapePoints.size}"
        undoButton.isEnabled = true

        if (shapePoints.size >= 3) {
            saveButton.isEnabled = true

            // The polygon closes itself from the last vertex back to the first, so the first point
            // is not repeated. The fill is the stroke's green with a low alpha byte, so the
            // imagery shows through.
            val polygonOptions = PolygonOptions()
                .addAll(shapePoints)
                .strokeColor(Color.parseColor("#008000"))
                .strokeWidth(5f)
                .fillColor(Color.parseColor("#33008000"))

            // The handle is kept so the next redraw can remove this polygon.
            polygon = map.addPolygon(polygonOptions)
        } else {
            saveButton.isEnabled = false

            // A single point gets no line, only its marker below.
            if (shapePoints.size == 2) {
                val polylineOptions = PolylineOptions()
                polylineOptions.addAll(shapePoints)
                polylineOptions.color(Color.parseColor("#008000"))
                polylineOptions.width(5f)
                map.addPolyline(polylineOptions)
            }
        }

        // Re-add markers — iterate with index
        shapePoints.forEachIndexed { index, latLng ->
            val markerOptions = MarkerOptions()
            markerOptions.position(latLng)
            // Marker titles are numbered from 1, in the order the points were added.
            markerOptions.title("Point ${index + 1}")
            map.addMarker(markerOptions)
        }
    }
}
