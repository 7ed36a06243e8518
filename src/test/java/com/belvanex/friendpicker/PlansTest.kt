/*
 * Covers posting, listing and removing plans and the birthday notice. The UI is checked by its
 * texts, and the server by reading activities as the other member, "u2". Dates and times are set
 * through the platform date and time dialogs and compared in IndiaZone, so the checks do not
 * depend on the JVM's zone. The last test calls the feed's visibility and time-format helpers
 * directly.
 */
package com.belvanex.friendpicker

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Looper
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import java.io.IOException
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZonedDateTime
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PlansTest : AppTest() {
    private val phone = "+919999999999"

    /**
     * Lists the activities that uid can see on the server.
     */
    private fun activities(uid: String) = call(uid, null, "GET", "activities").getJSONArray("activities").rows()

    /**
     * performTextInput adds to the existing text, so each exact title check relies on the form
     * being empty after the previous post.
     */
    private fun write(title: String, body: String) {
        rule.onNode(hasSetTextAction() and hasText("Title")).performTextInput(title)
        rule.onNode(hasSetTextAction() and hasText("Details (optional)")).performTextInput(body)
    }

    /**
     * Opens a dropdown by its current label and picks an item, which then becomes the label. That
     * is why later calls name the previous choice, as in "Upcoming" then "Query".
     */
    private fun choose(menu: String, item: String) {
        click(menu)
        click(item)
    }

    /** Picks a date, then (unless the mode is date-only) a time, in the platform pickers. */
    private fun pick(button: String, date: LocalDate, hour: Int? = null) {
        // The button's label is "<button>: " followed by its current value, so it is matched by
        // prefix.
        waitFor("$button: ", substring = true)
        rule.onNodeWithText("$button: ", substring = true).performScrollTo().performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // DatePicker months are zero-based, hence monthValue - 1.
            updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Idling the main looper runs the date callback and opens the time dialog before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()
        if (hour != null) (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            // Minutes are always 30, so every picked time is on the half hour, e.g. 9 gives 09:30.
            updateTime(hour, 30)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        rule.waitForIdle()
    }

    private fun post() {
        click("Post activity")
        waitFor("Activity posted to your selected groups.")
    }

    @Test
    fun eachKindIsPostedInEachTimeModeToTheChosenGroup() {
        val me = onboarded()
        sharedGroup(me, phone)
        launch()
        waitFor("No upcoming plans yet. Add friends in Groups to get started.")
        click("Plans")
        waitFor("Trek")
        val postButton = rule.onNodeWithText("Post activity")
        // Post stays disabled with no title, and again with a title but no group chosen; the only
        // toggleable node is the group selection.
        postButton.assertIsNotEnabled()
        write("Chai", "At the corner")
        postButton.assertIsNotEnabled()
        rule.onNode(isToggleable()).performScrollTo().performClick()
        postButton.assertIsEnabled()
        post()

        // Three days ahead in India time, so the From and To picks lie in the future.
        val day = LocalDate.now(IndiaZone).plusDays(3)
        write("Hike", "Sinhagad")
        choose("Activity", "Upcoming")
        choose("Fixed time", "From–To")
        pick("From", day, 9)
        // A To a day before From must be refused with the message below before the valid To is
        // picked.
        pick("To", day.minusDays(1), 9)
        click("Post activity")
        waitFor("Choose a future expiry. To must be after From.")
        pick("To", day, 18)
        post()

        write("Who has a tent?", "")
        choose("Upcoming", "Query")
        // Whole day asks only for a date, so pick gets no hour.
        choose("From–To", "Whole day")
        pick("Date", day.plusDays(1))
        post()

        // The titles are distinct, so the rows can be keyed by title.
        val rows = activities("u2").associateBy { it.text("title") }
        assertEquals(setOf("Chai", "Hike", "Who has a tent?"), rows.keys)
        fun time(title: String, key: String) = OffsetDateTime.parse(rows.getValue(title).text(key)).atZoneSameInstant(IndiaZone)
        assertEquals("activity", rows.getValue("Chai").text("kind"))
        // The plain activity was posted without choosing times, and its start equals its end.
        assertEquals(time("Chai", "starts_at"), time("Chai", "ends_at"))
        assertEquals("upcoming", rows.getValue("Hike").text("kind"))
        assertEquals(day.atTime(9, 30).atZone(IndiaZone), time("Hike", "starts_at"))
        assertEquals(day.atTime(18, 30).atZone(IndiaZone), time("Hike", "ends_at"))
        assertEquals("query", rows.getValue("Who has a tent?").text("kind"))
        // A whole-day query runs from midnight of the chosen day to midnight of the next, in India
        // time.
        assertEquals(day.plusDays(1).atStartOfDay(IndiaZone), time("Who has a tent?", "starts_at"))
        assertEquals(day.plusDays(2).atStartOfDay(IndiaZone), time("Who has a tent?", "ends_at"))
        assertEquals("Trek", rows.getValue("Hike").text("groups"))
    }

    @Test
    fun feedsShowPlansAndTheAuthorRemovesOwn() {
        val me = onboarded()
        val gid = sharedGroup(me, phone)
        val now = ZonedDateTime.now(IndiaZone)
        // Posts straight to the server, with the phone only on the user's own requests. request_id
        // is built from the title, so each plan has its own id.
        fun plan(uid: String, title: String) = call(uid, if (uid == me) phone else null, "POST", "activities", JSONObject()
            .put("request_id", "r-$title").put("kind", "activity").put("title", title).put("body", "")
            .put("starts_at", now.plusHours(1).toOffsetDateTime().toString()).put("ends_at", now.plusHours(2).toOffsetDateTime().toString())
            .put("group_ids", org.json.JSONArray().put(gid)))
        plan("u2", "Movie night")
        plan(me, "Book club")
        plan(me, "Chess")
        launch()
        // The home feed shows u2's plan but not the user's own; own plans appear under Plans.
        waitFor("[Activity] Movie night")
        waitFor("By Ravi")
        assertTrue(rule.onAllNodesWithText("[Activity] Book club").fetchSemanticsNodes().isEmpty())
        click("Plans")
        waitFor("[Activity] Book club")
        waitFor("Group: Trek")
        // Removing takes two clicks, "Remove activity" then "Sure to delete?", and applies to the
        // first own row, Book club.
        rule.onAllNodesWithText("Remove activity")[0].performScrollTo().performClick()
        click("Sure to delete?")
        waitFor("Activity removed.")
        // The next own row moves into the removed row's place unarmed.
        rule.onNodeWithText("Sure to delete?").assertDoesNotExist()
        waitFor("Remove activity")
        // The server keeps its order after the removal: Movie night, then Chess.
        assertEquals(listOf("Movie night", "Chess"), activities("u2").map { it.text("title") })
    }

    @Test
    fun aRetriedPostIsNotDoubled() {
        val me = onboarded()
        sharedGroup(me, phone)
        val relay = relay()
        var lost = false
        // Throws on the first activities reply after a POST, so the server has stored the post but
        // the app gets an IOException instead of the reply.
        relay.edit = { path, _ -> if (path == "activities" && !lost && relay.calls.last().startsWith("POST")) { lost = true; throw IOException("reply lost") } }
        launch()
        click("Plans")
        waitFor("Trek")
        write("Picnic", "")
        rule.onNode(isToggleable()).performScrollTo().performClick()
        click("Post activity")
        // Waits until the reply has been lost and the Post button is available again.
        eventually { lost && rule.onAllNodesWithText("Post activity").fetchSemanticsNodes().isNotEmpty() }
        post()
        // Posting again must leave exactly one Picnic on the server.
        assertEquals(listOf("Picnic"), activities("u2").map { it.text("title") })
    }

    @Test
    fun birthdayNoticeReachesTheChosenGroupsOnTheDay() {
        val me = onboarded()
        val today = LocalDate.now(IndiaZone)
        // The birthday is today's MM-dd in India time, so the notice is due at once.
        profile(me, phone, "Asha", JSONObject().put("home_location", "Pune").put("birthday", "%02d-%02d".format(today.monthValue, today.dayOfMonth)))
        sharedGroup(me, phone, name = "Trek", other = "u2", otherName = "Ravi")
        sharedGroup(me, phone, name = "Work", other = "u3", otherName = "Meera")
        launch()
        click("Settings")
        waitFor("Edit profile")
        click("Birthday audience")
        waitFor("Work")
        click("Trek")
        // Clicks the first toggleable node after picking Trek. Only Trek's member u2 must receive
        // the notice; Work's member u3 gets none.
        rule.onAllNodes(isToggleable())[0].performScrollTo().performClick()
        click("Save birthday audience")
        waitFor("Birthday audience saved. Notices are checked every minute.")
        assertEquals(listOf("birthday"), activities("u2").map { it.text("kind") })
        assertTrue(activities("u3").isEmpty())
    }

    @Test
    fun visibilityAndIndiaTimeRules() {
        val now = OffsetDateTime.now()
        assertTrue(stillVisible(JSONObject().put("ends_at", now.plusMinutes(1).toString())))
        assertFalse(stillVisible(JSONObject().put("ends_at", now.minusMinutes(1).toString())))
        // A null or unparsable ends_at counts as not visible.
        assertFalse(stillVisible(JSONObject().put("ends_at", JSONObject.NULL)))
        assertFalse(stillVisible(JSONObject().put("ends_at", "soon")))
        // 10:00 UTC is shown as 03:30 PM IST, five and a half hours later.
        assertEquals("18 Dec 2026, 03:30 PM IST", activityTime("2026-12-18T10:00:00Z"))
        // Text that is not a timestamp is returned unchanged.
        assertEquals("tomorrow", activityTime("tomorrow"))
    }
}
