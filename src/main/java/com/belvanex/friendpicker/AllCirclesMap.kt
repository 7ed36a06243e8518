/*
 * Shows a map of the members of one group, or of all circles when groupId is null, with a member
 * card list below it. A loop fetches member rows every 15 seconds, and a one-second ticker updates
 * a clock. On each recomposition every row is copied and checked against that clock: live is
 * cleared once expires_at passes, and coordinates are blanked after 24 hours without updates or
 * when active is false. The shared selection map decides which rows reach the chosen map, and the
 * cards use it to toggle members.
 */
package com.belvanex.friendpicker

import android.content.pm.PackageManager
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.time.Instant
import java.time.OffsetDateTime
import kotlinx.coroutines.delay
import org.json.JSONObject

@Composable
fun AllCirclesMap(groupId: String? = null, groupName: String? = "") {
    val context = LocalContext.current
    // Keyed on groupId, so switching groups starts with no members, a fresh selection and the
    // loading message.
    val members = remember(groupId) { mutableStateOf<List<JSONObject>>(emptyList()) }
    val selected = remember(groupId) { mutableStateMapOf<String, Boolean>() }
    val error = remember(groupId) { mutableStateOf("Loading members…") }
    // Not keyed, and cleared only on dispose; callbacks that arrive after the screen leaves
    // composition see it and drop their result.
    val pageActive = remember { mutableStateOf(true) }
    // A missing, blank or unreadable geo API key, or any exception while reading it, gives false.
    val hasMapsKey = remember {
        runCatching {
            val ai = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            !(ai.metaData?.getString("com.google.android.geo.API_KEY") ?: "").isBlank()
        }.getOrDefault(false)
    }
    val useGoogleMap = remember { mutableStateOf(hasMapsKey) }
    val mapMenuOpen = remember { mutableStateOf(false) }
    val clock = remember { mutableStateOf(Instant.now()) }

    DisposableEffect(Unit) {
        onDispose {
            pageActive.value = false
        }
    }

    // A new groupId cancels this loop and starts another for the new endpoint.
    LaunchedEffect(groupId) {
        while (true) {
            val endpoint = if (groupId == null) "map" else "map?group_id=$groupId"
            apiCall(
                endpoint,
            ) { result, err ->
                if (!pageActive.value) return@apiCall
                // An error text wins; otherwise any api_version other than exactly "0.7.5" shows
                // the update message, and a blank string hides the error line.
                error.value = err ?: if (result?.optString("api_version") == "0.7.5") "" else "Backend update needed: install v7.5 main.py for member photos."
                if (err == null) {
                    // On error the previous members stay, so a failed poll keeps the last list on
                    // screen.
                    members.value = result?.optJSONArray("people")?.rows() ?: emptyList()
                }
            }
            delay(15000)
        }
    }

    // Lets the live and 24-hour checks expire on time between polls.
    LaunchedEffect(Unit) {
        while (true) {
            delay(1000)
            clock.value = Instant.now()
        }
    }

    val renderedMembers = members.value.map { member ->
        val row = JSONObject(member.toString())
        val isLive = runCatching {
            OffsetDateTime.parse(text(row, "expires_at")).toInstant().isAfter(clock.value)
        }.getOrDefault(false)
        // live stays true only if the server said so and expiry is still ahead, e.g. expires_at
        // 10:00 against a clock of 10:00:01 gives false; an unparsable date counts as not live.
        row.put("live", row.optBoolean("live") && isLive)
        val retained = runCatching {
            // Keeps a position for 86400 seconds after updated_at; a missing or unparsable
            // timestamp counts as stale.
            OffsetDateTime.parse(text(row, "updated_at")).toInstant().plusSeconds(24L * 60L * 60L).isAfter(clock.value)
        }.getOrDefault(false)
        // A missing active defaults to true, and stale or inactive members keep their card but
        // lose their map pin.
        if (!retained || !row.optBoolean("active", true)) {
            row.put("latitude", JSONObject.NULL)
            row.put("longitude", JSONObject.NULL)
        }
        row
    }
    // Only an explicit false hides a member, so members not yet in the map show by default.
    val checkedMembers = renderedMembers.filter { selected[text(it, "user_id")] != false }

    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(text = if (groupId == null) "All circles map" else "$groupName — group map", style = MaterialTheme.typography.headlineMedium)
        Text(text = "Photo + name identify each person. Gold = fresh; grey = last known.", style = MaterialTheme.typography.bodySmall)

        Box(contentAlignment = Alignment.TopStart) {
            OutlinedButton(onClick = { mapMenuOpen.value = true }) { mapTypeLabel(useGoogleMap) }
            DropdownMenu(
                expanded = mapMenuOpen.value,
                onDismissRequest = { mapMenuOpen.value = false },
            ) {
                mapTypeMenuItems(hasMapsKey, useGoogleMap, mapMenuOpen)
            }
        }

        if (useGoogleMap.value) GoogleGroupMap(checkedMembers) else NativeGroupMap(checkedMembers)
        // Counted after the clearing above, so stale and inactive members are left out of the
        // first number.
        Text("${renderedMembers.count { !it.isNull("latitude") }} of ${renderedMembers.size} members have a saved position. Updates refresh every 15 seconds.")
        Text(CircleLocation.status, style = MaterialTheme.typography.bodySmall)
        if (error.value.isNotBlank()) Text(error.value)
        if (!hasMapsKey) Text("Google Maps is optional and needs the project's Maps SDK key. Standard map uses OpenStreetMap.", style = MaterialTheme.typography.bodySmall)
        Text("Members and last updates", style = MaterialTheme.typography.titleMedium)
        Row {
            TextButton(onClick = { renderedMembers.forEach { selected[text(it, "user_id")] = true } }) { Text("Show all") }
            TextButton(onClick = { renderedMembers.forEach { selected[text(it, "user_id")] = false } }) { Text("Hide all") }
        }
        if (renderedMembers.isEmpty()) {
            Text(if (error.value.isBlank()) "No members returned. Open Groups and check membership." else "Waiting for member data.")
        }
        renderedMembers.forEach { member ->
            key(text(member, "user_id")) {
                Card(modifier = Modifier.fillMaxWidth()) {
                    AllCirclesCardContent(member, context, selected)
                }
            }
        }
    }
}

@Composable
private fun mapTypeLabel(useGoogleMap: MutableState<Boolean>) {
    Text((if (useGoogleMap.value) "Google map" else "Standard map") + " ▾")
}

// Google map is offered only with a Maps key.
@Composable
private fun mapTypeMenuItems(hasMapsKey: Boolean, useGoogleMap: MutableState<Boolean>, mapMenuOpen: MutableState<Boolean>) {
    // Each item closes the menu after it sets the map type.
    DropdownMenuItem(text = { Text("Standard map") }, onClick = { useGoogleMap.value = false; mapMenuOpen.value = false })
    if (hasMapsKey) DropdownMenuItem(text = { Text("Google map") }, onClick = { useGoogleMap.value = true; mapMenuOpen.value = false })
}
