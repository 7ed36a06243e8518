/*
 * Shows one group's summary inside a column. A top row holds the group name and a localized member
 * count, with the location-sharing switch and its label beside them. A second row holds two
 * buttons of equal width. Missing "name" or "id" fields are read with getStringOrEmpty.
 */
package app.friends

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import F.D2_2
import org.json.JSONObject

@Composable
private fun ColumnScope.GroupSummaryContent(group: JSONObject, memberCount: Int, onAction: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(group.getStringOrEmpty("name"), style = MaterialTheme.typography.titleLarge)
            val resources = LocalContext.current.resources
            // memberCount is passed twice: the first picks the plural form and the second fills
            // the number, so 1 gives the singular form and 3 the plural.
            Text(resources.getQuantityString(R.plurals.n_members_plural, memberCount, memberCount), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // optBoolean defaults to true, so a group with no "location_enabled" field shows
            // sharing as on.
            GroupSwitch(group.getStringOrEmpty("id"), group.optBoolean("location_enabled", true))
            Text(stringResource(R.string.group_location_sharing), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Both buttons take weight 1f, so they split the row's width equally.
        CommonDialogs.GroupActionButton(group.getStringOrEmpty("id"), group.getStringOrEmpty("name"), Modifier.weight(1f))
        D2_2.k(onAction, Modifier.weight(1f), content = GroupCardLambdas.actionButtonContent)
    }
}
