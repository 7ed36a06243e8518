/*
 * Effect cleanup that sets the shared active flag to false when its DisposableEffect leaves
 * composition.
 */
package com.belvanex.friendpicker

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

private class ProfileConnectionDisposable(
    private val active: MutableState<Boolean>,
) : DisposableEffectResult {
    override fun dispose() {
        active.value = false
    }
}
