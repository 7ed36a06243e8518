/*
 * Renders one of three layouts from untyped fields, chosen by mode. Mode 0 lists entries with an
 * avatar, a name and a group line, plus two ListEntryAction buttons that share one busy flag. Mode
 * 1 is a single entry row with one JsonItemAction button. Any other mode draws a selectable item
 * per entry, marked by comparing a selected id with each entry's "id". The four-state constructor
 * always picks that last layout, and the five-argument one takes mode from the caller. Fields are
 * cast in invoke, so their runtime types must match the mode, or composition throws
 * ClassCastException.
 */
package app.friends

import F.D2_2
import F.h0_2
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.shared.JsonItemAction
import org.json.JSONObject

/**
 * Content built from JSON entries; [mode] 0 and 1 fill a card, any other mode fills a chip row.
 */
class MemberListContent : @Composable (Any?) -> Unit {
    /**
     * Not validated; every value other than 0 and 1 falls into the else branch.
     */
    val mode: Int
    /**
     * Holds a MutableState of a list of JSON objects in mode 0 and the else branch, and a single
     * JSONObject in mode 1.
     */
    val source: Any?
    val extra: Any?
    val state: MutableState<*>
    /**
     * A result callback in modes 0 and 1; from the state constructor it is a MutableState passed
     * on to JsonItemAction.
     */
    val handler: Any?

    constructor(
        entries: MutableState<*>,
        selectedId: MutableState<*>,
        state: MutableState<*>,
        other: MutableState<*>
    ) {
        // Fixed at 2, so objects built this way always take the else branch.
        mode = 2
        source = entries
        extra = selectedId
        this.state = state
        handler = other
    }

    /**
     * Used for modes 0 and 1, where extra is the error state or a Context.
     */
    constructor(
        source: Any?,
        handler: Function1<*, *>,
        extra: Any?,
        state: MutableState<*>,
        mode: Int
    ) {
        this.mode = mode
        this.source = source
        this.handler = handler
        this.extra = extra
        this.state = state
    }

    @Composable
    override fun invoke(scope: Any?) {
        when (mode) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val entries = source as MutableState<List<JSONObject>>
                val onResult = handler as Function1<*, *>
                // In mode 0, extra is an error state that is handed to both list actions.
                val error = extra as MutableState<*>
                Text(
                    text = stringResource(2131624394),
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    text = stringResource(2131624393),
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                    style = MaterialTheme.typography.bodySmall
                )
                // Reading entries.value during composition means assigning a new list recomposes
                // this block; an empty list leaves only the two header texts.
                for (entry in entries.value) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Base64PhotoAvatar(
                            photoBase64 = ApiHelper.getStringOrEmpty(entry, "photo_base64"),
                            displayName = ApiHelper.getStringOrEmpty(entry, "display_name"),
                            size = 40
                        )
                        Spacer(
                            modifier = Modifier.width(
                                12.dp
                            )
                        )
                        Column(modifier = Modifier.weight(1.0f)) {
                            Text(
                                text = ApiHelper.getStringOrEmpty(
                                    entry, "display_name"
                                ),
                                style = MaterialTheme.typography.titleSmall
                            )
                            Text(
                                text = stringResource(
                                    2131624395,
                                    ApiHelper.getStringOrEmpty(entry, "group_name")
                                ),
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                    // Both actions stay disabled while the busy flag is set.
                    @Suppress("UNCHECKED_CAST")
                    val busy = state as MutableState<Boolean>
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The remember keys leave out busy and entries, so a cached handler keeps
                        // the state objects it captured until entry, onResult or error changes.
                        // The last argument, 0 here and 1 in the second button, tells
                        // ListEntryAction which of the two actions was pressed.
                        D2_2.b(
                            onClick = remember(entry, onResult, error) {
                                ListEntryAction(entry, busy, onResult, entries, error, 0)
                            },
                            enabled = !busy.value,
                            content = ListEntryLabels.firstActionButton
                        )
                        D2_2.k(
                            onClick = remember(entry, onResult, error) {
                                ListEntryAction(entry, busy, onResult, entries, error, 1)
                            },
                            enabled = !busy.value,
                            content = ListEntryLabels.secondActionButton
                        )
                    }
                }
            }
            1 -> {
                // Mode 1 expects a JSONObject in source and a Context in extra; any other types
                // throw here.
                val entry = source as JSONObject
                val onResult = handler as Function1<*, *>
                val context = extra as Context
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // With userId and photoVersion null, the avatar can only be built from the
                    // display name.
                    ProfileAvatar(
                        userId = null,
                        photoVersion = null,
                        displayName = ApiHelper.getStringOrEmpty(entry, "display_name"),
                        size = 40
                    )
                    Spacer(
                        modifier = Modifier.width(
                            12.dp
                        )
                    )
                    Text(
                        text = ApiHelper.getStringOrEmpty(
                            entry, "display_name"
                        ),
                        modifier = Modifier.weight(
                            1.0f
                        ),
                        style = MaterialTheme.typography.titleSmall
                    )
                    D2_2.k(
                        onClick = remember(entry, onResult, context) {
                            // The shared state field is passed along with the fixed selector 6.
                            JsonItemAction(entry, onResult, context, state, 6)
                        },
                        content = SingleEntryLabels.actionButton
                    )
                }
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val entries = (source as MutableState<List<JSONObject>>).value
                @Suppress("UNCHECKED_CAST")
                val selectedId = extra as MutableState<String>
                val other = handler as MutableState<*>
                for (entry in entries) {
                    // Compared as strings: if selectedId holds "g2", only entries whose "id" is
                    // "g2" are marked, and duplicate ids would mark more than one.
                    val selected = selectedId.value == ApiHelper.getStringOrEmpty(entry, "id")
                    h0_2.a(
                        selected = selected,
                        onClick = remember(entry) {
                            JsonItemAction(entry, selectedId, state, other, 8)
                        },
                        label = JsonItemLabel(entry, 4)
                    )
                }
            }
        }
    }
}
