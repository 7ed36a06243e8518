/*
 * Holds app-wide Compose snapshot state in one object, so any composable reading these values
 * recomposes when they change.
 */
package app.friends

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateMap

internal object AppStateHolder {
    /**
     * Writes the same state that statusText exposes.
     */
    public fun setStatusText(value: String) {
        statusText.value = value
    }

    val pendingIds = SnapshotStateMap<String, Boolean>()
    val selectedIds = SnapshotStateMap<String, Boolean>()
    val timeTick = mutableIntStateOf(0)
    val enabledState = mutableStateOf(false)
    val statusText = mutableStateOf("")
    val errorMessage = mutableStateOf<String?>(null)
}
