/*
 * Builds the group-invitation screens: an inviter creates and shares a link and can cancel it, an
 * owner sees pending join requests and approves or rejects them, and an invitee checks a code and
 * then asks to join. Each composable keeps its state in remembered MutableState values and calls
 * apiCall with a callback. The callback first checks an alive flag that onDispose clears, so
 * replies that arrive after the composable has left are dropped. Joining takes two calls in order:
 * loadPreview, then accept. inviteCode turns pasted text into a code for both calls, and refresh
 * reloads the request list.
 */
package com.belvanex.friendpicker

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import org.json.JSONObject

/**
 * Each press asks the server for a new invitation, then hands a ready-made message with the url
 * and backup code to a sharing app.
 */
@Composable
fun GroupInviteLink(groupId: String, name: String) {
    val context = LocalContext.current; val busy = remember { mutableStateOf(false) }; val msg = remember { mutableStateOf("") }
    // The id is saveable and keyed by groupId, so it survives a configuration change and resets
    // for another group; while it is non-blank, the cancel button below is shown.
    val invitationId = rememberSaveable(groupId) { mutableStateOf("") }
    // Set to false when this composable leaves the composition; every apiCall callback here checks
    // it before writing state.
    val alive = remember { mutableStateOf(true) }; DisposableEffect(Unit) { onDispose { alive.value = false } }
    Button(onClick = {
        busy.value = true; msg.value = ""
        apiCall("groups/$groupId/invite-links", "POST") { r, e ->
            if (!alive.value) return@apiCall
            busy.value = false
            if (e != null) msg.value = e
            else {
                // Read from the nested "invitation" object; if that object or its id is missing,
                // the id stays empty and no cancel button appears.
                invitationId.value = r?.optJSONObject("invitation")?.text("id").orEmpty()
                val url = r?.text("url").orEmpty(); val code = r?.text("code").orEmpty()
                val message = "Join my FriendPicker group: $name\n$url\nOpen the link, tap Open FriendPicker, sign in with Google and accept. I will confirm your request.\nIf you need the app, ask me for the installation file.\nBackup code: $code\nExpires in 7 days. Location sharing is your choice."
                val send = Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, message) }
                // setPackage targets WhatsApp directly; if it is not installed, startActivity
                // throws, runCatching yields false, and the general chooser is tried next.
                var opened = runCatching { context.startActivity(Intent(send).setPackage("com.whatsapp")); true }.getOrElse { false }
                if (!opened) opened = runCatching { context.startActivity(Intent.createChooser(send, "Invite your friend")); true }.getOrElse { false }
                if (!opened) msg.value = "Could not open a sharing app. Install WhatsApp or another messaging app."
                // msg was cleared when the press began and is set only by an error or by the line
                // above, so a blank value here means a sharing app opened.
                if (msg.value.isBlank()) msg.value = "Invitation ready for one friend. When they accept, their request appears here for your approval."
            }
        }
    }, modifier = Modifier.fillMaxWidth(), enabled = !busy.value) { Text(if (busy.value) "Preparing invitation…" else "Add friend · WhatsApp") }
    if (msg.value.isNotBlank()) Text(msg.value, style = MaterialTheme.typography.bodySmall)
    // A successful DELETE clears the id, which hides this button; on failure the server's error
    // text is shown and the button stays.
    if (invitationId.value.isNotBlank()) TextButton({ apiCall("invite-links/${invitationId.value}", "DELETE") { _, e -> if (alive.value) { msg.value = e ?: "Invitation cancelled."; if (e == null) invitationId.value = "" } } }) { Text("Cancel pending invitation") }
}

@Composable
fun GroupJoinRequests(onChanged: () -> Unit) {
    val requests = remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    val msg = remember { mutableStateOf("") }; val busy = remember { mutableStateOf(false) }; val alive = remember { mutableStateOf(true) }
    // rememberUpdatedState makes the delayed callbacks below call the latest onChanged rather than
    // the one from the first composition.
    val change = rememberUpdatedState(onChanged); DisposableEffect(Unit) { onDispose { alive.value = false } }
    // LaunchedEffect(Unit) starts this loop once and cancels it when the composable leaves, so
    // polling every 10,000 ms lasts only while it is on screen.
    LaunchedEffect(Unit) { while (true) { refresh(alive, requests); delay(10_000) } }
    if (requests.value.isNotEmpty()) {
        Text("Friends waiting to join", style = MaterialTheme.typography.titleMedium)
        requests.value.forEach { r -> Card(Modifier.fillMaxWidth()) { Column(Modifier.padding(14.dp)) {
            // A blank photo string becomes null before it is passed to MemberPhoto.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) { MemberPhoto(r.text("photo_base64").ifBlank { null }, 40); Text("${r.text("display_name")} → ${r.text("group_name")}") }
            Text("Confirm this is your friend before approving.", style = MaterialTheme.typography.bodySmall)
            // Every Approve and Reject button on every card shares one busy flag, so all are
            // disabled while any reply is pending; each reply then reloads the list and calls
            // onChanged.
            Row { listOf("accept", "reject").forEach { action -> TextButton(onClick = {
                busy.value = true
                apiCall("invite-links/${r.text("id")}/respond", "POST", JSONObject().put("action", action)) { _, e -> if (alive.value) { busy.value = false; msg.value = e ?: "Request handled."; refresh(alive, requests); change.value() } }
            }, enabled = !busy.value) { Text(if (action == "accept") "Approve" else "Reject") } } } } } }
    }
    if (msg.value.isNotBlank()) Text(msg.value)
}

@Composable
fun GroupJoinDialog(onClose: () -> Unit, onJoined: () -> Unit) {
    // The code starts from PendingInvitation.code and is saveable, so a code the user typed
    // survives rotation.
    val context = LocalContext.current; val code = rememberSaveable { mutableStateOf(PendingInvitation.code) }; val preview = remember { mutableStateOf<JSONObject?>(null) }
    val msg = remember { mutableStateOf("") }; val busy = remember { mutableStateOf(false) }; val sent = rememberSaveable { mutableStateOf(false) }; val alive = remember { mutableStateOf(true) }
    val joined = rememberUpdatedState(onJoined); DisposableEffect(Unit) { onDispose { alive.value = false } }
    // When a code is already filled in and no request was sent, the preview loads on its own
    // without a button press.
    LaunchedEffect(Unit) { if (code.value.isNotBlank() && !sent.value) loadPreview(busy, code, alive, preview, msg) }
    // Both the Close button and an outside dismiss go through here, so PendingInvitation is
    // cleared before onClose.
    fun close() { PendingInvitation.clear(context); onClose() }
    AlertDialog(onDismissRequest = { if (!busy.value) close() }, confirmButton = {
        Button(onClick = {
            if (preview.value == null) loadPreview(busy, code, alive, preview, msg)
            else {
                busy.value = true
                // Reached only once a preview exists; the same button first checks the code, then
                // sends the join request.
                apiCall("invite-links/accept", "POST", JSONObject().put("code", inviteCode(code))) { r, e ->
                    if (!alive.value) return@apiCall
                    busy.value = false
                    // On success the code is emptied and sent is set; because sent is saveable,
                    // the dialog stays in its waiting state after rotation.
                    if (e == null) { code.value = ""; sent.value = true; PendingInvitation.clear(context); msg.value = r?.text("message") ?: "The group request was sent for approval."; joined.value() }
                    else msg.value = e
                }
            }
        }, enabled = !busy.value && code.value.isNotBlank() && !sent.value) { Text(when { sent.value -> "Waiting for approval"; preview.value == null -> "Check invitation"; else -> "Request group access" }) }
    }, dismissButton = { if (!sent.value) TextButton({ close() }, enabled = !busy.value) { Text("Close") } }, title = { Text(if (sent.value) "Request sent" else "Join a group") }, text = {
        Column(Modifier.heightIn(max = 460.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Once sent is true the Close button is gone and the confirm button is disabled, so
            // the dialog can only be left by dismissing it while not busy.
            if (sent.value) Text("Your friend will confirm your request. The group appears automatically after approval.")
            else if (preview.value == null) { Text("Open your friend’s invitation link, or paste its code here."); OutlinedTextField(code.value, { code.value = it }, Modifier.fillMaxWidth(), label = { Text("Invitation code or link") }) }
            else preview.value?.let { p -> MemberPhoto(p.text("photo_base64").ifBlank { null }); Text("${p.text("invited_by_name")} invited you to ${p.text("group_name")}"); Text("Accept to request membership. Your friend confirms who joins. This does not grant location permission.") }
            if (busy.value) LinearProgressIndicator(Modifier.fillMaxWidth())
            if (msg.value.isNotBlank()) Text(msg.value)
        }
    })
}

// Takes the "code" query parameter of a pasted link, otherwise the text after the last '#'.
private fun inviteCode(code: MutableState<String>): String {
    // Surrounding whitespace from pasting is removed before parsing.
    val raw = code.value.trim()
    val uri = runCatching { Uri.parse(raw) }.getOrNull()
    // runCatching covers getQueryParameter throwing on a non-hierarchical URI. For example,
    // "…/join?code=AB12" gives "AB12", "app#XY9" gives "XY9", and plain "AB12" has no query or
    // '#', so it is returned whole.
    return runCatching { uri?.getQueryParameter("code") }.getOrNull() ?: raw.substringAfterLast('#').trim()
}

/**
 * On failure preview becomes null, so the code field stays visible for a retry and msg shows the
 * error; on success msg is cleared.
 */
private fun loadPreview(busy: MutableState<Boolean>, code: MutableState<String>, alive: MutableState<Boolean>, preview: MutableState<JSONObject?>, msg: MutableState<String>) { busy.value = true; apiCall("invite-links/preview", "POST", JSONObject().put("code", inviteCode(code))) { r, e -> if (!alive.value) return@apiCall; busy.value = false; preview.value = r?.optJSONObject("invitation"); msg.value = e.orEmpty() } }
/**
 * Errors are ignored, so the last list stays on screen; a reply without a "requests" array empties
 * the list and hides the section.
 */
private fun refresh(alive: MutableState<Boolean>, requests: MutableState<List<JSONObject>>) { apiCall("invite-links/requests") { r, e -> if (alive.value && e == null) requests.value = r?.optJSONArray("requests")?.rows().orEmpty() } }
