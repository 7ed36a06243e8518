// Stand-in for the Google Maps SDK's model classes (see MapView.kt).
package com.google.android.gms.maps.model

import android.graphics.Bitmap

data class LatLng(val latitude: Double, val longitude: Double)

data class CameraPosition(val target: LatLng, val zoom: Float)

class LatLngBounds(val southwest: LatLng, val northeast: LatLng) {
    val center get() = LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2)

    class Builder {
        private val points = mutableListOf<LatLng>()
        fun include(point: LatLng) = apply { points += point }
        fun build(): LatLngBounds {
            check(points.isNotEmpty()) { "No included points." }
            return LatLngBounds(
                LatLng(points.minOf { it.latitude }, points.minOf { it.longitude }),
                LatLng(points.maxOf { it.latitude }, points.maxOf { it.longitude }),
            )
        }
    }
}

/** Draws nothing here, so it keeps no pixels. */
class BitmapDescriptor internal constructor()

object BitmapDescriptorFactory {
    /**
     * The image is ignored; every call gives an empty descriptor.
     */
    @JvmStatic
    fun fromBitmap(image: Bitmap) = BitmapDescriptor()
}

class MarkerOptions {
    internal var position = LatLng(0.0, 0.0)
    internal var title: String? = null
    internal var snippet: String? = null
    fun position(latLng: LatLng) = apply { position = latLng }
    fun title(text: String?) = apply { title = text }
    fun snippet(text: String?) = apply { snippet = text }
    /**
     * Icon and anchor are dropped here, unlike the Maps SDK, which keeps them on the marker.
     */
    fun icon(descriptor: BitmapDescriptor?) = this
    fun anchor(u: Float, v: Float) = this
}

class Marker internal constructor(val position: LatLng, val title: String?, val snippet: String?)
