/*
 * Shows a group of people as markers on an osmdroid map embedded in Compose, and fits the camera
 * around them. One MapView is built per composition, and its pause and resume follow the host
 * lifecycle. All markers are rebuilt from the JSON records whenever their content or the re-center
 * counter changes. The camera fit is keyed on the sorted user ids plus that counter, so ordinary
 * data updates move markers without moving the camera. The private fit helper uses a fixed zoom
 * for a single location and a padded bounding box otherwise.
 */
package com.belvanex.friendpicker

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.MotionEvent
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import java.io.File
import kotlin.math.abs
import org.json.JSONObject
import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

@Composable
fun NativeGroupMap(people: List<JSONObject>) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Configuration is set inside remember before the MapView is built, so the cache paths and
    // user agent are in place before any tile is requested; the block runs once per composition.
    val map = remember {
        Configuration.getInstance().apply {
            userAgentValue = "com.belvanex.friendpicker/0.7.5 (https://maps-app.example)"
            osmdroidBasePath = File(context.cacheDir, "osm").apply { mkdirs() }
            osmdroidTileCache = File(context.cacheDir, "osm/tiles").apply { mkdirs() }
        }
        MapView(context).apply {
            setTileSource(TileSourceFactory.MAPNIK)
            setMultiTouchControls(true)
            minZoomLevel = 2.0
            maxZoomLevel = 19.0
            controller.setZoom(5.0)
            controller.setCenter(GeoPoint(22.5700, 88.3600))
            // Keep scrolling parents from stealing map gestures while a touch is in progress
            setOnTouchListener { view, event ->
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> view.parent?.requestDisallowInterceptTouchEvent(true)
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> view.parent?.requestDisallowInterceptTouchEvent(false)
                }
                // Returning false lets the MapView still receive the event and handle its own
                // gestures.
                false
            }
        }
    }
    var fittedKey by remember { mutableStateOf("") }
    var refreshKey by remember { mutableIntStateOf(0) }
    // optDouble yields NaN for values that are not numbers, and abs(NaN).isFinite() is false, so
    // records with non-numeric or infinite coordinates are dropped along with null ones.
    val filtered = people.filter {
        !it.isNull("latitude") && !it.isNull("longitude") &&
            abs(it.optDouble("latitude")).isFinite() && abs(it.optDouble("longitude")).isFinite()
    }
    // Built from each whole record, so a change to any field, not only position, reruns the marker
    // effect.
    val markerKey = filtered.joinToString { it.toString() }

    DisposableEffect(map, lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> map.onResume()
                Lifecycle.Event.ON_PAUSE -> map.onPause()
                else -> Unit
            }
        }
        lifecycle.addObserver(observer)
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) map.onResume()
        onDispose {
            lifecycle.removeObserver(observer)
            // When the composable leaves, the view is paused and detached so it stops its tile
            // work.
            map.onPause()
            map.onDetach()
        }
    }

    AndroidView(
        factory = { map },
        modifier = Modifier
            .fillMaxWidth()
            .height(340.dp)
    )
    Text(
        "\u00a9 OpenStreetMap contributors",
        style = MaterialTheme.typography.labelSmall
    )
    // Incrementing the counter changes both the effect key and the fit key, forcing a refit even
    // when the people are unchanged.
    TextButton(onClick = { refreshKey++ }) { Text("Re-center") }

    LaunchedEffect(markerKey, refreshKey) {
        val old = map.overlays.filterIsInstance<Marker>()
        // Only Marker overlays are removed, and each info window is closed first; overlays of
        // other types stay on the map.
        old.forEach { item ->
            item.closeInfoWindow()
            map.overlays.remove(item)
        }
        filtered.forEach { person ->
            map.overlays.add(Marker(map).apply {
                position = GeoPoint(person.optDouble("latitude"), person.optDouble("longitude"))
                title = text(person, "display_name")
                snippet = (if (person.optBoolean("live")) "Fresh update: " else "Last location: ") +
                    activityTime(text(person, "updated_at"))
                icon = BitmapDrawable(context.resources, personIcon(person))
                setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
            })
        }
        // Only refit the camera when the set of people or the refit counter changes
        val key = filtered.map { text(it, "user_id") }.sorted().joinToString() + "/$refreshKey"
        if (filtered.isEmpty()) {
            // Resetting the key means the next non-empty list always refits, even if it holds the
            // same ids as before.
            fittedKey = ""
        } else if (key != fittedKey) {
            // Fitting a bounding box needs the view's pixel size, so before the first layout the
            // fit is deferred to the first-layout callback.
            if (map.width > 0 && map.height > 0) {
                fit(filtered, map, context)
            } else {
                map.addOnFirstLayoutListener { _, _, _, _, _ -> fit(filtered, map, context) }
            }
            fittedKey = key
        }
        map.invalidate()
    }
}

private fun fit(filtered: List<JSONObject>, map: MapView, context: Context) {
    val points = filtered.map { GeoPoint(it.optDouble("latitude"), it.optDouble("longitude")) }
    // A single point, or several identical ones, gives a zero-size box, so a fixed zoom of 15
    // centred on that point is used instead.
    if (points.size == 1 || points.all { it.latitude == points.first().latitude && it.longitude == points.first().longitude }) {
        map.controller.setZoom(15.0)
        map.controller.setCenter(points.first())
    } else {
        // The border is 48 dp converted to pixels; at density 2.0 that is 96 px.
        map.zoomToBoundingBox(BoundingBox.fromGeoPoints(points), false, (48 * context.resources.displayMetrics.density).toInt())
    }
}
