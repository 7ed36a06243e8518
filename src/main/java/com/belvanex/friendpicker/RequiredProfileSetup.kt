/*
 * Gates entry on a finished profile: the composable fetches the signed-in user from "auth/me", and
 * profileBasicsComplete checks that the name, photo and home location are filled. A complete
 * profile calls onComplete at once. An incomplete one, or either of two exact server error
 * messages, shows ProfileConnection instead. Any other failure shows the message with a Retry that
 * reruns the same check, and a flag cleared on dispose keeps late responses from touching state.
 */
package com.belvanex.friendpicker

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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.json.JSONObject

/**
 * A missing key, blank or whitespace-only text, or a missing details object each yield false, so
 * {"display_name":"Ann","photo_base64":"x","details":{}} fails on home_location.
 */
internal fun profileBasicsComplete(user: JSONObject): Boolean {
    if (user.optString("display_name", "").trim().isEmpty()) return false
    // The isNull test treats an explicit JSON null photo as missing, alongside an absent or blank
    // value.
    if (user.isNull("photo_base64") || user.optString("photo_base64", "").isBlank()) return false
    val details = user.optJSONObject("details") ?: return false
    return details.optString("home_location", "").trim().isNotEmpty()
}

@Composable
internal fun RequiredProfileSetup(
    onComplete: () -> Unit,
    onSignOut: () -> Unit
) {
    var loading by remember { mutableStateOf(true) }
    var required by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }
    val active = remember { mutableStateOf(true) }
    // Reading through this holder lets a response call whichever onComplete the parent passed most
    // recently, even if it recomposed while the request was in flight.
    val currentOnComplete = rememberUpdatedState(onComplete)

    fun checkProfile() {
        // Each call, including a retry, shows the spinner again and clears the old error; required
        // is not reset here.
        loading = true
        error = ""
        apiCall("auth/me") { data, err ->
            // Ignore responses that arrive after the screen has left composition.
            if (!active.value) return@apiCall

            loading = false
            val user = data?.optJSONObject("user")
            // Branch order matters: a complete user is checked first, so the second branch only
            // sees a valid user missing some basics.
            when {
                err == null && user != null && profileBasicsComplete(user) -> currentOnComplete.value.invoke()
                err == null && user != null -> required = true
                // These two messages count as "profile needs setup" rather than failure, and
                // matching is exact, so any other wording falls through to the error branch.
                err == "Save your name in Settings first." ||
                    err == "Item unavailable. Refresh the list." -> required = true
                else -> error = err ?: "Could not check your profile. Please retry."
            }
        }
    }

    DisposableEffect(Unit) {
        onDispose { active.value = false }
    }

    // Keyed on Unit, so the check runs once on first composition; later checks come only from
    // Retry.
    LaunchedEffect(Unit) { checkProfile() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFFFFFCF3), Color(0xFFFFEDC1))))
            .safeDrawingPadding()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(14.dp))

        if (loading) {
            CircularProgressIndicator()
            Text("Checking your profile…")
        }

        if (error.isNotBlank()) {
            Text(error)
            Button(
                onClick = { checkProfile() },
                content = { Text("Retry") }
            )
        }

        if (required) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(26.dp),
                color = Color.White.copy(alpha = 0.90f)
            ) {
                Column(
                    modifier = Modifier.padding(20.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Finishing the setup calls onComplete directly rather than rerunning
                    // checkProfile.
                    ProfileConnection(true, { currentOnComplete.value.invoke() })
                }
            }
        }

        // Sign out stays available in every state, including while loading and after an error.
        TextButton(
            onClick = onSignOut,
            content = { Text("Sign out") }
        )
    }
}
