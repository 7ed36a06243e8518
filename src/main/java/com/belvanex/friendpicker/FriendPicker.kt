/*
 * Builds the app's root screen: a chain of onboarding gates, then a tabbed scaffold. FriendPicker
 * checks notice acceptance, sign-in, profile setup and permission setup in that order. It returns
 * early at the first unmet step, so AppLocationSharing and the main UI are reached only after all
 * four pass. The saveable selected index drives both the navigation bar and FriendPickerPage. One
 * scroll state, pageScroll, is shared by every page and passed down through LocalPageScroll. The
 * help flag, set by the floating button or by a launch group, shows a dialog hosting
 * CircleLiveScreen.
 */
package com.belvanex.friendpicker

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.firebase.auth.FirebaseAuth
import org.json.JSONObject

internal val Gold = Color(0xFFD6A21D)
internal val Ink = Color(0xFF352810)
internal val Cream = Color(0xFFFFF9E9)

@Composable
fun FriendPicker(launchGroup: String?, activityLaunch: Int) {
    val context = LocalContext.current
    val preferences = remember { context.getSharedPreferences("preview", Context.MODE_PRIVATE) }
    // Read once from the "preview" preferences; the WelcomeGate callback writes the same key
    // before flipping this state.
    var accepted by remember { mutableStateOf(preferences.getBoolean("notice", false)) }
    val auth = remember { FirebaseAuth.getInstance() }
    var userId by remember { mutableStateOf(auth.currentUser?.uid) }
    // Keyed on userId, so any change of account resets this to false and the user passes
    // RequiredProfileSetup again; the flag is not stored.
    var profileReady by remember(userId) { mutableStateOf(false) }
    // Keyed on userId and read from a preferences file named per user, so each account has its own
    // permissions flag, re-read whenever the signed-in user changes.
    var permissionsReady by remember(userId) {
        mutableStateOf(
            context.getSharedPreferences("first_setup_${userId.orEmpty()}", Context.MODE_PRIVATE)
                .getBoolean("permissions_v1", false)
        )
    }
    // Keeps userId in step with FirebaseAuth, so a signOut anywhere sets it to null and drops the
    // UI back to GoogleLogin; the listener is removed when this leaves composition.
    DisposableEffect(auth) {
        val listener = FirebaseAuth.AuthStateListener { userId = it.currentUser?.uid }
        auth.addAuthStateListener(listener)
        onDispose { auth.removeAuthStateListener(listener) }
    }
    // Index into labels and icons: 0 Home, 1 Groups, 2 Map, 3 Plans, 4 Settings.
    var selected by rememberSaveable { mutableStateOf(0) }
    var help by remember { mutableStateOf(false) }
    val pageScroll = rememberScrollState()
    // All pages share one scroll state, so it is reset to the top on every tab change.
    LaunchedEffect(selected) { pageScroll.scrollTo(0) }
    // A non-null launchGroup opens the Map tab and the emergency dialog; this reruns only when the
    // value changes.
    LaunchedEffect(launchGroup) { if (launchGroup != null) { selected = 2; help = true } }
    // Each new positive activityLaunch value returns to Home; 0 is ignored.
    LaunchedEffect(activityLaunch) { if (activityLaunch > 0) selected = 0 }
    // A non-blank pending invitation code switches to the Groups tab.
    LaunchedEffect(PendingInvitation.code) { if (PendingInvitation.code.isNotBlank()) selected = 1 }
    val notices =
        remember {
            // Parsed once and kept for the life of this composition; the same object feeds
            // WelcomeGate and SimpleSettings.
            context.assets.open("legal/notices.json").bufferedReader().use { JSONObject(it.readText()) }
        }
    // Onboarding steps: notice, sign-in, profile, permissions
    if (!accepted) {
        WelcomeGate(notices) {
            preferences.edit().putBoolean("notice", true).apply()
            accepted = true
        }
        return
    }
    // Backing out of login clears accepted in memory only, so the notice gate shows again without
    // touching the stored flag.
    if (userId == null) { GoogleLogin { accepted = false }; return }
    if (!profileReady) {
        // The second callback signs out, and the auth listener then nulls userId.
        RequiredProfileSetup({ profileReady = true }, { auth.signOut() })
        return
    }
    if (!permissionsReady) {
        FirstUsePermissions { permissionsReady = true }
        return
    }
    AppLocationSharing()
    AutoRegisterNotifications()
    // Parallel lists: FriendPickerNavItems indexes icons by label position, so both must stay the
    // same length and order.
    val labels = listOf("Home", "Groups", "Map", "Plans", "Settings")
    val icons = listOf(Icons.Default.Home, Icons.Default.People, Icons.Default.Place, Icons.Default.DateRange, Icons.Default.Settings)
    Scaffold(
        containerColor = Cream,
        bottomBar = {
            NavigationBar(containerColor = Color(0xFFFFEDB4)) {
                FriendPickerNavItems(labels = labels, selected = selected, icons = icons, select = { selected = it })
            }
        },
        floatingActionButton = {
            FloatingActionButton(onClick = { help = true }, containerColor = Color(0xFFB92037), contentColor = Color.White) { FabContent() }
        },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).safeDrawingPadding().verticalScroll(pageScroll).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Image(
                    painter = painterResource(R.drawable.friendpicker_logo),
                    contentDescription = "FriendPicker logo",
                    modifier = Modifier.size(48.dp),
                )
                Spacer(Modifier.width(12.dp))
                Text("FriendPicker", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            }
            // Pages read the outer scroll state through LocalPageScroll
            CompositionLocalProvider(LocalPageScroll provides pageScroll) {
                FriendPickerPage(selected, notices, context, auth)
            }
        }
    }
    if (help) {
        AlertDialog(
            onDismissRequest = { help = false },
            confirmButton = { TextButton(onClick = { help = false }) { DismissLabel() } },
            title = { AlertTitle() },
            text = {
                Column(
                    modifier = Modifier
                        .heightIn(max = 500.dp)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    CircleLiveScreen(launchGroup)
                }
            },
        )
    }
}

/**
 * Maps the tab index to content; the else branch serves Settings for 4 and for any other value.
 */
@Composable
private fun FriendPickerPage(selected: Int, notices: JSONObject, context: Context, auth: FirebaseAuth) {
    when (selected) {
        // Home shows the feed filtered to friends; Plans puts the composer above the unfiltered
        // feed.
        0 -> ActivityFeed(friendsOnly = true)
        1 -> GroupsScreen()
        2 -> SimpleMapScreen()
        3 -> {
            ActivityComposer()
            ActivityFeed()
        }
        else -> SimpleSettings(notices) {
            // The uid is captured before signOut so clearMapCaches receives the departing user's
            // id; inside the block caches are cleared first, then the user is signed out.
            val uid = auth.currentUser?.uid.orEmpty()
            logoutCircle {
                clearMapCaches(context, uid)
                auth.signOut()
            }
        }
    }
}

@Composable
private fun RowScope.FriendPickerNavItems(labels: List<String>, selected: Int, icons: List<ImageVector>, select: (Int) -> Unit) {
    // Item i reports i through select, which writes the selected index in FriendPicker.
    labels.forEachIndexed { index, label ->
        NavigationBarItem(
            selected = selected == index,
            onClick = { select(index) },
            icon = { Icon(icons[index], contentDescription = null) },
            label = { Text(label) },
        )
    }
}

/**
 * Label for the floating button that opens the emergency dialog.
 */
@Composable
private fun FabContent() {
    Text("SOS", fontWeight = FontWeight.Bold)
}

@Composable
private fun AlertTitle() {
    Text("Emergency alert")
}

@Composable
private fun DismissLabel() {
    Text("Close")
}
