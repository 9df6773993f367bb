/*
 * Lets a user outline a piece of land on a Google map, by tapping points or by walking with GPS,
 * and reports the enclosed area in a chosen unit together with the boundary coordinates. onCreate
 * wires the buttons and starts the MapView, and onMapReady configures the map and then calls
 * startTracking. Map taps and location fixes both append to the shared shapePoints list, gated by
 * isWalkMode and isTracking, and then call updateShape, which redraws the markers, line or polygon
 * and recomputes the displayed area. Saving hands the area, unit and points to onSizeCaptured only
 * once three or more points exist. Dismissal removes location updates, and onStop releases the
 * MapView.
 */
package com.jallevan.offcollect.ui.survey

import android.Manifest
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
import android.widget.Toast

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
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.jallevan.offcollect.R

import kotlin.math.abs
import kotlin.math.sin

/**
 * unit drives both the area conversion and the label, and any unrecognised value is treated as
 * hectares. onSizeCaptured receives the area, the unit string exactly as passed in, and the
 * vertices as latitude/longitude pairs in capture order.
 */
class LandSizePickerDialog(
    private val activity: FragmentActivity,
    private val unit: String = "hectare",
    private val onSizeCaptured: (area: Double, unit: String, points: List<Pair<Double, Double>>) -> Unit
) : Dialog(activity), OnMapReadyCallback {

    /**
     * Stays null until onMapReady runs; updateShape and the location callback return early while
     * it is null.
     */
    private var googleMap: GoogleMap? = null
    /**
     * Holds the last polygon drawn; map.clear in updateShape removes it as well.
     */
    private var polygon: Polygon? = null
    /**
     * Ordered boundary vertices; the last one is implicitly joined back to the first, both in the
     * drawn polygon and in calculateArea.
     */
    private val shapePoints = mutableListOf<LatLng>()
    /**
     * Starts false, so the automatic startTracking call in onMapReady begins in tap mode.
     */
    private var isWalkMode = false
    /**
     * Gates both capture paths: taps add points only in tap mode while this is true, and location
     * fixes only in walk mode while it is true.
     */
    private var isTracking = false

    // Views
    private lateinit var mapView: MapView
    private lateinit var modeText: TextView
    private lateinit var instructionText: TextView
    private lateinit var pointsCountText: TextView

    // Buttons
    private lateinit var saveButton: Button
    private lateinit var undoButton: Button
    private lateinit var clearButton: Button
    private lateinit var toggleModeButton: Button
    private lateinit var closeButton: ImageView
    private lateinit var startTrackingButton: Button
    private lateinit var stopTrackingButton: Button

    // Location tracking
    private val fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(activity)
    /**
     * Non-null only while walk-mode updates are requested; stopTracking, save and dismiss all
     * remove it and set it back to null.
     */
    private var locationCallback: LocationCallback? = null
    /**
     * Null until the first walk point is captured, so the first fix received is always accepted.
     */
    private var lastLocation: Location? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_land_size_picker)

        // Set dialog size
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        window?.setGravity(Gravity.CENTER)

        // Initialize views
        modeText = findViewById(R.id.modeText)
        instructionText = findViewById(R.id.instructionText)
        pointsCountText = findViewById(R.id.pointsCountText)
        saveButton = findViewById(R.id.saveButton)
        undoButton = findViewById(R.id.undoButton)
        clearButton = findViewById(R.id.clearButton)
        toggleModeButton = findViewById(R.id.toggleModeButton)
        closeButton = findViewById(R.id.closeButton)
        startTrackingButton = findViewById(R.id.startTrackingButton)
        stopTrackingButton = findViewById(R.id.stopTrackingButton)
        // Every lateinit view is assigned here, so startTracking, stopTracking and updateShape
        // must not run before onCreate.
        mapView = findViewById(R.id.mapView)

        // Setup start/stop tracking buttons
        startTrackingButton.setOnClickListener { startTracking() }
        stopTrackingButton.setOnClickListener { stopTracking() }

        // Setup listeners
        saveButton.setOnClickListener {
            // With fewer than three points the click does nothing. The area is recomputed from the
            // points rather than read back from the displayed text.
            if (shapePoints.size >= 3) {
                val calculatedArea = calculateArea(shapePoints)
                val points = shapePoints.map { Pair(it.latitude, it.longitude) }
                onSizeCaptured(calculatedArea, unit, points)
                // Stop any ongoing tracking before dismissing
                locationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
                // Clearing the field here means the dismiss listener finds nothing left to remove.
                locationCallback = null
                dismiss()
            }
        }

        undoButton.setOnClickListener {
            if (shapePoints.isNotEmpty()) {
                shapePoints.removeAt(shapePoints.size - 1)
                updateShape()
            }
        }

        clearButton.setOnClickListener {
            shapePoints.clear()
            updateShape()
        }

        toggleModeButton.setOnClickListener {
            // Stop tracking if active
            if (isTracking) {
                stopTracking()
            }

            // After a switch, tracking stays off until Start is pressed. Existing points are kept,
            // so points from both modes combine into one shape.
            isWalkMode = !isWalkMode
            if (isWalkMode) {
                modeText.text = "Mode: Walk to Draw"
                toggleModeButton.text = "Switch to Tap"
                startTrackingButton.text = "START WALKING"
                instructionText.text = "Click START WALKING to begin GPS tracking"
            } else {
                modeText.text = "Mode: Tap to Draw"
                toggleModeButton.text = "Switch to Walk"
                startTrackingButton.text = "START DRAWING"
                instructionText.text = "Click START DRAWING to begin tapping on map"
            }
        }

        // Closing dismisses without calling onSizeCaptured, so nothing is reported.
        closeButton.setOnClickListener {
            dismiss()
        }

        // Cleanup on dismiss
        setOnDismissListener {
            locationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
            locationCallback = null
        }

        // Initialize map
        mapView.onCreate(savedInstanceState)
        mapView.getMapAsync(this)
    }

    /**
     * Sets up the map UI, shows the user's location when permission is already held, installs the
     * tap handler and starts tap-mode tracking.
     */
    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        googleMap?.apply {
            mapType = GoogleMap.MAP_TYPE_NORMAL

            // Enable zoom controls and other gestures
            uiSettings.apply {
                isZoomControlsEnabled = true
                isCompassEnabled = true
                isMapToolbarEnabled = false
            }

            // Check location permission
            if (ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // The permission result goes to the activity with request code 1001.
                // startLocationUpdates checks again when walking begins, so a grant given
                // afterwards still lets walk mode work.
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    1001
                )
            } else {
                // The my-location layer needs the fine location permission, which is why it is
                // enabled only in this branch.
                isMyLocationEnabled = true

                // Get current location and zoom to it
                fusedLocationClient.lastLocation.addOnSuccessListener { location ->
                    location?.let {
                        val currentLocation = LatLng(it.latitude, it.longitude)
                        animateCamera(
                            CameraUpdateFactory.newLatLngZoom(currentLocation, 19f)
                        )
                    }
                }
            }

            // Set tap listener
            setOnMapClickListener { latLng ->
                if (!isWalkMode && isTracking) {
                    shapePoints.add(latLng)
                    updateShape()
                }
            }
        }

        // Start tracking mode automatically
        startTracking()
    }

    /**
     * Marks capture as active and swaps which of Start and Stop is enabled. In walk mode it also
     * requests GPS updates, while in tap mode the map click listener does the work.
     */
    private fun startTracking() {
        isTracking = true
        startTrackingButton.isEnabled = false
        stopTrackingButton.isEnabled = true

        if (isWalkMode) {
            instructionText.text = "Walking... Points capture automatically every 3 meters"
            startLocationUpdates()
            Toast.makeText(activity, "Walk mode started - GPS tracking active", Toast.LENGTH_SHORT).show()
        } else {
            instructionText.text = "Tap on map to mark boundary points"
            Toast.makeText(activity, "Tap mode started - Click on map to add points", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Stops capture but keeps every point, so the shape can still be saved, undone or cleared.
     */
    private fun stopTracking() {
        isTracking = false
        startTrackingButton.isEnabled = true
        stopTrackingButton.isEnabled = false

        if (isWalkMode) {
            locationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
            locationCallback = null
            instructionText.text = "Walk tracking stopped"
            Toast.makeText(activity, "Walk mode stopped", Toast.LENGTH_SHORT).show()
        } else {
            instructionText.text = "Tap tracking stopped"
            Toast.makeText(activity, "Tap mode stopped", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Requests frequent high-accuracy fixes and appends a vertex whenever the user has moved at
     * least 3 metres from the last captured point. If the permission is missing, it switches
     * tracking back off instead.
     */
    private fun startLocationUpdates() {
        // Check if we have permission before starting walk mode
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            instructionText.text = "Location permission not granted"
            Toast.makeText(activity, "Location permission required for walk mode", Toast.LENGTH_LONG).show()
            stopTracking()
            return
        }

        val locationRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 500L) // Update every 0.5 seconds
            .apply {
                setMinUpdateIntervalMillis(250L) // Fastest interval of 0.25 seconds
                setMaxUpdateDelayMillis(1000L) // Maximum delay of 1 second
            }
            .build()

        // The callback rechecks isTracking and isWalkMode, so a fix that arrives after tracking
        // stops or the mode changes adds nothing.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                // When several fixes arrive together, only the newest is considered.
                locationResult.lastLocation?.let { location ->
                    // Only process if we're actively tracking in walk mode
                    if (!isTracking || !isWalkMode) return
                    val map = googleMap ?: return
                    val latLng = LatLng(location.latitude, location.longitude)

                    // Move camera to follow user if this is the first point
                    if (shapePoints.isEmpty()) {
                        map.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(latLng, 19f)
                        )
                    }

                    // Check if we should add this point (every 3 meters)
                    val prev = lastLocation
                    // lastLocation is the last captured point, so the 3 m check is against it
                    // and not against the previous fix. It is not reset by stop, clear or undo.

                    if (prev == null || location.distanceTo(prev) >= 3f) { // 3 meters
                        // distanceTo returns metres. With a captured point as reference, a fix 2.5
                        // m away is ignored, while one 3.1 m away is added and becomes the new
                        // reference.
                        lastLocation = location
                        shapePoints.add(latLng)
                        updateShape()
                        Toast.makeText(
                            activity,
                            "Point captured: ${shapePoints.size}",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }

        fusedLocationClient.requestLocationUpdates(
            locationRequest,
            locationCallback!!,
            null
        )
    }

    /**
     * Redraws everything from shapePoints on every call and refreshes the count, the area text and
     * the button states, so the drawing always matches the list.
     */
    private fun updateShape() {
        val map = googleMap ?: return

        // Clear existing polygon and markers
        polygon?.remove()
        // clear removes every marker, polyline and polygon on the map, not just the ones this
        // dialog tracked.
        map.clear()

        if (shapePoints.isEmpty()) {
            pointsCountText.text = "Points: 0 | Area: 0 ${getUnitName(unit)}"
            saveButton.isEnabled = false
            undoButton.isEnabled = false
            return
        }

        // Calculate area
        val area = calculateArea(shapePoints)
        val unitName = getUnitName(unit)
        // String.format uses the default locale, so the decimal separator can be a comma on some
        // devices.
        pointsCountText.text = "Points: ${shapePoints.size} | Area: ${String.format("%.2f", area)} $unitName"

        // Enable/disable buttons
        undoButton.isEnabled = true
        // Mirrors the save handler's rule that at least three points are needed.
        saveButton.isEnabled = shapePoints.size >= 3

        // Draw polygon if 3+ points
        if (shapePoints.size >= 3) {
            val polygonOptions = PolygonOptions()
                .addAll(shapePoints)
                .strokeColor(Color.parseColor("#008000"))
                .strokeWidth(5f)
                .fillColor(Color.parseColor("#33008000"))
            polygon = map.addPolygon(polygonOptions)
        } else if (shapePoints.size == 2) {
            // Draw line for 2 points
            val polylineOptions = PolylineOptions()
                .addAll(shapePoints)
                .color(Color.parseColor("#008000"))
                .width(5f)
            map.addPolyline(polylineOptions)
        }

        // Add markers for each point
        shapePoints.forEachIndexed { index, latLng ->
            val markerOptions = MarkerOptions()
                .position(latLng)
                .title("Point ${index + 1}")
            map.addMarker(markerOptions)
        }
    }

    /**
     * Uses the spherical polygon formula: each edge adds half the longitude change times the sum
     * of the sines of its end latitudes, and the total times R² is the area in square metres. For
     * the square (0,0), (0,0.001), (0.001,0.001), (0.001,0), only the edge from (0.001,0.001) to
     * (0.001,0) contributes, about -3.046e-10, and its absolute value times R² comes to about
     * 12,364 m².
     */
    private fun calculateArea(points: List<LatLng>): Double {
        if (points.size < 3) return 0.0

        // Polygon area on a sphere with the Earth's radius
        val R = 6_371_000.0 // Earth's radius in meters
        var sphericalArea = 0.0
        if (points.size >= 3) {
            for (i in points.indices) {
                // The modulo wraps the last index back to 0, which closes the ring.
                val j = (i + 1) % points.size
                val lat1 = Math.toRadians(points[i].latitude)
                val lat2 = Math.toRadians(points[j].latitude)
                val lon1 = Math.toRadians(points[i].longitude)
                val lon2 = Math.toRadians(points[j].longitude)
                sphericalArea += (sin(lat2) + sin(lat1)) * (lon2 - lon1) / 2.0
            }
            // abs makes the result the same whether the points run clockwise or counterclockwise.
            sphericalArea = abs(sphericalArea) * R * R
        }

        // Convert square meters to requested unit
        // Unknown units fall back to hectares, matching getUnitName. For example, 12,364 m² gives
        // 1.24 ha, 3.06 acres, 20.6 plots or 12,364 square meters.
        return when (unit) {
            "hectare" -> sphericalArea / 10000.0
            "acre" -> sphericalArea / 4046.856
            "plot" -> sphericalArea / 600.0
            "square_meter" -> sphericalArea
            else -> sphericalArea / 10000.0
        }
    }

    companion object {
        /**
         * Plural labels for the display text. Its fallback to hectares matches the conversion
         * fallback in calculateArea, so the label and the number agree.
         */
        private fun getUnitName(unit: String): String {
            return when (unit) {
                "hectare" -> "hectares"
                "acre" -> "acres"
                "plot" -> "plots"
                "square_meter" -> "square meters"
                else -> "hectares"
            }
        }
    }

    /**
     * Dialog has no onResume, so the MapView's onResume is forwarded here together with onStart.
     */
    override fun onStart() {
        super.onStart()
        mapView.onStart()
        mapView.onResume()
    }

    /**
     * Forwards pause, stop and destroy to the map in the reverse order of onStart.
     */
    override fun onStop() {
        mapView.onPause()
        mapView.onStop()
        // A dialog stops only when it is dismissed, and a dismissed picker is not shown again, so
        // its map is released here.
        mapView.onDestroy()
        super.onStop()
    }
}
