/*
 * Shows a map centred on the device's location and, for the place type picked in a spinner, marks
 * places computed at fixed offsets from that location and draws lines to up to three of the
 * nearest. Location arrives two ways: a one-off last-known fix from loadCurrentLocation, which
 * also places the blue marker and moves the camera, and periodic updates from
 * startLocationUpdates, which refresh currentLatLng and move that marker. A spinner selection
 * reads currentLatLng, rebuilds nearbyPlaces, then adds green markers, polylines and a camera fit.
 * These are all tracked in lists that clearRoutesOnly empties before each rebuild. Updates are
 * registered in onResume and onMapReady and removed in onPause.
 */
package com.jallevan.offcollect.ui.nearme

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.jallevan.offcollect.R
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The map arrives later through onMapReady, so every map call goes through the nullable googleMap
 * and does nothing while it is still null.
 */
class NearMeFindMeActivity : AppCompatActivity(), OnMapReadyCallback {
    private var googleMap: GoogleMap? = null
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private var locationRequest: LocationRequest? = null
    private var locationCallback: LocationCallback? = null

    /**
     * Latest known position; null until the first last-location fix or update arrives, and both
     * the place search and the My Location button check it first.
     */
    private var currentLatLng: LatLng? = null
    /**
     * Markers and polylines are kept here so clearRoutesOnly can remove them from the map before
     * the next search.
     */
    private val nearbyMarkers = mutableListOf<Marker>()
    /**
     * Created only by loadCurrentLocation; the update callback only repositions it, so with no
     * last-known fix there is no marker to move.
     */
    private var currentLocationMarker: Marker? = null
    private val routePolylines = mutableListOf<Polyline>()

    private lateinit var spinnerPlaceType: Spinner
    private lateinit var btnClear: Button
    private lateinit var btnMyLocation: Button

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private val LOCATION_PERMISSION_REQUEST = 1001
    /**
     * Updates are requested every ten seconds and accepted no faster than every five.
     */
    private val LOCATION_UPDATE_INTERVAL = 10000L
    private val LOCATION_FASTEST_INTERVAL = 5000L

    /**
     * Index 0 is a prompt, not a type, and the selection listener ignores it; the other strings
     * must match the cases in generateMockPlaces exactly, or a search yields no places.
     */
    private val placeTypes = listOf(
        "Select Place Type",
        "Water Source",
        "Health Center/Pharmacy",
        "Village",
        "Highway",
        "Mountain",
        "Market",
        "LandMark"
    )

    /**
     * One place. type holds the spinner string it was generated for and becomes the marker
     * snippet.
     */
    data class PlaceData(
        val name: String,
        val type: String,
        val location: LatLng
    )

    /**
     * Replaced on each search and emptied by clearRoutesOnly; drawRoutes reads it.
     */
    private var nearbyPlaces = arrayListOf<PlaceData>()

    /** The location settings dialog while it shows, so a second load does not stack another. */
    private var locationSettingsDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_near_me_find_me)

        try {
            val backButton = findViewById<ImageView>(R.id.backButton)
            spinnerPlaceType = findViewById(R.id.spinnerPlaceType)
            btnClear = findViewById(R.id.btnClear)
            btnMyLocation = findViewById(R.id.btnMyLocation)

            backButton.setOnClickListener {
                finish()
            }

            val adapter = PlaceTypeAdapter(this, placeTypes)
            spinnerPlaceType.adapter = adapter

            spinnerPlaceType.setSelection(0)

            spinnerPlaceType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The view argument can be null, so the colour is applied only when a TextView
                    // is present.
                    if (view is TextView) {
                        view.setTextColor(Color.parseColor("#1B5E20"))
                    }
                    // Position 0 is the prompt. It also arrives when Clear resets the selection,
                    // and ignoring it keeps a reset from starting a search.
                    if (position > 0) {
                        val type = placeTypes[position]
                        updateNearbyPlacesRoutes(type)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }

            btnClear.setOnClickListener {
                try {
                    clearRoutesOnly()
                    // Returning to the prompt lets the same type be picked again, since a Spinner
                    // reports a selection only when it changes.
                    spinnerPlaceType.setSelection(0)
                    Toast.makeText(this, "Routes cleared", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            btnMyLocation.setOnClickListener {
                try {
                    val latLng = currentLatLng
                    if (latLng != null) {
                        // Zoom 15 matches the level used when the first fix is shown.
                        googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))
                    } else {
                        Toast.makeText(this, "Current location not available", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // The cast expects the layout's map container to be a SupportMapFragment; getMapAsync
            // calls onMapReady later on the main thread.
            val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
            mapFragment.getMapAsync(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Must be set before loadCurrentLocation and before onResume, which runs after onCreate,
        // since both use it.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        // The map is not ready yet, so this call can set currentLatLng but cannot add the marker
        // or move the camera; onMapReady repeats the call for that.
        loadCurrentLocation()
    }

    /**
     * Removes every nearby marker and polyline from the map and empties the lists and
     * nearbyPlaces; the blue location marker is left in place.
     */
    private fun clearRoutesOnly() {
        try {
            nearbyMarkers.forEach {
                it.remove()
            }
            nearbyMarkers.clear()

            routePolylines.forEach {
                it.remove()
            }
            routePolylines.clear()

            nearbyPlaces.clear()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Scales by screen density and truncates; for example 3 dp at density 1.5 gives 4.5, returned
     * as 4.
     */
    private fun dpToPx(dp: Int): Int {
        val density = resources.displayMetrics.density
        return (dp * density).toInt()
    }

    /**
     * Map-dependent work runs here: UI settings, the location layer, a second location load now
     * that googleMap is set, and the update subscription.
     */
    override fun onMapReady(map: GoogleMap) {
        try {
            googleMap = map

            map.mapType = GoogleMap.MAP_TYPE_NORMAL
            googleMap?.uiSettings?.isZoomControlsEnabled = true
            googleMap?.uiSettings?.isMyLocationButtonEnabled = true
            googleMap?.uiSettings?.isCompassEnabled = true
            googleMap?.uiSettings?.isMapToolbarEnabled = true

            // Enabling the location layer without the fine-location permission throws a
            // SecurityException, so it is gated.
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                googleMap?.isMyLocationEnabled = true
            }

            loadCurrentLocation()
            startLocationUpdates()

            try {
                // Posted so it runs on a later pass of the main loop, after onMapReady returns.
                spinnerPlaceType.post {
                    spinnerPlaceType.performItemClick(
                        spinnerPlaceType.selectedView,
                        0,
                        spinnerPlaceType.selectedItemId
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Without permission it asks and returns, and onRequestPermissionsResult calls back here on a
     * grant. With providers off it shows the settings dialog and returns. Otherwise it takes the
     * last known fix.
     */
    private fun loadCurrentLocation() {
        try {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    LOCATION_PERMISSION_REQUEST
                )
                return
            }

            // Counts as enabled if either the GPS or the network provider is on; any failure while
            // reading them counts as disabled.
            val isLocationEnabled = try {
                val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            } catch (e: Exception) {
                false
            }

            if (!isLocationEnabled) {
                showLocationSettingsDialog()
                return
            }

            try {
                // The listener runs later on the main thread; a null location, meaning no cached
                // fix, leaves all state unchanged.
                fusedLocationClient.lastLocation.addOnSuccessListener { location ->
                    if (location != null) {
                        currentLatLng = LatLng(location.latitude, location.longitude)

                        try {
                            // The old marker is removed first so repeated loads leave a single
                            // blue marker.
                            currentLocationMarker?.remove()
                            // currentLatLng was assigned just above on the same thread, so the !!
                            // holds here.
                            currentLocationMarker = googleMap?.addMarker(
                                MarkerOptions()
                                    .position(currentLatLng!!)
                                    .title("My Location")
                                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        googleMap?.moveCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                currentLatLng!!,
                                15f
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns early while a dialog is showing, so repeated loads do not stack dialogs; the dialog
     * cannot be cancelled and closes only through one of its buttons.
     */
    private fun showLocationSettingsDialog() {
        if (locationSettingsDialog?.isShowing == true) return
        locationSettingsDialog = AlertDialog.Builder(this)
            .setTitle("Location Services Disabled")
            .setMessage("Please enable location services to use this feature.")
            .setPositiveButton("Enable Location") { _, _ ->
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            .setNegativeButton("Continue Anyway") { _, _ ->
                Toast.makeText(this, "Location features will be limited", Toast.LENGTH_SHORT).show()
            }
            .setCancelable(false)
            .show()
    }

    /**
     * The looper argument is null, so callbacks come on the calling thread's looper; both callers,
     * onResume and onMapReady, run on the main thread.
     */
    private fun startLocationUpdates() {
        try {
            // Drop the previous subscription so only one callback stays registered
            locationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }

            locationRequest = LocationRequest.Builder(
                Priority.PRIORITY_HIGH_ACCURACY,
                LOCATION_UPDATE_INTERVAL
            ).setMinUpdateIntervalMillis(LOCATION_FASTEST_INTERVAL).build()

            locationCallback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    // A result can carry several locations; the loop leaves currentLatLng at the
                    // last one in the list.
                    locationResult.locations.forEach { location ->
                        val latLng = LatLng(location.latitude, location.longitude)
                        currentLatLng = latLng

                        try {
                            // Moves the marker only if loadCurrentLocation has created it; updates
                            // never move the camera.
                            currentLocationMarker?.position = latLng
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            // Without the permission the request and callback are built but not registered.
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                fusedLocationClient.requestLocationUpdates(
                    locationRequest!!,
                    locationCallback!!,
                    null
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            // Only one permission is requested, so only the first result is checked; a denial does
            // nothing further.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadCurrentLocation()
            }
        }
    }

    /**
     * Order matters: old markers and lines are cleared first, then the new places get markers,
     * then drawRoutes and fitMapToMarkers read the refreshed nearbyPlaces and nearbyMarkers.
     */
    private fun updateNearbyPlacesRoutes(placeType: String) {
        try {
            if (currentLatLng == null) {
                Toast.makeText(this, "Current location not available", Toast.LENGTH_SHORT).show()
                return
            }

            clearRoutesOnly()

            nearbyPlaces = generateMockPlaces(placeType, currentLatLng!!)

            // Empty only for a type string that has no case in generateMockPlaces.
            if (nearbyPlaces.isEmpty()) {
                Toast.makeText(
                    this,
                    "No $placeType found nearby",
                    Toast.LENGTH_SHORT
                ).show()
                return
            }

            nearbyPlaces.forEach { place ->
                val marker = googleMap?.addMarker(
                    MarkerOptions()
                        .position(place.location)
                        .title(place.name)
                        .snippet(place.type)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                )
                // With googleMap still null nothing is added, so nothing is tracked.
                if (marker != null) {
                    nearbyMarkers.add(marker)
                }
            }

            drawRoutes()

            fitMapToMarkers()

            Toast.makeText(
                this,
                "Found ${nearbyPlaces.size} ${placeType}s",
                Toast.LENGTH_SHORT
            ).show()

        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "Error updating routes", Toast.LENGTH_SHORT).show()
        }
    }

    // Sample places at fixed distances and bearings around the given location
    private fun generateMockPlaces(placeType: String, currentLocation: LatLng): ArrayList<PlaceData> {
        // Each type maps to two or three named points, each at a fixed distance in km and a
        // compass bearing. For Water Source the wells lie 0.3 km north and 0.8 km east and the
        // stream 1.2 km south. A type with no case returns an empty list.
        val places = arrayListOf<PlaceData>()

        when (placeType) {
            "Water Source" -> {
                places.add(PlaceData("Well 1", placeType, addKmToLocation(currentLocation, 0.3, 0.0)))
                places.add(PlaceData("Well 2", placeType, addKmToLocation(currentLocation, 0.8, 90.0)))
                places.add(PlaceData("Stream", placeType, addKmToLocation(currentLocation, 1.2, 180.0)))
            }
            "Health Center/Pharmacy" -> {
                places.add(PlaceData("Health Center", placeType, addKmToLocation(currentLocation, 0.5, 45.0)))
                places.add(PlaceData("Pharmacy", placeType, addKmToLocation(currentLocation, 0.9, 135.0)))
                places.add(PlaceData("Clinic", placeType, addKmToLocation(currentLocation, 1.4, 225.0)))
            }
            "Village" -> {
                places.add(PlaceData("Village A", placeType, addKmToLocation(currentLocation, 0.6, 30.0)))
                places.add(PlaceData("Village B", placeType, addKmToLocation(currentLocation, 1.1, 150.0)))
            }
            "Highway" -> {
                places.add(PlaceData("Main Highway", placeType, addKmToLocation(currentLocation, 0.4, 0.0)))
                places.add(PlaceData("Secondary Road", placeType, addKmToLocation(currentLocation, 0.7, 90.0)))
            }
            "Mountain" -> {
                places.add(PlaceData("Mountain Peak", placeType, addKmToLocation(currentLocation, 1.5, 45.0)))
                places.add(PlaceData("Hill", placeType, addKmToLocation(currentLocation, 1.0, 225.0)))
            }
            "Market" -> {
                places.add(PlaceData("Main Market", placeType, addKmToLocation(currentLocation, 0.5, 0.0)))
                places.add(PlaceData("Local Market", placeType, addKmToLocation(currentLocation, 1.0, 180.0)))
            }
            "LandMark" -> {
                places.add(PlaceData("Church", placeType, addKmToLocation(currentLocation, 0.4, 45.0)))
                places.add(PlaceData("School", placeType, addKmToLocation(currentLocation, 0.8, 135.0)))
                places.add(PlaceData("Monument", placeType, addKmToLocation(currentLocation, 1.2, 270.0)))
            }
        }

        return places
    }

    // Destination point from origin given a distance in km and a bearing in degrees
    private fun addKmToLocation(origin: LatLng, km: Double, bearing: Double): LatLng {
        // Mean Earth radius in km; km / R is the angular distance in radians.
        val R = 6371.0
        val lat1 = Math.toRadians(origin.latitude)
        val lng1 = Math.toRadians(origin.longitude)
        val brng = Math.toRadians(bearing)

        // Spherical destination formula. Example: from (0, 0), 0.3 km at bearing 0 gives km / R ≈
        // 0.0000471 rad, so lat2 ≈ 0.0027°, and the longitude term is zero since sin(0) = 0.
        val lat2 = asin(
            sin(lat1) * cos(km / R) +
                    cos(lat1) * sin(km / R) * cos(brng)
        )

        // At bearing 90 on the equator the latitude stays 0 and this adds atan2(sin d, cos d) = d,
        // about 0.0027° east for 0.3 km.
        val lng2 = lng1 + atan2(
            sin(brng) * sin(km / R) * cos(lat1),
            cos(km / R) - sin(lat1) * sin(lat2)
        )

        return LatLng(Math.toDegrees(lat2), Math.toDegrees(lng2))
    }

    /**
     * Sorts the places by great-circle distance from currentLatLng. The nearest is joined in blue
     * at width 10 and the next two in green at width 8; places beyond the third get no line. Each
     * polyline is tracked for clearRoutesOnly.
     */
    private fun drawRoutes() {
        try {
            if (currentLatLng == null || nearbyPlaces.isEmpty()) return

            // For Water Source the distances sort as 0.3, 0.8 and 1.2 km, so Well 1 gets the blue
            // line and Well 2 and Stream the green ones.
            val sortedPlaces = nearbyPlaces.sortedBy { place ->
                calculateDistance(currentLatLng!!, place.location)
            }

            if (sortedPlaces.isNotEmpty()) {
                // geodesic(true) draws each segment along the great circle rather than as a
                // straight line on screen.
                googleMap?.addPolyline(
                    PolylineOptions()
                        .add(currentLatLng!!, sortedPlaces[0].location)
                        .color(Color.BLUE)
                        .width(10f)
                        .geodesic(true)
                )?.let { routePolylines.add(it) }
            }

            if (sortedPlaces.size >= 2) {
                googleMap?.addPolyline(
                    PolylineOptions()
                        .add(currentLatLng!!, sortedPlaces[1].location)
                        .color(Color.GREEN)
                        .width(8f)
                        .geodesic(true)
                )?.let { routePolylines.add(it) }
            }

            if (sortedPlaces.size >= 3) {
                googleMap?.addPolyline(
                    PolylineOptions()
                        .add(currentLatLng!!, sortedPlaces[2].location)
                        .color(Color.GREEN)
                        .width(8f)
                        .geodesic(true)
                )?.let { routePolylines.add(it) }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Haversine distance in km
    private fun calculateDistance(from: LatLng, to: LatLng): Double {
        // Haversine: a is the squared half-chord and c the central angle in radians. Example: (0,
        // 0) to (0, 1) gives dLng ≈ 0.017453, a ≈ 0.0000762 and c ≈ 0.017453, so about 111.19 km.
        val R = 6371.0
        val dLat = Math.toRadians(to.latitude - from.latitude)
        val dLng = Math.toRadians(to.longitude - from.longitude)

        val a = sin(dLat / 2) * sin(dLat / 2) +
                cos(Math.toRadians(from.latitude)) * cos(Math.toRadians(to.latitude)) *
                sin(dLng / 2) * sin(dLng / 2)

        val c = 2 * atan2(sqrt(a), sqrt(1 - a))

        return R * c
    }

    /**
     * Frames the blue marker and all nearby markers with 100 px padding. The early return avoids
     * building bounds from no points, which LatLngBounds.Builder rejects. Marker positions are
     * read live, so the blue marker's latest update position is used.
     */
    private fun fitMapToMarkers() {
        try {
            if (nearbyMarkers.isEmpty() && currentLocationMarker == null) return

            val builder = LatLngBounds.Builder()

            currentLocationMarker?.position?.let { builder.include(it) }

            nearbyMarkers.forEach { marker ->
                builder.include(marker.position)
            }

            val bounds = builder.build()

            googleMap?.animateCamera(
                CameraUpdateFactory.newLatLngBounds(bounds, 100)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Updates stop while the activity is paused and onResume registers them again; the callback
     * object is kept so the same one can be removed.
     */
    override fun onPause() {
        super.onPause()
        try {
            locationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        // Without permission no updates start here. The grant path only calls loadCurrentLocation,
        // so updates begin on the next onResume or onMapReady.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            startLocationUpdates()
        }
    }
}
