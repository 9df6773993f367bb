/*
 * Shows a satellite map in a dialog and builds an ordered path of points, which the save button
 * hands to onPathCaptured as latitude/longitude pairs once there are at least two. Points come
 * from fused location fixes while walk tracking runs, or from map taps when walk mode is off and
 * tracking is on. The isTracking and isWalkMode flags gate both sources. onCreate wires the views
 * and starts loading the map, onMapReady enables the toggle once location permission is granted,
 * and updatePath redraws the map and button states after every change to pathPoints. Location
 * updates are removed on save, on stop and on dismiss.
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

import com.google.android.gms.location.FusedLocationProviderClient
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
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

import com.jallevan.offcollect.R

/**
 * The callback receives the points in capture order as (latitude, longitude) pairs, and only the
 * save button calls it.
 */
class GeoTracePickerDialog(
    private val activity: FragmentActivity,
    private val onPathCaptured: (List<Pair<Double, Double>>) -> Unit
) : Dialog(activity), OnMapReadyCallback {

    private val fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(activity)

    /**
     * Stays null until onMapReady, so updatePath and the location callback do nothing with points
     * before the map exists.
     */
    private var googleMap: GoogleMap? = null
    private lateinit var mapView: MapView
    private var polyline: Polyline? = null
    private var isTracking = false
    private var isWalkMode = true
    /**
     * The single record of the path: markers, the polyline, the point count and the saved result
     * are all rebuilt from this list.
     */
    private val pathPoints = mutableListOf<LatLng>()
    /**
     * Non-null only while walk updates are registered; it is nulled after each removal so later
     * stop or dismiss calls find nothing left to remove.
     */
    private var locationCallback: LocationCallback? = null
    /**
     * The reference fix for the 3 m distance filter, cleared on every start so a restarted trace
     * does not measure from an old position.
     */
    private var lastLocation: Location? = null

    private lateinit var instructionText: TextView
    private lateinit var pointsCountText: TextView
    private lateinit var saveButton: Button
    private lateinit var undoButton: Button
    private lateinit var clearButton: Button
    private lateinit var toggleModeButton: Button
    private lateinit var closeButton: ImageView

    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_geo_trace_picker)

        // Makes the dialog span the screen width, so the map is not squeezed to the layout's
        // natural width.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.CENTER)

        instructionText = findViewById(R.id.instructionText)
        pointsCountText = findViewById(R.id.pointsCountText)
        saveButton = findViewById(R.id.saveButton)
        undoButton = findViewById(R.id.undoButton)
        clearButton = findViewById(R.id.clearButton)
        toggleModeButton = findViewById(R.id.toggleModeButton)
        closeButton = findViewById(R.id.closeButton)
        mapView = findViewById(R.id.mapView)

        saveButton.setOnClickListener {
            // Fewer than two points is ignored here, which matches updatePath enabling save only
            // from two points up.
            if (pathPoints.size >= 2) {
                val coordinates = pathPoints.map { Pair(it.latitude, it.longitude) }
                onPathCaptured(coordinates)
                // Stop location updates if tracking is active
                locationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
                locationCallback = null
                dismiss()
            }
        }

        toggleModeButton.setOnClickListener {
            // Stopping only unregisters in walk mode, because tap mode registers nothing and is
            // gated by isTracking alone.
            if (isTracking) {
                // STOP the current mode
                if (isWalkMode) {
                    locationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
                    locationCallback = null
                }
                isTracking = false
                updateTrackingButton()
                instructionText.text = if (isWalkMode) "GPS tracking stopped" else "Drawing stopped"
            } else {
                // START the current mode
                if (isWalkMode) {
                    // Start walking tracking; the first fix after a restart is the new reference
                    lastLocation = null
                    // When permission is denied, no updates are registered, but tracking is still
                    // marked as started below.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        instructionText.text = "Location permission not granted"
                    } else {
                        // The first fix only recenters the camera at zoom 18 and is not added to
                        // the path. Later fixes are added only if they are at least 3 m from the
                        // reference. For example, after a first fix at 0 m, fixes at 2 m and 4 m
                        // give one new point (the 4 m one), which then becomes the reference.
                        locationCallback = object : LocationCallback() {
                            override fun onLocationResult(result: LocationResult) {
                                for (location in result.locations) {
                                    if (isWalkMode && isTracking) {
                                        // A fix that arrives before the map is ready is skipped
                                        // whole, so it does not become the reference either.
                                        val map = googleMap ?: continue
                                        val newPoint = LatLng(location.latitude, location.longitude)
                                        val previous = lastLocation
                                        if (previous == null) {
                                            lastLocation = location
                                            map.animateCamera(CameraUpdateFactory.newLatLngZoom(newPoint, 18f))
                                        } else {
                                            val distance = location.distanceTo(previous)
                                            // Distance is measured from the last stored point (or
                                            // the first fix), so slow walking still adds a point
                                            // every few fixes. A fix under 3 m from it adds nothing.
                                            if (distance >= 3.0f) {
                                                lastLocation = location
                                                pathPoints.add(newPoint)
                                                updatePath()
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Asks for high-accuracy fixes at a 2000 ms interval. At a walking pace
                        // this gives a point every few fixes once the 3 m filter applies.
                        val locationRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 2000L).build()
                        // A null looper means results arrive on this thread's looper, here the
                        // main thread, so pathPoints and the views are changed from one thread
                        // only.
                        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback!!, null)
                    }
                }
                // Tap mode needs no registration, because the map click listener reads these flags
                // on each tap.
                isTracking = true
                updateTrackingButton()
                instructionText.text = if (isWalkMode) "Walk with the phone to draw your path" else "Tap on map to add points to path"
            }
        }

        // Enabled once the map is ready and location permission is granted
        toggleModeButton.isEnabled = false

        // Removes the most recent point. The redraw then disables undo and save as the count
        // drops.
        undoButton.setOnClickListener {
            if (pathPoints.isNotEmpty()) {
                pathPoints.removeAt(pathPoints.size - 1)
                updatePath()
            }
        }

        clearButton.setOnClickListener {
            pathPoints.clear()
            updatePath()
        }

        closeButton.setOnClickListener {
            dismiss()
        }

        // This runs for every kind of dismissal, including the close button and save, so location
        // updates never outlive the dialog.
        setOnDismissListener {
            locationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
            locationCallback = null
        }

        // Passing null gives the map no saved state, so every picker starts with a fresh map.
        mapView.onCreate(null)
        mapView.getMapAsync(this)
        
        // Default to Walk Mode
        isWalkMode = true
    }

    @SuppressLint("MissingPermission")
    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        googleMap?.mapType = GoogleMap.MAP_TYPE_SATELLITE
        googleMap?.uiSettings?.isZoomControlsEnabled = true
        googleMap?.uiSettings?.isCompassEnabled = true
        googleMap?.uiSettings?.isMapToolbarEnabled = false

        // The dialog receives no result for request code 1001, so the toggle stays disabled until
        // the dialog is opened again.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                1001
            )
            instructionText.text = "Location permission not granted"
        } else {
            googleMap?.isMyLocationEnabled = true
            // The cached last fix can be null when the device has no recent fix; the camera then
            // stays where it is.
            fusedLocationClient.lastLocation.addOnSuccessListener { location ->
                if (location != null) {
                    googleMap?.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            LatLng(location.latitude, location.longitude),
                            19f
                        )
                    )
                }
            }
            // Taps are listened for only when permission is granted, and they add points only in
            // tap mode while tracking.
            googleMap?.setOnMapClickListener { latLng ->
                if (!isWalkMode && isTracking) {
                    pathPoints.add(latLng)
                    updatePath()
                }
            }
            // Starting a trace is possible only from here, after both the map and the permission
            // are available.
            toggleModeButton.isEnabled = true
        }

        if (isWalkMode) {
            instructionText.text = "Walk with the phone, your path will be drawn automatically"
        } else {
            instructionText.text = "Tap on map to add points to path"
        }
        updateTrackingButton()
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
        mapView.onResume()
    }

    override fun onStop() {
        mapView.onPause()
        mapView.onStop()
        // A dialog stops only when it is dismissed, and a dismissed picker is not shown again, so
        // its map is released here.
        mapView.onDestroy()
        // The map is paused, stopped and destroyed before the dialog's own stop handling runs.
        super.onStop()
    }

    /**
     * Rebuilds the whole map after each change: for one point it shows a marker, disables save and
     * enables undo; from two points up it also draws the polyline and enables save. The cost grows
     * with the path, since every marker is re-added each time.
     */
    private fun updatePath() {
        googleMap?.let { map ->
            polyline?.remove()
            // This removes every marker and shape from the map, which is why all points are added
            // again below.
            map.clear()

            if (pathPoints.isNotEmpty()) {
                // Add markers for each point
                pathPoints.forEachIndexed { index, point ->
                    map.addMarker(
                        MarkerOptions()
                            .position(point)
                            .title("Point ${index + 1}")
                    )
                }

                // Draw polyline connecting points
                if (pathPoints.size >= 2) {
                    // With geodesic set, segments follow the earth's curvature, which matters
                    // little over walking-scale distances.
                    polyline = map.addPolyline(
                        PolylineOptions()
                            .addAll(pathPoints)
                            .color(Color.parseColor("#008000"))
                            .width(8f)
                            .geodesic(true)
                    )
                    saveButton.isEnabled = true
                } else {
                    saveButton.isEnabled = false
                }

                pointsCountText.text = "Points: ${pathPoints.size}"
                undoButton.isEnabled = true
            } else {
                pointsCountText.text = "Points: 0"
                saveButton.isEnabled = false
                undoButton.isEnabled = false
            }
        }
    }

    /**
     * The label depends on both flags, so it must be refreshed after either one changes.
     */
    private fun updateTrackingButton() {
        if (isWalkMode) {
            toggleModeButton.text = if (isTracking) "Stop Tracking" else "Start Tracking"
        } else {
            toggleModeButton.text = if (isTracking) "Stop Drawing" else "Start Drawing"
        }
    }
}
