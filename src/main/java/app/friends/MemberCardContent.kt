/*
 * Draws one member card from a JSON object. It shows an avatar row with the name and two status
 * lines, then an optional note and an acknowledgement count, then a row of actions. The flags
 * isSelf, isAdmin and canManage decide which strings and which buttons appear. groupId, onSelect
 * and onConfirm are not read here. They are only passed into the MemberAction click handlers, and
 * each handler is remembered with those values as keys so recompositions reuse it until an input
 * changes.
 */
package app.friends

import F.D2_2
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.json.JSONObject

/**
 * All inputs are fixed when the object is built, and invoke draws from them each time it is
 * composed; the ColumnScope argument itself is never used.
 */
class MemberCardContent(val member: JSONObject, val isSelf: Boolean, val isAdmin: Boolean, val context: Context, val canManage: Boolean, val groupId: String, val onSelect: Function1<*, *>, val onConfirm: Function0<*>) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(scope: ColumnScope) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            ProfileAvatar(
                userId = ApiHelper.getStringOrEmpty(member, "user_id"),
                photoVersion = ApiHelper.getPhotoVersion(member),
                displayName = ApiHelper.getStringOrEmpty(member, "display_name"),
                size = 40
            )
            Spacer(modifier = Modifier.width(10.dp))
            // weight(1f) lets the text column take whatever width is left after the 40-size avatar
            // and the 10dp spacer.
            Column(modifier = Modifier.weight(1.0f)) {
                // For the current user a fixed string resource replaces the member's display_name,
                // so the own card never shows the stored name.
                val name = if (isSelf) stringResource(2131624510) else ApiHelper.getStringOrEmpty(member, "display_name")
                // Title is the name, " · ", then a resource picked by isAdmin.
                Text(
                    text = name + " · " + stringResource(if (isAdmin) 2131624448 else 2131624449),
                    style = MaterialTheme.typography.titleSmall
                )
                // The created_at value is formatted relative to now with the given context, then
                // joined by " · " to a resource picked by canManage.
                Text(
                    text = RelativeTimeFormatter.formatRelativeTime(
                        context, ApiHelper.getStringOrEmpty(
                            member, "created_at"
                        )
                    ) + " · " + stringResource(
                        if (canManage) 2131624441 else 2131624458
                    ),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        // A note made only of whitespace counts as blank, so no Text is added for it.
        if (!ApiHelper.getStringOrEmpty(
                member, "note"
            ).isBlank()
        ) Text(
            text = ApiHelper.getStringOrEmpty(
                member, "note"
            ), style = MaterialTheme.typography.bodyMedium
        )
        // optInt yields 0 when "acknowledgements" is missing or not numeric, so the count line
        // always renders.
        Text(
            text = stringResource(
                2131624440, member.optInt("acknowledgements")
            ), style = MaterialTheme.typography.bodySmall
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The location action is offered only when the member has coordinates.
            if (!member.isNull("latitude")) {
                // Keyed on context and member, so a new LocationAction (with its fixed argument 1)
                // is only built when either of them changes.
                D2_2.k(
                    onClick = remember(context, member) {
                        LocationAction(context, member, 1)
                    },
                    content = MemberCardLabels.locationButton
                )
            }
            // With canManage set, exactly one of three outcomes appears: a self action
            // (MemberAction argument 0), an acknowledge action (argument 1), or a badge.
            if (canManage) {
                if (isSelf) {
                    D2_2.b(
                        onClick = remember(groupId, member, onSelect, onConfirm) {
                            MemberAction(groupId, member, onSelect, onConfirm, 0)
                        },
                        content = MemberCardLabels.selfActionButton
                    )
                } else if (!member.optBoolean("acknowledged_by_me")) {
                    D2_2.b(
                        onClick = remember(groupId, member, onSelect, onConfirm) {
                            MemberAction(groupId, member, onSelect, onConfirm, 1)
                        },
                        content = MemberCardLabels.acknowledgeButton
                    )
                } else {
                    // Once acknowledged, a static badge takes the place of a button, so the same
                    // member cannot be acknowledged twice from this card.
                    badge(
                        stringResource(2131624439)
                    )
                }
            }
        }
    }
}
