/*
 * Draws a circle SOS screen and the helpers it uses: JSON row and text readers, a member photo and
 * profile dialog, an SOS notification channel and a logout sequence. CircleLiveScreen loads the
 * user's groups, selects one, and while the host is resumed polls that group's member locations
 * and SOS alerts. The SOS dialog posts an alert with an optional location fix and then refreshes
 * the lists. Every apiCall callback first checks a shared alive flag, so responses that arrive
 * after the composable leaves composition change no state. A sending flag disables the controls
 * while an SOS request is in flight.
 */
package com.belvanex.friendpicker

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.location.Location
import android.net.Uri
import android.os.SystemClock
import android.util.Base64
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Indices holding non-object values give null from optJSONObject and are dropped, so the list can
 * be shorter than length(); an empty array gives an empty list.
 */
fun JSONArray.rows(): List<JSONObject> = (0 until length()).mapNotNull { optJSONObject(it) }
/**
 * isNull is true both for a missing key and for an explicit JSON null, so both read as an empty
 * string and callers only need to test for blank.
 */
fun JSONObject.text(key: String): String = if (isNull(key)) "" else optString(key)
/**
 * Both top-level functions would compile to the same static text(JSONObject, String) signature, so
 * JvmName gives this one a distinct JVM name and avoids the clash.
 */
@JvmName("textOf") fun text(obj: JSONObject, key: String): String = obj.text(key)

/** The signed-in user, as the rest of the app reads it from FirebaseAuth. */
internal object Auth {
    class User(val id: String)
    // Built anew from FirebaseAuth on every read, so it is null whenever no one is signed in;
    // compare users by id, not by identity.
    val user: User? get() = FirebaseAuth.getInstance().currentUser?.let { User(it.uid) }
}

/**
 * Builds the location body sent with an SOS alert from the fix's coordinates and its accuracy
 * radius.
 */
fun positionJson(l: Location): JSONObject =
    JSONObject()
        .put("latitude", l.latitude)
        .put("longitude", l.longitude)
        .put("accuracy", l.accuracy)

/**
 * If no activity can handle the maps link, the thrown exception is swallowed and the call simply
 * does nothing.
 */
fun openPosition(context: Context, latitude: String, longitude: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/search/?api=1&query=$latitude,$longitude"))
    try { context.startActivity(intent) } catch (_: Exception) { }
}

@Composable
fun MemberPhoto(photo: String?, size: Int = 56) {
    // Keyed on the photo string, so decoding reruns only when it changes; bad base64 throws inside
    // runCatching, and undecodable bytes make decodeByteArray return null, so both cases end at
    // the placeholder.
    val bitmap = remember(photo) {
        runCatching { photo?.let { Base64.decode(it, Base64.DEFAULT).let { bytes -> BitmapFactory.decodeByteArray(bytes, 0, bytes.size) } } }.getOrNull()
    }
    if (bitmap != null) {
        Image(bitmap.asImageBitmap(), "Profile photo", Modifier.size(size.dp).clip(CircleShape), contentScale = ContentScale.Crop)
    } else {
        Box(Modifier.size(size.dp).clip(CircleShape).background(Color(0xFFFFE7A3)), contentAlignment = Alignment.Center) { Text("?", style = MaterialTheme.typography.titleLarge) }
    }
}

@Composable
fun MemberProfile(groupId: String, memberId: String, onClose: () -> Unit) {
    // The dialog opens at once and fills in when the request answers; status then becomes the
    // error text, or empty on success.
    var person by remember { mutableStateOf<JSONObject?>(null) }
    var status by remember { mutableStateOf("Loading profile…") }
    var alive by remember { mutableStateOf(true) }
    // Cleared on dispose so a late response does not write into the state of a dialog that was
    // already closed.
    DisposableEffect(Unit) { onDispose { alive = false } }
    LaunchedEffect(groupId, memberId) {
        apiCall("groups/$groupId/members/$memberId") { response, error ->
            if (alive) { person = response?.optJSONObject("user"); status = error.orEmpty() }
        }
    }
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = { TextButton(onClick = onClose) { Text("Close") } },
        title = { Text(person?.text("display_name") ?: "Member profile") },
        text = {
            Column(Modifier.heightIn(max = 440.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Shows the loading text until the response arrives, then any error; it is hidden
                // after a success because status becomes empty.
                if (status.isNotBlank()) Text(status)
                person?.let { user ->
                    val photo = user.text("photo_base64")
                    // A blank photo becomes null, so MemberPhoto draws the placeholder without
                    // trying to decode an empty string.
                    MemberPhoto(photo.ifBlank { null }, 100)
                    // optBoolean gives false for a missing flag, so an absent flag also shows the
                    // privacy note.
                    if (!user.optBoolean("profile_shared")) Text("Additional profile details are private. The photo identifies this group member.")
                    // Only the listed keys are shown, in this fixed order, and each one only when
                    // its value is non-blank; any other keys in details are ignored.
                    user.optJSONObject("details")?.let { details ->
                        listOf("birthday" to "Birthday", "home_location" to "Home", "work_location" to "Office / business", "occupation" to "Occupation", "family_count" to "Family count", "family_names" to "Family names", "languages" to "Languages", "about" to "About").forEach { (key, label) ->
                            details.text(key).takeIf { it.isNotBlank() }?.let { Text("$label: ${details.text(key)}") }
                        }
                    }
                }
            }
        }
    )
}

fun notificationChannel(context: Context) {
    val channel = NotificationChannel("friendpicker_sos", "Circle SOS alerts", NotificationManager.IMPORTANCE_HIGH)
    channel.description = "Requests for help from your circles"
    // Private visibility hides the alert's content on a secure lock screen.
    channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
    // Recreating an existing channel id does not change its importance, so repeated calls on each
    // start are harmless.
    context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
}

/**
 * The steps run in order: fetch the messaging token, ask the server to drop that device, then
 * clear the credentials and the local token and call onDone. The server's reply and any error are
 * ignored, and a failed token fetch skips straight to local cleanup.
 */
fun logoutCircle(onDone: () -> Unit) {
    fun clearClient() {
        CoroutineScope(Dispatchers.Main).launch {
            // clearCredentialState is a suspend call, hence the coroutine; runCatching keeps a
            // failure there from stopping the token deletion and onDone.
            runCatching {
                CredentialManager.create(FirebaseApp.getInstance().applicationContext)
                    .clearCredentialState(ClearCredentialStateRequest())
            }
            // deleteToken returns a Task that is not awaited here, so onDone can run before the
            // deletion has finished.
            FirebaseMessaging.getInstance().deleteToken()
            onDone()
        }
    }
    FirebaseMessaging.getInstance().token.addOnCompleteListener { token ->
        if (token.isSuccessful) apiCall("device/remove", "POST", JSONObject().put("token", token.result)) { _, _ -> clearClient() } else clearClient()
    }
}

@Composable
fun CircleLiveScreen(requestedGroup: String? = null) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    var groups by remember { mutableStateOf(emptyList<JSONObject>()) }
    var selected by remember { mutableStateOf<JSONObject?>(null) }
    var locations by remember { mutableStateOf(emptyList<JSONObject>()) }
    var alerts by remember { mutableStateOf(emptyList<JSONObject>()) }
    var status by remember { mutableStateOf("") }
    var sosDialog by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf("") }
    var includeLocation by remember { mutableStateOf(false) }
    var sending by remember { mutableStateOf(false) }
    // Held as a State object that the lifecycle observer writes; it is seeded from the current
    // lifecycle state and keys the polling effect.
    val resumed = remember { mutableStateOf(lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) }
    var alive by remember { mutableStateOf(true) }

    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) resumed.value = true
            if (event == Lifecycle.Event.ON_PAUSE) resumed.value = false
        }
        lifecycle.addObserver(observer)
        // Removing the observer and clearing alive together ensure that neither lifecycle events
        // nor pending callbacks touch this screen after disposal.
        onDispose { lifecycle.removeObserver(observer); alive = false }
    }

    // Reruns when requestedGroup changes, so opening the screen for a new group reloads the list.
    LaunchedEffect(requestedGroup) {
        apiCall("groups") { response, error ->
            if (!alive) return@apiCall
            groups = response?.optJSONArray("groups")?.rows().orEmpty(); status = error.orEmpty()
            // The requested group wins, then any earlier selection, then the first group; for
            // example, with an unknown requested id and nothing selected, the first group is
            // chosen.
            selected = groups.firstOrNull { it.text("id") == requestedGroup } ?: selected ?: groups.firstOrNull()
        }
    }

    val groupId = selected?.text("id")
    // The two requests are independent; each one writes only if the same group is still selected,
    // so replies for a group the user left are dropped. An error replaces status and keeps the
    // previous list.
    fun refresh(id: String) {
        apiCall("groups/$id/locations") { response, error ->
            if (alive && selected?.text("id") == id) { if (error != null) status = error else locations = response?.optJSONArray("locations")?.rows().orEmpty() }
        }
        apiCall("groups/$id/sos") { response, error ->
            if (alive && selected?.text("id") == id) { if (error != null) status = error else alerts = response?.optJSONArray("alerts")?.rows().orEmpty() }
        }
    }

    // Polls the selected circle every 15 seconds; restarted when the circle or the resumed state changes
    LaunchedEffect(groupId, resumed.value) {
        val id = selected?.text("id")
        // Restarting on the resumed key cancels the loop when paused, and it returns early with no
        // group selected.
        if (id == null || !resumed.value) return@LaunchedEffect
        // Refreshes at once, then again after each delay; delay is where cancellation ends the
        // loop.
        while (true) { refresh(id); delay(15_000) }
    }

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Circle SOS", style = MaterialTheme.typography.headlineMedium)
        if (status.isNotBlank()) Text(status)
        Text("Choose the group you need help from.")
        groups.forEach { group ->
            OutlinedButton(onClick = { selected = group; locations = emptyList(); alerts = emptyList(); status = "" }, enabled = !sending) {
                Text((if (selected?.text("id") == group.text("id")) "✓ " else "") + group.text("name"))
            }
        }
        if (groups.isEmpty()) Text("Create or join a group first, then reopen this screen.")

        val current = selected
        if (current != null) {
            val id = current.text("id")
            Text("Audience: ${current.text("name")}", style = MaterialTheme.typography.titleLarge)
            Button(
                onClick = { includeLocation = false; sosDialog = true },
                enabled = !sending,
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFB92037))
            ) { Text("SEND SOS", color = Color.White) }
            Text("Circle SOS alerts", style = MaterialTheme.typography.titleLarge)
            Text("Alerts remain visible for 24 hours. Notifications can be delayed or blocked; use your phone to call for urgent help. Acknowledged means a member tapped the button, not that help has arrived.")
            alerts.forEach { alert ->
                val alertId = alert.text("id")
                // Entries without a display_name show as "Member".
                val acknowledgedBy = alert.optJSONArray("acknowledged_by_display_names")?.rows().orEmpty().joinToString(", ") { it.optString("display_name", "Member") }
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text("${alert.text("sender_display_name")} needs help")
                        Text("Status: ${alert.text("status")}")
                        if (acknowledgedBy.isNotBlank()) Text("Acknowledged by: $acknowledgedBy")
                        // Only other members get the respond button on an unresolved alert, while
                        // the sender gets the resolve button instead; the sender-id test keeps the
                        // two apart.
                        if (alert.text("status") != "resolved" && alert.text("sender_user_id") != Auth.user?.id) {
                            // The reply is ignored, and the captured group id is refreshed whether
                            // the call succeeded or failed.
                            Button(onClick = { apiCall("sos/$alertId/acknowledge", "POST", JSONObject()) { _, _ -> refresh(id) } }) { Text("I’m responding") }
                        }
                        if (alert.text("status") != "resolved" && alert.text("sender_user_id") == Auth.user?.id) {
                            Button(onClick = { apiCall("sos/$alertId/resolve", "POST") { _, _ -> refresh(id) } }) { Text("Mark resolved") }
                        }
                        Text("Created ${alert.text("created_at")}; expires ${alert.text("expires_at")}")
                    }
                }
            }

            if (sosDialog) {
                AlertDialog(
                    onDismissRequest = { if (!sending) sosDialog = false },
                    title = {
                        Text("Send SOS to ${current.text("name")}?")
                    },
                    text = {
                        Column {
                            Text("All current members of this circle can read this alert. Registered devices will be sent a notification. This does not call emergency services.")
                            OutlinedTextField(
                                value = message,
                                onValueChange = { message = it.take(300) },
                                enabled = !sending,
                                label = { Text("Optional short message (300 characters max)") }
                            )
                            // A location fix counts as fresh for one minute
                            val fresh = CircleLocation.lastFix?.takeIf { SystemClock.elapsedRealtimeNanos() - it.elapsedRealtimeNanos < 60_000_000_000L }
                            Row(verticalAlignment = Alignment.Top) {
                                // The box can be ticked only with a fresh fix, but a ticked box
                                // stays ticked if the fix ages, which is why the send button
                                // checks again.
                                Checkbox(checked = includeLocation, onCheckedChange = { includeLocation = it }, enabled = fresh != null && !sending)
                                Text(if (fresh == null) "No fresh location. Start sharing first to include a location." else "Include my fresh location snapshot")
                            }
                            if (status.isNotBlank()) Text(status)
                        }
                    },
                    confirmButton = {
                        Button(onClick = {
                            sending = true
                            fun push(location: JSONObject?) {
                                // The location key is always sent, as JSON null when absent.
                                JSONObject().put("group_id", id).put("message", message)
                                    .put("include_location", includeLocation).put("location", location ?: JSONObject.NULL)
                                    .also { body -> apiCall("sos", "POST", body) { response, error ->
                                        if (!alive) return@apiCall
                                        // sending is cleared in both outcomes; on error the dialog
                                        // stays open with the message kept for a retry.
                                        sending = false
                                        if (error != null) { status = error; return@apiCall }
                                        sosDialog = false; message = ""; includeLocation = false
                                        // The delivery_pending flag in the response only chooses
                                        // the wording of the confirmation.
                                        status = if (response?.optBoolean("delivery_pending") == true) "SOS created. Notification delivery is being recorded." else "SOS created and notification delivery was recorded."
                                        refresh(id)
                                    } }
                            }
                            val fix = CircleLocation.lastFix
                            if (!includeLocation) push(null)
                            else if (fix != null && SystemClock.elapsedRealtimeNanos() - fix.elapsedRealtimeNanos < 60_000_000_000L) push(positionJson(fix))
                            else { sending = false; status = "Current location is stale or unavailable. Try again or uncheck location." }
                        }, enabled = !sending) { Text("SEND SOS NOW", color = Color.White) }
                    },
                    dismissButton = { TextButton(onClick = { sosDialog = false }, enabled = !sending) { Text("Cancel") } }
                )
            }
        }
    }
}
