/*
 * Requests the map endpoint every 20 seconds, adding the group filter when an id is given, until
 * the calling coroutine is cancelled.
 */
package app.friends

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun mapPolling(groupsViewModel: String?, removeEvents: MutableState<*>, mapSection: MutableState<*>) {
    while (true) {
        val endpoint = if (groupsViewModel == null) "map" else "map?group_id=$groupsViewModel"
        ApiClient.request(endpoint, callback = MembersResponseHandler(removeEvents, mapSection, 2))
        delay(20_000)
    }
}
