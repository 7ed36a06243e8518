// Stand-in for the Google Maps SDK's MapView and GoogleMap (a map renderer that can't be had here). It draws no
// tiles: the view is a plain area, and the map keeps its markers and camera. The app uses it only when a Maps
// key is given in its manifest.
package com.google.android.gms.maps

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import kotlin.math.ln
import kotlin.math.max

fun interface OnMapReadyCallback {
    fun onMapReady(map: GoogleMap)
}

class MapView(context: Context) : FrameLayout(context) {
    private val map = GoogleMap(this)

    init {
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8))
    }

    fun onCreate(savedInstanceState: Bundle?) = Unit
    fun onStart() = Unit
    fun onResume() = Unit
    fun onPause() = Unit
    fun onStop() = Unit
    fun onDestroy() = Unit

    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }
}

class UiSettings internal constructor() {
    var isZoomControlsEnabled = false
}

class CameraUpdate internal constructor(internal val position: CameraPosition)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(CameraPosition(latLng, zoom))

    /** Centres the bounds, zoomed so that their larger span fits the world width (padding aside). */
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int): CameraUpdate {
        val span = max(bounds.northeast.latitude - bounds.southwest.latitude, bounds.northeast.longitude - bounds.southwest.longitude)
        val zoom = if (span <= 0.0) 21f else (ln(360.0 / span) / ln(2.0)).toFloat().coerceIn(2f, 21f)
        return CameraUpdate(CameraPosition(bounds.center, zoom))
    }
}

class GoogleMap internal constructor(private val view: MapView) {
    fun interface OnMapLoadedCallback {
        fun onMapLoaded()
    }

    val uiSettings = UiSettings()
    val markers = mutableListOf<Marker>()
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f)
        private set

    fun setOnMapLoadedCallback(callback: OnMapLoadedCallback) {
        view.post { callback.onMapLoaded() }
    }

    fun clear() = markers.clear()

    fun addMarker(options: MarkerOptions): Marker? = Marker(options.position, options.title, options.snippet).also { markers += it }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.position
    }

    fun animateCamera(update: CameraUpdate) = moveCamera(update)
}
