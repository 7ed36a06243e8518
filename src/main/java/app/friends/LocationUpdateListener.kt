/*
 * Passes each location from a batched fused-location callback to the session, one at a time and in
 * the order received.
 */
package app.friends

import android.location.Location
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult

class LocationUpdateListener(private val listener: LocationSharingSession) : LocationCallback() {
    override fun onLocationResult(result: LocationResult) {
        for (location in result.locations) {
            listener.onLocationChanged(location)
        }
    }
}
