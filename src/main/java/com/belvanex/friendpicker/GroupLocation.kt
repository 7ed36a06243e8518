/*
 * Shares the signed-in user's location with the server for each circle left switched on, and only
 * while the app is resumed and both in-app consent and a system location permission are present.
 * The state lives in the CircleLocation object: per-circle on/off, pending "off" markers, consent,
 * the last fix and a status line. changeLocationPreference writes that state, LocationGroupToggle
 * draws it, and AppLocationSharing polls the circle list, opens one server session per enabled
 * circle and uploads fixes from both the fused provider and LocationManager. Pending "off" choices
 * are saved under "pending_off", so they survive restarts and are resent every 30 seconds until
 * the server accepts them.
 */
package com.belvanex.friendpicker

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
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
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.firebase.auth.FirebaseAuth
import java.util.UUID
import kotlinx.coroutines.delay
import org.json.JSONObject

/**
 * Sends one circle's choice to the server. "On" changes nothing locally until the server accepts
 * it. A repeated "off" for a circle that is already pending skips the local block and only resends
 * the request. On success the server's value becomes the local one, and turning on without
 * permission raises the consent dialog.
 */
internal fun changeLocationPreference(id: String, on: Boolean) {
    // Turning off takes effect locally at once and is remembered until the server confirms it.
    if (!on && CircleLocation.pendingOff[id] != true) {
        CircleLocation.enabled[id] = false
        CircleLocation.pendingOff[id] = true
        // The key set is copied and saved so that AppLocationSharing can restore the pending
        // circles after a restart or a change of user.
        CircleLocation.storage?.edit()?.putStringSet("pending_off", CircleLocation.pendingOff.keys.toSet())?.apply()
        // revision is a key of the polling effect in AppLocationSharing, so a change restarts that
        // loop on the next recomposition and the circle list is refetched.
        CircleLocation.revision++
    }
    apiCall("groups/$id/location-preference", "PUT", JSONObject().put("enabled", on)) { _, e ->
        CircleLocation.status = if (e != null && !on) {
            "Stopped on this phone. Server removal is pending internet; remote cached locations may remain until expiry."
        } else if (e == null) {
            if (on) "Location ON for this circle." else "Location OFF; last position removed from this circle."
        } else e
        // Only a successful reply clears the pending marker, so a failed "off" stays in the saved
        // set and the polling loop resends it.
        if (e == null) {
            CircleLocation.pendingOff.remove(id)
            CircleLocation.storage?.edit()?.putStringSet("pending_off", CircleLocation.pendingOff.keys.toSet())?.apply()
            CircleLocation.enabled[id] = on
            CircleLocation.revision++
            if (on && !CircleLocation.permitted) CircleLocation.askConsent = true
        }
    }
}

/**
 * The switch reads CircleLocation.enabled and uses the enabled parameter only while the circle has
 * no entry yet. Because of changeLocationPreference, "off" shows at once, but "on" shows only
 * after the server accepts it.
 */
@Composable
internal fun LocationGroupToggle(id: String, enabled: Boolean = true) {
    Column {
        Text("Location")
        // permitted is written by AppLocationSharing on each recomposition, so this hint follows
        // consent and the system grant.
        if (!CircleLocation.permitted) {
            Text("Permission needed", style = MaterialTheme.typography.labelSmall)
        }
        Switch(
            checked = CircleLocation.enabled[id] ?: enabled,
            onCheckedChange = { changeLocationPreference(id, it) },
        )
    }
}

/**
 * Returns with no effects when no user is signed in. The preferences file is per user id, so
 * consent and pending "off" circles do not carry over between accounts. Lifecycle events drive
 * foreground, which gates both the polling loop and the sharing effect.
 */
@Composable
internal fun AppLocationSharing() {
    val context = LocalContext.current
    val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
    val consent = remember(uid) { context.getSharedPreferences("location_consent_$uid", Context.MODE_PRIVATE) }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Starts from the current lifecycle state, so a screen that is already resumed does not wait
    // for an ON_RESUME event.
    var foreground by remember { mutableStateOf(lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) }
    var agreed by remember(uid) { mutableStateOf(consent.getBoolean("agreed", false)) }
    var circles by remember(uid) { mutableStateOf<List<String>>(emptyList()) }
    var disposed by remember { mutableStateOf(false) }
    var systemRevision by remember { mutableIntStateOf(0) }
    // Rechecked only when foreground or systemRevision changes: on return to the app, where
    // settings may have changed, or after a permission result.
    val systemAllowed = remember(foreground, systemRevision) {
        context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }
    // Either coarse or fine location is enough, but the in-app agreement is also required.
    CircleLocation.permitted = agreed && systemAllowed
    CircleLocation.storage = consent
    // Restore circles whose "off" has not reached the server yet.
    LaunchedEffect(uid) {
        // Cleared first so that markers of a previous user do not remain. Restored circles are
        // forced off before the first list reply arrives.
        CircleLocation.pendingOff.clear()
        consent.getStringSet("pending_off", emptySet()).orEmpty().forEach {
            CircleLocation.pendingOff[it] = true
            CircleLocation.enabled[it] = false
        }
    }
    // A grant of either permission counts as agreement, so a coarse-only grant still shares. The
    // bump to systemRevision forces systemAllowed to be read again.
    val requestPermissions = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        agreed = granted[Manifest.permission.ACCESS_FINE_LOCATION] == true ||
            granted[Manifest.permission.ACCESS_COARSE_LOCATION] == true
        consent.edit().putBoolean("agreed", agreed).apply()
        systemRevision++
        CircleLocation.status = if (agreed) "Sharing while FriendPicker is open, for circles set ON."
        else "Location permission denied. No location is uploaded."
    }
    DisposableEffect(lifecycle, uid) {
        // A new lifecycle owner or user starts taking list responses again.
        disposed = false
        // Clearing lastFix on pause keeps a fix from before backgrounding from being sent when a
        // session opens later.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) foreground = true
            if (event == Lifecycle.Event.ON_PAUSE) {
                foreground = false
                CircleLocation.lastFix = null
            }
        }
        lifecycle.addObserver(observer)
        onDispose {
            disposed = true
            lifecycle.removeObserver(observer)
            // With enabled cleared, the switches fall back to their parameter default until the
            // next list reply.
            CircleLocation.enabled.clear()
            CircleLocation.permitted = false
            CircleLocation.lastFix = null
        }
    }
    // While in the foreground, refresh the circle list and retry pending "off" requests every 30 seconds.
    LaunchedEffect(uid, CircleLocation.revision, foreground) {
        // Leaving the foreground ends this loop. The key change on resume starts it again at once.
        if (!foreground) return@LaunchedEffect
        while (true) {
            apiCall("groups") { body, error ->
                if (!disposed) {
                    if (error == null) {
                        val groups = body?.optJSONArray("groups")?.rows() ?: emptyList()
                        circles = groups.map { it.text("id") }
                        for (group in groups) {
                            val id = group.text("id")
                            // A pending "off" wins over the server, which may still report the
                            // circle as on. A missing flag counts as on.
                            val manual = CircleLocation.pendingOff[id] == true
                            CircleLocation.enabled[id] = if (manual) false else group.optBoolean("location_enabled", true)
                        }
                    } else CircleLocation.status = error
                }
            }
            // Each resend that succeeds bumps revision, which restarts this loop and refetches the
            // list at once.
            for (id in CircleLocation.pendingOff.keys.toList()) changeLocationPreference(id, false)
            delay(30_000)
        }
    }
    // Circles with no entry count as allowed. Sorting keeps the key stable when the server returns
    // the same circles in another order.
    val allowedCircles = circles.filter { CircleLocation.enabled[it] != false }.sorted()
    // Any change to these keys removes the listeners, deletes the sessions and starts over with
    // new session ids.
    DisposableEffect(allowedCircles, agreed, systemAllowed, foreground, uid) {
        var stopped = false
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var listener: LocationListener? = null
        val google = LocationServices.getFusedLocationProviderClient(context)
        var googleListener: LocationCallback? = null
        val currentRequest = CancellationTokenSource()
        // One fresh session id per circle for this sharing run.
        val sessions = allowedCircles.associateWith { UUID.randomUUID().toString() }
        // Holds the circles whose session POST succeeded. Only these circles get uploads.
        val usable = linkedSetOf<String>()
        var previousUpload = 0L
        if (agreed && systemAllowed && foreground && allowedCircles.isNotEmpty()) {
            val main = Handler(Looper.getMainLooper())
            // If the effect stopped while the POST was in flight, the new session is deleted at
            // once. On success the circle becomes usable and a cached fix under 60 s old is sent
            // right away. On failure the POST is retried every 15 s on the main thread until it
            // succeeds or the effect stops.
            fun establishSession(id: String) {
                if (stopped || CircleLocation.enabled[id] == false) return
                val session = sessions.getValue(id)
                apiCall("groups/$id/location/session/$session", "POST") { _, error ->
                    if (stopped) {
                        apiCall("groups/$id/location/session/$session", "DELETE") { _, _ -> }
                    } else if (error == null) {
                        usable += id
                        val fix = CircleLocation.lastFix?.takeIf {
                            SystemClock.elapsedRealtimeNanos() - it.elapsedRealtimeNanos < 60_000_000_000L
                        }
                        if (fix != null) apiCall("groups/$id/location", "PUT", positionJson(fix).put("session_id", session)) { _, e ->
                            if (!stopped) CircleLocation.status = e ?: "Location updated."
                        }
                    } else {
                        CircleLocation.status = "$error Retrying location session…"
                        main.postDelayed({ if (!stopped) establishSession(id) }, 15_000)
                    }
                }
            }

            allowedCircles.forEach { establishSession(it) }
            val update = object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    // Fixes without accuracy, or more than 60 s old by the boot clock, are ignored
                    // and do not replace lastFix.
                    if (stopped || !foreground || !location.hasAccuracy()) return
                    if (SystemClock.elapsedRealtimeNanos() - location.elapsedRealtimeNanos > 60_000_000_000L) return
                    CircleLocation.lastFix = location
                    val now = SystemClock.elapsedRealtimeNanos()
                    // Upload at most once every 10 seconds.
                    if (now - previousUpload < 10_000_000_000L) return
                    // The throttle advances only when some circle can receive the fix, so fixes
                    // that arrive before any session opens do not delay the first upload. Example:
                    // after an upload at t, a fix at t+6 s is skipped and one at t+10 s is sent.
                    if (usable.isNotEmpty()) previousUpload = now
                    usable.toList().forEach { id ->
                        if (CircleLocation.enabled[id] != false) apiCall("groups/$id/location", "PUT", positionJson(location).put("session_id", sessions.getValue(id))) { _, e ->
                            if (!stopped) CircleLocation.status = e ?: "Location updated for circles set ON."
                        }
                    }
                }

                @Deprecated("Legacy callback")
                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit

                override fun onProviderDisabled(provider: String) {
                    CircleLocation.status = "Location provider off. Friends see your last update time."
                }

                override fun onProviderEnabled(provider: String) = Unit
            }
            listener = update
            val googleUpdate = object : LocationCallback() {
                override fun onLocationResult(result: LocationResult) {
                    // Fused results go through the same listener, so filtering and throttling are
                    // shared by all sources.
                    result.locations.forEach(update::onLocationChanged)
                }
            }
            googleListener = googleUpdate
            try {
                // Fused and platform updates run side by side. A fused failure only changes the
                // status text, and the platform providers keep delivering.
                google.requestLocationUpdates(
                    LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 15_000)
                        .setMinUpdateIntervalMillis(10_000)
                        .build(),
                    googleUpdate,
                    Looper.getMainLooper(),
                ).addOnFailureListener { if (!stopped) CircleLocation.status = "Google location unavailable. Trying phone GPS/network." }
                // A one-shot request for an early first fix. Its token is cancelled on dispose.
                google.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, currentRequest.token)
                    .addOnSuccessListener { if (it != null && !stopped) update.onLocationChanged(it) }
                // Counts only the platform providers that are enabled. The status chosen below
                // ignores the fused provider.
                var providers = 0
                listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).forEach {
                    if (manager.isProviderEnabled(it)) {
                        manager.requestLocationUpdates(it, 15_000, 0f, update, Looper.getMainLooper())
                        providers++
                    }
                }
                // Use the newest last-known fix that is under a minute old, if any.
                listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).mapNotNull {
                    runCatching { manager.getLastKnownLocation(it) }.getOrNull()
                }.filter { SystemClock.elapsedRealtimeNanos() - it.elapsedRealtimeNanos < 60_000_000_000L }
                    .maxByOrNull { it.elapsedRealtimeNanos }?.let(update::onLocationChanged)
                CircleLocation.status = if (providers == 0)
                    "Phone location is OFF. No fresh fixes; last saved position is shown."
                else "Waiting for a fresh location…"
            } catch (_: SecurityException) {
                CircleLocation.status = "Location permission unavailable."
            }
        }
        onDispose {
            // Set first so that late callbacks stop writing status, and a session POST answered
            // after this point is deleted.
            stopped = true
            currentRequest.cancel()
            googleListener?.let { google.removeLocationUpdates(it) }
            listener?.let { runCatching { manager.removeUpdates(it) } }
            // Sessions are deleted only when listener was assigned, that is when sharing had
            // actually started for these keys.
            listener?.let {
                sessions.forEach { (id, session) -> apiCall("groups/$id/location/session/$session", "DELETE") { _, _ -> } }
            }
        }
    }
    // askConsent is raised by changeLocationPreference. "Continue" requests both permissions, and
    // the result is handled by requestPermissions above.
    if (CircleLocation.askConsent) {
        AlertDialog(
            onDismissRequest = { CircleLocation.askConsent = false },
            confirmButton = {
                TextButton(onClick = {
                    CircleLocation.askConsent = false
                    requestPermissions.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
                }) { Text("Continue") }
            },
            dismissButton = {
                TextButton(onClick = { CircleLocation.askConsent = false }) { Text("Not now") }
            },
            title = { Text("Share location?") },
            text = { Text("Your location is shared only while FriendPicker is open, with circles set ON.") },
        )
    }
}
