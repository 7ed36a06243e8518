/*
 * Drives the group features end to end: each test seeds other users straight through the backend
 * with call, starts MainActivity for an onboarded device user, then taps through the UI and checks
 * both the screen and the backend's data. The private helpers wrap the invitation flow, where a
 * member creates a code, the joiner accepts it and the inviter approves the request. Polling idles
 * the main looper so queued callbacks run between checks. The app refreshes on timers, so tests
 * push the Compose main clock forward instead of waiting in real time.
 */
package com.belvanex.friendpicker

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentDialog
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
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
class GroupsTest : AppTest() {
    /**
     * Other users in these tests have no phone number, so each backend call made for them passes
     * null.
     */
    private fun u(uid: String, method: String, path: String, body: JSONObject? = null) = call(uid, null, method, path, body)
    private fun group(uid: String, name: String) = u(uid, "POST", "groups", JSONObject().put("name", name)).getJSONObject("group").getString("id")
    private fun code(uid: String, gid: String) = u(uid, "POST", "groups/$gid/invite-links").getString("code")
    private fun accept(uid: String, code: String) = u(uid, "POST", "invite-links/accept", JSONObject().put("code", code))
    /**
     * Approves whichever request the inviter's list returns first, so callers should leave only
     * one pending request.
     */
    private fun respond(inviter: String) =
        u(inviter, "POST", "invite-links/${u(inviter, "GET", "invite-links/requests").getJSONArray("requests").getJSONObject(0).getString("id")}/respond", JSONObject().put("action", "accept"))
    /**
     * Accepting a code only files a request; membership starts when the inviter approves it.
     */
    private fun join(uid: String, gid: String, inviter: String) { accept(uid, code(inviter, gid)); respond(inviter) }
    /**
     * Maps each element of the JSON array under key to its field string, in the backend's order.
     */
    private fun names(uid: String, path: String, key: String, field: String) = u(uid, "GET", path).getJSONArray(key).let { a -> (0 until a.length()).map { a.getJSONObject(it).getString(field) } }
    /** Taps by the node's click action, as the SOS button floats over the page's lower right corner. */
    private fun press(text: String) { waitFor(text); rule.onNodeWithText(text).apply { runCatching { performScrollTo() } }.tap() }
    /**
     * Sends the click as a semantics action rather than a touch, so an element drawn on top cannot
     * take it.
     */
    private fun SemanticsNodeInteraction.tap() = performSemanticsAction(SemanticsActions.OnClick)
    /**
     * The cast fails if the latest dialog is not a ComponentDialog.
     */
    private fun back() = (ShadowDialog.getLatestDialog() as ComponentDialog).onBackPressedDispatcher.onBackPressed()
    /**
     * Confirmation buttons reuse the label of the button that opened them, so this picks the node
     * inside a dialog.
     */
    private fun inDialog(text: String) = rule.onNode(hasText(text) and hasAnyAncestor(isDialog()))
    private fun gone(text: String) = until { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }
    /**
     * Each poll first runs everything queued on the main looper, so replies posted to the main
     * thread land between checks; on timeout the screen's texts are printed before rethrowing.
     */
    private fun until(condition: () -> Boolean) = try {
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }
    } catch (e: Throwable) { println("SCREEN: " + screen()); throw e }

    /** Taps "Add friend" and reads the link and the backup code from the text handed to the messaging app. */
    private fun shareInvite(): Pair<String, String> {
        // Robolectric records started activities here instead of launching them, which lets the
        // test read the share intent.
        val host = shadowOf(context as Application)
        click("Add friend · WhatsApp")
        var sent: Intent? = null
        until { sent = host.nextStartedActivity; sent != null }
        val text = sent!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The link is the message's second line; the code is the rest of the line after the backup
        // label.
        return text.lines()[1] to text.substringAfter("Backup code: ").lines()[0]
    }

    @Test
    fun createInviteApproveRejectAndLeave() {
        val me = onboarded()
        profile("u2", null, "Bina"); profile("u3", null, "Chitra")
        launchSignedIn()
        click("Groups")
        click("Create group")
        val create = rule.onNodeWithText("Create")
        create.assertIsNotEnabled()
        // performTextInput appends, so a blank-only name keeps Create disabled and the next input
        // leaves the name padded with blanks.
        rule.onNodeWithText("Group name").performTextInput("  ")
        create.assertIsNotEnabled()
        rule.onNodeWithText("Group name").performTextInput("Trip ")
        create.assertIsEnabled().performClick()
        waitFor("Started this group")
        val gid = u(me, "GET", "groups").getJSONArray("groups").getJSONObject(0).getString("id")

        // The first invitation is cancelled in the app, then the preview call shows the backend
        // rejects its code.
        val (url, cancelled) = shareInvite()
        assertEquals("https://api.invites.example/api/friendpicker/join#$cancelled", url)
        click("Cancel pending invitation")
        waitFor("Invitation cancelled.")
        assertEquals(INVALID, u("u2", "POST", "invite-links/preview", JSONObject().put("code", cancelled)).optString("error"))
        // u3 requests before u2, each through a fresh invitation; advancing the clock lets a timed
        // refresh load the requests.
        accept("u3", shareInvite().second)
        accept("u2", shareInvite().second)
        rule.mainClock.advanceTimeBy(10_000)
        waitFor("Bina → Trip")
        // The first Reject is taken to be u3's, as the next step waits for that request to
        // disappear.
        rule.onAllNodesWithText("Reject")[0].tap()
        gone("Chitra → Trip")
        click("Approve")
        rule.mainClock.advanceTimeBy(15_000)
        waitFor("Invited by Asha")
        assertTrue("Bina" in screen() && "Chitra" !in screen())
        assertEquals(listOf("Asha", "Bina"), names("u2", "groups/$gid/members", "members", "display_name"))

        press("Leave group")
        inDialog("Leave group").performClick()
        waitFor("No groups yet. Create a group or open an invitation from a friend.")
        // After leaving, u2 remains the only member, so the group outlives the user who started
        // it.
        assertEquals(listOf("Bina"), names("u2", "groups/$gid/members", "members", "display_name"))
    }

    @Test
    fun memberConnectionProfileAndGroupTabs() {
        val me = onboarded()
        profile("u2", null, "Bina", JSONObject().put("home_location", "Goa")); profile("u3", null, "Chitra")
        val trip = group(me, "Trip"); join("u2", trip, me)
        val home = group(me, "Home"); join("u3", home, me)
        // Each activity's window starts well before and ends well after the run, so it counts as
        // current whenever the test runs.
        fun post(uid: String, gid: String, title: String) = u(uid, "POST", "activities", JSONObject().put("request_id", title).put("kind", "activity")
            .put("title", title).put("starts_at", "2020-01-01T00:00Z").put("ends_at", "2099-01-01T00:00Z").put("group_ids", org.json.JSONArray(listOf(gid))))
        post("u2", trip, "Beach day"); post("u3", home, "Movie night")
        for ((uid, gid) in listOf("u2" to trip, "u3" to home)) {
            // A location session is opened first, and the position update names that same session
            // id.
            u(uid, "POST", "groups/$gid/location/session/s$uid")
            u(uid, "PUT", "groups/$gid/location", JSONObject().put("latitude", 15.5).put("longitude", 73.8).put("accuracy", 10).put("session_id", "s$uid"))
        }
        launchSignedIn()
        click("Groups")
        click("Trip")
        waitFor("Invited by Asha")

        press("Make inactive")
        inDialog("Make inactive").performClick()
        waitFor("Inactive between you and this member")
        press("Restore")
        inDialog("Restore").performClick()
        gone("Inactive between you and this member")
        // Once u2 turns the connection off from their side, this screen offers neither Restore nor
        // Make inactive.
        u("u2", "PUT", "groups/$trip/members/$me/connection", JSONObject().put("enabled", false))
        rule.mainClock.advanceTimeBy(15_000)
        waitFor("Inactive between you and this member")
        assertTrue("Restore" !in screen() && "Make inactive" !in screen())
        u("u2", "PUT", "groups/$trip/members/$me/connection", JSONObject().put("enabled", true))
        rule.mainClock.advanceTimeBy(15_000)
        waitFor("Make inactive")

        click("Bina")
        waitFor("Home: Goa")
        click("Close")
        // With sharing turned off, u2's member dialog shows the private notice instead of the home
        // location.
        u("u2", "POST", "auth/profile-option", JSONObject().put("share", false))
        click("Bina")
        waitFor("Additional profile details are private. The photo identifies this group member.")
        assertFalse("Home: Goa" in screen())
        click("Close")

        click("Activities")
        waitFor("[Activity] Beach day")
        assertFalse("[Activity] Movie night" in screen())
        // Map appears both in the bottom bar and inside the scrolling page; the ancestor test
        // picks the group page's entry.
        rule.onNode(hasText("Map") and hasAnyAncestor(hasScrollAction())).performClick()
        waitFor("Trip — group map")
        // Only u2 saved a position in Trip, so one of two members counts and u3, who shared in
        // Home, must not appear.
        waitFor("1 of 2 members have a saved position. Updates refresh every 15 seconds.")
        assertTrue("Bina" in screen() && "Chitra" !in screen())
    }

    @Test
    fun openingAnInviteLinkJoinsAfterApproval() {
        profile("u1", null, "Asha")
        val trip = group("u1", "Trip")
        val invitation = u("u1", "POST", "groups/$trip/invite-links")
        onboarded(name = "Bina")
        // The invitation arrives as a VIEW intent carrying the link the backend returned.
        launchSignedIn(Intent(Intent.ACTION_VIEW, Uri.parse(invitation.getString("url"))).setClass(context, MainActivity::class.java))
        waitFor("Asha invited you to Trip")
        click("Request group access")
        waitFor("Request sent. Asha will confirm before you join Trip.")
        respond("u1")
        back()
        rule.mainClock.advanceTimeBy(20_000)
        click("Trip")
        waitFor("Invited by Asha")
        assertTrue("Started this group" in screen())
        assertEquals(listOf("Asha", "Bina"), names("u1", "groups/$trip/members", "members", "display_name"))

        click("Back")
        // The same code, sent again in custom-scheme form after it was used to join, is reported
        // as invalid.
        newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("friendpicker://join?code=${invitation.getString("code")}")))
        waitFor(INVALID)
    }

    @Test
    fun joinGroupByPastingACodeOrLink() {
        profile("u1", null, "Asha")
        val code = code("u1", group("u1", "Trip"))
        onboarded(name = "Bina")
        launchSignedIn()
        click("Groups")
        click("Join group")
        rule.onNodeWithText("Invitation code or link").performTextInput("x".repeat(40))
        click("Check invitation")
        waitFor(INVALID)
        // Replacement clears the field first; the padded custom-scheme link still resolves, so
        // pasted input is trimmed and the code read from it.
        rule.onNodeWithText("Invitation code or link").performTextReplacement(" friendpicker://join?code=$code ")
        click("Check invitation")
        waitFor("Asha invited you to Trip")
        click("Request group access")
        waitFor("Request sent. Asha will confirm before you join Trip.")
        assertEquals(listOf("Bina"), names("u1", "invite-links/requests", "requests", "display_name"))
    }

    @Test
    fun locationSwitchTurnsSharingOffAndOnForThatGroup() {
        val me = onboarded()
        group(me, "Trip"); group(me, "Home")
        fun sharing() = u(me, "GET", "groups").getJSONArray("groups").let { a -> (0 until a.length()).map { a.getJSONObject(it).getBoolean("location_enabled") } }
        launchSignedIn()
        click("Groups")
        until { rule.onAllNodes(isToggleable()).fetchSemanticsNodes().size == 2 }
        val trip = rule.onAllNodes(isToggleable())[0]
        trip.assertIsOn().tap()
        until { sharing() == listOf(false, true) }
        trip.assertIsOff()
        assertFalse("Share location?" in screen())
        // Turning sharing back on without location permission opens the Share location dialog, yet
        // the backend already records it enabled.
        trip.tap()
        waitFor("Share location?")
        assertEquals(listOf(true, true), sharing())
        shadowOf(context as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        click("Continue")
        gone("Permission needed")
        // With permission granted, a later off and on cycle brings no dialog.
        trip.tap()
        until { sharing() == listOf(false, true) }
        trip.tap()
        until { sharing() == listOf(true, true) }
        // The switch turns on when the app has the server's reply, a moment after the server has it.
        until { runCatching { trip.assertIsOn() }.isSuccess }
        assertFalse("Share location?" in screen())
    }

    @Test
    fun readIntentTakesOnlyInviteLinksWithAValidCode() {
        val code = "Ab0_-".repeat(8)
        fun read(link: String) = PendingInvitation.readIntent(context, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        // The accepted shapes are the https join link with the code as fragment and the
        // custom-scheme join link with a code query parameter.
        read("https://api.invites.example/api/friendpicker/join#$code")
        assertEquals(code, PendingInvitation.code)
        read("friendpicker://join?code=${code.reversed()}")
        assertEquals(code.reversed(), PendingInvitation.code)
        // Each rejected link leaves the last accepted code in place: another host, another path,
        // another custom-scheme host, a 31-character code, two codes joined by x, and a code
        // ending in an exclamation mark.
        for (link in listOf("https://evil.example/api/friendpicker/join#$code", "https://api.invites.example/join#$code",
            "friendpicker://open?code=$code", "friendpicker://join?code=${code.take(31)}", "friendpicker://join?code=${code}x${code}",
            "friendpicker://join?code=${code.dropLast(1)}!")) {
            read(link)
            assertEquals(link, code.reversed(), PendingInvitation.code)
        }
        // A later start without a link, after the process was gone, still has the pending code.
        PendingInvitation.code = ""
        PendingInvitation.readIntent(context, Intent())
        assertEquals(code.reversed(), PendingInvitation.code)
        // clear resets the in-memory code and deletes the stored pending entry, so the following
        // empty intent restores nothing.
        PendingInvitation.clear(context)
        PendingInvitation.readIntent(context, Intent())
        assertEquals("", PendingInvitation.code)
        assertFalse(context.getSharedPreferences("invitation", Context.MODE_PRIVATE).contains("pending"))
    }

    @Test
    fun inviteCodeOfAPastedLink() {
        // inviteCode is private and top-level in LinkInvitations.kt, so it is reached by
        // reflection; it takes the field's MutableState, not a String.
        val inviteCode = Class.forName("com.belvanex.friendpicker.LinkInvitationsKt")
            .getDeclaredMethod("inviteCode", MutableState::class.java).apply { isAccessible = true }
        fun of(pasted: String) = inviteCode.invoke(null, mutableStateOf(pasted)) as String
        assertEquals("AB12", of(" https://api.invites.example/api/friendpicker/join#AB12 "))
        assertEquals("AB12", of("friendpicker://join?code=AB12"))
        // When a link has both, the code query parameter wins over the fragment.
        assertEquals("AB12", of("https://api.invites.example/join?code=AB12#XY"))
        assertEquals("AB12", of("\tAB12\n"))
        // Text that is not a recognised link comes back unchanged.
        assertEquals("mailto:x", of("mailto:x"))
    }

    private companion object {
        /**
         * Shown for a code the app cannot use, whether cancelled, already used or unknown.
         */
        const val INVALID = "This invitation is no longer valid. Ask your friend for a new link."
    }
}
