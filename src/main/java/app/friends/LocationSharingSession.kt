/*
 * Keeps sessionIds in step with a given group list by starting sessions for added groups and
 * stopping them for removed ones. Start replies come back through FriendsActions mode 0, which
 * adds confirmed groups to activeGroups or schedules a retry on handler. onLocationChanged stores
 * fresh fixes and sends a throttled report to every active group. After stop(), every entry point
 * returns early.
 */
package app.friends

import android.content.Context
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import app.location.locationToJson
import java.util.UUID

/**
 * Manages the group location-sharing sessions: one server-side session per group,
 * and periodic location reports for the groups whose session has started.
 */
class LocationSharingSession(val context: Context, val intervalMs: Long) {

    /**
     * An entry is added as soon as the start request is sent, while activeGroups gains the group
     * only once the server confirms.
     */
    val sessionIds = mutableMapOf<String, String>() // group id -> session id
    val activeGroups = mutableSetOf<String>()
    /**
     * Runs on the main looper and carries start retries, and stop() clears all of its pending
     * work.
     */
    val handler = Handler(Looper.getMainLooper())
    var stopped = false
    /**
     * Starting at 0 lets the first fix report at once whenever elapsedRealtime is already at least
     * intervalMs.
     */
    var lastReportTime = 0L

    /**
     * For example, with sessions {a, b} and ids [b, c, c], group a is stopped, c is started once
     * and b is left alone.
     */
    fun updateGroups(ids: Collection<String>) {
        if (stopped) return
        val newIds = ids.toSet()

        // The set difference is a new set, so stopSession can remove map entries without changing
        // the set being iterated.
        for (id in sessionIds.keys - newIds) {
            stopSession(id)
        }
        for (id in newIds - sessionIds.keys) {
            startSession(id)
        }
    }

    fun onLocationChanged(location: Location) {
        if (stopped) return
        if (!location.hasAccuracy()) return
        // Uses the same 60 s cutoff as FriendsActions mode 0, and stale fixes are not stored.
        if (SystemClock.elapsedRealtimeNanos() - location.elapsedRealtimeNanos >= 60000000000L) return
        AppStateHolder.lastLocation.value = location
        val now = SystemClock.elapsedRealtime()

        // With intervalMs 30000 and a last report at 100000, a fix at 120000 is stored but not
        // sent, and one at 130000 is sent.
        if (activeGroups.isNotEmpty() && now - lastReportTime >= intervalMs) {
            lastReportTime = now
            for (id in activeGroups.toList()) {
                sendLocation(id, location)
            }
        }
    }

    fun startSession(groupId: String) {
        // Generates a unique session ID and tracks `groupId`.
        val sessionId = UUID.randomUUID().toString()
        // Overwriting the previous id makes replies to older starts fail the current-session
        // check.
        sessionIds[groupId] = sessionId
        ApiClient.request(
            "groups/$groupId/location/session/$sessionId",
            "POST",
            callback = FriendsActions(this, groupId, sessionId, 0),
        )
    }

    fun stopSession(groupId: String) {
        val sessionId = sessionIds.remove(groupId) ?: return
        activeGroups.remove(groupId)
        ApiClient.request("groups/$groupId/location/session/$sessionId", "DELETE") { _, _ -> }
    }

    fun sendLocation(groupId: String, location: Location) {
        val sessionId = sessionIds[groupId] ?: return
        // Only an explicit false skips the group, so a missing entry still sends.
        if (AppStateHolder.enabledState[groupId] == false) return
        val json = locationToJson(location).put("session_id", sessionId)
        ApiClient.request("groups/$groupId/location", "PUT", json) { _, error ->
            if (error != null && !stopped) AppStateHolder.setStatusText(error)
        }
    }

    /**
     * Stops every per-group sharing session and moves this instance into a terminal
     * stopped state. Does nothing if already stopped.
     */
    fun stop() {
      if (stopped) return
      // Drops pending retries so that none restart a session after stopping.
      handler.removeCallbacksAndMessages(null)
        for (id in sessionIds.keys.toList()) {
        stopSession(id)
      }
      // Set after the loop; stopSession does not check stopped, so the DELETE requests still go
      // out.
      stopped = true
    }
}
