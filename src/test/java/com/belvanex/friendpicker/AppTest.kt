package com.belvanex.friendpicker

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import backend.SocialBackend
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import java.util.Base64
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Rule
import com.google.firebase.provider.FirebaseInitProvider
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.util.ReflectionHelpers

/** The host's part, as Android does it for the app: the content providers of the manifest start with the app,
 *  and this device has no Credential Manager system service, so androidx.credentials turns to the Google
 *  account provider that the manifest names (stubs/accounts). */
fun host() {
    ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
    Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
}

/** Runs MainActivity as a device would, against the backend replacement on 127.0.0.1, with motion off. */
abstract class AppTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val backend = SocialBackend()
    private val http = OkHttpClient()
    private var scenario: ActivityScenario<MainActivity>? = null
    private var relay: Relay? = null
    val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startBackend() {
        host()
        System.setProperty("friendpicker.api", backend.start())
        Settings.Global.putFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        listOf("google.accounts", "firebase.auth.testPhoneNumbers").forEach(System::clearProperty)
        FirebaseAuth.getInstance().signOut()
        PendingInvitation.code = ""
    }

    @After
    fun stopBackend() {
        scenario?.close()
        relay?.stop()
        backend.stop()
    }

    fun launch(intent: Intent = Intent(context, MainActivity::class.java)) {
        scenario = ActivityScenario.launch(intent)
    }

    /** launch() for an [onboarded] user, until the tab bar shows. The clock is stepped by hand meanwhile: left to advance
     *  by itself while the profile check's spinner turned, Compose at times never got idle (seen with several tests in one run). */
    fun launchSignedIn(intent: Intent = Intent(context, MainActivity::class.java)) {
        launch(intent)
        rule.mainClock.autoAdvance = false
        try {
            rule.waitUntil(10_000) {
                shadowOf(Looper.getMainLooper()).idle(); rule.mainClock.advanceTimeBy(100)
                rule.onAllNodesWithText("Settings").fetchSemanticsNodes().isNotEmpty()
            }
        } finally { rule.mainClock.autoAdvance = true }
    }

    /** A later intent to the running activity, as Android hands it to a singleTop activity. ActivityScenario knows its
     *  activity by the launching intent (close() waits for it forever otherwise), so that one is put back afterwards. */
    fun newIntent(intent: Intent) = scenario!!.onActivity {
        val launching = it.intent
        ReflectionHelpers.callInstanceMethod<Unit>(it, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent::class.java, intent))
        it.intent = launching
    }

    fun <T> withActivity(block: (MainActivity) -> T): T {
        var result: Any? = null
        scenario!!.onActivity { result = block(it) }
        @Suppress("UNCHECKED_CAST") return result as T
    }

    /** Puts a [Relay] between the app (and [call]) and the backend replacement. */
    fun relay(): Relay = Relay(System.getProperty("friendpicker.api")).also { relay = it; System.setProperty("friendpicker.api", it.url) }

    /** A new group [name] of [uid] that [other] (who gets a profile) joins by invitation; returns its id. */
    fun sharedGroup(uid: String, phone: String?, name: String = "Trek", other: String = "u2", otherName: String = "Ravi"): String {
        profile(other, null, otherName)
        val gid = call(uid, phone, "POST", "groups", JSONObject().put("name", name)).getJSONObject("group").getString("id")
        val code = call(uid, phone, "POST", "groups/$gid/invite-links").getString("code")
        call(other, null, "POST", "invite-links/accept", JSONObject().put("code", code))
        val request = call(uid, phone, "GET", "invite-links/requests").getJSONArray("requests").getJSONObject(0).getString("id")
        call(uid, phone, "POST", "invite-links/$request/respond", JSONObject().put("action", "accept"))
        return gid
    }

    val locations get() = withActivity { shadowOf(it.getSystemService(LocationManager::class.java)) }

    fun allowLocation(uid: String? = null) {
        shadowOf(context as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).forEach { shadowOf(context.getSystemService(LocationManager::class.java)).setProviderEnabled(it, true) }
        if (uid != null) context.getSharedPreferences("location_consent_$uid", Context.MODE_PRIVATE).edit().putBoolean("agreed", true).commit()
    }

    fun fix(latitude: Double, provider: String = LocationManager.GPS_PROVIDER, age: Long = 0) {
        locations.simulateLocation(provider, Location(provider).apply {
            this.latitude = latitude; longitude = 73.85; accuracy = 8f; time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() - age * 1_000_000_000
        })
        rule.waitForIdle()
    }

    fun waitFor(text: String, substring: Boolean = false) = try {
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        println("SCREEN: " + screen()); throw e
    }

    /** The texts on the screen, dialogs included. */
    fun screen(): List<String> {
        fun texts(node: SemanticsNode): List<String> =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
        return rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap(::texts)
    }

    /** Waits up to 10 s for [condition], letting the app run between checks (for what only the backend or the host shows). */
    fun eventually(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Condition still not satisfied after 10 s. SCREEN: " + screen() }
            Thread.sleep(20)
            rule.waitForIdle()
        }
    }

    fun waitForDescription(description: String) = rule.waitUntil(10_000) {
        rule.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty()
    }

    fun click(text: String) {
        waitFor(text)
        rule.onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick()
    }

    /** Signs [phone] in on this device through the phone sign-in stand-in. */
    fun signIn(phone: String = "+919999999999", code: String = "123456"): String {
        System.setProperty("firebase.auth.testPhoneNumbers", "$phone=$code")
        var id = ""
        PhoneAuthProvider.verifyPhoneNumber(PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance()).setPhoneNumber(phone)
            .setCallbacks(object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                override fun onVerificationCompleted(credential: PhoneAuthCredential) = Unit
                override fun onVerificationFailed(error: FirebaseException) = throw error
                override fun onCodeSent(verificationId: String, token: PhoneAuthProvider.ForceResendingToken) { id = verificationId }
            }).build())
        shadowOf(Looper.getMainLooper()).idle()
        FirebaseAuth.getInstance().signInWithCredential(PhoneAuthProvider.getCredential(id, code))
        shadowOf(Looper.getMainLooper()).idle()
        return FirebaseAuth.getInstance().currentUser!!.uid
    }

    /** A user past onboarding on this device: notices read, signed in, profile saved, permissions asked. */
    fun onboarded(phone: String = "+919999999999", name: String = "Asha"): String {
        context.getSharedPreferences("preview", Context.MODE_PRIVATE).edit().putBoolean("notice", true).commit()
        val uid = signIn(phone)
        profile(uid, phone, name)
        context.getSharedPreferences("first_setup_$uid", Context.MODE_PRIVATE).edit().putBoolean("permissions_v1", true).commit()
        return uid
    }

    fun profile(uid: String, phone: String?, name: String, details: JSONObject = JSONObject().put("home_location", "Pune")) =
        call(uid, phone, "PUT", "profile", JSONObject().put("display_name", name).put("photo_base64", PHOTO).put("details", details))

    /** A call of another user's device, straight to the backend. */
    fun call(uid: String, phone: String?, method: String, path: String, body: JSONObject? = null): JSONObject {
        val token = Base64.getUrlEncoder().encodeToString(JSONObject().put("uid", uid).put("phone", phone ?: JSONObject.NULL).toString().toByteArray())
        val json = (body ?: JSONObject()).toString().toRequestBody("application/json".toMediaType())
        val request = Request.Builder().url(System.getProperty("friendpicker.api") + path).header("Authorization", "Bearer $token")
        when (method) { "POST" -> request.post(json); "PUT" -> request.put(json); "DELETE" -> request.delete(); else -> request.get() }
        return http.newCall(request.build()).execute().use { JSONObject(it.body!!.string()) }
    }

    companion object {
        /** A 1×1 JPEG. */
        const val PHOTO = "/9j/4AAQSkZJRgABAQEASABIAAD/2wBDAP//////////////////////////////////////////////////////////////////////////////////////wgALCAABAAEBAREA/8QAFBABAAAAAAAAAAAAAAAAAAAAAP/aAAgBAQABPxA="
    }
}

/** Relays calls to the backend replacement at [target]: records each one ("PUT device {…}"), answers 503 to all
 *  while [offline], and lets [edit] change a reply (by path) before the app reads it. */
class Relay(private val target: String) {
    val calls = CopyOnWriteArrayList<String>()
    @Volatile var offline = false
    @Volatile var edit: (String, JSONObject) -> Unit = { _, _ -> }
    private val http = OkHttpClient()
    private val pool = Executors.newFixedThreadPool(2)
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0).apply {
        createContext("/") { ex ->
            val body = ex.requestBody.use { String(it.readBytes()) }
            val path = ex.requestURI.toString().removePrefix("/api/social/")
            calls += "${ex.requestMethod} $path $body"
            val (status, text) = if (offline) 503 to "{\"error\":\"Offline.\"}" else {
                val request = Request.Builder().url(target + path).header("Authorization", ex.requestHeaders.getFirst("Authorization").orEmpty())
                    .method(ex.requestMethod, if (ex.requestMethod in listOf("POST", "PUT")) body.toRequestBody("application/json".toMediaType()) else null)
                http.newCall(request.build()).execute().use { it.code to it.body!!.string() }
            }
            val bytes = (if (status == 200) JSONObject(text).also { edit(path, it) }.toString() else text).toByteArray()
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        executor = pool
        start()
    }
    val url = "http://127.0.0.1:${server.address.port}/api/social/"
    fun stop() { server.stop(0); pool.shutdownNow() }
}
