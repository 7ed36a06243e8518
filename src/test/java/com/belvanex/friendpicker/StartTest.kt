/*
 * Checks two start-up paths: the splash giving way to the welcome notice after two seconds, and a
 * feed intent sent to the running activity that returns it from Groups to the home feed.
 */
package com.belvanex.friendpicker

import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.onNodeWithText
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {
    @Test
    fun splashGivesWayToNoticeGate() {
        // Sets the animator duration scale to 1 so that animations run at normal speed.
        Settings.Global.putFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f)
        launch()
        rule.onNodeWithText("Your circle, connected").assertExists()
        rule.mainClock.advanceTimeBy(2_000)
        waitFor("Welcome to your circle")
    }

    @Test
    fun feedIntentReturnsToHome() {
        onboarded()
        launch()
        click("Groups")
        waitFor("My groups")
        newIntent(Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_FEED, true))
        waitFor("Friends’ upcoming activities")
    }
}
