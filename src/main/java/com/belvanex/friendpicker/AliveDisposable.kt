package com.belvanex.friendpicker

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

// Marks the screen as no longer alive once the effect leaves the composition
internal class AliveDisposable(
    private val aliveState: MutableState<Boolean>
) : DisposableEffectResult {
    /**
     * Runs when the effect leaves composition, so later work sees false.
     */
    override fun dispose() {
        aliveState.value = false
    }
}
