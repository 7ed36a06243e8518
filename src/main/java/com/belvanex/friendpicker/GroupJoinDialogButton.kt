/*
 * Renders the join dialog's action button, which moves through three stages kept in caller-owned
 * state. With no preview it loads one, and with a preview it posts the invite code to
 * invite-links/accept. Once requested is true, it closes the dialog. The busy flag blocks repeat
 * clicks, and the alive flag guards the async callback.
 */
package com.belvanex.friendpicker

import android.content.Context

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import org.json.JSONObject

internal class GroupJoinDialogButton(
    private val requested: MutableState<Boolean>,
    private val context: Context,
    private val onClose: () -> Unit,
    private val input: MutableState<String>,
    private val joined: State<() -> Unit>,
    private val busy: MutableState<Boolean>,
    private val preview: MutableState<JSONObject?>,
    private val alive: MutableState<Boolean>,
    private val message: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        // For example, when busy is false, requested is false and the input is "  ", the button is
        // disabled, while requested true enables it whatever the input holds.
        val enabled = !busy.value && (requested.value || input.value.isNotBlank())
        // The lambda reads each .value at click time, so it sees current state without being
        // rebuilt.
        val onClick = remember(requested, context, onClose, input, joined) {
            {
                when {
                    requested.value -> context.closeGroupJoinDialog(onClose)
                    preview.value == null -> loadGroupJoinPreview(
                        busy,
                        input,
                        alive,
                        preview,
                        message
                    )

                    else -> {
                        busy.value = true
                        apiCall(
                            "invite-links/accept",
                            "POST",
                            JSONObject().put("code", groupJoinCode(input))
                        ) { _, error ->
                            if (alive.value) {
                                // This block is skipped once alive is false, so a late reply
                                // writes no state.
                                busy.value = false
                                message.value = error.orEmpty()
                                // Only a success marks the request done, clears the pending
                                // invitation and notifies the caller; an error stays shown in
                                // message.
                                if (error == null) {
                                    requested.value = true
                                    PendingInvitation.clear(context)
                                    joined.value()
                                }
                            }
                        }
                    }
                }
            }
        }
        TextButton(onClick = onClick, enabled = enabled) {
            Text(if (requested.value) "Done" else if (preview.value == null) "View invitation" else "Accept invitation")
        }
    }
}
