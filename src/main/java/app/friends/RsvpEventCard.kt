/*
 * Renders the column content of an RSVP card from the JSONObject held in eventData and picks the
 * layout by kind: "birthday", "upcoming" or "query", with any other kind treated as a new meetup.
 * A header row holds the avatar, the name, the title line and an optional overflow menu. Below it
 * come either a birthday line or the title and body, then the time range. For kinds other than
 * birthday, RSVP chips and action buttons follow. The card never edits eventData itself. RSVP
 * choices go to onRsvpChanged, and the menu and sheets are opened by setting caller-owned
 * MutableState flags. Because eventData.value is read during composition, assigning a new
 * JSONObject redraws the card.
 */
package app.friends

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.json.JSONObject

/** Card content for an event, birthday or query, with RSVP chips for everything but birthdays. */
internal fun rsvpEventCardContent(
    kind: String,
    displayName: String,
    isMine: Boolean,
    eventData: MutableState<JSONObject>,
    expandedState: MutableState<Boolean>,
    draft: MutableState<Boolean>,
    selectedState: MutableState<Boolean>,
    dialogState: MutableState<Boolean>,
    context: Context,
    onRsvpChanged: (String) -> Unit,
    isLocked: MutableState<Boolean>,
    sheetState: MutableState<Boolean>,
    bottomSheetState: MutableState<Boolean>,
): @Composable ColumnScope.() -> Unit = {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The user_id is passed as it is, even when blank, unlike the check-in card, which turns a
        // blank id into null.
        ProfileAvatar(
            ApiHelper.getStringOrEmpty(eventData.value, "user_id"),
            ApiHelper.getPhotoVersion(eventData.value),
            displayName,
            42,
        )
        Spacer(modifier = Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            // For the user's own item, a fixed string resource replaces the display name.
            Text(
                if (isMine) stringResource(2131624510) else displayName,
                style = MaterialTheme.typography.titleSmall,
            )
            // For example, group_names "Climbers" produces "<title> · Climbers". A blank value
            // adds nothing.
            val groupNames = ApiHelper.getStringOrEmpty(eventData.value, "group_names")
            // An empty or unknown kind falls to the new meetup title.
            val titleResId = when (kind) {
                "upcoming" -> R.string.rsvp_upcoming_title
                "birthday" -> R.string.rsvp_birthday_title
                "query" -> R.string.rsvp_group_query_title
                else -> R.string.rsvp_new_meetup_title
            }
            // The title line is limited to one line, so a long list of group names is cut off.
            Text(
                stringResource(titleResId) + (if (!groupNames.isBlank()) " · $groupNames" else ""),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // No menu on the user's own birthday
        if (kind != "birthday" || !isMine) {
            // The Box anchors the DropdownMenu to the IconButton, so the menu opens at the button.
            Box {
                // The menu is driven only by expandedState. Tapping sets it true, and dismissing
                // sets it false.
                IconButton(onClick = { expandedState.value = true }) {
                    Icon(Icons.Filled.MoreVert, contentDescription = null)
                }
                DropdownMenu(
                    expanded = expandedState.value,
                    onDismissRequest = { expandedState.value = false },
                ) {
                    // The menu items receive expandedState, draft, selectedState and dialogState,
                    // so their effects reach the caller through those flags.
                    EventCardMenuItems(isMine, kind, expandedState, draft, selectedState, displayName, dialogState)
                }
            }
        }
    }
    if (kind == "birthday") {
        // A birthday card shows this formatted line instead of the title and body.
        Text(
            stringResource(2131623962, displayName),
            style = MaterialTheme.typography.titleMedium,
        )
    } else {
        Text(
            ApiHelper.getStringOrEmpty(eventData.value, "title"),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium,
        )
        // The body is looked up twice. A blank body leaves out the Text entirely.
        if (!ApiHelper.getStringOrEmpty(eventData.value, "body").isBlank()) {
            Text(
                ApiHelper.getStringOrEmpty(eventData.value, "body"),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
            Icons.Filled.Schedule,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
        Spacer(modifier = Modifier.width(6.dp))
        // The raw starts_at and ends_at strings are passed unparsed, so formatTimeRange handles
        // any empty values.
        Text(
            TimeFormatter.formatTimeRange(
                context,
                ApiHelper.getStringOrEmpty(eventData.value, "starts_at"),
                ApiHelper.getStringOrEmpty(eventData.value, "ends_at"),
            ),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
    if (kind != "birthday") {
        // Only "in", "maybe" or "no" marks a chip. Any other or empty my_rsvp leaves every chip
        // unselected.
        val myRsvp = ApiHelper.getStringOrEmpty(eventData.value, "my_rsvp")
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Each triple pairs the value sent back with its label resource and count. optInt
            // gives 0 for a missing or non-numeric key.
            val rsvpOptions = listOf(
                Triple("in", R.string.rsvp_in, eventData.value.optInt("rsvp_in")),
                Triple("maybe", R.string.rsvp_maybe, eventData.value.optInt("rsvp_maybe")),
                Triple("no", R.string.rsvp_no, eventData.value.optInt("rsvp_no")),
            )
            for ((value, resId, count) in rsvpOptions) {
                // Selection follows my_rsvp, not the click. A chip only looks chosen after the
                // caller updates eventData, and tapping the current choice calls onRsvpChanged
                // again. While isLocked is true, every chip is disabled.
                FilterChip(
                    selected = myRsvp == value,
                    onClick = {
                        onRsvpChanged(value)
                    },
                    label = { RsvpChipLabel(resId, count) },
                    enabled = !isLocked.value,
                    leadingIcon = if (myRsvp == value) {
                        { Icon(Icons.Filled.Check, contentDescription = null) }
                    } else {
                        null
                    },
                )
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(
                onClick = { sheetState.value = true },
                contentPadding = PaddingValues(horizontal = 8.dp),
            ) {
                EventActionLabel(eventData)
            }
            // Responses can only be listed once someone has answered
            if (eventData.value.optInt("rsvp_in") + eventData.value.optInt("rsvp_maybe") + eventData.value.optInt("rsvp_no") > 0) {
                TextButton(
                    onClick = { bottomSheetState.value = true },
                    contentPadding = PaddingValues(horizontal = 8.dp),
                ) {
                    // Tapping this button sets bottomSheetState, which is separate from the
                    // sheetState used by the button above.
                    RsvpSummaryLabel()
                }
            }
        }
    }
}
