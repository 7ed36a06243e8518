/*
 * Jetpack Compose screens for a group map, a profile-privacy dialog and a settings column that
 * embeds that dialog's button. State is held in remembered MutableState values that apiCall reply
 * callbacks write into. The map screen polls "groups" and filters AllCirclesMap by the chosen
 * group. The privacy dialog loads the current flag from "auth/me" and posts the user's choice to
 * "auth/profile-option".
 */
package com.belvanex.friendpicker

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.delay
import org.json.JSONObject

/**
 * Readers get null unless an enclosing CompositionLocalProvider supplies a ScrollState.
 */
val LocalPageScroll:ProvidableCompositionLocal<ScrollState?> = compositionLocalOf{null}

@Composable
fun SimpleMapScreen() {
    val groups = remember { mutableStateOf(emptyList<JSONObject>()) }
    val selected = remember { mutableStateOf<JSONObject?>(null) }
    val menu = remember { mutableStateOf(false) }
    val active = remember { mutableStateOf(true) }
    // Leaving composition cancels the polling loop, and this flag also makes replies from requests
    // already sent do nothing.
    DisposableEffect(Unit) { onDispose { active.value = false } }
    // Refresh the group list every 20 seconds; replies arriving after disposal are ignored.
    LaunchedEffect(Unit) {
        while (true) {
            apiCall("groups") { reply, err ->
                if (active.value && err == null) {
                    // A null reply or a missing "groups" array yields an empty list; a reply with
                    // an error leaves the previous list untouched.
                    groups.value = reply?.optJSONArray("groups")?.rows().orEmpty()
                    // Matching is by id because each poll builds new JSONObject instances. For
                    // example, if the selected group with id 7 is absent from the new list, the
                    // filter falls back to "All groups".
                    selected.value?.let { chosen ->
                        val id = chosen.text("id")
                        if (groups.value.none { it.text("id") == id }) selected.value = null
                    }
                }
            }
            // The first request goes out as soon as the screen enters composition, and later ones
            // follow at this interval.
            delay(20_000)
        }
    }
    Box(contentAlignment = Alignment.TopStart) {
        OutlinedButton(onClick = { menu.value = true }) {
            Text((selected.value?.text("name") ?: "All groups") + " ▾")
        }
        DropdownMenu(expanded = menu.value, onDismissRequest = { menu.value = false }) {
            DropdownMenuItem(text = { Text("All groups") }, onClick = { selected.value = null; menu.value = false })
            groups.value.forEach { group ->
                DropdownMenuItem(text = { Text(group.text("name")) }, onClick = { selected.value = group; menu.value = false })
            }
        }
    }
    // Keying on the selected id disposes and recreates AllCirclesMap whenever the filter changes,
    // so its remembered state starts fresh; "All groups" uses the null key.
    key(selected.value?.text("id")) {
        AllCirclesMap(selected.value?.text("id"), selected.value?.text("name").orEmpty())
    }
}

@Composable
fun ProfilePrivacyAction() {
    val dialog = remember { mutableStateOf(false) }
    val shared = remember { mutableStateOf(false) }
    val ready = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    // Each opening clears ready, which keeps the radios and Save disabled until the "auth/me"
    // reply arrives. A reply without "user" or "profile_shared" reads as not shared.
    OutlinedButton(onClick = {
        dialog.value = true
        ready.value = false
        apiCall("auth/me") { reply, err ->
            shared.value = (reply?.optJSONObject("user")?.optBoolean("profile_shared") == true)
            error.value = err.orEmpty()
            // On error the message is shown and ready stays false, so the user can only cancel.
            ready.value = err == null
        }
    }) { Text("Profile") }
    if (dialog.value) {
        // While a save is pending, both outside dismissal and Cancel are blocked. Save posts
        // {"share": bool}, closes the dialog on success, and otherwise keeps it open showing the
        // error text.
        AlertDialog(
            onDismissRequest = { if (!busy.value) dialog.value = false },
            title = { Text("Profile privacy") },
            text = { Column{Text("Your name and photo identify you to group members. This setting controls your place and ALL additional fields, including any addresses or family names you enter, in every group you join."); Row{RadioButton(selected=!shared.value,onClick={shared.value=false},enabled=ready.value&&!busy.value);Text("Keep additional details private")}; Row{RadioButton(selected=shared.value,onClick={shared.value=true},enabled=ready.value&&!busy.value);Text("Share additional details with my groups")}; if(error.value.isNotBlank())Text(error.value)} },
            confirmButton = { TextButton(onClick={busy.value=true;error.value="";val body=JSONObject().put("share",shared.value);apiCall("auth/profile-option","POST",body){reply,err->busy.value=false;if(err==null){dialog.value=false}else{error.value=err}}},enabled=ready.value&&!busy.value){Text("Save")} },
            dismissButton = { TextButton(onClick={dialog.value=false},enabled=!busy.value){Text("Cancel")} },
        )
    }
}

@Composable
fun SimpleSettings(notices: JSONObject, onSignOut: () -> Unit) {
    val context = LocalContext.current
    Text("FriendPicker 0.7.5 · native maps + member photos", style = MaterialTheme.typography.bodySmall)
    ProfileConnection()
    ProfilePrivacyAction()
    var birthdays by remember { mutableStateOf(false) }
    TextButton(onClick = { birthdays = !birthdays }) { Text("Birthday audience") }
    if (birthdays) BirthdayAudienceScreen()
    // The link-mode Google login appears only for a signed-in Firebase user with no "google.com"
    // provider; with no user the comparison is null == true, so it is hidden.
    if (FirebaseAuth.getInstance().currentUser?.providerData?.none { it.providerId == "google.com" } == true) GoogleLogin(link = true)
    // Remembered per context, this launches the system app-details settings page for this package.
    val openPermissions = remember(context) {
        {
            context.startActivity(
                Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:${context.packageName}"),
                ),
            )
        }
    }
    TextButton(onClick = openPermissions) { Text("Device permissions") }
    var notice by remember { mutableStateOf(false) }
    var openedNotice by remember { mutableStateOf<String?>(null) }
    TextButton(onClick = { notice = !notice }) { Text("License notices") }
    if (notice) {
        // Each key of notices becomes a heading button, in JSONObject key-iteration order; tapping
        // one stores the heading, which opens the dialog below.
        notices.keys().forEach { heading ->
            TextButton(onClick = { openedNotice = heading }) { Text(heading) }
        }
        Text(
            "Account deletion and reporting are handled by the operator during this adult testing phase.",
            style = MaterialTheme.typography.bodySmall,
        )
    }
    OutlinedButton(onClick = onSignOut) { Text("Sign out") }
    // Copying into a local val lets the delegated var be smart-cast to non-null inside the dialog.
    val document = openedNotice
    if (document != null) {
        // The heading came from notices' own keys, so getString finds it. The text is capped at
        // 430dp high and scrolls beyond that.
        AlertDialog(
            onDismissRequest = { openedNotice = null },
            confirmButton = { TextButton(onClick = { openedNotice = null }) { Text("Done") } },
            title = { Text(document) },
            text = {
                Text(
                    notices.getString(document),
                    modifier = Modifier.heightIn(max = 430.dp).verticalScroll(rememberScrollState()),
                )
            },
        )
    }
}
