/*
 * Renders one of five Compose bodies, chosen by mode, and casts the three untyped slots back to
 * the values that body needs. The secondary constructors fix the slot order and the mode (2 or 3),
 * and Content() reads the slots back in that same order. Every piece of UI state arrives as a
 * MutableState or MutableIntState owned by the caller, so edits made here, such as typing,
 * checkbox toggles and chip selection, are visible to the caller and drive recomposition. Click
 * handlers are passed on to launchRequest, openDialog and submit together with the state they act
 * on.
 */
package app.friends

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

// Composable bodies selected by mode; first, second and third hold the values each body uses.
class FieldContent(val first: Any?, val second: Any?, val third: Any?, val mode: Int) {

    /**
     * Stores loading in first and checked in second, and mode 3 reads them from those swapped
     * slots, so change both places together.
     */
    constructor(checked: MutableState<Boolean>, loading: MutableState<Boolean>, error: MutableState<String>) :
        this(loading, checked, error, 3)

    /**
     * Puts dialogText in first and step in third, and the mode 2 branch reads them back from
     * exactly those slots.
     */
    constructor(step: MutableIntState, showDialog: MutableState<Boolean>, dialogText: MutableState<String>) :
        this(dialogText, showDialog, step, 2)

    @Suppress("UNCHECKED_CAST")
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    fun Content() {
        // Each branch casts to the types its caller stored, so a mode paired with the wrong slot
        // contents throws ClassCastException during composition; any mode other than 0 to 3, such
        // as 4, takes the else branch.
        when (mode) {
            0 -> {
                val items = first as ArrayList<String>
                val text = second as MutableState<String>
                val selection = third as MutableIntState
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // ItemChips receives the same text state that the field below edits, so
                        // both read and write one value.
                        ItemChips(items, text)
                    }
                    OutlinedTextField(
                        value = text.value,
                        onValueChange = { text.value = it },
                        label = FieldLabel,
                        singleLine = true,
                    )
                    Text(stringResource(2131624132), style = MaterialTheme.typography.titleSmall)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        SelectionChips(selection)
                    }
                    Text(
                        stringResource(2131624147),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            1 -> {
                val context = first as Context
                val onMessage = second as (String) -> Unit
                val launcher = third as ManagedActivityResultLauncher<*, *>
                // Keyed on all three values, the click lambda is rebuilt only when one of them
                // changes, and is otherwise kept across recompositions.
                TextButton(
                    onClick = remember(context, onMessage, launcher) { { launchRequest(context, onMessage, launcher) } },
                    content = LaunchButtonLabel,
                )
            }
            2 -> {
                val step = third as MutableIntState
                // Only a step of exactly 4 hides the button; every other value, including 5 or
                // more, shows it.
                if (step.intValue != 4) {
                    val showDialog = second as MutableState<Boolean>
                    val dialogText = first as MutableState<String>
                    FloatingActionButton(
                        onClick = remember { { openDialog(showDialog, dialogText) } },
                        containerColor = AccentColor,
                        contentColor = Color.White,
                        content = FabIcon,
                    )
                }
            }
            3 -> {
                val checked = second as MutableState<Boolean>
                val loading = first as MutableState<Boolean>
                val error = third as MutableState<String>
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Text(stringResource(2131624085))
                    // Clicking anywhere on the row flips checked, the same as tapping the box
                    // itself.
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { checked.value = !checked.value },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Checkbox(checked = checked.value, onCheckedChange = { checked.value = it })
                        Text(stringResource(2131624084))
                    }
                    if (loading.value) {
                        LinearProgressIndicator(Modifier.fillMaxWidth())
                    }
                    // A blank error, whether empty or whitespace only, shows no text.
                    if (!error.value.isBlank()) {
                        Text(error.value, color = MaterialTheme.colorScheme.error)
                    }
                }
            }
            else -> {
                val context = first as Context
                val loading = second as MutableState<Boolean>
                val error = third as MutableState<String>
                TextButton(
                    onClick = remember(context) { { submit(context, loading, error) } },
                    content = ActionButtonLabel,
                )
            }
        }
    }
}
