/*
 * Holds app-wide Compose state for location sharing: a SharedPreferences handle, two Boolean maps
 * keyed by String, a revision counter, consent and permission flags, a status message and the last
 * Location. Composables that read these fields recompose when they change.
 */
package com.belvanex.friendpicker

import android.content.SharedPreferences
import android.location.Location

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Location-sharing consent and permission state. */
object CircleLocation {
    /**
     * Starts as null, so every reader must handle the unassigned case.
     */
    var storage: SharedPreferences? = null
    val enabled = mutableStateMapOf<String, Boolean>()
    val pendingOff = mutableStateMapOf<String, Boolean>()
    var revision by mutableIntStateOf(0)
    var askConsent by mutableStateOf(false)
    var permitted by mutableStateOf(false)
    var status by mutableStateOf("Location sharing awaits consent and permission.")
    var lastFix by mutableStateOf<Location?>(null)
}
