// Stand-in for Google Play services maps (stubs/play-services, see README): the map's view and
// its fragment. Own code written from the app's calls. The view is a plain grey-green area that
// draws no tiles; a tap on it is a click on its GoogleMap.
package com.google.android.gms.maps

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val map = GoogleMap(this)

    init {
        setBackgroundColor(0xFFD8E4CC.toInt())
    }

    @Suppress("UNUSED_PARAMETER")
    fun onCreate(savedInstanceState: Bundle?) {}
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onDestroy() {}

    /** Hands the map over from the main looper, after the caller's current work. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) map.click(event.x, event.y)
        return true
    }
}

/** A fragment whose view is a MapView; maps asked for before the view exists wait for it. */
class SupportMapFragment : Fragment() {
    private val waiting = mutableListOf<OnMapReadyCallback>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        MapView(inflater.context).also { mapView ->
            waiting.forEach { mapView.getMapAsync(it) }
            waiting.clear()
        }

    fun getMapAsync(callback: OnMapReadyCallback) {
        val mapView = view as MapView?
        if (mapView != null) mapView.getMapAsync(callback) else waiting.add(callback)
    }
}
