/*
 * Renders one filter chip per JSON item in a flow row. Each chip toggles its item's flag in a
 * shared snapshot map keyed by the item's "id" field.
 */
package app.friends

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import org.json.JSONObject

@OptIn(ExperimentalLayoutApi::class)
internal fun ChipRowContent(
    items: State<List<JSONObject>>,
    selections: SnapshotStateMap<String, Boolean>,
): @Composable FlowRowScope.() -> Unit = {
    items.value.forEach { item ->
        val id = ApiHelper.getStringOrEmpty(item, "id")
        // An absent key counts as unselected. Items with duplicate ids share one map entry, so
        // they toggle together.
        val isSelected = selections[id] == true

        // The click handler only depends on the item's id, so it is remembered per id.
        val onClick = remember(id) {
            { selections[id] = selections[id] != true }
        }

        // Writing to the snapshot map recomposes this content, which picks up the new isSelected
        // value.
        FilterChip(
            selected = isSelected,
            onClick = onClick,
            label = {
                Text(ApiHelper.getStringOrEmpty(item, "name"))
            },
        )
    }
}
