/*
 * Suspends while growing a scale Animatable from its current value up to 1f over 800 ms, with
 * FastOutSlowInEasing so growth starts fast and settles slowly.
 */
package com.belvanex.friendpicker

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

private suspend fun animateScaleIn(scale: Animatable<Float, AnimationVector1D>) {
    scale.animateTo(
        targetValue = 1f,
        animationSpec = tween(800, easing = FastOutSlowInEasing)
    )
}
