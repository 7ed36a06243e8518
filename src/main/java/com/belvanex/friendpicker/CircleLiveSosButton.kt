/*
 * Renders the SOS dialog's send button. A click builds a JSON body with the note and, when
 * requested, the last location fix, then POSTs it to the group's sos endpoint. The reply updates
 * shared Compose state only while the active flag is still true, then reloads the group's live
 * data.
 */
package com.belvanex.friendpicker

import android.os.SystemClock
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal class CircleLiveSosButton(
    private val id: String,
    private val busy: MutableState<Boolean>,
    private val note: MutableState<String>,
    private val includeLocation: MutableState<Boolean>,
    private val status: MutableState<String>,
    private val active: MutableState<Boolean>,
    private val sosDialog: MutableState<Boolean>,
    private val selected: MutableState<JSONObject?>,
    private val locations: MutableState<List<JSONObject>>,
    private val alerts: MutableState<List<JSONObject>>
) {

    @Composable
    operator fun invoke() {
        // Disabled while busy, so a second tap cannot send another SOS before the reply arrives.
        TextButton(
            onClick = {
                val loc = CircleLocation.lastFix
                val body = JSONObject().put("note", note.value)
                if (includeLocation.value) {
                    // A fix that is missing or at least 60 seconds old is treated as stale.
                    if (loc == null || SystemClock.elapsedRealtimeNanos() - loc.elapsedRealtimeNanos >= 60_000_000_000L) {
                        // Unticking the option and returning lets the user review before sending
                        // without a position.
                        includeLocation.value = false
                        status.value = "Location became stale. Review and send again."
                        return@TextButton
                    }
                    body.put("position", positionJson(loc))
                }
                busy.value = true
                apiCall("groups/$id/sos", "POST", body) { reply, err ->
                    if (!active.value) return@apiCall
                    // Busy is reset and the dialog closed on both success and failure.
                    busy.value = false
                    sosDialog.value = false
                    reply?.optJSONObject("delivery")
                    status.value = err ?: "SOS saved. Notifications were requested for this group; delivery is not guaranteed."
                    refreshCircleLive(active, selected, status, locations, alerts, id)
                }
            },
            enabled = !busy.value,
            content = CircleLiveSosLabel(busy)
        )
    }
}
