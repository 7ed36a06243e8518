/*
 * Renders the Leave button, which closes the confirmation, sends a DELETE for the selected group's
 * membership and, if the screen is still active, reports any error or clears the selection and
 * reloads the groups.
 */
package com.belvanex.friendpicker

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import org.json.JSONObject

internal class GroupsScreenLeaveLambda(
    private val selectedId: MutableState<String?>,
    private val leaveConfirm: MutableState<Boolean>,
    private val active: MutableState<Boolean>,
    private val message: MutableState<String>,
    private val groups: MutableState<List<JSONObject>>,
) {
    @Composable
    fun invoke() {
        val onClick: () -> Unit = remember(selectedId) {
            {
                // Closed before the request is sent, so the confirmation disappears whatever the
                // outcome.
                leaveConfirm.value = false
                apiCall(
                    "groups/" + selectedId.value + "/membership",
                    "DELETE",
                ) { json, error ->
                    if (!active.value) return@apiCall
                    if (error != null) {
                        message.value = error
                        return@apiCall
                    }
                    // On error this is skipped, so the same group stays selected.
                    selectedId.value = null
                    refresh(active, message, groups)
                }
            }
        }
        TextButton(onClick = onClick, content = { Text("Leave") })
    }
}
