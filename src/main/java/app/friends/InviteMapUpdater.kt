/*
 * Redraws osmdroid markers for a list of invite JSON objects and refits the view when the set of
 * shown users changes. update removes every Marker overlay, adds one centered marker per invite
 * with an icon built from the bitmap keyed by user_id, then compares a sorted id string against
 * userIdsState. The fit runs at once if the map has a size, or is deferred to first layout.
 */
package app.friends

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import app.util.ComposeSupport
import org.json.JSONObject
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import androidx.compose.runtime.MutableState

class InviteMapUpdater(private val mapView: MapView, private val invites: ArrayList<*>, private val context: Context, private val bitmaps: Map<*, *>, private val scale: Float, private val userIdsState: MutableState<String>) {
    companion object {
        // Centers on the location when all points coincide, otherwise fits them all with 56 * scale padding
        fun fitMapToPoints(list: ArrayList<*>, mapView: MapView, scale: Float) {
            val points = list.map {
                val json = it as JSONObject
                GeoPoint(json.optDouble("latitude"), json.optDouble("longitude"))
            }
            // For example, two invites at the same coordinates count as one location and are
            // centered at zoom 15.
            if (points.size == 1 || points.isEmpty() || points.all { it.latitude == points[0].latitude && it.longitude == points[0].longitude }) {
                mapView.controller.setCenter(points[0])
                mapView.controller.setZoom(15.0)
            } else {
                // The padding is in pixels: with scale 2 it is 112.
                mapView.zoomToBoundingBox(BoundingBox.fromGeoPoints(points), false, (56 * scale).toInt())
            }
        }
    }

    fun update() {
        // filterIsInstance returns a separate list, so removing overlays inside the loop does not
        // disturb the iteration.
        mapView.overlays.filterIsInstance<Marker>().forEach { overlay ->
            overlay.closeInfoWindow()
            mapView.overlays.remove(overlay)
        }
        invites.forEach { item ->
            val invite = item as JSONObject
            val marker = Marker(mapView).apply {
                position = GeoPoint(invite.optDouble("latitude"), invite.optDouble("longitude"))
                title = ApiHelper.getStringOrEmpty(invite, "display_name")
                snippet = RelativeTimeFormatter.formatRelativeTime(context, ApiHelper.getStringOrEmpty(invite, "updated_at"))
                val avatarBitmap = ComposeSupport.drawUserMarker(invite, bitmaps[ApiHelper.getStringOrEmpty(invite, "user_id")] as Bitmap?, scale)
                icon = BitmapDrawable(context.resources, avatarBitmap)
                setAnchor(0.5f, 0.5f)
            }
            mapView.overlays.add(marker)
        }
        // Refit the map only when the set of shown users changes
        val currentIds = invites.map { ApiHelper.getStringOrEmpty(it as JSONObject, "user_id") }.sorted().joinToString()
        // Resetting the ids to empty makes the next non-empty list refit.
        if (invites.isEmpty()) {
            userIdsState.value = ""
        } else if (currentIds != userIdsState.value) {
            // A map that is not yet laid out reports zero size, so the fit waits for its first
            // layout.
            if (mapView.width > 0 && mapView.height > 0) {
                fitMapToPoints(invites, mapView, scale)
            } else {
                mapView.addOnFirstLayoutListener(MapFirstLayoutListener(invites, mapView, scale))
            }
            userIdsState.value = currentIds
        }
        mapView.invalidate()
    }
}
