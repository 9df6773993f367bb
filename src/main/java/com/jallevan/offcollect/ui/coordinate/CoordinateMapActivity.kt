/*
 * An activity lets the user pick a point on a satellite map and shows it as latitude and longitude
 * text fields at six decimals. Coordinates reach the two fields through setLatLngFields from four
 * sources: a map tap, which also places or moves one green marker; the fused provider's last known
 * location; the return of a camera capture; or the current map centre. The move button works the
 * other way, parsing the fields and animating the camera to them. The GoogleMap arrives later in
 * onMapReady, so map is lateinit, and the camera-result code checks isInitialized before using it.
 */
package com.jallevan.offcollect.ui.coordinate

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.jallevan.offcollect.R

import java.util.Locale

class CoordinateMapActivity : AppCompatActivity(), OnMapReadyCallback {
    /**
     * Request code for location prompts, matched in onRequestPermissionsResult, where a grant
     * re-enables the location layer and recentres.
     */
    private val locationPermissionRequest = 2001
    /**
     * No branch in onRequestPermissionsResult handles this code, so after granting camera the user
     * taps the camera button again.
     */
    private val cameraPermissionRequest = 2002
    private lateinit var map: GoogleMap
    /**
     * Holds the single tap marker; it is null until the first tap and afterwards is only moved,
     * never re-added.
     */
    private var tapMarker: Marker? = null
    private lateinit var cameraLauncher: ActivityResultLauncher<Intent>

    /**
     * Either fine or coarse access is enough; with neither, both are requested and the layer stays
     * off until the grant callback calls this again. Any exception, such as reading map before
     * onMapReady assigned it, is swallowed, so the call then does nothing.
     */
    fun enableMyLocationIfPermitted() {
        try {
            val fineOK = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            val coarseOK = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            if (!fineOK && !coarseOK) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), locationPermissionRequest)
                return
            }
            map.isMyLocationEnabled = true
        } catch (_: Exception) {}
    }

    fun moveToMyLocation() {
        try {
            val fused = LocationServices.getFusedLocationProviderClient(this)
            val fineOK = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            val coarseOK = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            if (!fineOK && !coarseOK) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), locationPermissionRequest)
                return
            }
            // lastLocation is only a cached fix and can be null, for example on a device that has
            // not located itself yet, which produces the toast instead of moving.
            fused.lastLocation.addOnSuccessListener { loc: Location? ->
                if (loc != null) {
                    val latLng = LatLng(loc.latitude, loc.longitude)
                    setLatLngFields(loc.latitude, loc.longitude)
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17f))
                } else {
                    Toast.makeText(this, "Location not available", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (_: Exception) {
            // This catch covers only the synchronous setup; the success listener runs later,
            // outside it.
            Toast.makeText(this, "Unable to get location", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coordinate_map)

        // The launcher is registered in onCreate because the Activity Result API requires
        // registration before the activity is started. Only RESULT_OK counts, and the returned
        // image is not read; the capture just triggers recording a coordinate.
        cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // Capture coordinates for the camera action
                val fused = LocationServices.getFusedLocationProviderClient(this)
                val fineOK = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                val coarseOK = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                if (fineOK || coarseOK) {
                    fused.lastLocation.addOnSuccessListener { loc: Location? ->
                        if (loc != null) {
                            setLatLngFields(loc.latitude, loc.longitude)
                            if (::map.isInitialized) map.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(loc.latitude, loc.longitude), 18f))
                        } else if (::map.isInitialized) {
                            // Fall back to map camera target
                            val target = map.cameraPosition.target
                            setLatLngFields(target.latitude, target.longitude)
                        }
                    }
                } else if (::map.isInitialized) {
                    // Without location permission, the centre of the current map view is taken as
                    // the captured point. A result that comes back to a recreated screen before
                    // its map is ready has no centre to take.
                    val target = map.cameraPosition.target
                    setLatLngFields(target.latitude, target.longitude)
                }
                // The toast appears at once, before the asynchronous lastLocation listener has
                // filled the fields.
                Toast.makeText(this, "Coordinates captured", Toast.LENGTH_SHORT).show()
            }
        }

        findViewById<ImageView>(R.id.backBtn)?.setOnClickListener { finish() }
        findViewById<TextView>(R.id.title)?.text = "Coordinate"

        // getMapAsync returns immediately and calls onMapReady later, so map stays unset until
        // then.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        findViewById<Button>(R.id.btnMoveCamera).setOnClickListener {
            try {
                val latInput = findViewById<EditText>(R.id.etLatitude)
                val lonInput = findViewById<EditText>(R.id.etLongitude)
                val lat = latInput.text.toString().trim().toDoubleOrNull()
                val lon = lonInput.text.toString().trim().toDoubleOrNull()
                if (lat != null && lon != null) {
                    val target = LatLng(lat, lon)
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(target, 18f))
                } else {
                    Toast.makeText(this, "Enter valid latitude and longitude", Toast.LENGTH_SHORT).show()
                }
            } catch (_: Exception) {
                Toast.makeText(this, "Invalid coordinates", Toast.LENGTH_SHORT).show()
            }
        }

        findViewById<ImageButton>(R.id.btnMylocation).setOnClickListener {
            moveToMyLocation()
        }

        findViewById<ImageButton>(R.id.btnCamera).setOnClickListener {
            // The app declares CAMERA, so the capture intent is refused until it is granted
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), cameraPermissionRequest)
                return@setOnClickListener
            }
            try {
                val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // resolveActivity returns null when no installed app handles the capture intent,
                // and launching then would throw.
                if (captureIntent.resolveActivity(packageManager) != null) {
                    cameraLauncher.launch(captureIntent)
                } else {
                    Toast.makeText(this, "Camera not available", Toast.LENGTH_SHORT).show()
                }
            } catch (_: Exception) {
                Toast.makeText(this, "Unable to open camera", Toast.LENGTH_SHORT).show()
            }
        }

        // Clear input fields
        findViewById<ImageButton>(R.id.btnBroom).setOnClickListener {
            findViewById<EditText>(R.id.etLatitude).setText("")
            findViewById<EditText>(R.id.etLongitude).setText("")
        }
    }

    /**
     * Gestures for tilt and rotation are turned off, so the view stays north-up and flat while
     * zoom gestures and buttons remain.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap

        map.mapType = GoogleMap.MAP_TYPE_SATELLITE
        map.uiSettings.isZoomControlsEnabled = true
        map.uiSettings.isCompassEnabled = true
        map.uiSettings.isMapToolbarEnabled = true
        map.uiSettings.isTiltGesturesEnabled = false
        map.uiSettings.isRotateGesturesEnabled = false
        map.uiSettings.isZoomGesturesEnabled = true

        // Enable MyLocation layer if permitted
        enableMyLocationIfPermitted()

        // Tap to pin and fill lat/lon
        map.setOnMapClickListener { latLng ->
            setLatLngFields(latLng.latitude, latLng.longitude)
            try {
                map?.let { m ->
                    val existing = tapMarker
                    if (existing == null) {
                        tapMarker = m.addMarker(
                            MarkerOptions()
                                .position(latLng)
                                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                                .title("Selected Location")
                        )
                    } else {
                        existing.position = latLng
                    }
                }
            } catch (_: Exception) {}
        }

        // Initial camera zoomed into Nigeria
        val nigeria = LatLng(9.0820, 8.6753)
        // moveCamera jumps without animation, unlike the animated moves used for user actions.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(nigeria, 5.0f))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == locationPermissionRequest) {
            // After permission prompt, enable overlay if granted
            if (grantResults.isNotEmpty() && grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
                enableMyLocationIfPermitted()
                moveToMyLocation()
            }
        }
    }

    fun setLatLngFields(lat: Double, lon: Double) {
        findViewById<EditText>(R.id.etLatitude).setText(String.format(Locale.US, "%.6f", lat))
        findViewById<EditText>(R.id.etLongitude).setText(String.format(Locale.US, "%.6f", lon))
    }
}
