/*
 * Draws one of several row contents, and every chip, button or tab writes its value into the
 * caller's MutableIntState. Highlighting is done by comparing each option's value with
 * selection.intValue on recomposition, so exactly the matching option shows as selected.
 */
package app.friends

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.res.stringResource
import com.belvanex.friendpicker.LiveShareService

/**
 * Row content used in several places, chosen by [variant]:
 * 0 = duration chips in hours (-1 for no limit), 1 = duration chips in minutes,
 * 2 = top bar actions, anything else = navigation bar items.
 */
@Composable
internal fun RowScope.ScreenBarsContent(variant: Int, selection: MutableIntState) {
    when (variant) {
        0 -> {
            // The stored values are 60, 120, 240 or -1, paired with their label resource ids.
            val options = listOf(60 to 2131624126, 120 to 2131624127, 240 to 2131624128, -1 to 2131624145)
            for ((minutes, labelRes) in options) {
                FilterChip(
                    selected = selection.intValue == minutes,
                    onClick = { selection.intValue = minutes },
                    label = { Text(stringResource(labelRes)) }
                )
            }
        }
        1 -> {
            // Labels are built from the stored number, so 90 becomes "90 min".
            for (minutes in listOf(15, 30, 45, 60, 90, 120, 180)) {
                FilterChip(
                    selected = selection.intValue == minutes,
                    onClick = { selection.intValue = minutes },
                    label = { Text("$minutes min") }
                )
            }
        }
        2 -> {
            // Only offered while a live share is running.
            if (LiveShareService.activeSince.longValue > 0L) {
                IconButton(onClick = { selection.intValue = 1 }) {
                    Icon(Icons.Filled.LocationOn, contentDescription = null)
                }
            }
        }
        else -> {
            // Each tab's list index is the stored value, so reordering screenTabs changes which
            // tab an existing selection points to.
            screenTabs.forEachIndexed { index, tab ->
                NavigationBarItem(
                    selected = selection.intValue == index,
                    onClick = { selection.intValue = index },
                    icon = { Icon(tab.icon, contentDescription = null) },
                    label = { Text(stringResource(tab.label)) }
                )
            }
        }
    }
}
