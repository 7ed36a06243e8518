/*
 * Runs three no-argument UI actions chosen by constructor: leaving a group, setting a free-time
 * status, and texting trusted contacts. Each constructor stores its values in the shared state,
 * primary, secondary and tertiary slots, and invoke casts them back according to kind. The leave
 * and free-time branches send requests through ApiClient and pass the outcome to ApiResultHandler.
 * The contacts branch starts an SMS activity directly and reports a failure through onMessage.
 */
package app.friends

import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import java.time.Duration
import java.time.ZonedDateTime
import org.json.JSONObject

class ShareActionRunner : () -> Any? {
    val kind: Int
    val state: MutableState<*>
    val primary: Any
    val secondary: Any
    val onMessage: (String) -> Unit
    val context: Context
    val tertiary: Any

    constructor(
        loading: MutableState<Boolean>,
        freeText: MutableState<String>,
        freeMinutes: MutableIntState,
        onFreeSet: () -> Unit,
        onMessage: (String) -> Unit,
        context: Context
    ) {
        // In kind 1, state is the loading flag, primary is the free-minute count and secondary is
        // the status text.
        this.kind = 1
        this.state = loading
        this.primary = freeMinutes
        this.secondary = freeText
        this.onMessage = onMessage
        this.context = context
        this.tertiary = onFreeSet
    }

    constructor(
        context: Context,
        onMessage: (String) -> Unit,
        contacts: MutableState<List<ShareMember>>,
        noRecipients: MutableState<Boolean>,
        shareLocation: MutableState<Boolean>,
        currentLocation: MutableState<Location?>
    ) {
        // In kind 2, state is the contact list and primary is the flag raised when there are no
        // recipients.
        this.kind = 2
        this.context = context
        this.onMessage = onMessage
        this.state = contacts
        this.primary = noRecipients
        this.secondary = shareLocation
        this.tertiary = currentLocation
    }

    constructor(
        groupId: String,
        loading: MutableState<Boolean>,
        onMessage: (String) -> Unit,
        context: Context,
        groupName: String,
        onLeft: () -> Unit
    ) {
        // In kind 0, the loading flag is set to false before the leave request is sent, not after
        // it.
        this.kind = 0
        this.primary = groupId
        this.state = loading
        this.onMessage = onMessage
        this.context = context
        this.secondary = groupName
        this.tertiary = onLeft
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        when (this.kind) {
            0 -> {
                val groupId = primary as String
                val groupName = secondary as String
                val onLeft = tertiary as () -> Unit
                (state as MutableState<Boolean>).value = false
                // Sends a DELETE to the group's membership; groupName and onLeft are forwarded to
                // the handler along with onMessage and context.
                ApiClient.request(
                    "groups/$groupId/membership",
                    "DELETE",
                    callback = ApiResultHandler(onMessage, context, groupName, onLeft)
                )
            }
            1 -> {
                val freeMinutes = primary as MutableIntState
                val freeText = secondary as State<String>
                val onFreeSet = tertiary as () -> Unit
                val loading = state as MutableState<Boolean>
                // Loading is switched on here and passed to ApiResultHandler; this branch never
                // clears it itself.
                loading.value = true
                // A negative value means "until midnight", but at least 15 minutes
                val minutes = if (freeMinutes.intValue < 0) {
                    val zone = RelativeTimeFormatter.zone
                    val now = ZonedDateTime.now(zone)
                    val untilMidnight = Duration.between(now, now.toLocalDate().plusDays(1).atStartOfDay(zone))
                        .toMinutes().toInt()
                    // For example, at 23:50 in RelativeTimeFormatter's zone untilMidnight is 10
                    // and is raised to 15, while at 20:00 it is 240.
                    if (untilMidnight < 15) 15 else untilMidnight
                } else {
                    freeMinutes.intValue
                }
                // Minutes are clamped to 15..1440 on both paths, so an explicit 5 is sent as 15
                // and 2000 as 1440; the text is trimmed before sending.
                ApiClient.request(
                    "me/free",
                    "PUT",
                    JSONObject().put("text", freeText.value.trim()).put("minutes", minutes.coerceIn(15, 1440)),
                    ApiResultHandler(onMessage, context, onFreeSet, loading, 2)
                )
            }
            else -> {
                val noRecipients = primary as MutableState<Boolean>
                val shareLocation = secondary as State<Boolean>
                val currentLocation = tertiary as State<Location?>
                val contactsState = state as MutableState<List<ShareMember>>
                // An empty contact list only raises noRecipients and sends nothing.
                if (contactsState.value.isEmpty()) {
                    noRecipients.value = true
                } else {
                    // Coordinates are used only when sharing is on and a location is known;
                    // otherwise the message uses the text resource without a map link.
                    val location = if (shareLocation.value) currentLocation.value else null
                    val contacts = contactsState.value
                    val latitude = location?.latitude
                    val longitude = location?.longitude
                    val sent = if (contacts.isEmpty()) {
                        false
                    } else {
                        val link = if (latitude != null && longitude != null) {
                            "https://maps.google.com/?q=$latitude,$longitude"
                        } else {
                            null
                        }
                        val body = if (link != null) {
                            context.getString(2131624435, link)
                        } else {
                            context.getString(2131624434)
                        }
                        // The recipient URI joins every contact's phone with semicolons, so two
                        // contacts A and B give smsto:A;B.
                        val intent = Intent(
                            "android.intent.action.SENDTO",
                            Uri.parse("smsto:" + contacts.joinToString(";") { it.phone })
                        )
                            .putExtra("sms_body", body)
                            .addFlags(268435456)
                        // Any exception from startActivity, such as no app handling the intent,
                        // counts as not sent and triggers the failure message.
                        runCatching { context.startActivity(intent) }.isSuccess
                    }
                    if (!sent) {
                        onMessage.invoke(context.getString(2131624454))
                    }
                }
            }
        }
        return Unit
    }
}
