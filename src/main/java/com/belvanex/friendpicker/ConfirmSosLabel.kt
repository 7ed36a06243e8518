package com.belvanex.friendpicker

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Label of the button that confirms an SOS.
internal class ConfirmSosLabel(private val busy: MutableState<Boolean>) {
@Composable
fun RowScope.Content() {
    // Shows a progress label while busy is true.
    Text(if (busy.value) "Sending…" else "Confirm SOS")
}
}
