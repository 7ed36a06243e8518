package app.friends

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject

/**
 * Handles the response of a request that turns notifications on or off for one key. On success it
 * drops the key from the selected set and saves the remaining keys under "pending_off". It then
 * records the new state in pendingIds, bumps the refresh counter and shows a status message. When
 * enabling while either location permission is missing, it also sets enabledState. On failure,
 * enabling shows the returned error text and disabling shows a fixed failure message.
 */
private class NotificationToggleHandler(
    private val prefKey: String, private val prefs: SharedPreferences, private val enabled: Boolean, private val context: Context
) : (JSONObject?, String?) -> Unit {
    override fun invoke(result: JSONObject?, error: String?) {
        if (error == null) {
            AppStateHolder.selectedIds.remove(prefKey)
            // toSet takes a snapshot of the keys, so the stored set does not track later map
            // changes.
            prefs.edit().putStringSet("pending_off", AppStateHolder.selectedIds.keys.toSet()).apply()
            AppStateHolder.pendingIds[prefKey] = enabled
            AppStateHolder.refreshCounter.intValue += 1
            AppStateHolder.setStatusText(if (enabled) context.getString(R.string.notification_enabled) else context.getString(R.string.notification_disabled))
            if (enabled && (!PendingInvitesScreen.hasBackgroundLocationPermission(context) || !PendingInvitesScreen.hasLocationPermission(context))) {
                AppStateHolder.enabledState.value = true
            }
        } else {
            AppStateHolder.setStatusText(if (enabled) error else context.getString(R.string.notification_disable_failed))
        }
    }
}
