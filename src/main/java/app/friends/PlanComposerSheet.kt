/*
 * Builds the plan composer form inside a vertically scrolling column: plan type, title, notes,
 * time mode with start and end, friends, an error line and a submit button. The caller owns every
 * value as MutableState or a snapshot map, so this composable only reads and writes those holders,
 * and each write triggers recomposition of the parts that read it. Friend chips toggle entries in
 * selectedFriends, and the button's enabled state is derived from isBusy, title and that map on
 * every recomposition. On click, all holders and both callbacks are handed to submitPlan, so its
 * writes show up here.
 */
package app.friends

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.datetime.DateTimeField
import com.belvanex.friendpicker.R
import java.time.ZonedDateTime

/** Content of the plan composer bottom sheet. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ColumnScope.PlanComposerSheet(
    shareCode: String?,
    selectedFriends: SnapshotStateMap<String, Boolean>,
    context: Context,
    currentUserId: String,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
    planType: MutableState<String>,
    title: MutableState<String>,
    isBusy: MutableState<Boolean>,
    notes: MutableState<String>,
    timeMode: MutableState<String>,
    start: MutableState<ZonedDateTime>,
    end: MutableState<ZonedDateTime>,
    friends: MutableState<List<String>>,
    errorMessage: MutableState<String>
) {
    // Padding and imePadding come after verticalScroll, so they apply inside the scrolled content
    // and the bottom fields can scroll clear of the keyboard.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp)
            .padding(bottom = 24.dp)
            .imePadding(),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(stringResource(2131624344), style = MaterialTheme.typography.headlineSmall)

        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Each chip stores its plain string key in planType, and selection is a string
            // comparison. If planType holds any other value, no chip appears selected.
            for ((type, labelRes) in listOf("activity" to 2131624198, "upcoming" to 2131624200, "query" to 2131624199)) {
                FilterChip(
                    selected = planType.value == type,
                    onClick = { planType.value = type },
                    label = { Text(stringResource(labelRes)) }
                )
            }
        }

        // Disabled while isBusy is true so the title cannot change mid-request. The placeholder
        // follows planType, and any value other than "upcoming" or "query" falls back to the
        // activity hint.
        OutlinedTextField(
            value = title.value,
            onValueChange = { title.value = it },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isBusy.value,
            label = { Text(stringResource(R.string.plan_title)) },
            placeholder = {
                Text(
                    stringResource(
                        when (planType.value) {
                            "upcoming" -> R.string.plan_hint_upcoming
                            "query" -> R.string.plan_hint_query
                            else -> R.string.plan_hint_activity
                        }
                    )
                )
            },
            singleLine = true
        )
        // Notes stay multi-line with at least two visible lines and are locked during a request
        // like the title.
        OutlinedTextField(
            value = notes.value,
            onValueChange = { notes.value = it },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isBusy.value,
            label = { Text(stringResource(R.string.plan_notes)) },
            singleLine = false,
            minLines = 2
        )

        Text(stringResource(2131624068), style = MaterialTheme.typography.titleSmall)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Same pattern as the plan type chips: the mode key is written to timeMode and
            // compared by string.
            for ((mode, labelRes) in listOf("fixed" to 2131624053, "range" to 2131624060, "day" to 2131624050)) {
                FilterChip(
                    selected = timeMode.value == mode,
                    onClick = { timeMode.value = mode },
                    label = { Text(stringResource(labelRes)) }
                )
            }
        }

        // The label resource switches only for "range", and the third argument is true only in
        // "day" mode. Picking a value writes straight into start.
        DateTimeField(
            stringResource(if (timeMode.value == "range") 2131624055 else 2131624049),
            start.value,
            timeMode.value == "day",
            { start.value = it }
        )
        // The end picker appears only in "range" mode. end keeps its last value while hidden.
        if (timeMode.value == "range") {
            DateTimeField(stringResource(2131624067), end.value, false, { end.value = it })
        }

        // Only "fixed" and "day" have their own hint, so "range" and any unknown mode share the
        // else resource.
        val modeHint = when (timeMode.value) {
            "fixed" -> 2131624054
            "day" -> 2131624051
            else -> 2131624061
        }
        Text(
            stringResource(modeHint),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )

        // The friend chooser shows only when there is no shareCode. Otherwise a single explanatory
        // text is shown instead.
        if (shareCode == null) {
            Text(stringResource(2131624062), style = MaterialTheme.typography.titleSmall)
            // An empty friends list still renders the empty FlowRow below the notice.
            if (friends.value.isEmpty()) {
                Text(stringResource(2131624056), color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Toggling uses != true, so a missing key or false becomes true and true becomes
                // false. For example, an id never tapped reads null, null != true is true, and it
                // becomes selected.
                for (friendId in friends.value) {
                    FilterChip(
                        selected = selectedFriends[friendId] == true,
                        onClick = { selectedFriends[friendId] = selectedFriends[friendId] != true },
                        label = { Text(friendId) }
                    )
                }
            }
        } else {
            Text(
                stringResource(2131624057),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }

        // Error text shows only when non-blank, so an empty or whitespace-only message hides it.
        if (errorMessage.value.isNotBlank()) {
            Text(errorMessage.value, color = MaterialTheme.colorScheme.error)
        }

        // Submitting needs a title, at least one selected friend and no request in flight.
        val canSubmit = !isBusy.value && title.value.isNotBlank() && selectedFriends.values.any { it }

        // The button is disabled unless canSubmit holds, so submitPlan is reached only with a
        // non-blank title, a selected friend and no request in flight.
        Button(
            onClick = {
                submitPlan(
                    context, selectedFriends, currentUserId, timeMode, start, end, errorMessage,
                    shareCode, planType, title, notes, isBusy, onConfirm, onDismiss
                )
            },
            modifier = Modifier.fillMaxWidth().heightIn(min = 50.dp),
            enabled = canSubmit
        ) {
            // While busy, a spinner replaces the label, and canSubmit keeps the button disabled,
            // which blocks a second submit.
            if (isBusy.value) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            } else {
                Text(stringResource(R.string.plan_create))
            }
        }
    }
}
