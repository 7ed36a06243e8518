/*
 * Renders the confirm button of the create-group dialog, which POSTs the trimmed name and, if the
 * screen is still active when the reply arrives, shows the error or closes the dialog, reloads the
 * list and opens the new group. State is shared through MutableState holders passed in from
 * outside, so writes here recompose the rest of the screen.
 */
package com.belvanex.friendpicker

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import org.json.JSONObject

internal class GroupsScreenCreateLambda(
    private val groupName: MutableState<String>,
    private val selectedId: MutableState<String?>,
    private val selectedName: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val active: MutableState<Boolean>,
    private val message: MutableState<String>,
    private val createDialog: MutableState<Boolean>,
    private val groups: MutableState<List<JSONObject>>,
    private val detailTab: MutableIntState,
    private val members: MutableState<List<JSONObject>>,
) {
    @Composable
    fun invoke() {
        // Whitespace-only names count as blank, so "   " keeps the button disabled, and a pending
        // request disables it too.
        val canCreate = !busy.value && !groupName.value.isBlank()
        // Keyed on the state holders rather than their values, so the lambda survives typing and
        // reads the current name at click time.
        val onClick: () -> Unit =
            remember(groupName, selectedId, selectedName) {
                {
                    busy.value = true
                    val name = groupName.value.trim()
                    apiCall("groups", "POST", JSONObject().put("name", name)) { json, error ->
                        if (!active.value) return@apiCall
                        // Cleared before the error branch so both outcomes re-enable the button.
                        busy.value = false
                        if (error != null) {
                            message.value = error
                            return@apiCall
                        }
                        createDialog.value = false
                        groupName.value = ""
                        refresh(active, message, groups)
                        // Open the newly created group right away
                        val group = json?.optJSONObject("group")
                        // If the reply has no group object, the list still refreshes but nothing
                        // opens.
                        if (group != null) {
                            openGroup(
                                selectedId,
                                selectedName,
                                detailTab,
                                members,
                                text(group, "id"),
                                text(group, "name"),
                            )
                        }
                    }
                }
            }
        TextButton(onClick = onClick, enabled = canCreate, content = {GroupsScreenTextLambda(busy).invoke(
            scope = this
        )
        })
    }
}
