/*
 * Disposal result that clears the shared active flag, so callbacks checking it stop updating
 * state.
 */
package com.belvanex.friendpicker

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class MemberProfileActiveDisposable(
    private val active: MutableState<Boolean>
) : DisposableEffectResult {
    override fun dispose() {
        active.value = false
    }
}
