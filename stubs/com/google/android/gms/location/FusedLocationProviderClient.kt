// Stand-in for Google Play services' fused location provider (a device service that can't be had here): it
// hands on the platform LocationManager's fixes from the GPS and network providers.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object Priority {
    const val PRIORITY_HIGH_ACCURACY = 100
}

class LocationRequest private constructor(internal val intervalMillis: Long, internal val minUpdateIntervalMillis: Long) {
    class Builder(private val priority: Int, private val intervalMillis: Long) {
        private var minUpdateIntervalMillis = intervalMillis
        fun setMinUpdateIntervalMillis(millis: Long) = apply { minUpdateIntervalMillis = millis }
        /**
         * Builder drops the priority, and only the minimum interval later reaches LocationManager;
         * Play services also uses the priority and the interval.
         */
        fun build() = LocationRequest(intervalMillis, minUpdateIntervalMillis)
    }
}

class LocationResult(val locations: List<Location>)

abstract class LocationCallback {
    open fun onLocationResult(result: LocationResult) {}
}

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}

@SuppressLint("MissingPermission")
class FusedLocationProviderClient internal constructor(context: Context) {
    private val manager = context.getSystemService(LocationManager::class.java)
    private val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
    private val listeners = mutableMapOf<LocationCallback, LocationListener>()

    private fun enabled() = providers.filter { manager.isProviderEnabled(it) }

    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper): Task<Void> {
        val on = enabled()
        if (on.isEmpty()) return Tasks.forException(IllegalStateException("Location is off on this device."))
        val listener = LocationListener { callback.onLocationResult(LocationResult(listOf(it))) }
        removeLocationUpdates(callback)
        listeners[callback] = listener
        on.forEach { manager.requestLocationUpdates(it, request.minUpdateIntervalMillis, 0f, listener, looper) }
        return Tasks.forResult(null)
    }

    /**
     * Ignores priority and cancellationToken and returns the newest last-known fix, or null, where
     * Play services obtains a fresh fix.
     */
    fun getCurrentLocation(priority: Int, cancellationToken: CancellationToken): Task<Location?> =
        Tasks.forResult(enabled().mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.elapsedRealtimeNanos })

    fun removeLocationUpdates(callback: LocationCallback): Task<Void> {
        listeners.remove(callback)?.let(manager::removeUpdates)
        return Tasks.forResult(null)
    }
}
