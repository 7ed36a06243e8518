/*
 * Pushes Instant.now() into Compose state after each 15-second wait, first after one wait, until
 * the coroutine is cancelled.
 */
package app.friends

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import java.time.Instant

class InstantTicker(
    private val now: MutableState<Instant?>
) {

    // Refreshes the current time every 15 seconds.
    suspend fun run() {
        delay(15000L)
        while (true) {
            now.value = Instant.now()
            delay(15000L)
        }
    }
}
