/*
 * Renders one of six small composables, picked by the integer selector and driven by one shared
 * MutableState. Some branches read the state on recomposition to choose an icon or label text.
 * Others hand the state to a remembered click handler, so a click can change what is shown next.
 * Any selector outside 0 to 4, including a negative one, falls to the last branch.
 */
package app.friends

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HowToReg
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import app.dialogs.CommonDialogs

/** Composable content chosen by [selector], driven by [state]. */
class IconBarContent(
    private val state: MutableState<String?>,
    private val selector: Int,
) {
    @Composable
    operator fun invoke() {
        when (selector) {
            0 -> {
                // remember keeps a single handler instance across recompositions, so onClick stays
                // the same object. It has no keys, so it keeps the state seen on the first
                // composition.
                val onClick = remember { SettingsLambda(state, 9) }
                TextButton(
                    onClick = onClick,
                    content = TextButtonContents.label,
                )
            }

            1 -> {
                // The icon and the label in the next branch both follow CommonDialogs.isActive on
                // the same state.
                val icon = if (CommonDialogs.isActive(state)) Icons.Filled.HowToReg else f2.f.q()
                Icon(icon, contentDescription = null)
            }

            2 -> {
                Text(
                    stringResource(
                        if (CommonDialogs.isActive(state)) R.string.menu_setup else R.string.menu_edit,
                    ),
                )
            }

            3 -> {
                Text(
                    stringResource(
                        if (state.value == "query") R.string.menu_history else R.string.menu_back,
                    ),
                )
            }

            4 -> {
                val onClick = remember { StateSetter(state, 11) }
                IconButton(
                    onClick = onClick,
                    content = IconButtonContents.icon,
                )
            }

            else -> {
                val onClick = remember { StateSetter(state, 21) }
                IconButton(
                    onClick = onClick,
                    content = ActionButtonContents.icon,
                )
            }
        }
    }
}
