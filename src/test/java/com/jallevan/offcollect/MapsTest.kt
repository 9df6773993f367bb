/*
 * Exercises each map screen and map dialog by feeding GPS fixes and touch events and reading the
 * resulting map state back through GoogleMap. Fixes go through Robolectric's LocationManager
 * shadow with simulateLocation. Each fix is 10 s after the previous one, so points a few metres
 * apart look like walking, and the walk-mode rule (a point once 3 m from the last) can be tested
 * at 2 m per fix. Taps are a down and an up event offset from the map view's centre, and the
 * centre maps to the camera target. Every step ends with idling the main looper, because location
 * and map callbacks are posted there.
 */
package com.jallevan.offcollect

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.jallevan.offcollect.ui.coordinate.CoordinateMapActivity
import com.jallevan.offcollect.ui.nearme.NearMeFindMeActivity
import com.jallevan.offcollect.ui.survey.GeoShapePickerDialog
import com.jallevan.offcollect.ui.survey.GeoTracePickerDialog
import com.jallevan.offcollect.ui.survey.GpsPickerDialog
import com.jallevan.offcollect.ui.survey.LandSizePickerDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import kotlin.math.sin

/** The map jobs, run through the Play services stand-in (stubs/play-services). */
@RunWith(OffCollectTestRunner::class)
class MapsTest {
    /**
     * The default device location. Formatted to six decimals it reads "9.076500" and "7.398600" in
     * the coordinate fields.
     */
    private val here = LatLng(9.0765, 7.3986)
    /**
     * Elapsed-realtime stamp of the last fed fix. JUnit creates a new test instance for each test,
     * so every test starts again at 0.
     */
    private var fixNanos = 0L

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun grantLocation() =
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** A GPS fix fed to Android's LocationManager, 10 s after the one before. */
    private fun feed(at: LatLng) {
        // Each fix is 10 s later than the one before. At 2 m a fix that is 0.2 m/s, a slow walk
        // rather than a jump.
        fixNanos += 10_000_000_000
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = at.latitude
            longitude = at.longitude
            accuracy = 4f
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = fixNanos
        })
        // Runs the location listener callbacks that the simulated fix posted to the main looper.
        idle()
    }

    /**
     * Shifts north by a distance, taking about 110,600 m per degree of latitude; for example
     * north(30.0) adds about 0.000271° and keeps the longitude as it is.
     */
    private fun north(metres: Double) = LatLng(here.latitude + metres / 110_600, here.longitude)

    /**
     * Great-circle distance in metres; distanceBetween writes it to the first element of the
     * results array.
     */
    private fun metres(a: LatLng, b: LatLng) =
        FloatArray(1).also { Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, it) }[0]

    /**
     * The getMapAsync callback runs only when the looper is idled, so the map is null before
     * idle() and !! would fail.
     */
    private fun mapOn(view: MapView): GoogleMap {
        var map: GoogleMap? = null
        view.getMapAsync { map = it }
        idle()
        return map!!
    }

    /** A finger down and up at (dx, dy) from the centre of the map view. */
    private fun tap(view: View, dx: Float = 0f, dy: Float = 0f) {
        // With no offsets the tap hits the view centre, which the screens treat as the camera
        // target (see the first tap below).
        val x = view.width / 2f + dx
        val y = view.height / 2f + dy
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        // Up comes 50 ms after down at the same point, so the map reads a tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /**
     * A bare resumed activity that hosts the dialogs under test.
     */
    private fun host(): FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /**
     * Idles after the click so any callbacks it posted have run before the caller checks the
     * result.
     */
    private fun click(root: View, id: Int) = root.findViewById<View>(id).performClick().also { idle() }

    @Test
    fun coordinateScreenPinsTapsMovesToTypedPlacesAndFillsFromTheLocation() {
        val capture = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Registers an activity that can handle ACTION_IMAGE_CAPTURE, so the camera intent
        // resolves to something.
        shadowOf(app.packageManager).addResolveInfoForIntent(capture, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "camera.app"; name = "camera.app.Capture" }
        })
        // A picture that comes back before the map is ready, as to a screen recreated meanwhile,
        // without location permission: there is no map centre to capture yet.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val early = Robolectric.buildActivity(CoordinateMapActivity::class.java).create().start().get()
        early.findViewById<View>(R.id.btnCamera).performClick()
        shadowOf(early).receiveResult(shadowOf(early).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        assertEquals("", early.findViewById<EditText>(R.id.etLatitude).text.toString())
        // Takes the camera permission back, so the later camera click on the full screen starts
        // with a permission request.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)

        val activity = Robolectric.buildActivity(CoordinateMapActivity::class.java).setup().get()
        idle()
        val root = activity.window.decorView
        // The map fragment's root view is the MapView that touches are sent to.
        val mapView = activity.supportFragmentManager.findFragmentById(R.id.map)!!.requireView() as MapView
        val map = mapOn(mapView)
        val lat = activity.findViewById<EditText>(R.id.etLatitude)
        val lon = activity.findViewById<EditText>(R.id.etLongitude)
        // The starting camera target before any location is used.
        assertEquals(LatLng(9.0820, 8.6753), map.cameraPosition.target)

        tap(mapView)
        // A tap at the centre pins the camera target and fills both fields with six decimals.
        assertEquals(listOf("9.082000", "8.675300"), listOf(lat.text.toString(), lon.text.toString()))
        // 80 px right and 40 px up of centre means larger longitude and larger latitude; single()
        // shows the earlier pin was replaced, not added to.
        tap(mapView, 80f, -40f)
        val pin = map.markers.single().position
        assertTrue(pin.latitude > 9.0820 && pin.longitude > 8.6753)
        assertEquals(String.format("%.6f", pin.latitude), lat.text.toString())

        lat.setText("6.5244")
        lon.setText("3.3792")
        // Move camera goes to the typed coordinates at zoom 18.
        click(root, R.id.btnMoveCamera)
        assertEquals(LatLng(6.5244, 3.3792), map.cameraPosition.target)
        assertEquals(18f, map.cameraPosition.zoom)

        // My location asks for the permission first, then fills the fields from the fix.
        feed(here)
        click(root, R.id.btnMylocation)
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in request.requestedPermissions)
        grantLocation()
        // The permission result is handed to the activity directly, after the grant in the shadow
        // app, so a permission check made inside the callback also passes.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        idle()
        assertEquals(listOf("9.076500", "7.398600"), listOf(lat.text.toString(), lon.text.toString()))
        assertEquals(here, map.cameraPosition.target)

        // The broom button empties both coordinate fields.
        click(root, R.id.btnBroom)
        assertEquals(listOf("", ""), listOf(lat.text.toString(), lon.text.toString()))

        // The camera button: a picture taken, then the fields come from the location.
        feed(north(50.0))
        // The first camera click only asks for the camera permission; the click after the grant
        // starts the capture.
        click(root, R.id.btnCamera)
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        click(root, R.id.btnCamera)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.action)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent())
        idle()
        // After the picture returns, the fields take the latest fix, 50 m north, not the earlier
        // one.
        assertEquals(String.format("%.6f", north(50.0).latitude), lat.text.toString())

        click(root, R.id.backBtn)
        // The back button finishes the screen.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun gpsPickerShowsTheLocationAndSavesTheMapCentre() {
        grantLocation()
        feed(here)
        var saved: Pair<Double, Double>? = null
        val dialog = GpsPickerDialog(host()) { lat, lon -> saved = lat to lon }.apply { show() }
        idle()
        val map = mapOn(dialog.findViewById(R.id.mapView))
        assertEquals(here, map.cameraPosition.target)
        // The dialog opens centred on the fix and prints it to six decimals, one coordinate per
        // line.
        assertEquals("Latitude: 9.076500\nLongitude: 7.398600", dialog.findViewById<TextView>(R.id.currentLocationText).text.toString())

        // The user moves the map: Save hands back its new centre.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(north(30.0), 18f))
        dialog.findViewById<Button>(R.id.saveButton).performClick()
        // Save returns the map's current centre rather than the GPS fix; the longitude is
        // unchanged because north() changes only latitude.
        assertEquals(north(30.0).latitude to here.longitude, saved)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun geoTracePickerTracksFixesThreeMetresApartWithUndoClearAndSave() {
        grantLocation()
        var path: List<Pair<Double, Double>>? = null
        val dialog = GeoTracePickerDialog(host()) { path = it }.apply { show() }
        idle()
        val root = dialog.window!!.decorView
        val count = dialog.findViewById<TextView>(R.id.pointsCountText)
        // Switches to tracking mode, so fixes rather than taps add points.
        click(root, R.id.toggleModeButton)
        feed(here) // the first fix is the reference the next ones are measured from
        feed(north(2.0)) // walking pace, 2 m a fix: a point once 3 m from the last one
        feed(north(4.0))
        feed(north(6.0)) // under 3 m from the last point: left out
        feed(north(12.0))
        // With the reference at 0 m, the 4 m fix becomes the first point, 6 m is skipped, and 12 m
        // is the second point; the polyline holds the same two.
        assertEquals("Points: 2", count.text.toString())
        assertEquals(2, mapOn(dialog.findViewById(R.id.mapView)).polylines.single().options.points.size)

        // Undo drops the 12 m point and leaves one.
        click(root, R.id.undoButton)
        click(root, R.id.saveButton) // one point is not a path
        assertNull(path)
        // Clear empties the path and resets the count shown.
        click(root, R.id.clearButton)
        assertEquals("Points: 0", count.text.toString())

        feed(north(20.0))
        feed(north(30.0))
        // After Clear the 20 m fix counts as a point at once, and 30 m is 10 m past it; Save hands
        // back exactly these two as (latitude, longitude) pairs and closes the dialog.
        click(root, R.id.saveButton)
        assertEquals(listOf(north(20.0), north(30.0)).map { it.latitude to it.longitude }, path)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun geoShapePickerTakesTappedAndWalkedCornersFromThree() {
        grantLocation()
        // The fix comes before the dialog opens, so its camera starts at here and a centre tap
        // lands there.
        feed(here)
        var shape: List<Pair<Double, Double>>? = null
        val dialog = GeoShapePickerDialog(host()) { shape = it }.apply { show() }
        idle()
        val root = dialog.window!!.decorView
        val mapView = dialog.findViewById<MapView>(R.id.map_view)
        tap(mapView)
        // 120 px right of centre: a second corner east of the first.
        tap(mapView, 120f, 0f)
        click(root, R.id.save_button) // two corners are not a shape
        assertNull(shape)

        click(root, R.id.toggle_mode_button) // walk mode: each fix 3 m or more from the last is a corner
        feed(north(40.0))
        // The first walked fix becomes a corner straight away, and three corners make the first
        // polygon.
        assertEquals(1, mapOn(mapView).polygons.size)
        feed(north(42.0)) // walking pace: 2 m a fix
        feed(north(44.0))
        click(root, R.id.save_button)
        val corners = shape!!.map { LatLng(it.first, it.second) }
        // Tap, tap, 40 m and 44 m; the 42 m fix is only 2 m past the 40 m corner and is left out.
        assertEquals(4, corners.size)
        assertEquals(0f, metres(here, corners[0]), 0.01f) // the tap at the centre: the camera's place
        assertTrue(corners[1].longitude > here.longitude)
        assertEquals(north(40.0), corners[2])
        assertEquals(north(44.0), corners[3])
    }

    @Test
    fun landSizePickerGivesTheCornersAreaInTheFieldsUnit() {
        grantLocation()
        feed(here)
        // Square metres in one unit of each kind that the dialog is given; the area it returns
        // must be in that unit.
        val squareMetresPer = mapOf("hectare" to 10_000.0, "acre" to 4046.856, "plot" to 600.0, "square_meter" to 1.0)
        for ((unit, perUnit) in squareMetresPer) {
            var result: Triple<Double, String, List<Pair<Double, Double>>>? = null
            val dialog = LandSizePickerDialog(host(), unit) { area, u, points -> result = Triple(area, u, points) }.apply { show() }
            idle()
            val mapView = dialog.findViewById<MapView>(R.id.mapView)
            // The four taps run north-west, north-east, south-east, south-west around the centre,
            // so points[0] and points[2] are opposite corners.
            tap(mapView, -100f, -100f)
            tap(mapView, 100f, -100f)
            click(dialog.window!!.decorView, R.id.saveButton) // two corners enclose nothing
            assertNull(result)
            tap(mapView, 100f, 100f)
            tap(mapView, -100f, 100f)
            click(dialog.window!!.decorView, R.id.saveButton)

            val (area, gotUnit, points) = result!!
            assertEquals(unit, gotUnit)
            assertEquals(4, points.size)
            // A latitude-longitude rectangle on a sphere: R² · Δλ · (sin φ1 − sin φ2).
            val (north, west) = points[0]
            val (south, east) = points[2]
            val squareMetres = 6_371_000.0 * 6_371_000.0 * Math.toRadians(east - west) *
                (sin(Math.toRadians(north)) - sin(Math.toRadians(south)))
            // For example a rectangle of 1200 m² comes back as 2.0 with "plot"; the allowed error
            // is one billionth of the area.
            assertEquals(squareMetres / perUnit, area, area * 1e-9)
        }

        // Walk mode at walking pace, 2 m a fix: a corner each time the walker is 3 m from the last.
        val walk = LandSizePickerDialog(host(), "hectare") { _, _, _ -> }.apply { show() }
        idle()
        click(walk.window!!.decorView, R.id.toggleModeButton)
        // Walk mode needs Start tracking as well. Here the first fix counts as a corner, so 0 m
        // and 4 m are corners and 2 m is skipped.
        click(walk.window!!.decorView, R.id.startTrackingButton)
        listOf(0.0, 2.0, 4.0).forEach { feed(north(it)) }
        assertTrue(walk.findViewById<TextView>(R.id.pointsCountText).text.startsWith("Points: 2 "))
    }

    @Test
    fun nearMeShowsPlacesWithLinesToTheNearestThreeAndFollowsTheLocation() {
        // The fix exists before the screen starts, so it is available as soon as the permission is
        // granted.
        feed(here)
        val controller = Robolectric.buildActivity(NearMeFindMeActivity::class.java).setup()
        val activity = controller.get()
        idle()
        // A new user: the screen asks for the location; the system's prompt pauses it meanwhile.
        val request = shadowOf(activity).lastRequestedPermission
        // Only fine location is asked for.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        grantLocation()
        controller.pause()
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        controller.resume()
        idle()
        val map = mapOn(activity.supportFragmentManager.findFragmentById(R.id.map)!!.requireView() as MapView)
        // After the grant the map holds only the user's own marker, at the fix.
        assertEquals(here, map.markers.single().position) // "My Location"

        activity.findViewById<Spinner>(R.id.spinnerPlaceType).setSelection(1) // Water Source
        // The user's marker plus three places; the places are added asynchronously after the type
        // is chosen.
        idleUntil { map.markers.size == 4 }
        val places = map.markers.drop(1).map { it.position }
        // Places come after the user's marker in order of distance: about 300, 800 and 1200 m,
        // each within 1 %.
        listOf(300f, 800f, 1200f).zip(places).forEach { (distance, place) -> assertEquals(distance, metres(here, place), distance / 100) }
        assertEquals(3, map.polylines.size)
        val blue = map.polylines.first().options
        assertEquals(Color.BLUE, blue.color)
        // One line from the user to each place; the first is blue and runs to the nearest place.
        assertEquals(listOf(here, places[0]), blue.points)

        // A fix from the location updates; My location then goes there.
        val moved = north(500.0)
        feed(moved)
        activity.findViewById<Button>(R.id.btnMyLocation).performClick()
        // My location moves to the latest fix from the updates, not the starting one, at zoom 15.
        assertEquals(moved, map.cameraPosition.target)
        assertEquals(15f, map.cameraPosition.zoom)

        activity.findViewById<Button>(R.id.btnClear).performClick()
        idle()
        // Clear removes the places and lines and resets the type picker; the user's marker stays
        // and has followed the fix to the moved position.
        assertEquals(listOf(moved), map.markers.map { it.position })
        assertTrue(map.polylines.isEmpty())
        assertEquals(0, activity.findViewById<Spinner>(R.id.spinnerPlaceType).selectedItemPosition)
    }
}
