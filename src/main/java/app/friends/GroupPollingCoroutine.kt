package app.friends

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Reloads the groups once a minute for as long as the scope is active.
internal class GroupPollingCoroutine
    (
        val groupsState: MutableState<Any?>,
        val summaryState: MutableState<Any?>,
    ) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        while (true) {
            Api.request("groups", null, ResultCallback(groupsState, summaryState, 3), 6)
            // Cancelling the scope ends this otherwise endless loop, at the latest at this
            // suspending delay.
            delay(60000L)
        }
    }
}
