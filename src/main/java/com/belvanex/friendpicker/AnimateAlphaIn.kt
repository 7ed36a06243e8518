/*
 * Suspends while fading an alpha Animatable from its current value to fully opaque 1f over 450 ms.
 */
package com.belvanex.friendpicker

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

private suspend fun animateAlphaIn(alpha: Animatable<Float, AnimationVector1D>) {
    alpha.animateTo(1f, tween(450))
}
