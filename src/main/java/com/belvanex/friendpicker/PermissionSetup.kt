/*
 * Runs a one-time permission setup screen and keeps this device's messaging token registered for
 * the signed-in user. In FirstUsePermissions, the button asks for notifications first where
 * Android requires it. That result callback then asks for location, and the location outcome is
 * stored per user before finish marks setup done and calls onDone. Skipping calls finish directly
 * and writes no location choice. AutoRegisterNotifications loops while it stays composed, checking
 * notification permission every minute and sending the current token to the "device" endpoint.
 */
package com.belvanex.friendpicker

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.delay
import org.json.JSONObject

@Composable
fun FirstUsePermissions(onDone: () -> Unit) {
    val context = LocalContext.current
    // Both preference file names below end with this id, so setup completion and location consent
    // are kept separately for each signed-in user.
    val uid = FirebaseAuth.getInstance().currentUser?.uid.orEmpty()
    // The launcher callbacks reach finish, which goes through this holder, so they call the latest
    // onDone rather than the one captured at first composition.
    val complete = rememberUpdatedState(onDone)
    // Disables both buttons after the first tap so prompts are not launched twice; plain remember
    // means it resets if the composition is recreated.
    var asked by remember { mutableStateOf(false) }
    fun finish() {
        // The permissions_v1 flag records that setup is done; apply writes it asynchronously, and
        // onDone runs right after without waiting for the disk write.
        context.getSharedPreferences("first_setup_$uid", Context.MODE_PRIVATE).edit().putBoolean("permissions_v1", true).apply()
        complete.value()
    }
    val location = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        val allowed = result[Manifest.permission.ACCESS_COARSE_LOCATION] == true || result[Manifest.permission.ACCESS_FINE_LOCATION] == true
        context.getSharedPreferences("location_consent_$uid", Context.MODE_PRIVATE).edit().putBoolean("agreed", allowed).apply()
        finish()
    }
    fun askLocation() {
        // Treated as missing only when neither permission is held; holding just coarse skips the
        // prompt and records agreement directly.
        val missing = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        if (missing) location.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
        else {
            context.getSharedPreferences("location_consent_$uid", Context.MODE_PRIVATE).edit().putBoolean("agreed", true).apply()
            finish()
        }
    }
    // The grant result is ignored, so whether notifications were allowed or denied, the flow
    // always moves on to location.
    val notifications = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        askLocation()
    }
    Column(Modifier.fillMaxSize().background(Cream).safeDrawingPadding().verticalScroll(rememberScrollState()).padding(24.dp), verticalArrangement = Arrangement.spacedBy(20.dp)) {
        Spacer(Modifier.height(24.dp))
        Text("One quick setup", style = MaterialTheme.typography.headlineLarge)
        Text("Choose permissions once. After this, use only the Location switch beside each group.")
        Surface(shape = RoundedCornerShape(22.dp), color = Color.White) {
            Column(Modifier.padding(18.dp)) {
                listOf("Notifications" to "获取新邀请、确认、取消和参与状态提醒。", "Location" to "同意后可进入同一地点分组并分享附近便利店。").forEachIndexed { index, item ->
                    Text("${index + 1}. ${item.first}", style = MaterialTheme.typography.titleMedium)
                    Text(item.second, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        // Below Android 13 there is no runtime notification permission, so the else branch goes
        // straight to location.
        Button(enabled = !asked, onClick = {
            asked = true
            // Notifications are asked first; location follows once that prompt is answered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) notifications.launch(Manifest.permission.POST_NOTIFICATIONS)
            else askLocation()
        }, modifier = Modifier.fillMaxWidth()) {
            Text(if (asked) "Choose in the Android prompt…" else "Continue to permissions")
        }
        // Marks setup complete without asking anything, leaving the location consent preference
        // unwritten.
        TextButton(enabled = !asked, onClick = { finish() }) { Text("Skip for now — permissions are never required") }
        Text("You can still use groups and plans if you decline. Android controls permissions; the app cannot grant them during installation.", style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
fun AutoRegisterNotifications() {
    val context = LocalContext.current
    // Nothing is registered when no user is signed in.
    val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
    // Keyed on uid, so a different user cancels this loop and starts a new one.
    LaunchedEffect(uid) {
        // Re-sends the messaging token every minute while notifications are allowed.
        while (true) {
            // Below Android 13 notifications need no runtime grant, so allowed is always true
            // there.
            val allowed = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
            if (allowed) {
                notificationChannel(context)
                FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                    if (FirebaseAuth.getInstance().currentUser?.uid == uid) {
                        // The response is ignored; a failed upload is only retried on the next
                        // pass of the loop.
                        apiCall("device", "PUT", JSONObject().put("token", token)) { _, _ -> }
                    }
                }
            }
            // Suspends for one minute; the delay is cancellable, so the loop stops when the effect
            // leaves composition.
            delay(60_000)
        }
    }
}
