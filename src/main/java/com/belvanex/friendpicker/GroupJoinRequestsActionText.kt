/*
 * A composable button label that shows "Approve" for the action "accept" and "Reject" for any
 * other action string.
 */
package com.belvanex.friendpicker

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class GroupJoinRequestsActionText(private val action: String) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(if (action == "accept") "Approve" else "Reject")
    }
}
