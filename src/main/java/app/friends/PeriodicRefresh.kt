/*
 * Calls LikeState.refresh immediately and then every 60 seconds with the same session and states,
 * until cancelled.
 */
package app.friends

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import likes.LikeState

suspend fun periodicRefresh(
    sessionId: String,
    statusState: MutableState<MutableState<String>?>,
    messageState: MutableState<MutableState<String>?>
)
{
    while (true)
    {
        LikeState.refresh(sessionId, statusState, messageState)
        delay(60000)
    }
}
