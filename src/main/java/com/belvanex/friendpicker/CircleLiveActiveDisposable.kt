/*
 * Cleanup result for a Compose DisposableEffect that ties an active flag to a lifecycle observer.
 */
package com.belvanex.friendpicker

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

class CircleLiveActiveDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
    private val active: MutableState<Boolean>
) : DisposableEffectResult {

    override fun dispose() {
        // The flag is cleared first, so callbacks that check it ignore late results.
        active.value = false
        lifecycle.removeObserver(observer)
    }
}
