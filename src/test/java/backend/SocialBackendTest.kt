package backend

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.time.Clock
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.Base64

/** The server rules the app's jobs rest on, over plain HTTP against a started [SocialBackend]. */
class SocialBackendTest {
    private class MutableClock(var now: Instant) : Clock() {
        override fun getZone(): ZoneId = ZoneOffset.UTC
        override fun withZone(zone: ZoneId): Clock = fixed(now, zone)
        override fun instant(): Instant = now
    }

    private val clock = MutableClock(Instant.parse("2026-12-18T10:00:00Z")) // 15:30 IST
    private val server = SocialBackend(clock)
    private val http = OkHttpClient()
    private lateinit var base: String
    private var status = 0
    private lateinit var gid: String

    @Before fun setUp() {
        base = server.start()
        profile("u1", "Asha", birthday = "12-18"); profile("u2", "Bina"); profile("u3", "Chetan")
        gid = ok("u1", "POST", "groups", JSONObject().put("name", "Family")).getJSONObject("group").getString("id")
        join("u2", gid)
    }

    @After fun tearDown() = server.stop()

    private fun token(uid: String) = Base64.getUrlEncoder().withoutPadding()
        .encodeToString(JSONObject().put("uid", uid).put("phone", "+919800000000").toString().toByteArray())

    private fun call(uid: String, method: String, path: String, body: JSONObject? = null): JSONObject {
        val json = (body ?: JSONObject()).toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder().url(base + path).header("Authorization", "Bearer ${token(uid)}")
        when (method) { "POST" -> request.post(json); "PUT" -> request.put(json); "DELETE" -> request.delete(); else -> request.get() }
        return http.newCall(request.build()).execute().use { status = it.code; JSONObject(it.body!!.string()) }
    }

    private fun ok(uid: String, method: String, path: String, body: JSONObject? = null) =
        call(uid, method, path, body).also { assertEquals("$method $path → $it", 200, status) }

    private fun error(expectedStatus: Int, uid: String, method: String, path: String, body: JSONObject? = null): String =
        call(uid, method, path, body).let { assertEquals("$method $path → $it", expectedStatus, status); it.getString("error") }

    private fun profile(uid: String, name: String, birthday: String = "") = ok(uid, "PUT", "profile", JSONObject()
        .put("display_name", name).put("photo_base64", "/9j/4AAQ")
        .put("details", JSONObject().put("home_location", "Pune").put("birthday", birthday).put("about", "Hello from $name")))

    private fun invite(gid: String, by: String = "u1") = ok(by, "POST", "groups/$gid/invite-links")

    private fun requests(uid: String) = ok(uid, "GET", "invite-links/requests").getJSONArray("requests").objects()

    private fun join(uid: String, gid: String, inviter: String = "u1") {
        ok(uid, "POST", "invite-links/accept", JSONObject().put("code", invite(gid, inviter).getString("code")))
        ok(inviter, "POST", "invite-links/${requests(inviter).single().getString("id")}/respond", JSONObject().put("action", "accept"))
    }

    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }
    private fun members(uid: String) = ok(uid, "GET", "groups/$gid/members").getJSONArray("members").objects()
    private fun person(viewer: String, uid: String, path: String = "map?group_id=$gid") =
        ok(viewer, "GET", path).getJSONArray("people").objects().single { it.getString("user_id") == uid }
    private fun activities(uid: String, path: String = "activities") = ok(uid, "GET", path).getJSONArray("activities").objects()

    @Test fun newUsersNeedAProfileAndGroupsNeedMembership() {
        val fresh = "Save your name in Settings first."
        assertEquals(fresh, error(403, "new", "GET", "auth/me"))
        assertEquals(fresh, error(403, "new", "POST", "groups", JSONObject().put("name", "Mine")))
        assertEquals(fresh, error(403, "new", "POST", "invite-links/accept", JSONObject().put("code", invite(gid).getString("code"))))
        assertEquals("+919800000000", ok("u1", "GET", "auth/me").getJSONObject("user").getString("phone"))

        val unavailable = "Item unavailable. Refresh the list."
        for ((method, path) in listOf("GET" to "groups/$gid/members", "GET" to "groups/$gid/members/u1", "GET" to "groups/$gid/activities",
                "GET" to "map?group_id=$gid", "GET" to "groups/$gid/locations", "GET" to "groups/$gid/sos", "POST" to "groups/$gid/invite-links",
                "POST" to "groups/$gid/location/session/s3", "POST" to "groups/$gid/leave", "GET" to "groups/missing/members"))
            assertEquals("$method $path", unavailable, error(404, "u3", method, path, JSONObject().put("enabled", true)))
        assertEquals(unavailable, error(404, "u3", "POST", "sos", JSONObject().put("group_id", gid).put("message", "").put("include_location", false)))
        assertEquals(listOf("Family"), ok("u2", "GET", "groups").getJSONArray("groups").objects().map { it.getString("name") })
        ok("u2", "POST", "groups/$gid/leave")
        assertEquals(unavailable, error(404, "u2", "GET", "groups/$gid/members"))
    }

    @Test fun invitationsAreSingleUseExpireAfterSevenDaysAndCanBeCancelled() {
        val first = invite(gid)
        val code = first.getString("code")
        assertTrue(code.matches(Regex("[A-Za-z0-9_-]{32,64}")))
        assertEquals("https://api.invites.example/api/friendpicker/join#$code", first.getString("url"))
        val preview = ok("u3", "POST", "invite-links/preview", JSONObject().put("code", code)).getJSONObject("invitation")
        assertEquals("Family", preview.getString("group_name")); assertEquals("Asha", preview.getString("invited_by_name"))
        error(400, "u2", "POST", "invite-links/accept", JSONObject().put("code", code)) // already a member: code stays usable
        ok("u3", "POST", "invite-links/accept", JSONObject().put("code", code))
        assertFalse(call("u3", "POST", "invite-links/preview", JSONObject().put("code", code)).has("invitation")); assertEquals(404, status)
        error(404, "u3", "POST", "invite-links/accept", JSONObject().put("code", code))

        // Pending until the inviter approves; approval adds the member with invited_by = inviter.
        error(404, "u3", "GET", "groups/$gid/members")
        val request = requests("u1").single()
        assertEquals("Chetan", request.getString("display_name")); assertEquals("Family", request.getString("group_name"))
        error(404, "u2", "POST", "invite-links/${request.getString("id")}/respond", JSONObject().put("action", "accept"))
        ok("u1", "POST", "invite-links/${request.getString("id")}/respond", JSONObject().put("action", "accept"))
        val rows = members("u3").associateBy { it.getString("user_id") }
        assertEquals("", rows.getValue("u1").getString("invited_by_name"))
        assertEquals("Asha", rows.getValue("u3").getString("invited_by_name"))
        assertTrue(rows.getValue("u3").getBoolean("mine"))
        assertTrue(requests("u1").isEmpty())

        // A rejected request adds no one.
        val other = ok("u1", "POST", "groups", JSONObject().put("name", "Work")).getJSONObject("group").getString("id")
        ok("u3", "POST", "invite-links/accept", JSONObject().put("code", invite(other).getString("code")))
        ok("u1", "POST", "invite-links/${requests("u1").single().getString("id")}/respond", JSONObject().put("action", "reject"))
        error(404, "u3", "GET", "groups/$other/members")

        // Cancelled by its creator only; then unusable.
        val cancelled = invite(gid)
        val id = cancelled.getJSONObject("invitation").getString("id")
        error(403, "u2", "DELETE", "invite-links/$id")
        ok("u1", "DELETE", "invite-links/$id")
        error(404, "u3", "POST", "invite-links/preview", JSONObject().put("code", cancelled.getString("code")))

        // Seven days.
        val late = invite(gid).getString("code")
        clock.now = clock.now.plus(Duration.ofDays(7)).minusSeconds(1)
        ok("u3", "POST", "invite-links/preview", JSONObject().put("code", late))
        clock.now = clock.now.plusSeconds(1)
        error(404, "u3", "POST", "invite-links/accept", JSONObject().put("code", late))
    }

    @Test fun inactiveConnectionHidesPositionProfileAndActivities() {
        ok("u1", "POST", "groups/$gid/location/session/s1")
        ok("u1", "PUT", "groups/$gid/location", JSONObject().put("latitude", 18.52).put("longitude", 73.85).put("accuracy", 8.0).put("session_id", "s1"))
        ok("u1", "POST", "activities", JSONObject().put("request_id", "r1").put("kind", "activity").put("title", "Tea").put("body", "")
            .put("starts_at", "2026-12-18T16:00+05:30").put("ends_at", "2026-12-18T17:00+05:30").put("group_ids", JSONArray().put(gid)))
        val seen = person("u2", "u1")
        assertEquals(18.52, seen.getDouble("latitude"), 0.0); assertTrue(seen.getBoolean("live"))
        assertEquals("Hello from Asha", ok("u2", "GET", "groups/$gid/members/u1").getJSONObject("user").getJSONObject("details").getString("about"))
        assertEquals(1, activities("u2").count { it.getString("kind") == "activity" })

        ok("u2", "PUT", "groups/$gid/members/u1/connection", JSONObject().put("enabled", false))
        for (path in listOf("map?group_id=$gid", "map")) person("u2", "u1", path).let { assertTrue(it.isNull("latitude")); assertFalse(it.getBoolean("active")) }
        assertTrue(person("u1", "u2").isNull("latitude"))
        assertFalse(ok("u2", "GET", "groups/$gid/members/u1").getJSONObject("user").has("details"))
        assertTrue(activities("u2").none { it.getString("kind") == "activity" })
        val asha = members("u1").single { it.getString("user_id") == "u2" }
        val bina = members("u2").single { it.getString("user_id") == "u1" }
        assertFalse(asha.getBoolean("active")); assertFalse(asha.getBoolean("can_restore"))
        assertFalse(bina.getBoolean("active")); assertTrue(bina.getBoolean("can_restore"))
        error(403, "u1", "PUT", "groups/$gid/members/u2/connection", JSONObject().put("enabled", true))

        ok("u2", "PUT", "groups/$gid/members/u1/connection", JSONObject().put("enabled", true))
        assertEquals(18.52, person("u2", "u1").getDouble("latitude"), 0.0)
        // Privacy off hides details even with an active connection.
        ok("u1", "POST", "auth/profile-option", JSONObject().put("share", false))
        assertFalse(ok("u2", "GET", "groups/$gid/members/u1").getJSONObject("user").has("details"))
    }

    @Test fun activitiesAreDeduplicatedOnRequestIdAndOnlyTheAuthorDeletes() {
        val post = JSONObject().put("request_id", "same-uuid").put("kind", "upcoming").put("title", "Movie").put("body", "Sat")
            .put("starts_at", "2026-12-19T18:00+05:30").put("ends_at", "2026-12-19T21:00+05:30").put("group_ids", JSONArray().put(gid))
        val first = ok("u2", "POST", "activities", post)
        assertEquals(first.toString(), ok("u2", "POST", "activities", post).toString())
        val rows = activities("u1", "groups/$gid/activities").filter { it.getString("kind") == "upcoming" }
        assertEquals(1, rows.size)
        assertEquals("Bina", rows[0].getString("profiles")); assertFalse(rows[0].getBoolean("mine"))
        error(400, "u2", "POST", "activities", JSONObject(post.toString()).put("request_id", "past").put("ends_at", "2026-12-18T15:00+05:30"))
        error(403, "u1", "DELETE", "activities/${rows[0].getString("id")}")
        ok("u2", "DELETE", "activities/${rows[0].getString("id")}")
        assertTrue(activities("u1").none { it.getString("kind") == "upcoming" })
    }

    @Test fun sosIsAcknowledgedByOthersResolvedBySenderAndGoneAfterADay() {
        join("u3", gid)
        ok("u2", "PUT", "device", JSONObject().put("token", "device-b"))
        val sent = ok("u1", "POST", "sos", JSONObject().put("group_id", gid).put("message", "Help").put("include_location", false).put("location", JSONObject.NULL))
        assertFalse(sent.getBoolean("delivery_pending"))
        val alert = ok("u2", "GET", "groups/$gid/sos").getJSONArray("alerts").objects().single()
        assertEquals("u1", alert.getString("sender_user_id")); assertEquals("Asha", alert.getString("sender_display_name"))
        val id = alert.getString("id")
        error(403, "u1", "POST", "sos/$id/acknowledge")
        ok("u2", "POST", "sos/$id/acknowledge"); ok("u2", "POST", "sos/$id/acknowledge"); ok("u3", "POST", "sos/$id/acknowledge")
        error(403, "u2", "POST", "sos/$id/resolve")
        ok("u1", "POST", "sos/$id/resolve")
        val after = ok("u3", "GET", "groups/$gid/sos").getJSONArray("alerts").objects().single()
        assertEquals("resolved", after.getString("status"))
        assertEquals(listOf("Bina", "Chetan"), after.getJSONArray("acknowledged_by_display_names").objects().map { it.getString("display_name") })
        clock.now = clock.now.plus(Duration.ofHours(24))
        assertEquals(0, ok("u2", "GET", "groups/$gid/sos").getJSONArray("alerts").length())
    }

    @Test fun birthdayShowsToTheAudienceGroupOnlyOnTheDay() {
        val other = ok("u1", "POST", "groups", JSONObject().put("name", "Work")).getJSONObject("group").getString("id")
        join("u3", other)
        fun birthdays(uid: String) = activities(uid).filter { it.getString("kind") == "birthday" }
        assertTrue(birthdays("u2").isEmpty()) // no audience chosen yet
        ok("u1", "PUT", "birthday-audience", JSONObject().put("group_ids", JSONArray().put(gid)))
        assertEquals(gid, ok("u1", "GET", "birthday-audience").getJSONArray("group_ids").getString(0))

        val row = birthdays("u2").single()
        assertEquals("2026-12-18T00:00+05:30", row.getString("starts_at")); assertEquals("2026-12-19T00:00+05:30", row.getString("ends_at"))
        assertEquals("Family", row.getString("groups")); assertTrue(row.getString("title").contains("Asha"))
        assertTrue(birthdays("u1").single().getBoolean("mine"))
        assertTrue(birthdays("u3").isEmpty()) // shares only the other group with Asha

        clock.now = Instant.parse("2026-12-17T18:29:59Z") // 23:59:59 IST the day before
        assertTrue(birthdays("u2").isEmpty())
        clock.now = Instant.parse("2026-12-17T18:30:00Z") // midnight IST
        assertEquals(1, birthdays("u2").size)
        clock.now = Instant.parse("2026-12-18T18:30:00Z") // next midnight IST
        assertTrue(birthdays("u2").isEmpty())
    }
}
