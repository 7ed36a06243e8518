/*
 * Starts location updates for a sharing session when tracking is on, permission is granted,
 * tracking is not paused and there are points. It returns a cleanup object for the effect to use
 * on dispose. The listener and session are held in Ref holders that start as null and stay null
 * when no updates start, and the cleanup receives those holders.
 */
package app.friends

import android.content.Context
import android.os.Looper
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.OnSuccessListener
import kotlin.jvm.internal.Ref

class LocationUpdatesEffect(
    private val context: Context,
    private val tracking: Boolean,
    private val paused: Boolean,
    private val points: List<String>,
    private val permissionState: MutableState<Boolean>,
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        val client = LocationServices.getFusedLocationProviderClient(context)
        val listenerRef = Ref.ObjectRef<LocationUpdateListener>()
        val sessionRef = Ref.ObjectRef<LocationSharingSession>()
        // All four conditions must hold; otherwise no request is made and the cleanup gets empty
        // holders.
        if (tracking && permissionState.value && !paused && !points.isEmpty()) {
            val session = LocationSharingSession(context, 15_000L).also { sessionRef.element = it }
            // The session gets its groups before the listener that feeds it is built.
            session.updateGroups(points)

            val listener = LocationUpdateListener(session).also { listenerRef.element = it }

            try {
                // Asks for high-accuracy fixes about every 15 seconds and never closer than 10
                // seconds apart, delivered on the main looper.
                client.requestLocationUpdates(
                    LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 15_000L)
                        .setMinUpdateIntervalMillis(10_000L)
                        .build(),
                    listener,
                    Looper.getMainLooper(),
                )

                // Also passes the last known location to the session through an adapter, without
                // waiting for the first periodic update.
                client.getLastLocation().addOnSuccessListener(
                    OnSuccessListener(LocationCallbackAdapter(session, 1)),
                )
            } catch (e: SecurityException) {
                // This catch runs when the client throws SecurityException despite the permission
                // flag. The holders were filled before the try, so the cleanup still receives the
                // session and listener.
                UserMessages.show(context.getString(R.string.friends_location_permission_missing))
            }
        }
        return LocationUpdatesCleanup(listenerRef, sessionRef, client, 0)
    }
}
