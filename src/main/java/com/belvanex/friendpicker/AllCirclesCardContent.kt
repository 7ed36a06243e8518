/*
 * Builds the content of one member's card: a checkbox, the photo, the name and the group list,
 * then a status block chosen from the member's JSON fields. The checkbox reads and writes the
 * caller's SnapshotStateMap, keyed by user_id, so the selection is kept outside this composable.
 */
package com.belvanex.friendpicker

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.json.JSONObject

@Composable
internal fun ColumnScope.AllCirclesCardContent(
    member: JSONObject,
    context: Context,
    selected: SnapshotStateMap<String, Boolean>
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Members count as selected unless they were explicitly unchecked
            Checkbox(
                checked = selected[member.text("user_id")] != false,
                onCheckedChange = { selected[member.text("user_id")] = it }
            )

            // A blank photo string is passed as null.
            MemberPhoto(member.text("photo_base64").ifBlank { null }, size = 48)
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                Text(member.text("display_name"), style = MaterialTheme.typography.titleMedium)
                // The groups array is joined into one line, so ["Family","Hiking"] shows as
                // "Family, Hiking"; a missing array shows empty text.
                Text(
                    member.optJSONArray("groups")?.let { arr ->
                        buildList { for (idx in 0 until arr.length()) add(arr.getString(idx)) }.joinToString(", ")
                    } ?: "",
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        // A missing "active" flag counts as active, and the inactive check runs before the
        // location check.
        if (!member.optBoolean("active", true)) {
            Text("Inactive connection in this group")
        } else if (member.isNull("latitude")) {
            Text("No saved location. This member must allow location, set this group ON and open FriendPicker.")
        } else {
            // A missing "live" flag reads as false, so the label falls back to "Last location: ".
            val freshness = if (member.optBoolean("live")) "Fresh update: " else "Last location: "
            Text(freshness + activityTime(member.text("updated_at")))
            // The accuracy is truncated, so 12.8 shows as "12 m"; a missing value is NaN, which
            // toInt turns into "0 m".
            Text("Accuracy: " + member.optDouble("accuracy").toInt() + " m", style = MaterialTheme.typography.bodySmall)
            OutlinedButton(onClick = { openPosition(context, member.text("latitude"), member.text("longitude")) }) { Text("Open in Maps") }
        }
    }
}
