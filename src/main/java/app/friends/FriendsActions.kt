/*
 * Serves as a request callback taking a JSON reply and an error string, with mode choosing how the
 * reply updates caller-owned state. Mode 0 confirms or retries a location-sharing session start
 * for LocationSharingSession, modes 2, 5 and 6 clear a loading flag and publish the result or
 * error, 4 advances a step counter on success, and 7 calls refreshGroup. The else branch, which
 * the secondary constructor targets with mode 9, loads alerts for a group. Each branch casts the
 * slots to the types its creator stored.
 */
package app.friends

import android.content.Context
import android.location.Location
import android.os.SystemClock
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.groups.refreshGroup
import org.json.JSONObject

// Request callbacks selected by mode; first, second and third hold the values each callback uses.
class FriendsActions(val first: Any?, val second: Any?, val third: Any?, val mode: Int) :
    (JSONObject?, String?) -> Unit {

    /**
     * Puts selectedGroup in first and groupId in second, and the else branch reads them from those
     * slots.
     */
    constructor(groupId: String, selectedGroup: MutableState<String>, alerts: MutableState<List<JSONObject>>) :
        this(selectedGroup, groupId, alerts, 9)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(json: JSONObject?, error: String?) {
        when (mode) {
            0 -> {
                val session = first as LocationSharingSession
                val groupId = second as String
                val sessionId = third as String
                // A reply counts only while the session is running and still maps this group to
                // this sessionId, so replies to superseded or stopped starts are ignored.
                if (!session.stopped && session.sessionIds[groupId] == sessionId) {
                    if (error == null) {
                        // Joining activeGroups makes onLocationChanged include this group in its
                        // periodic reports.
                        session.activeGroups.add(groupId)
                        var location: Location? = AppStateHolder.lastLocation.value
                        if (location != null) {
                            // 60,000,000,000 ns is 60 s, so a fix taken 30 s ago is sent at once,
                            // while one 60 s old or more is dropped.
                            if (SystemClock.elapsedRealtimeNanos() - location.elapsedRealtimeNanos >= 60000000000L) {
                                location = null
                            }
                            if (location != null) {
                                session.sendLocation(groupId, location)
                            }
                        }
                    } else {
                        AppStateHolder.setStatusText(error)
                        // Retry the session start later if it is still the current one.
                        session.handler.postDelayed({
                            // The check is repeated after 20 s because a stop or a fresh start may
                            // have happened meanwhile; startSession then issues a new id, so the
                            // retry's own reply is checked against that id.
                            if (!session.stopped && session.sessionIds[groupId] == sessionId) {
                                session.startSession(groupId)
                            }
                        }, 20000L)
                    }
                } else if (error == null) {
                    // A start that succeeded for a session that is no longer current is deleted on
                    // the server, and the reply is ignored.
                    ApiClient.request("groups/$groupId/location/session/$sessionId", "DELETE") { _, _ -> }
                }
            }
            2 -> {
                val loading = first as MutableState<Boolean>
                val errorText = second as MutableState<String>
                val onGroup = third as (String, String) -> Unit
                // Loading is cleared on success and failure alike, before the result is looked at.
                loading.value = false
                if (error != null) {
                    errorText.value = error
                } else if (json != null) {
                    val group = json.optJSONObject("group")
                    // A reply with no "group" object changes nothing beyond loading, and the error
                    // text keeps its old value.
                    if (group != null) {
                        onGroup(ApiClient.getString(group, "id"), ApiClient.getString(group, "name"))
                    }
                }
            }
            4 -> {
                val onMessage = first as (String) -> Unit
                val context = second as Context
                val step = third as MutableIntState
                if (error != null) {
                    onMessage(error)
                } else {
                    onMessage(context.getString(2131624130))
                    // The step advances by one only after a success message.
                    step.intValue = step.intValue + 1
                }
            }
            5 -> {
                val loading = first as MutableState<Boolean>
                val invitation = second as MutableState<JSONObject?>
                val errorText = third as MutableState<String>
                loading.value = false
                // All three fields are overwritten on every reply: invitation becomes null when
                // there is no JSON or no "invitation" object, and the error becomes "" on success.
                invitation.value = json?.optJSONObject("invitation")
                errorText.value = error ?: ""
            }
            6 -> {
                val onMessage = first as (String) -> Unit
                val context = second as Context
                val loading = third as MutableState<Boolean>
                loading.value = false
                // Shows the error if there is one, and otherwise a fixed string resource.
                onMessage(error ?: context.getString(2131623964))
            }
            7 -> {
                val onMessage = first as (String) -> Unit
                val value = second as String
                val state = third as MutableState<Any?>
                if (error != null) {
                    onMessage(error)
                } else {
                    // refreshGroup runs only on success, with the string from the second slot.
                    refreshGroup(value, onMessage, state)
                }
            }
            else -> {
                // Covers mode 9 and any other mode not listed above.
                val groupId = second as String
                val selectedGroup = first as MutableState<String>
                val alerts = third as MutableState<List<JSONObject>>
                // Replies for a group that is no longer selected are dropped, so a late reply
                // cannot overwrite the alerts of the newly chosen group.
                if (error == null && selectedGroup.value == groupId) {
                    // A success with no JSON clears the list.
                    alerts.value = if (json != null) ApiClient.objectList(json, "alerts") else emptyList()
                }
            }
        }
    }
}
