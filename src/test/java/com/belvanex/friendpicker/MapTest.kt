/*
 * Drives the app's location sharing and map screens end to end under Robolectric. Each test seeds
 * users and a shared group on the backend, launches the activity and acts through Compose
 * semantics nodes. It then checks the result in two places: on the server, by reading the map as
 * the other member "u2", and in the map view itself, osmdroid's or Google's MapView, found by
 * walking the window's view tree. Location fixes go into the shadowed location manager.
 * Time-dependent steps move either the system clock (ShadowSystemClock) or the Compose main clock,
 * depending on the timing each test checks.
 */
package com.belvanex.friendpicker

import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import org.junit.Before
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import java.time.Duration
import java.time.OffsetDateTime
import java.util.UUID
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Marker
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class MapTest : AppTest() {
    /**
     * The signed-in user's number, passed to sharedGroup and to some calls; the other side of the
     * shared group is read as "u2" and appears in the UI as Ravi.
     */
    private val phone = "+919999999999"

    /** The phone has been on for a while, as any is when the app starts. */
    @Before
    fun uptime() = ShadowSystemClock.advanceBy(Duration.ofMinutes(5))

    /** [uid]'s latitude in [gid] as the other member sees it. */
    private fun seen(gid: String, uid: String): Double? = call("u2", null, "GET", "map?group_id=$gid").getJSONArray("people").rows()
        .first { it.text("user_id") == uid }.let { if (it.isNull("latitude")) null else it.getDouble("latitude") }

    /**
     * Publishes a position for uid through the backend. It first opens a location session under a
     * fresh random id with POST, then PUTs the fix tagged with that session_id, so the PUT refers
     * to the session just created. Accuracy is fixed at 12 and longitude defaults to 73.85, so
     * only the latitude varies between tests, and that is the value seen() compares.
     */
    private fun share(uid: String, gid: String, latitude: Double, longitude: Double = 73.85) {
        val session = UUID.randomUUID().toString()
        call(uid, null, "POST", "groups/$gid/location/session/$session")
        call(uid, null, "PUT", "groups/$gid/location", JSONObject().put("latitude", latitude).put("longitude", longitude).put("accuracy", 12).put("session_id", session))
    }

    /**
     * Collects every view of the given class by depth-first recursion from the decor view: each
     * view, then each ViewGroup child in index order. It runs inside withActivity so the tree is
     * read from the live activity, and it returns an empty list when nothing matches.
     */
    private fun <V : View> views(type: Class<V>): List<V> = withActivity { activity ->
        fun all(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { all(group.getChildAt(it)) } } ?: emptyList())
        all(activity.window.decorView).filterIsInstance(type)
    }

    /**
     * single() fails the test unless exactly one osmdroid MapView is on screen, so callers rely on
     * the standard map being shown.
     */
    private fun osmMap() = views(org.osmdroid.views.MapView::class.java).single()
    /**
     * Gives the marker titles in overlay order, ignoring other overlay types. It returns null
     * instead of failing when there is no osmdroid map, so it can be polled inside eventually
     * before the map appears.
     */
    private fun markers() = views(org.osmdroid.views.MapView::class.java).singleOrNull()?.overlays?.filterIsInstance<Marker>()?.map { it.title }

    /** Whether every marker's pixel, as the osmdroid projection gives it, lies inside the map view. */
    private fun markersInView(): Boolean {
        // With no markers, all() is true, so an empty map counts as in view.
        val map = osmMap()
        return withActivity {
            map.overlays.filterIsInstance<Marker>().all { marker ->
                val pixel = map.projection.toPixels(marker.position, null)
                // The ranges are half-open: a pixel at x == width or y == height is outside, so a
                // marker exactly on the right or bottom edge fails the check.
                pixel.x in 0 until map.width && pixel.y in 0 until map.height
            }
        }
    }

    /**
     * getMapAsync hands the map to a callback posted on the main looper. Idling the looper runs
     * that callback, and the !! fails the test if it still has not delivered a map.
     */
    private fun googleMap(): GoogleMap {
        var map: GoogleMap? = null
        views(com.google.android.gms.maps.MapView::class.java).single().getMapAsync { map = it }
        shadowOf(Looper.getMainLooper()).idle()
        return map!!
    }

    /**
     * Matches the text only inside a popup, so a dropdown entry such as "Trek" is told apart from
     * the same text on the menu button or the cards behind it.
     */
    private fun menuItem(text: String) = rule.onNode(hasText(text) and hasAnyAncestor(isPopup()))

    @Test
    fun locationIsSharedAfterConsentAndStopsWhenTurnedOff() {
        val me = onboarded()
        val gid = sharedGroup(me, phone)
        allowLocation()
        launch()
        click("Groups")
        waitFor("Permission needed")
        // A fix given before the user turns sharing on must not register any location listener.
        fix(18.52)
        assertTrue(locations.locationUpdateListeners.isEmpty())
        // The first toggle turns the group's location off; the server is polled until the group
        // reports location_enabled false.
        rule.onNode(isToggleable()).performSemanticsAction(SemanticsActions.OnClick)
        eventually { !call(me, phone, "GET", "groups").getJSONArray("groups").getJSONObject(0).getBoolean("location_enabled") }
        // Turning the switch back on asks for consent, and updates are requested only after
        // Continue.
        rule.onNode(isToggleable()).performSemanticsAction(SemanticsActions.OnClick)
        click("Continue")
        eventually { locations.locationUpdateListeners.isNotEmpty() }
        fix(18.53)
        // A session the server refused while the switch's own request was still under way is retried after 15 s.
        eventually { seen(gid, me) == 18.53 || false.also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15)) } }
        // Switching off must both clear the member's latitude for others (seen returns null) and
        // unregister the listeners.
        rule.onNode(isToggleable()).performSemanticsAction(SemanticsActions.OnClick)
        eventually { seen(gid, me) == null && locations.locationUpdateListeners.isEmpty() }
    }

    @Test
    fun fixesReachTheServerAtMostEveryTenSecondsAndStaleOnesNever() {
        val me = onboarded()
        val gid = sharedGroup(me, phone)
        val relay = relay()
        allowLocation(me)
        launch()
        eventually { locations.locationUpdateListeners.isNotEmpty() }
        // A fix 61 s old is never uploaded, so the first upload must be 10.0.
        fix(9.0, age = 61)
        fix(10.0)
        eventually { seen(gid, me) == 10.0 }
        // Moving system time 11 s past the 10.0 upload lets the next fix through.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11))
        fix(11.0)
        eventually { seen(gid, me) == 11.0 }
        // 12.0 comes from the network provider 3 s after the 11.0 upload and is not sent. Eight
        // more seconds put 13.0 at 11 s after the 11.0 upload, so 13.0 is sent.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3))
        fix(12.0, LocationManager.NETWORK_PROVIDER)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(8))
        fix(13.0)
        eventually { seen(gid, me) == 13.0 }
        // Takes each recorded PUT to this group's location and reads the latitude from the JSON
        // after "location ". The trailing space in the prefix keeps the location-preference PUTs
        // out of the list.
        val uploads = relay.calls.filter { it.startsWith("PUT groups/$gid/location ") }.map { JSONObject(it.substringAfter("location ")).getDouble("latitude") }
        assertEquals(listOf(10.0, 11.0, 13.0), uploads)
    }

    @Test
    fun turningLocationOffIsRetriedUntilTheServerConfirms() {
        val me = onboarded()
        val gid = sharedGroup(me, phone)
        val relay = relay()
        allowLocation(me)
        launch()
        eventually { locations.locationUpdateListeners.isNotEmpty() }
        fix(10.0)
        eventually { seen(gid, me) == 10.0 }
        click("Groups")
        waitFor("Trek")
        // From here, requests through the relay fail, so the preference change cannot reach the
        // server.
        relay.offline = true
        rule.onNode(isToggleable()).performSemanticsAction(SemanticsActions.OnClick)
        // The app stops listening and shows the switch off right away, without the server's
        // confirmation.
        eventually { locations.locationUpdateListeners.isEmpty() }
        rule.onNode(isToggleable()).assertIsOff()
        // The switch's own request and the sharing loop's immediate retry both fail; the next retry is 30 s away.
        eventually { relay.calls.count { it.startsWith("PUT groups/$gid/location-preference") } >= 2 }
        relay.offline = false
        // Back online but before the 30 s retry, the server still holds the old latitude 10.0.
        assertEquals(10.0, seen(gid, me))
        // Advancing the Compose clock 30 s reaches the scheduled retry, after which the position
        // is cleared for the other member.
        rule.mainClock.advanceTimeBy(30_000)
        eventually { seen(gid, me) == null }
    }

    @Test
    fun mapTabShowsMembersWithTheirPositionsForAllGroupsOrOne() {
        val me = onboarded()
        val gid = sharedGroup(me, phone)
        // Only u2 has a position, hence "1 of 2 members" in the summary.
        share("u2", gid, 18.52)
        launch()
        click("Map")
        waitFor("All circles map")
        waitFor("Fresh update: ", substring = true)
        waitFor("1 of 2 members have a saved position. Updates refresh every 15 seconds.")
        eventually { markers() == listOf("Ravi") }
        // Narrowing to one group through the popup menu changes the title. markersInView then
        // checks that the map refitted so Ravi is on screen.
        click("All groups ▾")
        menuItem("Trek").performClick()
        waitFor("Trek — group map")
        eventually { markers() == listOf("Ravi") && markersInView() }
    }

    @Test
    fun markersFollowShowAllHideAllAndTheCardsAndReCenterRefits() {
        val me = onboarded()
        share("u2", sharedGroup(me, phone), 18.52)
        launch()
        click("Map")
        eventually { markers() == listOf("Ravi") }
        click("Hide all")
        eventually { markers() == emptyList<String>() }
        click("Show all")
        eventually { markers() == listOf("Ravi") }
        // Index 1 is taken as the member card's switch. Toggling it hides Ravi's marker, and
        // toggling it again restores it.
        rule.onAllNodes(isToggleable())[1].performScrollTo().performClick()
        eventually { markers() == emptyList<String>() }
        rule.onAllNodes(isToggleable())[1].performScrollTo().performClick()
        eventually { markers() == listOf("Ravi") }
        val map = osmMap()
        // Zooms the osmdroid map out and moves it away, on the activity, so Re-center has
        // something to undo. Re-center must restore zoom 15 and bring every marker into view.
        withActivity { map.controller.setZoom(5.0); map.controller.setCenter(GeoPoint(0.0, 0.0)) }
        click("Re-center")
        eventually { map.zoomLevelDouble == 15.0 && markersInView() }
    }

    @Test
    fun staleAndInactivePositionsAreDroppedLiveEndsAndAnotherVersionOnlyWarns() {
        val me = onboarded()
        // Creates three groups, G0 to G2, each shared with a different member at latitude 18, 19
        // and 20.
        listOf("u2" to "Ravi", "u3" to "Meera", "u4" to "Kiran").forEachIndexed { i, (uid, name) ->
            share(uid, sharedGroup(me, phone, "G$i", uid, name), 18.0 + i)
        }
        fun ago(duration: Duration) = OffsetDateTime.now().minus(duration).toString()
        // Rewrites each map reply before the app sees it. It sets a different api_version, makes
        // Ravi's update 25 h old, marks Meera inactive, and makes Kiran's update 23 h old and
        // live, with an expiry one minute past.
        relay().edit = { path, reply ->
            if (path == "map") reply.put("api_version", "0.8.0").getJSONArray("people").rows().forEach { person ->
                when (person.text("display_name")) {
                    "Ravi" -> person.put("updated_at", ago(Duration.ofHours(25)))
                    "Meera" -> person.put("active", false)
                    "Kiran" -> person.put("updated_at", ago(Duration.ofHours(23))).put("live", true).put("expires_at", ago(Duration.ofMinutes(1)))
                }
            }
        }
        launch()
        click("Map")
        // The version mismatch only shows a warning; the map still loads.
        waitFor("Backend update needed: install v7.5 main.py for member photos.")
        waitFor("1 of 4 members have a saved position. Updates refresh every 15 seconds.")
        waitFor("Inactive connection in this group")
        waitFor("Last location: ", substring = true)
        // Ravi, who is too stale, and Meera, who is inactive, both show "No saved location".
        // Kiran's expired live share still counts as a last location, so Kiran keeps the only
        // marker.
        assertEquals(2, rule.onAllNodesWithText("No saved location", substring = true).fetchSemanticsNodes().size)
        eventually { markers() == listOf("Kiran") }
    }

    @Test
    fun googleMapIsOfferedOnlyWithAMapsKey() {
        val me = onboarded()
        share("u2", sharedGroup(me, phone), 18.52)
        launch()
        click("Map")
        waitFor("Google Maps is optional and needs the project's Maps SDK key. Standard map uses OpenStreetMap.")
        click("Standard map ▾")
        menuItem("Standard map").assertExists()
        // Without a Maps key, the type menu offers only the standard map.
        assertTrue(rule.onAllNodesWithText("Google map").fetchSemanticsNodes().isEmpty())
        menuItem("Standard map").performClick()
        // Puts a Maps API key into the app's manifest metadata through the shadow package manager.
        // Going Home and back to Map afterwards lets the screen pick it up.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo.apply {
            metaData = (metaData ?: Bundle()).apply { putString("com.google.android.geo.API_KEY", "maps-key") }
        }
        click("Home")
        click("Map")
        waitFor("Google map ▾")
        assertTrue(rule.onAllNodesWithText("Google Maps is optional", substring = true).fetchSemanticsNodes().isEmpty())
        val ravi = LatLng(18.52, 73.85)
        val google = googleMap()
        // The camera target is compared for exact equality with Ravi's LatLng, so opening must
        // centre on the single marker.
        eventually { google.markers.map { it.title } == listOf("Ravi") && google.cameraPosition.target == ravi }
        withActivity { google.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(0.0, 0.0), 3f)) }
        click("Re-center")
        eventually { google.cameraPosition.target == ravi }
        click("Google map ▾")
        menuItem("Google map").assertExists()
        menuItem("Standard map").performClick()
        eventually { markers() == listOf("Ravi") }
        // Switching back removes the Google MapView from the hierarchy rather than hiding it.
        assertNull(views(com.google.android.gms.maps.MapView::class.java).singleOrNull())
    }
}
