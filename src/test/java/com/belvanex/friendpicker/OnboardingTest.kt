package com.belvanex.friendpicker

import android.content.Context
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingTest : AppTest() {
    @Test
    fun noticeGateOpensEachNoticeAndIsPassedOnce() {
        launch()
        waitFor("Welcome to your circle")
        listOf("Terms of service", "Privacy", "Open-source licences").forEach { title ->
            click(title)
            waitFor("Done")
            click("Done")
        }
        click("Continue")
        waitFor("Use a FriendPicker account")
        assertTrue(context.getSharedPreferences("preview", Context.MODE_PRIVATE).getBoolean("notice", false))
    }

    @Test
    fun googleSignInOpensProfileSetup() {
        context.getSharedPreferences("preview", Context.MODE_PRIVATE).edit().putBoolean("notice", true).commit()
        launch()
        waitForDescription("Sign in with Google")
        rule.onNodeWithContentDescription("Sign in with Google").performClick()
        waitFor("Let’s get to know you")
    }
}
