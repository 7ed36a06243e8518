package app.friends

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import org.json.JSONObject

/**
 * Draws one of four screen pieces, chosen by kind, from untyped data. Kind 0 wraps a
 * column-content lambda in a padded, spaced column. Kind 1 lists members who can see the user's
 * photo or location, each with a small avatar, a name and a one-line "until" time. Kind 2 shows an
 * invite count taken from a list's size. Any other kind shows the user's own profile card. The
 * data must match the type that kind casts to, or the cast throws.
 */
private class ScreenContent2(val kind: Int, val data: Any?) {
    @Composable
    operator fun invoke(scope: Any) {
        when (kind) {
            0 -> {
                val content = data as @Composable ColumnScope.() -> Unit
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) { content() }
            }
            1 -> {
                Text(stringResource(R.string.card_photo_visibility), style = MaterialTheme.typography.titleSmall)
                // Each entry is a member JSON object; "due_at" is formatted by formatTime before
                // being placed into the sentence.
                for (m in data as Iterable<JSONObject>) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        UserNameRow(m.getStringOrEmpty("user_id"), m.getPhotoVersion(), m.getStringOrEmpty("display_name"), avatarSize = 36)
                        Spacer(Modifier.width(10.dp))
                        Column(Modifier.weight(1f)) {
                            Text(m.getStringOrEmpty("display_name"), style = MaterialTheme.typography.bodyLarge)
                            val due = formatTime(m.getStringOrEmpty("due_at"))
                            // A note of "lunch" appends " · lunch"; a blank or missing note
                            // appends nothing.
                            val noteLine = m.getStringOrEmpty("note").let { if (it.isBlank()) "" else " · $it" }
                            // Limited to one line with an ellipsis, so a long note is cut off
                            // rather than wrapping.
                            Text(
                                androidx.compose.ui.res.stringResource(R.string.can_see_your_location_until, due) + noteLine,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                }
            }
            2 -> {
                // The list's size is the only format argument, so three invites fill the string
                // with 3.
                Text(stringResource(R.string.n_invites_plural, (data as List<*>).size))
            }
            else -> {
                // Nullable cast: null data still draws the card, with empty name and location
                // text.
                val m = data as JSONObject?
                Row(verticalAlignment = Alignment.CenterVertically) {
                    UserNameRow(m?.getStringOrEmpty("id"), m?.getPhotoVersion(), m?.getStringOrEmpty("display_name") ?: "", avatarSize = 60)
                    Spacer(Modifier.width(14.dp))
                    Column(Modifier.weight(1f)) {
                        Text(m?.getStringOrEmpty("display_name") ?: "", style = MaterialTheme.typography.titleLarge)
                        val details = m?.optJSONObject("details")
                        // "home_location" is read from the nested "details" object; when that
                        // object is absent the line is empty.
                        Text(details?.let { it.getStringOrEmpty("home_location") } ?: "", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                        Text(stringResource(R.string.you), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelLarge)
                    }
                }
            }
        }
    }
}
