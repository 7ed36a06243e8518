/*
 * Redraws map markers for a list of user JSON objects and moves the camera only when the user
 * summary changes. Each user adds a marker and widens a bounds builder; lastSummary, kept across
 * runs, decides whether MapBoundsRunnable is posted through handler.
 */
package app.friends

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import app.format.SummaryKey
import app.util.ComposeSupport
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class MarkerUpdateCoroutine
    (
        val users: ArrayList<*>,
        val handler: a3.b_2,
        val mapHolder: MutableState<GoogleMap?>,
        val context: Context,
        val bitmaps: Map<String, Bitmap?>,
        val markerScale: Float,
        val lastSummary: MutableState<String>,
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            val googleMap = mapHolder.value
            // With no map yet nothing happens, and lastSummary keeps its old value.
            if (googleMap != null) {
                // All markers are redrawn on every update.
                googleMap.clear()
                val bounds = LatLngBounds.Builder()
                for (item in users) {
                    val user = item as JSONObject
                    // optDouble gives NaN for a missing or non-numeric coordinate.
                    val position = LatLng(user.optDouble("latitude"), user.optDouble("longitude"))
                    bounds.include(position)
                    val markerOptions = MarkerOptions()
                    markerOptions.position(position)
                    markerOptions.title(Api.optString(user, "display_name"))
                    val updatedAt = Api.optString(user, "updated_at")
                    markerOptions.snippet(RelativeTimeFormatter.formatRelativeTime(context, updatedAt))
                    val userId = Api.optString(user, "user_id")
                    // A user id missing from bitmaps passes null to markerBitmap.
                    val markerBitmap = ComposeSupport.markerBitmap(user, bitmaps[userId], markerScale)
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
                    markerOptions.anchor(0.5f, 0.5f)
                    googleMap.addMarker(markerOptions)
                }
                val summary = users.joinToString(transform = SummaryKey(5))
                // An empty list resets lastSummary to empty, so a later list with any non-empty
                // summary moves the camera again; the unused bounds are never built.
                if (users.isEmpty()) {
                    lastSummary.value = ""
                    return
                }
                // The camera is only moved when the set of users changed.
                if (summary != lastSummary.value) {
                    handler.post(MapBoundsRunnable(scope, googleMap, users, bounds, markerScale))
                    lastSummary.value = summary
                }
            }
        }
    }
