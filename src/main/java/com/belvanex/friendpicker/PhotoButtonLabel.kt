/*
 * Button label whose text depends on whether a photo is set.
 */
package com.belvanex.friendpicker

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class PhotoButtonLabel(
    private val photo: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Only null counts as no photo; an empty string still shows Change photo.
        val title = if (photo.value == null) "Add photo" else "Change photo"
        Text(title)
    }
}
