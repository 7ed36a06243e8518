/*
 * A Compose effect cleanup that sets the shared alive flag to false once its effect is disposed.
 */
package com.belvanex.friendpicker

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class GroupJoinRequestsDisposable(
    private val alive: MutableState<Boolean>
) : DisposableEffectResult {
    override fun dispose() {
        alive.value = false
    }
}
