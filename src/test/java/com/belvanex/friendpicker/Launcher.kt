package com.belvanex.friendpicker

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start command (README): runs MainActivity in Robolectric, its host here, with the backend replacement of
 *  stubs/ on 127.0.0.1, lets it run and prints the texts on its screen. */
@RunWith(RobolectricTestRunner::class)
class Launcher : AppTest() {
    @Test
    fun run() {
        launch()
        rule.mainClock.advanceTimeBy(3_000)
        rule.waitForIdle()
        println(screen().joinToString("\n", "--- FriendPicker screen ---\n"))
    }
}
