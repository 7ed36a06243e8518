/*
 * Hosts the Compose UI and turns the launching intent and each later intent into Compose state
 * that FriendPicker reads. onCreate and onNewIntent both pass the intent through read, so a change
 * to launchGroup or activityLaunch recomposes FriendPicker and reruns its effects keyed on them.
 */
package com.belvanex.friendpicker

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue

/** Shows the splash, then the app. Every intent goes to PendingInvitation; an SOS notification names its
 *  group in [EXTRA_GROUP], and an intent with [EXTRA_FEED] opens the feed. */
class MainActivity : ComponentActivity() {
    private var launchGroup by mutableStateOf<String?>(null)
    /**
     * A counter rather than a flag: each feed intent yields a new value, so an effect keyed on it
     * runs again even when the previous intent also asked for the feed.
     */
    private var activityLaunch by mutableIntStateOf(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        read(intent)
        setContent {
            var splash by rememberSaveable { mutableStateOf(true) }
            MaterialTheme {
                if (splash) BrandSplash { splash = false } else FriendPicker(launchGroup, activityLaunch)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Makes later reads of the activity's intent return this one instead of the launching
        // intent.
        setIntent(intent)
        read(intent)
    }

    private fun read(intent: Intent) {
        PendingInvitation.readIntent(this, intent)
        // An intent without the group extra leaves the previous group in place rather than
        // clearing it.
        intent.getStringExtra(EXTRA_GROUP)?.let { launchGroup = it }
        if (intent.getBooleanExtra(EXTRA_FEED, false)) activityLaunch++
    }

    companion object {
        const val EXTRA_GROUP = "group_id"
        const val EXTRA_FEED = "open_feed"
    }
}
