/*
 * Renders one activity from a JSON object as a Compose column: author photo, name and capitalised
 * kind, title, an optional body and a time line. The class is itself a composable lambda on
 * ColumnScope, so a card can take it as its content. Entries flagged mine that are not birthdays
 * get a Delete button, whose result flows back through the shared status, rows and active state
 * holders.
 */
package com.belvanex.friendpicker

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.json.JSONObject

// Card body for one activity in the feed; the owner may delete it unless it is a birthday.
private class ActivityCardContent(
    private val item: JSONObject,
    private val statusState: MutableState<String>,
    private val groupId: String,
    private val rowsState: MutableState<List<JSONObject>>,
    private val activeState: MutableState<Boolean>,
) : @Composable ColumnScope.() -> Unit {
@Composable
override fun invoke(cardScope: ColumnScope) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // A blank photo field is passed as null.
            MemberPhoto(item.text("photo_base64").ifBlank { null })
            Column {
                Text(item.text("display_name"), style = MaterialTheme.typography.titleMedium)
                Text(item.text("kind").replaceFirstChar { it.uppercase() })
            }
        }
        Text(item.text("title"), style = MaterialTheme.typography.titleLarge)
        if (item.text("body").isNotBlank()) Text(item.text("body"))
        Text(
            if (item.text("starts_at") == item.text("ends_at")) {
                activityTime(item.text("starts_at"))
            } else {
                "From ${activityTime(item.text("starts_at"))}\nTo ${activityTime(item.text("ends_at"))}"
            },
        )
        if (item.optBoolean("mine") && item.text("kind") != "birthday") {
            TextButton(onClick = {
                apiCall("activities/${item.text("id")}", "DELETE") { _, error ->
                    statusState.value = error ?: ""
                    if (error == null) {
                        // The revision bump precedes the feed reload.
                        ActivityUpdates.revision += 1
                        refreshActivityFeed(groupId, activeState, statusState, rowsState)
                    }
                }
            }) { Text("Delete") }
        }
    }
}
}
