package app.friends

import androidx.compose.runtime.MutableState

/**
 * Clears a set flag after five seconds; an unset flag returns at once.
 */
private suspend fun ResetFlagJob(flag: MutableState<Boolean>) {
    if (flag.value) {
        kotlinx.coroutines.delay(5_000)
        flag.value = false
    }
}
