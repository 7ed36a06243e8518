/*
 * Shows the user's groups and, once one is opened, its members, activities and map, backed by a
 * JSON API reached through apiCall. apiCall gets a Firebase ID token, sends an authenticated
 * OkHttp request and hands the parsed reply or an error text to its callback. GroupsScreen keeps
 * all view state in Compose state, and selectedId switches between the list view and the group
 * view. Polling effects reload groups every 20s and the open group's members every 15s. Callbacks
 * check `active`, and member loads also check that the same group is still open, before writing
 * state; the dialogs are composed after the main column and each is driven by its own flag.
 */
package com.belvanex.friendpicker

import android.os.Handler
import android.os.Looper
import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.delay
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

// Dedicated client for group calls with a hard 20s call ceiling.
private val groupClient = OkHttpClient.Builder()
    .callTimeout(20, TimeUnit.SECONDS).build()

// Base URL of the backend. The setting friendpicker.api (a JVM system property) points it elsewhere, such as at
// the backend replacement in stubs/.
internal val apiBase: String get() = System.getProperty("friendpicker.api", "https://api.app.example/api/social/")

// Main-looper handle for marshalling OkHttp callbacks back onto the UI thread.
private val groupUi = Handler(Looper.getMainLooper())

/** Shared bearer-call helper. `done` runs on the MAIN THREAD, so callers may write Compose
 *  state directly. */
fun apiCall(
    path: String,
    method: String = "GET",
    body: JSONObject? = null,
    done: (JSONObject?, String?) -> Unit,
) {
    // With no signed-in user, done is called at once on the caller's thread and no request is
    // made.
    val user = FirebaseAuth.getInstance().currentUser ?: return done(null, "Sign in again.")
    // Passing false reuses Firebase's cached token and refreshes it only when expired; the Task
    // listener runs on the main thread.
    user.getIdToken(false).addOnCompleteListener { task ->
        val token = if (task.isSuccessful) task.result?.token else null
        // A failed task and a missing token both end here, so a request is only built with a real
        // bearer token.
        if (token == null) return@addOnCompleteListener done(null, "Session unavailable. Sign in again.")
        // Only a supplied body is serialized; null leaves requestBody null so the method branch
        // can choose a default.
        val requestBody = body?.toString()?.toRequestBody("application/json".toMediaType())
        val request = Request.Builder()
            .url("$apiBase$path")
            .header("Authorization", "Bearer $token")
        // POST and PUT need a body in OkHttp, so a missing one becomes "{}", as with
        // apiCall("groups/x/leave", "POST"). DELETE sends no body, and any other method string,
        // unknown ones included, falls through to GET.
        when (method) {
            "POST" -> request.post(requestBody
                ?: "{}".toRequestBody("application/json".toMediaType()))
            "PUT" -> request.put(requestBody
                ?: "{}".toRequestBody("application/json".toMediaType()))
            "DELETE" -> request.delete()
            else -> request.get()
        }
        // enqueue runs the call on OkHttp's worker threads, which is why both callbacks re-post to
        // groupUi before calling done.
        groupClient.newCall(request.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Timeouts from the 20s call ceiling arrive here too; an exception without a
                // message gets the generic text.
                groupUi.post { done(null, e.message ?: "Network error.") }
            }
            override fun onResponse(call: Call, response: Response) {
                // A reply that is not 2xx reaches done with its "error" text as the error (or the
                // status, when it has none); an empty body or one that is not a JSON object arrives as
                // null data.
                val value = response.use { it.body?.string() }
                    ?.let { runCatching { JSONObject(it) }.getOrNull() }
                // A 404 with {"error":"Item unavailable. Refresh the list."} yields that text,
                // while a 500 whose error is blank or missing yields "Server error 500.".
                // Successful replies always have a null error.
                val error = if (response.isSuccessful) null else value?.text("error")?.ifBlank { null } ?: "Server error ${response.code}."
                // Data is dropped whenever there is an error, so done gets (data, null) or (null,
                // error), and a 2xx reply that does not parse gets (null, null).
                groupUi.post { done(value.takeIf { error == null }, error) }
            }
        })
    }
}

/**
 * Top-level screen that owns all group state; it needs a signed-in Firebase user for any of its
 * calls to succeed.
 */
@Composable
fun GroupsScreen() {
    // May be null; it is only used to scroll back to the top.
    val pageScroll = LocalPageScroll.current
    var groups by remember { mutableStateOf(emptyList<JSONObject>()) }
    var members by remember { mutableStateOf(emptyList<JSONObject>()) }
    // selectedId, selectedName and groupName are saveable and survive recreation, while groups and
    // members use plain remember and are refilled by the polling effects.
    var selectedId by rememberSaveable { mutableStateOf<String?>(null) }
    // The opened group's name is saved alongside its id so the details view keeps its title.
    var selectedName by rememberSaveable { mutableStateOf("") }
    // Draft name for the create dialog; input is capped at 100 characters and trimmed when sent.
    var groupName by rememberSaveable { mutableStateOf("") }
    // Secondary group actions are compact dialogs instead of persistent cards below the list.
    var createDialog by remember { mutableStateOf(false) }
    var joinDialog by remember { mutableStateOf(false) }
    // Picks the branch in the `when` below and is also a key of the scroll-to-top effect.
    var tab by remember { mutableIntStateOf(0) } // 0=Members, 1=Activities, 2=Map
    // True while a create request is in flight; it blocks dismissing the create dialog and
    // disables both of its buttons.
    var busy by remember { mutableStateOf(false) }
    // One message line shared by the list view, the group view and the create dialog; an empty
    // string hides it.
    var message by remember { mutableStateOf("") }
    // Confirmation for the destructive leave action.
    var leaveConfirm by remember { mutableStateOf(false) }
    // The member whose connection is about to change; non-null shows the confirmation dialog
    // below.
    var connectionTarget by remember { mutableStateOf<JSONObject?>(null) }
    // A tapped member's profile: the member's `user_id`, or null when closed.
    var memberDetail by remember { mutableStateOf<String?>(null) }
    // Stops a late response from writing state after the screen leaves composition.
    var active by remember { mutableStateOf(true) }
    // After disposal, callbacks that check `active` return early instead of writing into a
    // discarded screen.
    DisposableEffect(Unit) { onDispose { active = false } }

    // On error the current list stays and only message changes; a reply without a "groups" array
    // empties the list.
    fun refresh() {
        apiCall("groups") { data, error ->
            if (!active) return@apiCall
            if (error != null) { message = error }
            else groups = data?.optJSONArray("groups")?.rows() ?: emptyList()
        }
    }

    // Clearing members makes the Members tab show "Loading members…" until the next members reply
    // arrives.
    fun openGroup(id: String, name: String, openTab: Int = 0) {
        selectedId = id; selectedName = name; tab = openTab
        members = emptyList()
    }

    // Opening a group or switching tabs starts the page from the top.
    LaunchedEffect(selectedId, tab) { pageScroll?.scrollTo(0) }

    // Light re-list every 20s while the screen is composed.
    LaunchedEffect(Unit) {
        // The first refresh runs as soon as the screen is composed; the loop is cancelled with the
        // effect when the screen leaves.
        while (true) { refresh(); delay(20_000) }
    }

    // While a group is open, reconcile its members every 15s.
    LaunchedEffect(selectedId) {
        // A null selection ends the effect, and a new selectedId cancels the old loop and starts
        // loading the new group at once.
        val gid = selectedId ?: return@LaunchedEffect
        while (true) {
            // The request is re-sent on every iteration whether or not the previous reply has
            // arrived yet.
            apiCall("groups/$gid/members") { data, error ->
                // Guard against a late response from a previously-open group mutating members.
                if (!active || selectedId != gid) return@apiCall
                if (error != null) {
                    message = error
                    // Only this exact error text closes the group view and reloads the list; other
                    // errors are shown and polling continues.
                    if (error == "Item unavailable. Refresh the list.") { selectedId = null; refresh() }
                } else members = data?.optJSONArray("members")?.rows() ?: emptyList()
            }
            // The wait follows sending the request, not its reply, so a slow reply can overlap the
            // next request.
            delay(15_000)
        }
    }

    // An inbound invitation stays pending across authentication and opens the join dialog.
    LaunchedEffect(PendingInvitation.code) {
        // Reruns whenever the pending code changes; a blank code leaves the join dialog as it is.
        if (PendingInvitation.code.isNotBlank()) joinDialog = true
    }

    // Enabled only in the group view, where it mirrors the Back button; in the list view, back
    // gets the default system handling.
    BackHandler(selectedId != null) {
        selectedId = null; message = ""; refresh()
    }
    // animateContentSize animates the height change when switching between the list and group
    // views.
    Column(Modifier.fillMaxWidth().animateContentSize(), verticalArrangement =
        Arrangement.spacedBy(14.dp)) {
        if (selectedId == null) {
            Text("My groups", style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold)
            Text("Open a group, or tap Add friend to invite someone.")
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Clears any old error so the create dialog, which also shows message, opens
                // without it.
                Button(onClick = { message = ""; createDialog = true }) {
                    Text("Create group")
                }
                OutlinedButton(onClick = { joinDialog = true }) {
                    Text("Join group")
                }
            }
            if (message.isNotBlank()) Text(message)
            // Given refresh as its callback, so the list reloads whenever the component invokes
            // it.
            GroupJoinRequests { refresh() }
            if (groups.isEmpty()) {
                Text("No groups yet. Create a group or open an invitation from a friend.")
            }
            groups.forEach { group ->
                key(group.text("id")) {
                    Surface(Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(22.dp),
                        color = Color(0xFFFFE7A3)) {
                        Row {
                            Text(
                                group.text("name"),
                                Modifier.weight(1f)
                                    .clickable { openGroup(group.text("id"), group.text("name")) }
                                    .padding(horizontal = 18.dp, vertical = 14.dp),
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.headlineSmall,
                            )
                            // A group without a "location_enabled" field is treated as enabled.
                            LocationGroupToggle(group.text("id"), group.optBoolean("location_enabled", true))
                        }
                    }
                }
            }
        } else {
            // Same steps as the back handler: close the group, clear the message and reload the
            // list.
            TextButton(onClick = {
                selectedId = null; message = ""; refresh()
            }) { Text("Back") }
            Text(
                selectedName,
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
            )
            if (message.isNotBlank()) Text(message)
            // A local copy lets the compiler smart-cast the state value to non-null.
            val gid = selectedId
            if (gid != null) {
                GroupInviteLink(gid, selectedName)
                // In the group view the callback reopens the same group on the current tab,
                // clearing its members, and reloads the list.
                GroupJoinRequests { openGroup(gid, selectedName, tab); refresh() }
                val tabs = listOf("Members", "Activities", "Map")
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Tab indexes match the order of tabs: Members 0, Activities 1, Map 2.
                    tabs.forEachIndexed { index, value ->
                        FilterChip(selected = tab == index, onClick = { tab = index },
                            label = { Text(value) })
                    }
                }
                when (tab) {
                    0 -> {
                        // A reply with no members also leaves this loading text showing.
                        if (members.isEmpty()) Text("Loading members…")
                        members.forEach { member ->
                            // Only a still-active member's profile can be opened.
                            Surface(Modifier.fillMaxWidth()
                                .clickable {
                                    // A member without an "active" field counts as active, the
                                    // same default used for the subtitle and the action button.
                                    if (member.optBoolean("active", true)) {
                                        memberDetail = member.text("user_id")
                                    }
                                },
                                shape = RoundedCornerShape(18.dp),
                                color = Color(0xFFF3F1E5)) {
                            Row(Modifier.padding(14.dp),
                                horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                                // A blank photo string is passed as null.
                                MemberPhoto(member.text("photo_base64").ifBlank { null })
                                Column(Modifier.weight(1f)) {
                                    Text(member.text("display_name"),
                                        fontWeight = FontWeight.Bold)
                                    // Tap hint on an active member; a generic marker on an
                                    // inactive one.
                                    Text(
                                        if (member.optBoolean("active", true)) "View profile"
                                        else "Inactive between you and this member",
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                    // Invitee rows name the inviter; founders read as having
                                    // started the group.
                                    val invitedBy = member.text("invited_by_name")
                                    // A blank or missing inviter name gives the "Started this
                                    // group" line instead.
                                    if (invitedBy.isNotBlank()) {
                                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                            MemberPhoto(member.text("invited_by_photo").ifBlank { null }, 24)
                                            Text("Invited by " + member.text("invited_by_name"),
                                                style = MaterialTheme.typography.bodySmall)
                                        }
                                    } else {
                                        Text("Started this group",
                                            style = MaterialTheme.typography.bodySmall)
                                    }
                                }
                                // Hidden on the user's own row and on inactive rows without
                                // "can_restore". An active row shows "Make inactive" and an
                                // inactive restorable row shows "Restore".
                                if (!member.optBoolean("mine") &&
                                    (member.optBoolean("active", true) || member.optBoolean("can_restore"))) {
                                    TextButton(onClick = { connectionTarget = member }) {
                                        Text(if (member.optBoolean("active", true)) "Make inactive" else "Restore")
                                    }
                                }
                            }
                            }
                        }
                        // Shown only on the Members tab; it asks for confirmation before calling
                        // the API.
                        TextButton(onClick = { leaveConfirm = true }) { Text("Leave group") }
                    }
                    1 -> {
                        ActivityComposer(gid)
                        ActivityFeed(gid)
                    }
                    // The map gets the group id and the name shown in the title.
                    2 -> AllCirclesMap(gid, selectedName)
                }
            }
        }
    }

    // A local copy lets the dialog use a stable non-null member during this composition.
    val target = connectionTarget
    if (target != null) {
        // restore is sent as "enabled", so an inactive member gets enabled=true and an active one
        // enabled=false.
        val restore = !target.optBoolean("active", true)
        AlertDialog(
            onDismissRequest = { connectionTarget = null },
            confirmButton = {
                TextButton(onClick = {
                    connectionTarget = null
                    apiCall(
                        "groups/$selectedId/members/${target.text("user_id")}/connection", "PUT",
                        JSONObject().put("enabled", restore),
                    ) { _, error ->
                        if (!active) return@apiCall
                        // Success clears message; either way the member list is reloaded right
                        // after.
                        message = error ?: ""
                        // Read when the reply arrives; if the group was closed in the meantime, no
                        // reload is made.
                        val gid = selectedId ?: return@apiCall
                        apiCall("groups/$gid/members") { data, loadError ->
                            if (!active || selectedId != gid) return@apiCall
                            if (loadError != null) message = loadError
                            else members = data?.optJSONArray("members")?.rows() ?: emptyList()
                        }
                    }
                }) { Text(if (restore) "Restore" else "Make inactive") }
            },
            dismissButton = {
                TextButton(onClick = { connectionTarget = null }) { Text("Cancel") }
            },
            title = { Text(if (restore) "Restore connection?" else "Make connection inactive?") },
            text = {
                Column {
                    MemberPhoto(target.text("photo_base64").ifBlank { null })
                    Text(target.text("display_name"))
                    Text("This affects only the connection between you two in this group. Other members keep their connections. Both of you see Inactive. Activities, map positions and full profiles are hidden between you here. Another shared group can still connect you.")
                }
            },
        )
    }

    // The create request posts the trimmed name; while it runs, busy locks the dialog.
    if (createDialog) AlertDialog(
        onDismissRequest = { if (!busy) createDialog = false },
        confirmButton = {
            TextButton(
                onClick = {
                    busy = true; message = ""
                    apiCall("groups", "POST", JSONObject().put("name", groupName.trim())) { data, error ->
                        busy = false
                        // busy is reset before the `active` check, so it is cleared even when the
                        // screen has left.
                        if (!active) return@apiCall
                        if (error != null) message = error
                        else {
                            createDialog = false
                            groupName = ""
                            val created = data?.optJSONObject("group")
                            // When the reply includes the new group it opens directly; otherwise
                            // only the list is reloaded.
                            if (created != null) openGroup(created.text("id"), created.text("name"))
                            refresh()
                        }
                    }
                },
                enabled = !busy && groupName.isNotBlank(),
            ) { Text("Create") }
        },
        dismissButton = {
            TextButton(onClick = { createDialog = false }, enabled = !busy) { Text("Cancel") }
        },
        title = { Text("New group") },
        text = {
            Column {
                // Create stays disabled while the name is blank; only whitespace counts as blank,
                // so a name with text passes.
                OutlinedTextField(groupName, { groupName = it.take(100) },
                    label = { Text("Group name") }, singleLine = true)
                if (message.isNotBlank()) Text(message)
            }
        },
    )

    // Gets two callbacks, one clearing its flag to close and one reloading the group list.
    if (joinDialog) GroupJoinDialog({ joinDialog = false }, { refresh() })

    // The profile shows only when both a member and an open group are set; closing it clears
    // memberDetail.
    memberDetail?.let { userId ->
        selectedId?.let { gid ->
            MemberProfile(gid, userId) { memberDetail = null }
        }
    }

    // Leaving uses the group open at confirm time; no request is made if none is open.
    if (leaveConfirm) AlertDialog(
        onDismissRequest = { leaveConfirm = false },
        confirmButton = {
            TextButton(onClick = {
                leaveConfirm = false
                val gid = selectedId
                if (gid != null) apiCall("groups/$gid/leave", "POST") { _, error ->
                    if (!active) return@apiCall
                    // On success the view returns to the list; on failure the group stays open
                    // with the error shown.
                    if (error != null) message = error
                    else { selectedId = null; message = "" }
                    // The list is reloaded after both outcomes.
                    refresh()
                }
            }) { Text("Leave group") }
        },
        dismissButton = {
            TextButton(onClick = { leaveConfirm = false }) { Text("Cancel") }
        },
        title = { Text("Leave $selectedName?") },
        text = { Text("You will stop receiving activities and location from this group.") },
    )
}
