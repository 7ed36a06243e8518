/*
 * Builds three screens: a feed of timed posts, a composer for new posts, and a picker for which
 * circles see the user's birthday notice. All times are shown and picked in India time. The feed
 * fetches from the server, waits 30 seconds and fetches again, and hides any post whose ends_at
 * has passed. The composer POSTs a post and then increments ActivityUpdates.revision, which the
 * feed uses as a key of its fetch effect. The feed and composer keep an active flag that is
 * cleared on dispose, and their callbacks return early once it is false, so a late response does
 * not change state.
 */
package com.belvanex.friendpicker

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlinx.coroutines.delay
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every displayed and picked time uses this fixed zone, whatever zone the device is set to.
 */
val IndiaZone: ZoneId = ZoneId.of("Asia/Kolkata")

/**
 * Parses an ISO-8601 timestamp with offset, converts it to India time and formats it. For example,
 * 18:30 at offset Z shows as 12:00 AM on the next day, IST. Any string that fails to parse is
 * returned unchanged.
 */
fun activityTime(value: String): String =
    runCatching {
        OffsetDateTime.parse(value).atZoneSameInstant(IndiaZone)
            .format(DateTimeFormatter.ofPattern("dd MMM yyyy, hh:mm a")) + " IST"
    }.getOrDefault(value)

/**
 * A row stays visible only while ends_at is strictly after now. A missing or unparsable ends_at
 * counts as expired, so that row is hidden.
 */
fun stillVisible(a: JSONObject): Boolean =
    runCatching {
        OffsetDateTime.parse(text(a, "ends_at")).toInstant().isAfter(Instant.now())
    }.getOrDefault(false)

@Composable
fun ActivityFeed(groupId: String? = null, friendsOnly: Boolean = false) {
    // Keyed on groupId, so switching groups starts from an empty list and a blank status.
    var rows by remember(groupId) { mutableStateOf(listOf<JSONObject>()) }
    var status by remember(groupId) { mutableStateOf("") }
    var active by remember { mutableStateOf(true) }
    var tick by remember { mutableIntStateOf(0) }
    DisposableEffect(Unit) { onDispose { active = false } }
    // Reading revision here makes it a key of the effect below. When the composer changes it, the
    // effect restarts and fetches at once instead of waiting out the 30-second delay.
    val revision = ActivityUpdates.revision

    LaunchedEffect(groupId, revision) {
        while (true) {
            // The loop runs until the effect leaves composition or one of its keys changes.
            apiCall(if (groupId == null) "activities" else "groups/$groupId/activities") { obj, err ->
                if (!active) return@apiCall
                // A success clears any earlier error. An error keeps the last rows, so the old
                // list stays on screen under the error text.
                status = err ?: ""
                if (err == null) {
                    // A response with no activities array gives an empty list.
                    rows = obj?.optJSONArray("activities")?.rows().orEmpty()
                }
            }
            delay(30_000)
        }
    }
    LaunchedEffect(Unit) {
        // This counter changes each second and is a key of the filter below. A post therefore
        // disappears within about a second of its ends_at, without waiting for the next fetch.
        while (true) { delay(1_000); tick++ }
    }

    val visible = remember(rows, tick) {
        rows.filter { stillVisible(it) && (!friendsOnly || !it.optBoolean("mine")) }
    }
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            if (friendsOnly) "Friends’ upcoming activities" else "Activities & upcoming",
            style = MaterialTheme.typography.titleLarge,
        )
        if (status.isNotBlank()) Text(status)
        if (visible.isEmpty()) Text(
            if (friendsOnly) "No upcoming plans yet. Add friends in Groups to get started."
            else "No upcoming activities to show.",
        )
        visible.forEach { a ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                    val kind = text(a, "kind")
                    // The kind is capitalised, so "upcoming" shows as "[Upcoming] " followed by
                    // the title.
                    Text("[${kind.replaceFirstChar { it.uppercase() }}] ${text(a, "title")}")
                    if (a.optString("body").isNotBlank()) Text(text(a, "body"))
                    Text("By ${text(a, "profiles")}")
                    // The all-groups feed names the group. A group's own feed shows a fixed note
                    // instead.
                    if (groupId == null) Text("Group: ${text(a, "groups")}") else Text("Shared only in this group")
                    if (a.optBoolean("mine")) {
                        // Deleting takes two taps. The first arms the confirm text and the second
                        // sends the DELETE. Keyed on the row's id, so a row that moves into a removed
                        // row's place starts unarmed.
                        var confirm by remember(text(a, "id")) { mutableStateOf(false) }
                        Text("Remove")
                        Box {
                            if (confirm) {
                                Text(
                                    "Sure to delete?",
                                    Modifier.clickable {
                                        apiCall("activities/${text(a, "id")}", "DELETE") { _, err ->
                                            if (!active) return@apiCall
                                            if (err == null) {
                                                // Removes the row locally by id with no refetch. Any
                                                // other row with the same id goes too.
                                                rows = rows.filterNot { item -> item.optString("id") == a.optString("id") }
                                                status = "Activity removed."
                                            } else status = err
                                        }
                                    }.padding(vertical = 6.dp),
                                )
                            } else {
                                Text(
                                    "Remove activity",
                                    Modifier.clickable { confirm = true }.padding(vertical = 6.dp),
                                )
                            }
                        }
                    }
                    if (a.optString("source") == "device_local") Text("Saved on this device")
                }
            }
        }
    }
}

@Composable
private fun DateTimeButton(label: String, value: ZonedDateTime, dateOnly: Boolean = false, onChange: (ZonedDateTime) -> Unit) {
    val context = LocalContext.current
    OutlinedButton(onClick = {
        DatePickerDialog(context, { _, year, month, day ->
            val date = LocalDate.of(year, month + 1, day)
            if (dateOnly) {
                onChange(date.atStartOfDay(IndiaZone))
                return@DatePickerDialog
            }
            // The time dialog opens on the current hour and minute; false selects 12-hour display.
            TimePickerDialog(context, { _, hour, minute -> onChange(date.atTime(hour, minute).atZone(IndiaZone)) }, value.hour, value.minute, false).show()
        }, value.year, value.monthValue - 1, value.dayOfMonth).show()
    }) {
        Text(
            label + ": " + value.format(
                DateTimeFormatter.ofPattern(if (dateOnly) "dd MMM yyyy" else "dd MMM yyyy, hh:mm a"),
            ) + " IST",
        )
    }
}

@Composable
fun ActivityComposer(groupId: String? = null) {
    var groups by remember { mutableStateOf(listOf<JSONObject>()) }
    // Maps group id to checked state, and resets when groupId changes.
    val audience = remember(groupId) { mutableStateMapOf<String, Boolean>() }
    var title by remember { mutableStateOf("") }
    var body by remember { mutableStateOf("") }
    var kind by remember { mutableStateOf("activity") }
    var typeMenuOpen by remember { mutableStateOf(false) }
    var dateMenuOpen by remember { mutableStateOf(false) }
    var mode by remember { mutableStateOf("Fixed time") }
    // Start defaults to one hour from now and end to two hours from now, both with seconds and
    // nanos cut to zero.
    var start by remember { mutableStateOf(ZonedDateTime.now(IndiaZone).plusHours(1).withSecond(0).withNano(0)) }
    var end by remember { mutableStateOf(ZonedDateTime.now(IndiaZone).plusHours(2).withSecond(0).withNano(0)) }
    // Sent with each POST and replaced only after a success, so a retry after a failure sends the
    // same id again.
    var requestId by remember(groupId) { mutableStateOf(UUID.randomUUID().toString()) }
    var message by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var active by remember { mutableStateOf(true) }
    DisposableEffect(Unit) { onDispose { active = false } }

    LaunchedEffect(groupId) {
        apiCall("groups") { obj, err ->
            if (!active) return@apiCall
            groups = obj?.optJSONArray("groups")?.rows().orEmpty()
            // The fixed group is checked only once the groups response arrives, so Post stays
            // disabled until then. This happens even when the request fails.
            if (groupId != null) audience[groupId] = true
            message = err ?: ""
        }
    }

    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("New activity", style = MaterialTheme.typography.titleLarge)
        Box {
            OutlinedButton(onClick = { typeMenuOpen = true }) {
                Text(kind.replaceFirstChar { it.uppercase() })
            }
            DropdownMenu(typeMenuOpen, { typeMenuOpen = false }) {
                listOf("activity", "upcoming", "query").forEach { k ->
                    DropdownMenuItem(
                        text = { Text(k.replaceFirstChar { it.uppercase() }) },
                        onClick = { kind = k; typeMenuOpen = false },
                    )
                }
            }
        }
        // Input beyond 120 characters is cut off silently; details are capped at 2000 below.
        OutlinedTextField(
            title,
            { title = it.take(120) },
            Modifier.fillMaxWidth(),
            enabled = !busy,
            label = { Text("Title") },
        )
        OutlinedTextField(
            body,
            { body = it.take(2000) },
            Modifier.fillMaxWidth(),
            enabled = !busy,
            label = { Text("Details (optional)") },
        )
        Box {
            OutlinedButton(onClick = { dateMenuOpen = true }) { Text(mode) }
            DropdownMenu(dateMenuOpen, { dateMenuOpen = false }) {
                listOf("Fixed time", "From–To", "Whole day").forEach { m ->
                    DropdownMenuItem(
                        text = { Text(m) },
                        onClick = { mode = m; dateMenuOpen = false },
                    )
                }
            }
        }
        // Modes are matched by exact string, and "From–To" uses an en dash, so these labels must
        // match the menu entries exactly.
        val startLabel = if (mode == "From–To") "From" else "Date"
        DateTimeButton(startLabel, start, mode == "Whole day") { start = it }
        if (mode == "From–To") DateTimeButton("To", end) { end = it }
        Text(
            when (mode) {
                "Fixed time" -> "The post disappears at the chosen time."
                "Whole day" -> "Visible until midnight at the end of this day (India time)."
                else -> "Visible until the To date and time."
            },
        )
        Text(if (groupId == null) "Share with these groups" else "Only this group can see this activity.")
        // In a group view these checkboxes are skipped, and the audience holds only the
        // pre-checked group.
        if (groupId == null) groups.forEach { g ->
            Row(verticalAlignment = Alignment.Top) {
                val id = text(g, "id")
                Checkbox(
                    checked = audience[id] == true,
                    onCheckedChange = { audience[id] = it },
                    enabled = !busy,
                )
                Text(text(g, "name"))
            }
        }
        // Shown whenever the list is empty, including in a group view or after a failed fetch.
        if (groups.isEmpty()) Text("Create or join a circle first.")
        // Whole day runs from midnight of the start date to the next midnight. From–To runs from
        // start to end, and Fixed time starts and ends at start. For example, Fixed time at 5:00
        // PM sends 5:00 PM for both starts_at and ends_at. The post is sent only if the end is in
        // the future and not before the start; an equal start and end passes.
        Button(enabled = !busy && title.isNotBlank() && audience.any { it.value }, onClick = {
            val visibleStart = if (mode == "Whole day") start.toLocalDate().atStartOfDay(IndiaZone) else start
            val visibleEnd = if (mode == "Whole day") visibleStart.plusDays(1)
                else if (mode == "From–To") end else start
            if (visibleEnd.toInstant().isAfter(Instant.now()) && !visibleEnd.toInstant().isBefore(visibleStart.toInstant())) {
                val ids = JSONArray()
                // Sends the checked ids only, and in a group view only that group's id.
                audience.filterValues { it }.keys.filter { groupId == null || it == groupId }.forEach { ids.put(it) }
                val json = JSONObject()
                    .put("request_id", requestId)
                    .put("kind", kind)
                    .put("title", title)
                    .put("body", body)
                    .put("starts_at", visibleStart.toOffsetDateTime().toString())
                    .put("ends_at", visibleEnd.toOffsetDateTime().toString())
                    .put("group_ids", ids)
                // Locks the fields and the button until the callback runs.
                busy = true
                apiCall("activities", "POST", json) { _, err ->
                    if (!active) return@apiCall
                    busy = false
                    if (err != null) message = err else {
                        message = "Activity posted to your selected groups."
                        // Bumps the key that makes any composed feed fetch again. After a success,
                        // title and body are cleared and a new request id is made; kind, mode,
                        // times and audience are kept.
                        ActivityUpdates.revision++
                        title = ""; body = ""; requestId = UUID.randomUUID().toString()
                    }
                }
            } else message = "Choose a future expiry. To must be after From."
        }) { Text(if (busy) "Posting…" else "Post activity") }
        if (message.isNotBlank()) Text(message)
    }
}

@Composable
fun BirthdayAudienceScreen() {
    var groups by remember { mutableStateOf(listOf<JSONObject>()) }
    val audience = remember { mutableStateMapOf<String, Boolean>() }
    var status by remember { mutableStateOf("") }
    LaunchedEffect(Unit) {
        // Both requests run independently. Either one's error shows in the status, and a success
        // leaves that status as it was.
        apiCall("groups") { o, e -> groups = o?.optJSONArray("groups")?.rows().orEmpty(); if (e != null) status = e }
        apiCall("birthday-audience") { o, e ->
            val ids = o?.optJSONArray("group_ids")
            // Each saved id is checked. An id with no matching circle in the list still stays in
            // the map and is sent back on save.
            if (ids != null) for (i in 0 until ids.length()) audience[ids.getString(i)] = true
            if (e != null) status = e
        }
    }
    Text("Birthday notices", style = MaterialTheme.typography.titleLarge)
    Text("Add birthday as MM-DD in Edit profile, e.g. 10-26. Choose which circles may see your birthday notice. It appears only on that day, midnight to midnight India time. February 29 appears only in leap years.")
    groups.forEach { group -> Row(verticalAlignment = Alignment.Top) { val id = text(group, "id"); Checkbox(audience[id] == true, { audience[id] = it }); Text(text(group, "name")) } }
    OutlinedButton(onClick = {
        val ids = JSONArray(); audience.filterValues { it }.keys.forEach { ids.put(it) }
        apiCall("birthday-audience", "PUT", JSONObject().put("group_ids", ids)) { _, e -> status = e ?: "Birthday audience saved. Notices are checked every minute." }
    }) { Text("Save birthday audience") }
    if (status.isNotBlank()) Text(status)
}
