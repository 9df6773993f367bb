// Stand-in for Google Play services location (stubs/play-services, see README): the fused
// location client and its request and result types. Own code written from the app's calls; it
// answers from Android's LocationManager (the newest last-known fix of the enabled providers, and
// updates from GPS for high accuracy, else from the network provider).
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object Priority {
    const val PRIORITY_HIGH_ACCURACY = 100
}

class LocationRequest private constructor(val priority: Int, val minUpdateIntervalMillis: Long) {
    class Builder(private val priority: Int, intervalMillis: Long) {
        private var minUpdateIntervalMillis = intervalMillis
        // Fixes are handed on one by one as they come, so a batching delay changes nothing here.
        @Suppress("UNUSED_PARAMETER")
        fun setMaxUpdateDelayMillis(millis: Long) = this
        fun setMinUpdateIntervalMillis(millis: Long) = apply { minUpdateIntervalMillis = millis }
        fun build() = LocationRequest(priority, minUpdateIntervalMillis)
    }
}

class LocationResult(val locations: List<Location>) {
    val lastLocation: Location? get() = locations.lastOrNull()
}

abstract class LocationCallback {
    open fun onLocationResult(result: LocationResult) {}
}

object LocationServices {
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}

class FusedLocationProviderClient internal constructor(context: Context) {
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = HashMap<LocationCallback, LocationListener>()

    val lastLocation: Task<Location?>
        get() = Tasks.forResult(manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }
            .maxByOrNull { it.elapsedRealtimeNanos })

    /** Fixes come on [looper], or on the calling thread's looper when it is null. */
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void?> {
        removeLocationUpdates(callback)
        val listener = LocationListener { callback.onLocationResult(LocationResult(listOf(it))) }
        listeners[callback] = listener
        val provider = if (request.priority == Priority.PRIORITY_HIGH_ACCURACY) LocationManager.GPS_PROVIDER else LocationManager.NETWORK_PROVIDER
        manager.requestLocationUpdates(provider, request.minUpdateIntervalMillis, 0f, listener, looper ?: Looper.myLooper())
        return Tasks.forResult(null)
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void?> {
        listeners.remove(callback)?.let { manager.removeUpdates(it) }
        return Tasks.forResult(null)
    }
}
