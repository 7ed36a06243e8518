/*
 * Renders one SOS alert, held as a JSON object, as a card showing the sender's photo, name and
 * state, the note, creation time and acknowledgement count. A map button appears when coordinates
 * exist, and an action button appears while the alert is unresolved. The action posts to the
 * circle's SOS endpoint, then clears busy, stores any error text in status and reloads the shared
 * circle state through refreshCircle.
 */
package com.belvanex.friendpicker

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.json.JSONObject

// Card body for one SOS alert of the circle.
internal class CircleLiveCardContent(
    private val alert: JSONObject,
    private val context: android.content.Context,
    private val circleId: String,
    private val busy: MutableState<Boolean>,
    private val active: MutableState<Boolean>,
    private val status: MutableState<String>,
    private val selected: MutableState<JSONObject>,
    private val locations: MutableState<List<JSONObject>>,
    private val alerts: MutableState<List<JSONObject>>
) {
@Composable
fun ColumnScope.Content() {
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // A blank photo string is passed as null, and an alert counts as active while resolved_at
        // is null.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) { val photo = text(alert, "photo_base64"); MemberPhoto(photo.ifBlank { null }, 40); Text(text(alert, "display_name") + ": " + if (alert.isNull("resolved_at")) "SOS ACTIVE" else "Resolved") }
        Text(text(alert, "note")); Text(text(alert, "created_at")); Text("Acknowledgements: ${alert.optInt("acknowledgements")}")
        // The button appears only when latitude is present.
        if (!alert.isNull("latitude")) OutlinedButton({ openPosition(context, text(alert,"latitude"), text(alert,"longitude")) }) { Text("Open map") }
        if (alert.isNull("resolved_at")) {
            // The sender's own alert gets resolve, and anyone else's gets ack.
            val action = if (alert.optBoolean("mine")) "resolve" else "ack"
            // The button is disabled while busy; for someone else's alert it also stays disabled
            // once acknowledged_by_me is true, showing "Acknowledged".
            OutlinedButton({
                busy.value = true
                // Only touch the state while the screen is still active.
                apiCall("groups/$circleId/sos/${text(alert,"id")}/$action", "POST") { _, e -> if (active.value) { busy.value = false; status.value = e ?: ""; refreshCircle(active, selected, status, locations, alerts, circleId) } }
            }, enabled = !busy.value && (!alert.optBoolean("acknowledged_by_me") || alert.optBoolean("mine"))) { Text(if (action == "resolve") "Resolve / cancel my SOS" else if (alert.optBoolean("acknowledged_by_me")) "Acknowledged" else "I have seen this — acknowledge") }
        }
    }
}
}
