/*
 * Stores Instant.now() in the state every 20 seconds, first after one wait, until cancelled.
 */
package app.friends

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import java.time.Instant

suspend fun heartbeatTimestamp(timestampState: MutableState<Instant?>)
{
    delay(20000)

    while (true)
    {
        timestampState.value = Instant.now()
        delay(20000)
    }
}
