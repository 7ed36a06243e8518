package app.friends

import kotlinx.coroutines.delay
import androidx.compose.runtime.MutableState

// Requests the invite-link list every 20 seconds until the coroutine is cancelled
class InviteLinksPoller(private val linksState: MutableState<*>) {
    suspend fun run() {
        while (true) {
            // Each response goes to JsonListSetter, which writes into linksState.
            ApiHelper.request("invite-links/requests", null, JsonListSetter(linksState, 1), 6)
            delay(20000L)
        }
    }
}
