/*
 * Polls a group's member list every 30 seconds until the calling coroutine is cancelled.
 */
package app.friends

import androidx.compose.runtime.MutableState
import org.json.JSONObject

private suspend fun MembersRefreshJob(groupId: String, onLoaded: (List<JSONObject>) -> Unit, loading: MutableState<Boolean>) {
    while (true) {
        ApiHelper.request("groups/$groupId/members") { j, _ ->
            if (j != null) onLoaded(j.arr("members").asObjectList())
            loading.value = false
        }
        kotlinx.coroutines.delay(30_000)
    }
}
