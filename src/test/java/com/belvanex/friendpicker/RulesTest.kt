/*
 * Checks two app rules: how apiCall turns each kind of reply into the (data, error) pair given to
 * its callback, and which user JSON profileBasicsComplete accepts. The first test takes one caller
 * from signed out, to signed in with no saved name, to a saved profile. It then points the
 * friendpicker.api property at a plain server, and after that at a stopped one.
 */
package com.belvanex.friendpicker

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RulesTest : AppTest() {
    /**
     * Blocks for up to 10 seconds, idling the main looper each round so that a callback posted to
     * the main thread can run. If no reply arrives in time, reply stays null and the !! fails the
     * test.
     */
    private fun api(path: String, method: String = "GET", body: JSONObject? = null): Pair<JSONObject?, String?> {
        var reply: Pair<JSONObject?, String?>? = null
        apiCall(path, method, body) { data, error -> reply = data to error }
        val end = System.currentTimeMillis() + 10_000
        while (reply == null && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
        return reply!!
    }

    @Test
    fun apiCallHandsOnRepliesAndErrors() {
        assertEquals(null to "Sign in again.", api("groups"))
        val uid = signIn()
        assertEquals(null to "Save your name in Settings first.", api("auth/me"))
        profile(uid, "+919999999999", "Asha")
        assertEquals("Asha", api("auth/me").first!!.getJSONObject("user").getString("display_name"))
        assertEquals(null to "Item unavailable. Refresh the list.", api("groups/none/members"))
        // Port 0 picks a free port. Every path gets status 502 with a body that is not JSON, and
        // the expected message names that status.
        val plain = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(502, 3); it.responseBody.use { out -> out.write("Bad".toByteArray()) } }
            start()
        }
        System.setProperty("friendpicker.api", "http://127.0.0.1:${plain.address.port}/")
        assertEquals(null to "Server error 502.", api("groups"))
        plain.stop(0)
        // The same URL now reaches no server. The error text isn't fixed here, so the test only
        // checks that it is not blank.
        val (data, error) = api("groups")
        assertNull(data)
        assertTrue(error!!.isNotBlank())
    }

    @Test
    fun profileBasicsNeedNamePhotoAndPlace() {
        // A null home leaves out the whole details object, which is the last case checked.
        fun user(name: Any, photo: Any, home: Any?) = JSONObject().put("display_name", name).put("photo_base64", photo)
            .apply { if (home != null) put("details", JSONObject().put("home_location", home)) }
        assertTrue(profileBasicsComplete(user("Asha", PHOTO, "Pune")))
        // A value of only spaces counts as missing, just as JSONObject.NULL does for the photo.
        assertFalse(profileBasicsComplete(user("  ", PHOTO, "Pune")))
        assertFalse(profileBasicsComplete(user("Asha", JSONObject.NULL, "Pune")))
        assertFalse(profileBasicsComplete(user("Asha", " ", "Pune")))
        assertFalse(profileBasicsComplete(user("Asha", PHOTO, " ")))
        assertFalse(profileBasicsComplete(user("Asha", PHOTO, null)))
    }
}
