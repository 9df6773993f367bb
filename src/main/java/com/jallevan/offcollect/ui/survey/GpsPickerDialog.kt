/*
 * Shows a dialog with a hybrid map on which the user picks a point, and hands its latitude and
 * longitude to onLocationCaptured when Save is pressed. The picked point comes from two paths: the
 * device's last known location, fetched when the map becomes ready or when My Location is tapped,
 * and the camera target each time the camera stops moving. Both paths go through updateLocation,
 * which stores the coordinates and refreshes the two text views. onCreate binds the views and must
 * run before onMapReady and the lifecycle overrides, which use them.
 */
package com.jallevan.offcollect.ui.survey

import android.Manifest
import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.view.Window

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.jallevan.offcollect.R

class GpsPickerDialog(
    private val activity: FragmentActivity,
    private val onLocationCaptured: (Double, Double) -> Unit
) : Dialog(activity), OnMapReadyCallback {

    private lateinit var mapView: MapView
    private lateinit var currentLocationText: TextView
    private lateinit var accuracyText: TextView
    private lateinit var saveButton: Button
    private lateinit var myLocationButton: Button
    private lateinit var closeButton: ImageView

    private val fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity)
    private var googleMap: GoogleMap? = null
    /**
     * Both coordinates start at 0.0, so pressing Save before any update passes (0.0, 0.0) to the
     * callback.
     */
    private var currentLatitude: Double = 0.0
    private var currentLongitude: Double = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_gps_picker)

        // Stretch dialog to full width and center it
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        window?.setGravity(Gravity.CENTER)

        // Initialize views
        currentLocationText = findViewById(R.id.currentLocationText)
        accuracyText = findViewById(R.id.accuracyText)
        saveButton = findViewById(R.id.saveButton)
        myLocationButton = findViewById(R.id.myLocationButton)
        closeButton = findViewById(R.id.closeButton)
        mapView = findViewById(R.id.mapView)

        saveButton.setOnClickListener {
            // Reports whatever updateLocation stored last, either the location fix or the camera
            // center.
            onLocationCaptured(currentLatitude, currentLongitude)
            dismiss()
        }

        myLocationButton.setOnClickListener {
            moveToMyLocation()
        }

        closeButton.setOnClickListener {
            dismiss()
        }

        // Setup map
        mapView.onCreate(null)
        // onMapReady arrives later; until then googleMap stays null.
        mapView.getMapAsync(this)
    }

    override fun onMapReady(map: GoogleMap) {
        googleMap = map

        // Configure map
        map.mapType = GoogleMap.MAP_TYPE_HYBRID
        map.uiSettings.isZoomControlsEnabled = true
        map.uiSettings.isCompassEnabled = true
        map.uiSettings.isMapToolbarEnabled = false

        // Enable location layer
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED) {
            map.isMyLocationEnabled = true
        }

        // Listen to camera changes
        map.setOnCameraIdleListener {
            // This also fires once the animateCamera call in moveToMyLocation settles, so the
            // accuracy line is then replaced by the hint text while its colour stays.
            val cameraPosition = map.cameraPosition
            updateLocation(cameraPosition.target, null)
        }

        // Move to current location on start
        moveToMyLocation()
    }

    /**
     * Checks the permission on every call. If the button is tapped before the map is ready,
     * googleMap is null, so the camera does not move, but the coordinates and text still update.
     */
    private fun moveToMyLocation() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(activity, "Location permission not granted", Toast.LENGTH_SHORT).show()
            return
        }

        // lastLocation returns a cached fix and does not request a new one; it yields null when no
        // fix is cached, which takes the else branch.
        fusedLocationClient.lastLocation.addOnSuccessListener { location ->
            if (location != null) {
                val latLng = LatLng(location.latitude, location.longitude)
                googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18f))
                updateLocation(latLng, location.accuracy)
            } else {
                Toast.makeText(activity, "Unable to get current location", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * A null accuracy marks a position taken from the camera rather than from a fix. For example,
     * an accuracy of 12.3 shows "Accuracy: ±12.3 meters" in the success colour, while exactly 50.0
     * fails the test and gets the warning colour.
     */
    private fun updateLocation(latLng: LatLng, accuracy: Float?) {
        currentLatitude = latLng.latitude
        currentLongitude = latLng.longitude
        // String.format uses the default locale, so the decimal separator may be a comma.
        currentLocationText.text = String.format("Latitude: %.6f\nLongitude: %.6f", currentLatitude, currentLongitude)

        if (accuracy != null) {
            accuracyText.text = String.format("Accuracy: ±%.1f meters", accuracy)
            if (accuracy < 50) {
                accuracyText.setTextColor(activity.getColor(R.color.success_color))
            } else {
                accuracyText.setTextColor(activity.getColor(R.color.warning_color))
            }
        } else {
            accuracyText.text = "Tap center to select this location"
        }
    }

    override fun onStart() {
        super.onStart()
        // MapView needs its lifecycle forwarded; the dialog's start and stop drive its start,
        // resume, pause and stop.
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
}
