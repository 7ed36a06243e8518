/*
 * Drives the SOS screen and the Settings tab through Compose test queries under Robolectric. Each
 * test checks the result on screen and, where it matters, through direct API calls made as "u2",
 * the other group member, who shows as Ravi. Most tests start from an onboarded user who shares a
 * group with +919999999999, launch MainActivity, and then alternate clicks with waits. Advancing
 * the Compose main clock lets the screen refresh or repeat its timed work, while ShadowSystemClock
 * ages a location fix. The tests cover sending, acknowledging and resolving alerts, attaching a
 * location, opening a group from an intent, registering and removing the device token, editing the
 * profile, privacy, Google linking, the permission and notice screens, and sign-out.
 */
package com.belvanex.friendpicker

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import java.io.ByteArrayInputStream
import java.time.Duration
import java.util.Base64
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class SosSettingsTest : AppTest() {
    private val phone = "+919999999999"

    /**
     * Gets the group's live SOS alerts as the other member sees them, read from the API rather
     * than from the UI.
     */
    private fun alerts(gid: String) = call("u2", null, "GET", "groups/$gid/sos").getJSONArray("alerts").rows()
    /**
     * Returns true when no node shows the text. Unlike assertDoesNotExist it returns a Boolean, so
     * it also works inside assertTrue and eventually.
     */
    private fun absent(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    /** Opens the Settings tab once its profile has loaded, so the page no longer moves. */
    private fun settings() { click("Settings"); waitFor("Edit profile") }
    /**
     * Gets the profile of uid as the other member reads it, so the privacy and connection rules
     * for that reader apply.
     */
    private fun seenBy(gid: String, uid: String) = call("u2", null, "GET", "groups/$gid/members/$uid").getJSONObject("user")

    @Test
    fun sosIsSentAcknowledgedByTheOtherMemberAndResolvedByTheSender() {
        val me = onboarded()
        val gid = sharedGroup(me, phone)
        launch()
        click("SOS")
        waitFor("✓ Trek")
        click("SEND SOS")
        waitFor("Send SOS to Trek?")
        // No location fix is given in this test, so the dialog warns that no location will be
        // attached.
        waitFor("No fresh location. Start sharing first to include a location.")
        click("SEND SOS NOW")
        waitFor("SOS created and notification delivery was recorded.")
        waitFor("Asha needs help")
        waitFor("Status: active")
        assertTrue(absent("I’m responding"))
        val alert = alerts(gid).single()
        assertEquals("Asha", alert.text("sender_display_name"))
        // The alert was sent without a location, so the API reports location as null.
        assertTrue(alert.isNull("location"))
        call("u2", null, "POST", "sos/${alert.text("id")}/acknowledge")
        // The acknowledgement happened outside the UI. Moving the Compose clock 15 s forward lets
        // the screen refresh and show it.
        rule.mainClock.advanceTimeBy(15_000)
        waitFor("Acknowledged by: Ravi")
        click("Mark resolved")
        waitFor("Status: resolved")
        assertEquals("resolved", alerts(gid).single().text("status"))
    }

    @Test
    fun othersAcknowledgeAnAlertAndOnlyItsSenderMayResolveIt() {
        val me = onboarded()
        val gid = sharedGroup(me, phone)
        // The other member creates the alert before launch, so the SOS screen opens with an alert
        // this user did not send.
        call("u2", null, "POST", "sos", JSONObject().put("group_id", gid).put("message", "Flat tyre").put("include_location", false))
        launch()
        click("SOS")
        waitFor("Ravi needs help")
        // Only the sender may resolve an alert, so this user gets no resolve button.
        assertTrue(absent("Mark resolved"))
        click("I’m responding")
        waitFor("Acknowledged by: Asha")
        assertEquals("Asha", alerts(gid).single().getJSONArray("acknowledged_by_display_names").getJSONObject(0).text("display_name"))
    }

    @Test
    fun sosCarriesTheFreshLocationWhenChosen() {
        val me = onboarded()
        val gid = sharedGroup(me, phone)
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5))
        allowLocation(me)
        launch()
        // Waits until the app has registered a location listener, so that the fix delivered next
        // has a listener to reach.
        eventually { locations.locationUpdateListeners.isNotEmpty() }
        fix(18.52)
        click("SOS")
        click("SEND SOS")
        waitFor("Include my fresh location snapshot")
        // onNode needs exactly one match, so the include-location checkbox must be the only
        // toggleable node on screen.
        rule.onNode(isToggleable()).performClick()
        // A fix older than a minute is refused, and the reason shows in the still-open dialog.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61))
        click("SEND SOS NOW")
        // Matching through an ancestor that also holds the send button ties the message to the
        // open dialog rather than to other text on screen.
        rule.onNode(hasText("Current location is stale or unavailable. Try again or uncheck location.") and hasAnyAncestor(hasAnyDescendant(hasText("SEND SOS NOW")))).assertExists()
        assertTrue(alerts(gid).isEmpty())
        // A new fix is fresh again, and the same dialog sends it. The stored latitude must be this
        // newer one, not 18.52.
        fix(18.53)
        click("SEND SOS NOW")
        waitFor("Asha needs help")
        assertEquals(18.53, alerts(gid).single().getJSONObject("location").getDouble("latitude"), 0.0)
    }

    @Test
    fun anSosNotificationOpensTheMapAndTheDialogForItsGroup() {
        val me = onboarded()
        sharedGroup(me, phone)
        // With two shared groups, seeing Family selected shows that the intent chose it rather
        // than the app falling back to the first group.
        val gid = sharedGroup(me, phone, "Family")
        launch(Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_GROUP, gid))
        waitFor("✓ Family")
        waitFor("All circles map")
    }

    @Test
    fun theDeviceTokenIsRegisteredOnceNotificationsAreAllowedAndRenewedEveryMinute() {
        onboarded()
        val relay = relay()
        launch()
        // The first activities fetch shows that the app has started its calls, so the missing
        // token PUT below means something.
        eventually { relay.calls.any { it.startsWith("GET activities") } }
        val notifications = withActivity { it.getSystemService(NotificationManager::class.java) }
        // Without POST_NOTIFICATIONS, no token is sent and the SOS channel does not exist.
        assertTrue(relay.calls.none { it.startsWith("PUT device") })
        assertNull(notifications.getNotificationChannel("friendpicker_sos"))
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // A minute on the Compose clock brings the next timed check, which now finds the
        // permission.
        rule.mainClock.advanceTimeBy(60_000)
        val sent = "PUT device {\"token\":\"${FirebaseMessaging.getInstance().token.result}\"}"
        // Exactly one PUT has this body, carrying the current token. eventually retries until the
        // count matches.
        eventually { relay.calls.count { it == sent } == 1 }
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("friendpicker_sos").importance)
        // One more minute sends the same PUT again with the token unchanged, so the count becomes
        // two.
        rule.mainClock.advanceTimeBy(60_000)
        eventually { relay.calls.count { it == sent } == 2 }
    }

    @Test
    fun editedProfileIsSeenByGroupMembers() {
        val me = onboarded()
        val gid = sharedGroup(me, phone)
        val photo = Uri.parse("content://photos/asha.jpg")
        // Reads of this URI through the content resolver return the decoded PHOTO bytes, so the
        // picker result below has an image behind it.
        shadowOf(context.contentResolver).registerInputStreamSupplier(photo) { ByteArrayInputStream(Base64.getDecoder().decode(PHOTO)) }
        launch()
        settings()
        waitFor("FriendPicker 0.7.5 · native maps + member photos")
        click("Edit profile")
        rule.onNodeWithText("Name").performTextReplacement("Asha Rao")
        rule.onNodeWithText("Occupation / business").performScrollTo().performTextReplacement("Nurse")
        click("Change photo")
        // Answers the photo picker the app just started with RESULT_OK and the registered URI.
        withActivity { shadowOf(it).receiveResult(shadowOf(it).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(photo)) }
        // Waits up to 10 s for Save profile to become enabled after the picked photo has been
        // handled.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Save profile") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        click("Save profile")
        waitFor("Profile saved.")
        val user = seenBy(gid, me)
        assertEquals("Asha Rao", user.text("display_name"))
        assertEquals("Nurse", user.getJSONObject("details").text("occupation"))
        // The stored photo is not PHOTO, so the app does not send the picked image's bytes
        // unchanged.
        assertNotEquals(PHOTO, user.text("photo_base64"))
    }

    @Test
    fun profilePrivacyDecidesWhetherMembersSeeTheDetails() {
        val me = onboarded()
        val gid = sharedGroup(me, phone)
        launch()
        settings()
        // Opens the privacy dialog and picks the choice at index. It clicks only once the dialog
        // shows exactly two selectable rows and the first is enabled.
        fun choose(index: Int) {
            click("Profile")
            val choices = rule.onAllNodes(isSelectable() and hasAnyAncestor(isDialog()))
            eventually { choices.fetchSemanticsNodes().size == 2 && isEnabled().matches(choices.fetchSemanticsNodes()[0]) }
            choices[index].performClick()
            click("Save")
            // The dialog title disappearing means the save finished and the dialog closed.
            eventually { absent("Profile privacy") }
        }
        choose(0)
        // Choice 0 hides the details from members. Choice 1 shares them, so the other member then
        // reads the home location Pune.
        assertFalse(seenBy(gid, me).has("details"))
        click("Profile")
        eventually { isEnabled().matches(rule.onAllNodes(isSelectable() and hasAnyAncestor(isDialog())).fetchSemanticsNodes()[0]) }
        // Reopening the dialog shows the saved choice still selected, and Cancel closes it without
        // a change.
        rule.onAllNodes(isSelectable() and hasAnyAncestor(isDialog()))[0].assertIsSelected()
        click("Cancel")
        choose(1)
        assertEquals("Pune", seenBy(gid, me).getJSONObject("details").text("home_location"))
    }

    @Test
    fun linkGoogleAccountLinksTheDevicesGoogleAccountToThePhoneUser() {
        // The property lists the device's Google accounts for this test only. It is cleared in
        // finally so that later tests are not affected.
        System.setProperty("google.accounts", "asha@example.com")
        try {
            onboarded("+919777777777")
            launch()
            settings()
            click("Link Google account")
            waitFor("Google is linked. Your profile and groups are preserved.")
            // The signed-in Firebase user now has a provider entry for google.com.
            assertTrue(FirebaseAuth.getInstance().currentUser!!.providerData.any { it.providerId == "google.com" })
        } finally {
            System.clearProperty("google.accounts")
        }
    }

    @Test
    fun devicePermissionsOpenTheAppsSettingsAndEachNoticeOpens() {
        onboarded()
        launch()
        settings()
        click("Device permissions")
        val started = withActivity { shadowOf(it).nextStartedActivity }
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.action)
        // The intent opens the app-details settings screen for this package.
        assertEquals("package:${context.packageName}", started.dataString)
        click("License notices")
        val notices = context.assets.open("legal/notices.json").bufferedReader().use { JSONObject(it.readText()) }
        // Each key of the asset is a notice title. Clicking the title must show the key's value as
        // the text, and Done returns to the list for the next title.
        notices.keys().forEach { title ->
            click(title)
            waitFor(notices.getString(title))
            click("Done")
        }
    }

    @Test
    fun signOutRemovesTheDeviceTokenClearsTheMapCachesAndReturnsToSignIn() {
        val me = onboarded()
        val relay = relay()
        // Seeds this user's map cache so the test can check that sign-out empties it. commit
        // writes the entry before launch.
        val cache = context.getSharedPreferences("map_cache_$me", Context.MODE_PRIVATE).apply { edit().putString("people", "[]").commit() }
        // This is the token from before sign-out. It must be the one removed, and the token
        // afterwards must differ from it.
        val token = FirebaseMessaging.getInstance().token.result
        launch()
        settings()
        click("Sign out")
        waitFor("Use a FriendPicker account")
        assertTrue(relay.calls.contains("POST device/remove {\"token\":\"$token\"}"))
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(cache.all.isEmpty())
        assertNotEquals(token, FirebaseMessaging.getInstance().token.result)
    }
}
