/*
 * Holds two composable views of a report flow in one invokable class, choosing between them by the
 * mode that each public constructor sets. Both constructors funnel into the private one. They cast
 * their typed states to MutableState<Any?> and keep the remaining arguments untyped, so a field
 * means different things per mode. In mode 0, handler is a click callback and context an Android
 * Context. In mode 1, handler is the block checkbox state and context an id compared with the
 * report target's id. invoke() casts each field back by mode, so those casts hold only while the
 * mode matches the constructor that set it.
 */
package app.friends

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

// Mode 0 renders the submit button, mode 1 the body of the report form.
class SafetyFormContent private constructor(
    private val mode: Int,
    private val selected: MutableState<Any?>,
    private val query: MutableState<Any?>,
    private val message: MutableState<Any?>,
    private val handler: Any?,
    private val item: Any?,
    private val context: Any?,
) {

    /**
     * Mode 0: selected holds a Boolean, query and message hold text, and handler, item and context
     * are handed to ShareActionRunner.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(
        selected: MutableState<Boolean>,
        query: MutableState<String>,
        message: MutableState<String>,
        handler: () -> Unit,
        item: (Any?) -> Unit,
        context: Context,
    ) : this(
        0,
        selected as MutableState<Any?>,
        query as MutableState<Any?>,
        message as MutableState<Any?>,
        handler,
        item,
        context,
    )

    /**
     * Mode 1: selected holds the chosen reason key, query the free-text details, handler the block
     * flag, and context the id compared with item.id.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(
        item: ReportTarget,
        context: String,
        selected: MutableState<String>,
        query: MutableState<String>,
        handler: MutableState<Boolean>,
        message: MutableState<String>,
    ) : this(
        1,
        selected as MutableState<Any?>,
        query as MutableState<Any?>,
        message as MutableState<Any?>,
        handler,
        item,
        context,
    )

    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        if (mode == 0) {
            // The button is enabled only when selected is false and query has non-whitespace text.
            // For example, false with "  " stays disabled.
            val manual: Boolean = !(selected.value as Boolean) && !(query.value as String).isBlank()
            // The runner is rebuilt only when item, context or handler change. The three states
            // are not keys but stay the same objects for this instance.
            val a: ShareActionRunner = remember(item, context, handler) {
                ShareActionRunner(
                    selected,
                    query,
                    message,
                    handler as () -> Unit,
                    item as (Any?) -> Unit,
                    context as Context,
                )
            }
            TextButton(onClick = a, enabled = manual, content = SafetyFormButtons.submitLabel)
        } else {
            // Height is capped at 460dp, and the column scrolls when the reasons and fields exceed
            // it.
            Column(modifier = Modifier.heightIn(max = 460.dp).verticalScroll(rememberScrollState())) {
                val target = item as ReportTarget
                val ownId = context as String
                val block = handler as MutableState<Any?>
                Text(text = stringResource(2131624383), style = MaterialTheme.typography.bodyMedium)
                Spacer(modifier = Modifier.height(8.dp))
                // Each entry of ListRow.reasons gives one radio row. Its key is stored in
                // selected, and its label is passed to stringResource.
                for ((key, label) in ListRow.reasons) {
                    val z: Boolean = selected.value == key
                    // Keyed by reason, so each row keeps one stable click lambda across
                    // recompositions.
                    val onSelect: () -> Unit = remember(key) {
                        { selected.value = key }
                    }
                    // The whole row is selectable with the radio role, and the RadioButton below
                    // has no click handler. A tap anywhere on the row selects the reason and is
                    // announced as a single radio button.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .selectable(selected = z, role = Role.RadioButton, onClick = onSelect)
                            .padding(vertical = 2.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(selected = selected.value == key, onClick = null)
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(text = stringResource(label))
                    }
                }
                // No keys are needed because query is a constructor field that never changes for
                // this instance.
                val onQueryChange: (String) -> Unit = remember {
                    { value: String -> query.value = value }
                }
                OutlinedTextField(
                    value = query.value as String,
                    onValueChange = onQueryChange,
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    label = SafetyFormFields.detailsLabel,
                    minLines = 2,
                )
                // The block option is only offered when reporting someone else
                if (target.id != ownId) {
                    // Tapping the row text flips the flag, while the checkbox below sets it to the
                    // reported value. Both paths write the same block state.
                    val onToggle: () -> Unit = remember {
                        { block.value = !(block.value as Boolean) }
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable(onClick = onToggle),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        val onCheckedChange: (Boolean) -> Unit = remember {
                            { checked: Boolean -> block.value = checked }
                        }
                        Checkbox(checked = block.value as Boolean, onCheckedChange = onCheckedChange)
                        // The label string is formatted with the target's name.
                        Text(text = stringResource(2131624376, target.name))
                    }
                }
                // The danger banner appears only for the "child_safety" and "danger" reason keys.
                if (selected.value == "child_safety" || selected.value == "danger") {
                    Spacer(modifier = Modifier.height(6.dp))
                    NoticeBanner(text = stringResource(2131624390), tone = NoticeTone.Danger)
                }
                // A blank message shows nothing. Any other text is shown in the theme's error
                // color.
                if (!(message.value as String).isBlank()) {
                    Text(text = message.value as String, color = MaterialTheme.colorScheme.error)
                }
            }
        }
    }
}
