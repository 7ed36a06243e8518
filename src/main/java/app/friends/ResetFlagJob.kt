package app.friends

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Clears a raised flag after five seconds; a flag that is already false returns at once.
 */
private suspend fun resetFlag(flag: MutableState<Boolean>) {
    if (flag.value) {
        delay(5_000)
        flag.value = false
    }
}
