/*
 * Save button label whose wording depends on a setupOnly flag.
 */
package com.belvanex.friendpicker

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class SaveButtonLabel(
    private val setupOnly: Boolean,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // The flag is fixed at construction, so changing the wording needs a new instance.
        val title = if (setupOnly) "Save & continue" else "Save profile"
        Text(title)
    }
}
