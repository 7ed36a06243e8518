package app.friends

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** Requests the check-ins once a minute until the scope is cancelled. */
internal fun checkinPollingJob(
    context: Context,
    checkinState: MutableState<Any?>,
): suspend CoroutineScope.() -> Unit = {
    while (true) {
        // The first request goes out at once. Afterwards delay waits 60 000 ms, and cancellation
        // ends the loop during that wait.
        ApiHelper.request("checkins", null, DispatchingCallback(1, context, checkinState), 6)
        delay(60000L)
    }
}
