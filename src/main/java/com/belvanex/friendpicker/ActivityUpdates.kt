package com.belvanex.friendpicker

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

/** Observable revision counter for activity updates. */
object ActivityUpdates {
    /**
     * Compose tracks reads of this value, so bumping it recomposes every reader.
     */
    var revision by mutableIntStateOf(0)
}
