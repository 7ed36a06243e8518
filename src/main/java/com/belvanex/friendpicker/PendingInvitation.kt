/*
 * Takes an invitation code from an incoming deep-link intent and keeps it in observable Compose
 * state and in private preferences, so a later intent without a valid code can restore it; clear
 * removes both copies.
 */
package com.belvanex.friendpicker

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object PendingInvitation {
    /**
     * An empty string means no invitation is pending.
     */
    var code by mutableStateOf("")

    fun readIntent(context: Context, intent: Intent) {
        val data = intent.data
        // Accepts friendpicker://join?code=... or the https join link carrying the code in its fragment.
        val candidate = when {
            data != null && data.scheme == "friendpicker" && data.host == "join" -> data.getQueryParameter("code").orEmpty()
            data != null && data.scheme == "https" && data.host == "api.invites.example" && data.path == "/api/friendpicker/join" -> data.fragment.orEmpty()
            else -> ""
        }
        // Only a string of 32 to 64 letters, digits, underscores or hyphens is accepted; it
        // overwrites both copies.
        if (candidate.matches(Regex("[A-Za-z0-9_-]{32,64}"))) {
            code = candidate
            context.getSharedPreferences("invitation", Context.MODE_PRIVATE)
                .edit()
                .putString("pending", candidate)
                .apply()
        } else if (code.isBlank()) {
            // The saved code is restored only when nothing is held in memory, so an existing code
            // is never replaced by an invalid link.
            code = context.getSharedPreferences("invitation", Context.MODE_PRIVATE).getString("pending", "").orEmpty()
        }
    }

    fun clear(context: Context) {
        code = ""
        context.getSharedPreferences("invitation", Context.MODE_PRIVATE).edit().remove("pending").apply()
    }
}
