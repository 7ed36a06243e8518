/*
 * When Compose disposes the owning effect, sets the shared active flag to false.
 */
package com.belvanex.friendpicker

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class ActivityFeedDisposeEffect(
    private val activeState: MutableState<Boolean>,
) : DisposableEffectResult {
override fun dispose() {
    activeState.value = false
}
}
