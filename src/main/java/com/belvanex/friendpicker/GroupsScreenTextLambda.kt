/*
 * Picks the create button's label from busy, showing "Creating…" while the create request runs and
 * "Create" otherwise.
 */
package com.belvanex.friendpicker

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class GroupsScreenTextLambda(
    private val busy: MutableState<Boolean>,
) {
    @Composable
    fun invoke(scope: RowScope) {
        Text(if (busy.value) "Creating…" else "Create")
    }
}
