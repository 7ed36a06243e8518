/*
 * Builds composable content for three pieces of UI: a check-in row read from a JSON event, a row
 * of chips for poll options, and the label of a vote button. Each function returns a lambda with a
 * layout receiver (ColumnScope, FlowRowScope or RowScope), so the caller must invoke it inside a
 * matching container. The caller owns the selection and vote state as MutableState. The chips
 * write the chosen option into that state, and the vote label reads the voted flag, so both
 * recompose when the values change.
 */
package app.friends

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.json.JSONObject

/** Card content for a check-in event: avatar, who checked in, group and time. */
internal fun checkinEventCardContent(
    ev: JSONObject,
    context: Context,
): @Composable ColumnScope.() -> Unit = {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // A user_id that is blank, including whitespace only, is passed to ProfileAvatar as null
        // rather than as a blank string.
        val userId = ApiHelper.getStringOrEmpty(ev, "user_id")
        ProfileAvatar(
            if (userId.isBlank()) null else userId,
            ApiHelper.getPhotoVersion(ev),
            ApiHelper.getStringOrEmpty(ev, "display_name"),
            44,
            Color.White,
        )
        Spacer(modifier = Modifier.width(12.dp))
        // Weight 1f gives the text column all the width left between the avatar and the trailing
        // icon, so a long name cannot push the icon out of the row.
        Column(modifier = Modifier.weight(1f)) {
            // Only a kind exactly equal to "checkin" selects the checked_in text. Any other value,
            // empty included, falls to arrived_later.
            val type = ApiHelper.getStringOrEmpty(ev, "kind")
            Text(
                stringResource(
                    if (type == "checkin") R.string.checked_in else R.string.arrived_later,
                    ApiHelper.getStringOrEmpty(ev, "display_name"),
                ),
                color = Color.White,
                style = MaterialTheme.typography.titleMedium,
            )
            // The group name and the formatted created_at are always joined with a middle dot, so
            // an event with neither still shows " · ".
            Text(
                "${ApiHelper.getStringOrEmpty(ev, "group_name")} · ${TimeFormatter.formatTime(context, ApiHelper.getStringOrEmpty(ev, "created_at"))}",
                color = Color.White.copy(alpha = 0.85f),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Icon(j3.b_2.t(), contentDescription = null, tint = Color.White)
    }
}

/** One selectable chip per poll option; the chosen option is kept in [selectedOption]. */
@OptIn(ExperimentalLayoutApi::class)
internal fun pollOptionChips(
    options: ArrayList<String>,
    selectedOption: MutableState<String>,
): @Composable FlowRowScope.() -> Unit = {
    for (pollOption in options) {
        // Selection compares text, so two options with the same text show as selected together.
        val isSelected = selectedOption.value == pollOption
        // A click only ever sets the value and never clears it, so tapping the already selected
        // chip leaves it selected.
        FilterChip(
            selected = isSelected,
            onClick = { selectedOption.value = pollOption },
            label = { Text(pollOption) },
        )
    }
}

/** Label of the vote button. */
internal fun voteButtonContent(
    optionName: String,
    voted: MutableState<Boolean>,
): @Composable RowScope.() -> Unit = {
    val text = if (voted.value) {
        // Once voted is true, optionName is no longer shown.
        stringResource(R.string.poll_voted)
    } else {
        stringResource(
            R.string.poll_vote_for,
            optionName,
        )
    }
    Text(text = text, fontWeight = FontWeight.Bold)
}
