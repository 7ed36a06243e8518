/*
 * Walks the sign-in path from the legal notice gate, through Google and phone sign-in, to profile
 * setup and the permission step. Screens are checked by their texts, and outcomes are checked in
 * FirebaseAuth, the backend's auth/me reply and shared preferences. Inputs such as the Google
 * accounts on offer and the accepted phone test codes are set as system properties before launch.
 * Restarting the backend and launching again shows which steps stay passed: the notice and
 * location consent are read from the device, while the profile is put back with signIn and
 * profile.
 */
package com.belvanex.friendpicker

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.google.firebase.auth.FirebaseAuth
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class OnboardingTest : AppTest() {
    /**
     * Marks the notice as read in the "preview" preferences so the app opens at the login page.
     * commit() writes synchronously, before launch reads it.
     */
    private fun noticeRead() = context.getSharedPreferences("preview", Context.MODE_PRIVATE).edit().putBoolean("notice", true).commit()

    /**
     * Finds a node that takes text input and whose text contains the label, so one call finds the
     * field by its label.
     */
    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label, substring = true))

    @Test
    fun noticeGateOpensEachNoticeAndIsPassedOnce() {
        launch()
        waitFor("Welcome to your circle")
        listOf("Terms of service", "Privacy", "Open-source licences").forEach { title ->
            click(title)
            // Each notice body must equal the entry under the same title in the bundled
            // legal/notices.json, so the titles serve as the file's keys.
            waitFor(JSONObject(context.assets.open("legal/notices.json").reader().readText()).getString(title))
            click("Done")
        }
        click("Continue")
        waitFor("Use a FriendPicker account")
        // Legal on the login page leads back to the notice gate.
        click("Legal")
        waitFor("Welcome to your circle")
        // After a backend restart the app still opens at the login page, so passing the notice is
        // kept on the device.
        stopBackend()
        startBackend()
        launch()
        waitFor("Use a FriendPicker account")
    }

    @Test
    fun googleSignInWithEachAccountOption() {
        // Offers two accounts to Google sign-in. After signing out, the FriendPicker-account
        // option must reach a different Firebase user than the Google one.
        System.setProperty("google.accounts", "ann@example.com,ben@example.com")
        noticeRead()
        launch()
        waitForDescription("Sign in with Google")
        // The login page's parts stand one below another, not on top of each other.
        fun top(text: String) = rule.onNodeWithText(text).getBoundsInRoot().top
        // Each check lets the parts touch (bottom equal to top) but not overlap.
        assertTrue(rule.onNodeWithContentDescription("FriendPicker logo").getBoundsInRoot().bottom <= top("Social missions and fun with your friends"))
        assertTrue(rule.onNodeWithContentDescription("Sign in with Google").getBoundsInRoot().bottom <= top("Use a FriendPicker account"))
        rule.onNodeWithContentDescription("Sign in with Google").performClick()
        waitFor("Let’s get to know you")
        waitFor("Signed in with Google")
        val first = FirebaseAuth.getInstance().currentUser!!.uid
        click("Sign out")
        click("Use a FriendPicker account")
        waitFor("Let’s get to know you")
        assertNotEquals(first, FirebaseAuth.getInstance().currentUser!!.uid)
    }

    @Test
    fun googleSignInFailureHelpAndOtherLinks() {
        // An empty account list makes Google sign-in fail and leaves no Firebase user.
        System.setProperty("google.accounts", "")
        noticeRead()
        launch()
        waitForDescription("Sign in with Google")
        rule.onNodeWithContentDescription("Sign in with Google").performClick()
        waitFor("Google sign-in could not finish", substring = true)
        assertEquals(null, FirebaseAuth.getInstance().currentUser)
        click("Create account, reset password and settings")
        click("Copy sign-in details for support")
        waitFor("Details copied")
        // The copied text is also the assertion message, so a failure prints what was copied.
        val copied = context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(copied, copied.contains("Package: com.belvanex.friendpicker") && copied.contains("Android: "))
        click("Done")
        click("Owner sign-in")
        waitFor("Your phone number is your login. No email or password.")
    }

    @Test
    fun phoneSignInChecksNumberAndCode() {
        // Registers one test number with the only code it accepts, 246810; any other code fails
        // verification.
        System.setProperty("firebase.auth.testPhoneNumbers", "+919876543210=246810")
        noticeRead()
        launch()
        click("Owner sign-in")
        field("Phone number").performTextReplacement("9876543210")
        // SEND CODE stays disabled until the screen's only toggleable node is switched on.
        rule.onNodeWithText("SEND CODE").assertIsNotEnabled()
        rule.onNode(isToggleable()).performClick()
        click("SEND CODE")
        // A number without a country code is refused even after the toggle is on, so this message
        // comes from the number check.
        waitFor("Enter a complete number with country code", substring = true)
        field("Phone number").performTextReplacement("+91 98765-43210")
        click("SEND CODE")
        // A valid send starts a 60 s countdown, during which resending is disabled.
        waitFor("Retry available in 60 s")
        rule.onNodeWithText("Retry available in 60 s").assertIsNotEnabled()
        field("Verification code").performTextInput("135790")
        click("VERIFY AND ENTER")
        waitFor("Verification failed. Check the code or request a new one.")
        // 61 s on the Compose clock passes the countdown, and resending becomes enabled.
        rule.mainClock.advanceTimeBy(61_000)
        waitFor("Send code again")
        rule.onNodeWithText("Send code again").assertIsEnabled()
        // Change number returns to SEND CODE with the same number, so the second send goes to the
        // test number and its code 246810 passes.
        click("Change number")
        waitFor("SEND CODE")
        click("SEND CODE")
        field("Verification code").performTextInput("246810")
        click("VERIFY AND ENTER")
        waitFor("Phone: +919876543210")
        assertEquals("+919876543210", FirebaseAuth.getInstance().currentUser!!.phoneNumber)
    }

    @Test
    fun newUserSetsUpProfileWithPhotoThenPermissionsOnce() {
        noticeRead()
        val uid = signIn("+919812345678")
        launch()
        waitFor("Let’s get to know you")
        waitFor("Phone: +919812345678")
        val save = rule.onNodeWithText("Save and continue")
        field("Name").performTextInput("Asha")
        field("Place (city / town)").performTextInput("Pune")
        // Name and place are filled in, but Save stays disabled until a photo is chosen.
        save.assertIsNotEnabled()
        click("Add photo")
        // Writes a 640×480 PNG to a temp file and returns its file Uri as the result of the
        // GET_CONTENT request the app started.
        val image = File.createTempFile("photo", ".png").also { ImageIO.write(BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", it) }
        withActivity {
            val request = shadowOf(it).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
            shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        }
        waitFor("Change photo")
        save.assertIsEnabled()
        click("Save and continue")
        waitFor("One quick setup")
        // The server's copy must pass profileBasicsComplete and carry the typed name.
        val user = call(uid, "+919812345678", "GET", "auth/me").getJSONObject("user")
        assertTrue(profileBasicsComplete(user) && user.getString("display_name") == "Asha")

        click("Continue to permissions")
        // The app asks for notifications first, then for fine and coarse location together; answer
        // fails if the order or set differs.
        withActivity { answer(it, Manifest.permission.POST_NOTIFICATIONS) }
        withActivity { answer(it, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION) }
        waitFor("Friends’ upcoming activities")
        // Granting location during setup records consent per user under location_consent_<uid>.
        assertTrue(context.getSharedPreferences("location_consent_$uid", Context.MODE_PRIVATE).getBoolean("agreed", false))
        // After a backend restart the profile is put back with signIn and profile, and the
        // relaunched app must reach the feed again.
        stopBackend()
        startBackend()
        signIn("+919812345678")
        profile(uid, "+919812345678", "Asha")
        launch()
        waitFor("Friends’ upcoming activities")
    }

    /** The user answers the system's permission prompt with a grant. */
    private fun answer(activity: Activity, vararg permissions: String) {
        // Takes the last request the shadow recorded and requires it to name exactly these
        // permissions in this order.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(permissions.toList(), request.requestedPermissions.toList())
        shadowOf(activity.application).grantPermissions(*permissions)
        // The system closes the prompt, so the activity may ask again.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false)
        // Reports every permission as granted back to the activity, with the request's own code.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(permissions.size) { PackageManager.PERMISSION_GRANTED })
    }

    @Test
    fun completeProfileSkipsSetup() {
        noticeRead()
        val uid = signIn()
        profile(uid, "+919999999999", "Asha")
        launch()
        waitFor("One quick setup")
        // Skipping leaves the consent flag unset, so it reads as the false default.
        click("Skip for now — permissions are never required")
        waitFor("Friends’ upcoming activities")
        assertFalse(context.getSharedPreferences("location_consent_$uid", Context.MODE_PRIVATE).getBoolean("agreed", false))
    }
}
