// A stand-in for the app's HTTP backend (https://api.app.example/api/social/…), which can't be had
// here. It serves the calls of the app (see shared/backend-api.md) on 127.0.0.1, keeps everything
// in memory, and answers only from what it was sent. The caller comes from the Firebase
// stand-in's token: `Authorization: Bearer <base64url of {"uid", "phone", "name"}>`.
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Clock
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.MonthDay
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class SocialBackend(private val clock: Clock = Clock.systemUTC()) {
    private class Fail(val status: Int, text: String) : Exception(text)
    private class User(val uid: String) {
        var phone: String? = null; var name: String? = null; var photo: String? = null
        var shared = true; var details = JSONObject()
    }
    private data class Group(val id: String, val name: String)
    private class Member(val gid: String, val uid: String, val invitedBy: String?) { var locationOn = true }
    private class Invite(val id: String, val code: String, val gid: String, val by: String, val expires: Instant) { var open = true }
    private data class JoinRequest(val id: String, val gid: String, val uid: String, val inviter: String)
    private data class Activity(val id: String, val author: String, val kind: String, val title: String, val body: String,
                                val starts: OffsetDateTime, val ends: OffsetDateTime, val groupIds: List<String>)
    private data class Session(val gid: String, val uid: String)
    private data class Position(val lat: Double, val lon: Double, val acc: Double, val at: Instant, val sid: String)
    private class Alert(val id: String, val gid: String, val sender: String, val message: String, val location: JSONObject?, val created: Instant) {
        var resolved = false; val acks = mutableListOf<String>()
    }

    private val lock = Any()
    private val users = HashMap<String, User>()
    private val groups = LinkedHashMap<String, Group>()
    private val members = mutableListOf<Member>()
    private val inactive = HashMap<String, String>()             // "gid|a|b" (a<b) → uid who turned it off
    private val invites = LinkedHashMap<String, Invite>()
    private val requests = LinkedHashMap<String, JoinRequest>()
    private val activities = LinkedHashMap<String, Activity>()
    private val deliveries = HashMap<String, JSONObject>()       // "author|request_id" → reply
    private val audience = HashMap<String, Set<String>>()        // uid → birthday group ids
    private val sessions = HashMap<String, Session>()            // session id → owner
    private val positions = HashMap<String, Position>()          // "gid|uid" → last position
    private val alerts = LinkedHashMap<String, Alert>()
    private val devices = HashMap<String, String>()              // token → uid
    private val outbox = mutableListOf<Pair<String, String>>()   // (device token, alert id): recorded SOS notifications
    private val random = SecureRandom()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    fun start(port: Int = 0): String {
        check(server == null) { "already started" }
        // Without TCP_NODELAY every reply waits ~40 ms (Nagle + delayed ACK); read once per JVM.
        if (System.getProperty("sun.net.httpserver.nodelay") == null) System.setProperty("sun.net.httpserver.nodelay", "true")
        val pool = Executors.newFixedThreadPool(4)
        val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        http.createContext("/") { serve(it) }
        http.executor = pool
        http.start()
        server = http; executor = pool
        return "http://127.0.0.1:${http.address.port}$PREFIX"
    }

    fun stop() {
        server?.stop(0); executor?.shutdownNow()
        server = null; executor = null
    }

    private fun serve(ex: HttpExchange) {
        val (status, reply) = try { 200 to handle(ex) }
            catch (f: Fail) { f.status to error(f.message) }
            catch (e: Exception) { 500 to error("Server error.") }
        val bytes = reply.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun error(text: String?) = JSONObject().put("error", text).toString()

    private fun handle(ex: HttpExchange): String {
        val raw = ex.requestURI.rawPath
        if (!raw.startsWith(PREFIX)) fail(404, "Unknown path.")
        val segments = raw.removePrefix(PREFIX).split('/').map { URLDecoder.decode(it, Charsets.UTF_8) }
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
            .associate { URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8) }
        val bytes = ex.requestBody.use { it.readNBytes(MAX_BODY + 1) }
        if (bytes.size > MAX_BODY) fail(413, "Request too large.")
        val text = String(bytes, Charsets.UTF_8)
        val body = if (text.isBlank()) JSONObject() else try { JSONObject(text) } catch (e: JSONException) { fail(400, "Body must be a JSON object.") }
        val claims = runCatching {
            val header = ex.requestHeaders.getFirst("Authorization").orEmpty()
            require(header.startsWith("Bearer "))
            JSONObject(String(Base64.getUrlDecoder().decode(header.substring(7).trim()), Charsets.UTF_8))
        }.getOrNull() ?: fail(401, "Sign in again.")
        val uid = str(claims, "uid")?.takeIf { it.isNotBlank() } ?: fail(401, "Sign in again.")
        synchronized(lock) {
            val caller = users.getOrPut(uid) { User(uid) }
            caller.phone = str(claims, "phone")
            return route(caller, ex.requestMethod, segments, query, body).toString()
        }
    }

    private fun route(c: User, method: String, s: List<String>, q: Map<String, String>, b: JSONObject): JSONObject {
        fun at(pattern: String): List<String>? {
            val (m, path) = pattern.split(' ')
            val p = path.split('/')
            if (m != method || p.size != s.size) return null
            val args = mutableListOf<String>()
            for (i in p.indices) if (p[i] == "*" && s[i].isNotEmpty()) args += s[i] else if (p[i] != s[i]) return null
            return args
        }
        val me = c.uid
        at("GET auth/me")?.let { needProfile(c); return JSONObject().put("user", userJson(c, true).put("phone", nul(c.phone))) }
        at("PUT profile")?.let { return saveProfile(c, b) }
        at("POST auth/profile-option")?.let { needProfile(c); c.shared = bool(b, "share"); return JSONObject().put("profile_shared", c.shared) }

        at("GET groups")?.let {
            return JSONObject().put("groups", JSONArray(members.filter { it.uid == me }.map {
                JSONObject().put("id", it.gid).put("name", groups.getValue(it.gid).name).put("location_enabled", it.locationOn)
            }))
        }
        at("POST groups")?.let {
            needProfile(c)
            val name = text(b, "name", 100).ifEmpty { fail(400, "Enter a group name.") }
            val g = Group(newId(), name).also { groups[it.id] = it }
            members += Member(g.id, me, null)
            return JSONObject().put("group", JSONObject().put("id", g.id).put("name", g.name))
        }
        at("POST groups/*/leave")?.let { (gid) ->
            group(gid, me)
            members.removeAll { it.gid == gid && it.uid == me }
            sessions.values.removeAll { it == Session(gid, me) }
            positions.remove("$gid|$me")
            inactive.keys.removeAll { it.startsWith("$gid|") && me in it.split('|').drop(1) }
            return ok()
        }
        at("GET groups/*/members")?.let { (gid) ->
            group(gid, me)
            return JSONObject().put("members", JSONArray(members.filter { it.gid == gid }.map { m ->
                val u = users.getValue(m.uid); val inviter = m.invitedBy?.let { users[it] }
                val on = active(gid, me, m.uid)
                JSONObject().put("user_id", u.uid).put("display_name", u.name.orEmpty()).put("photo_base64", nul(u.photo))
                    .put("active", on).put("mine", u.uid == me).put("can_restore", !on && inactive[pair(gid, me, m.uid)] == me)
                    .put("invited_by_name", inviter?.name.orEmpty()).put("invited_by_photo", nul(inviter?.photo))
            }))
        }
        at("GET groups/*/members/*")?.let { (gid, uid) ->
            group(gid, me); member(gid, uid) ?: fail(404, UNAVAILABLE)
            val u = users.getValue(uid)
            val shared = u.shared && active(gid, me, uid)
            return JSONObject().put("user", userJson(u, shared || uid == me).put("profile_shared", shared))
        }
        at("PUT groups/*/members/*/connection")?.let { (gid, uid) ->
            group(gid, me); member(gid, uid) ?: fail(404, UNAVAILABLE)
            if (uid == me) fail(400, "You can't change the connection with yourself.")
            val enabled = bool(b, "enabled"); val key = pair(gid, me, uid)
            if (!enabled) inactive.putIfAbsent(key, me)
            else if (key in inactive) {
                if (inactive[key] != me) fail(403, "Only the member who made this connection inactive can restore it.")
                inactive.remove(key)
            }
            return JSONObject().put("active", key !in inactive)
        }

        at("POST groups/*/invite-links")?.let { (gid) ->
            needProfile(c); group(gid, me)
            val code = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(32).also(random::nextBytes))
            val inv = Invite(newId(), code, gid, me, clock.instant().plus(Duration.ofDays(7))).also { invites[it.id] = it }
            return JSONObject().put("invitation", JSONObject().put("id", inv.id).put("expires_at", iso(inv.expires)))
                .put("url", "https://api.invites.example/api/friendpicker/join#$code").put("code", code)
        }
        at("DELETE invite-links/*")?.let { (id) ->
            val inv = invites[id] ?: fail(404, UNAVAILABLE)
            if (inv.by != me) fail(403, "Only the member who created this invitation can cancel it.")
            inv.open = false
            return ok()
        }
        at("POST invite-links/preview")?.let {
            val inv = usableInvite(b); val inviter = users.getValue(inv.by)
            return JSONObject().put("invitation", JSONObject().put("group_name", groups.getValue(inv.gid).name)
                .put("invited_by_name", inviter.name.orEmpty()).put("photo_base64", nul(inviter.photo)).put("expires_at", iso(inv.expires)))
        }
        at("POST invite-links/accept")?.let {
            needProfile(c)
            val inv = usableInvite(b)
            if (member(inv.gid, me) != null) fail(400, "You are already in this group.")
            inv.open = false
            val r = JoinRequest(newId(), inv.gid, me, inv.by).also { requests[it.id] = it }
            return JSONObject().put("request", JSONObject().put("id", r.id))
                .put("message", "Request sent. ${users.getValue(inv.by).name} will confirm before you join ${groups.getValue(inv.gid).name}.")
        }
        at("GET invite-links/requests")?.let {
            return JSONObject().put("requests", JSONArray(requests.values.filter { it.inviter == me && member(it.gid, me) != null }.map {
                val u = users.getValue(it.uid)
                JSONObject().put("id", it.id).put("user_id", u.uid).put("display_name", u.name.orEmpty()).put("photo_base64", nul(u.photo))
                    .put("group_id", it.gid).put("group_name", groups.getValue(it.gid).name)
            }))
        }
        at("POST invite-links/*/respond")?.let { (id) ->
            val r = requests[id]?.takeIf { it.inviter == me && member(it.gid, me) != null } ?: fail(404, UNAVAILABLE)
            val action = str(b, "action")
            if (action != "accept" && action != "reject") fail(400, "Action must be accept or reject.")
            requests.remove(id)
            if (action == "accept" && member(r.gid, r.uid) == null) members += Member(r.gid, r.uid, r.inviter)
            return JSONObject().put("status", if (action == "accept") "accepted" else "rejected")
        }

        at("GET activities")?.let { return JSONObject().put("activities", activityRows(me, null)) }
        at("GET groups/*/activities")?.let { (gid) -> group(gid, me); return JSONObject().put("activities", activityRows(me, gid)) }
        at("POST activities")?.let { return postActivity(c, b) }
        at("DELETE activities/*")?.let { (id) ->
            val a = activities[id] ?: fail(404, UNAVAILABLE)
            if (a.author != me) fail(403, "Only the author can remove this activity.")
            activities.remove(id)
            return ok()
        }
        at("GET birthday-audience")?.let { return JSONObject().put("group_ids", JSONArray(birthdayGroups(me))) }
        at("PUT birthday-audience")?.let {
            val ids = b.opt("group_ids") as? JSONArray ?: fail(400, "group_ids must be a list.")
            audience[me] = (0 until ids.length()).mapNotNull { ids.opt(it) as? String }.filter { member(it, me) != null }.toSet()
            return JSONObject().put("group_ids", JSONArray(birthdayGroups(me)))
        }

        at("PUT groups/*/location-preference")?.let { (gid) ->
            group(gid, me)
            val on = bool(b, "enabled")
            member(gid, me)!!.locationOn = on
            if (!on) { positions.remove("$gid|$me"); sessions.values.removeAll { it == Session(gid, me) } }
            return JSONObject().put("location_enabled", on)
        }
        at("POST groups/*/location/session/*")?.let { (gid, sid) ->
            group(gid, me)
            if (!member(gid, me)!!.locationOn) fail(400, "Location is off for this group.")
            if (sessions.getOrPut(sid) { Session(gid, me) } != Session(gid, me)) fail(400, "This session id is already in use.")
            return JSONObject().put("session_id", sid)
        }
        at("DELETE groups/*/location/session/*")?.let { (gid, sid) ->
            group(gid, me)
            if (sessions[sid] == Session(gid, me)) sessions.remove(sid)
            return ok()
        }
        at("PUT groups/*/location")?.let { (gid) ->
            group(gid, me)
            if (!member(gid, me)!!.locationOn) fail(400, "Location is off for this group.")
            val sid = str(b, "session_id").orEmpty()
            if (sessions[sid] != Session(gid, me)) fail(409, "Location session closed. Start sharing again.")
            val p = Position(coordinate(b, "latitude", 90.0), coordinate(b, "longitude", 180.0), number(b, "accuracy").also {
                if (it < 0) fail(400, "Accuracy must not be negative.") }, clock.instant(), sid)
            positions["$gid|$me"] = p
            return JSONObject().put("updated_at", iso(p.at))
        }
        at("GET map")?.let {
            val gid = q["group_id"]
            if (gid != null) group(gid, me)
            return JSONObject().put("api_version", "0.7.5").put("people", people(me, gid))
        }
        at("GET groups/*/locations")?.let { (gid) -> group(gid, me); return JSONObject().put("locations", people(me, gid)) }

        at("POST sos")?.let {
            needProfile(c)
            val gid = str(b, "group_id") ?: fail(404, UNAVAILABLE)
            group(gid, me)
            val message = text(b, "message", 300)
            val location = if (b.opt("include_location") == true) {
                val l = b.optJSONObject("location") ?: fail(400, "Location is missing.")
                JSONObject().put("latitude", coordinate(l, "latitude", 90.0)).put("longitude", coordinate(l, "longitude", 180.0))
                    .put("accuracy", (l.opt("accuracy") as? Number)?.toDouble() ?: JSONObject.NULL)
            } else null
            val alert = Alert(newId(), gid, me, message, location, clock.instant()).also { alerts[it.id] = it }
            val others = members.filter { it.gid == gid && it.uid != me }.map { it.uid }.toSet()
            devices.filterValues { it in others }.keys.forEach { outbox += it to alert.id }
            return JSONObject().put("alert", JSONObject().put("id", alert.id)).put("delivery_pending", false)
        }
        at("GET groups/*/sos")?.let { (gid) ->
            group(gid, me)
            return JSONObject().put("alerts", JSONArray(alerts.values.filter { it.gid == gid && live(it) }.reversed().map { a ->
                val sender = users.getValue(a.sender)
                JSONObject().put("id", a.id).put("sender_user_id", a.sender).put("sender_display_name", sender.name.orEmpty())
                    .put("photo_base64", nul(sender.photo)).put("message", a.message).put("location", nul(a.location))
                    .put("status", if (a.resolved) "resolved" else "active").put("mine", a.sender == me)
                    .put("acknowledged_by_display_names", JSONArray(a.acks.map { JSONObject().put("display_name", users[it]?.name.orEmpty()) }))
                    .put("created_at", iso(a.created)).put("expires_at", iso(a.created.plus(SOS_TTL)))
            }))
        }
        at("POST sos/*/acknowledge")?.let { (id) ->
            val a = alerts[id]?.takeIf { live(it) && member(it.gid, me) != null } ?: fail(404, UNAVAILABLE)
            if (a.sender == me) fail(403, "You sent this alert. Mark it resolved instead.")
            if (a.resolved) fail(400, "This alert is already resolved.")
            if (me !in a.acks) a.acks += me
            return ok()
        }
        at("POST sos/*/resolve")?.let { (id) ->
            val a = alerts[id]?.takeIf { live(it) && member(it.gid, me) != null } ?: fail(404, UNAVAILABLE)
            if (a.sender != me) fail(403, "Only the sender can resolve this alert.")
            a.resolved = true
            return ok()
        }

        at("PUT device")?.let { devices[text(b, "token", 4096).ifEmpty { fail(400, "Token is missing.") }] = me; return ok() }
        at("POST device/remove")?.let { devices.remove(text(b, "token", 4096), me); return ok() }
        fail(404, "Unknown path.")
    }

    // ---- profile ----
    private fun userJson(u: User, withDetails: Boolean): JSONObject {
        val o = JSONObject().put("user_id", u.uid).put("display_name", u.name.orEmpty()).put("photo_base64", nul(u.photo)).put("profile_shared", u.shared)
        return if (withDetails) o.put("details", JSONObject(u.details.toString())) else o
    }

    private fun saveProfile(c: User, b: JSONObject): JSONObject {
        val name = text(b, "display_name", 100).ifEmpty { fail(400, "Enter your name.") }
        val photo = when (val p = b.opt("photo_base64")) {
            null, JSONObject.NULL -> null
            is String -> p.trim().ifEmpty { null }?.also {
                val size = try { Base64.getDecoder().decode(it).size } catch (e: IllegalArgumentException) { fail(400, "The photo is not valid base64.") }
                if (size > 500_000) fail(400, "Choose a smaller photo.")
            }
            else -> fail(400, "The photo is not valid base64.")
        }
        val given = b.opt("details").let { if (it == null || it == JSONObject.NULL) JSONObject() else it as? JSONObject ?: fail(400, "Details must be an object.") }
        val details = JSONObject()
        for ((key, max) in DETAIL_CAPS) {
            if (key == "family_count") {
                val n = given.opt(key)
                details.put(key, when {
                    n == null || n == JSONObject.NULL -> JSONObject.NULL
                    n is Number && n.toDouble() == n.toLong().toDouble() && n.toLong() in 0..1000 -> n.toInt()
                    else -> fail(400, "Family count must be between 0 and 1000.")
                })
            } else details.put(key, text(given, key, max))
        }
        val birthday = details.optString("birthday")
        if (birthday.isNotEmpty() && runCatching { MonthDay.parse("--$birthday") }.isFailure) fail(400, "Birthday must be MM-DD, e.g. 10-26.")
        c.name = name; c.photo = photo; c.details = details
        return JSONObject().put("user", userJson(c, true).put("phone", nul(c.phone)))
    }

    // ---- activities and birthdays ----
    private fun postActivity(c: User, b: JSONObject): JSONObject {
        needProfile(c)
        val requestId = text(b, "request_id", 100).ifEmpty { fail(400, "request_id is missing.") }
        deliveries["${c.uid}|$requestId"]?.let { return JSONObject().put("delivery", it) }
        val kind = str(b, "kind")
        if (kind !in listOf("activity", "upcoming", "query")) fail(400, "Kind must be activity, upcoming or query.")
        val title = text(b, "title", 120).ifEmpty { fail(400, "Enter a title.") }
        val body = text(b, "body", 2000)
        val starts = time(b, "starts_at"); val ends = time(b, "ends_at")
        if (!ends.toInstant().isAfter(clock.instant()) || ends.isBefore(starts)) fail(400, "Choose a future expiry. To must be after From.")
        val ids = b.opt("group_ids") as? JSONArray ?: fail(400, "Choose at least one group.")
        val gids = (0 until ids.length()).map { ids.opt(it) as? String ?: fail(400, "Group ids must be text.") }.distinct()
        if (gids.isEmpty()) fail(400, "Choose at least one group.")
        gids.forEach { group(it, c.uid) }
        val a = Activity(newId(), c.uid, kind!!, title, body, starts, ends, gids).also { activities[it.id] = it }
        val delivery = JSONObject().put("activity_id", a.id).put("group_ids", JSONArray(gids))
        deliveries["${c.uid}|$requestId"] = delivery
        return JSONObject().put("delivery", delivery)
    }

    /** Groups of [gids] through which [viewer] may see what [author] shares: both in it, connection active. */
    private fun visibleVia(viewer: String, author: String, gids: Collection<String>) =
        gids.filter { member(it, viewer) != null && (author == viewer || member(it, author) == null || active(it, viewer, author)) }

    private fun activityRows(me: String, only: String?): JSONArray {
        val rows = mutableListOf<Pair<Instant, JSONObject>>()
        fun add(id: String, kind: String, title: String, body: String, author: User, via: List<String>, starts: OffsetDateTime, ends: OffsetDateTime) {
            val shown = if (only == null) via else via.filter { it == only }
            if (shown.isEmpty() || !ends.toInstant().isAfter(clock.instant())) return
            rows += starts.toInstant() to JSONObject().put("id", id).put("kind", kind).put("title", title).put("body", body)
                .put("profiles", author.name.orEmpty()).put("display_name", author.name.orEmpty()).put("photo_base64", nul(author.photo))
                .put("groups", shown.joinToString(", ") { groups.getValue(it).name }).put("mine", author.uid == me)
                .put("starts_at", starts.toString()).put("ends_at", ends.toString())
        }
        for (a in activities.values) add(a.id, a.kind, a.title, a.body, users.getValue(a.author), visibleVia(me, a.author, a.groupIds), a.starts, a.ends)
        val today = LocalDate.now(clock.withZone(INDIA))
        for (u in users.values) if (u.name != null && u.details.optString("birthday") == today.toString().substring(5)) {
            val start = today.atStartOfDay(INDIA).toOffsetDateTime()
            add("birthday-${u.uid}-$today", "birthday", "${u.name}'s birthday", "", u, visibleVia(me, u.uid, birthdayGroups(u.uid)), start, start.plusDays(1))
        }
        return JSONArray(rows.sortedBy { it.first }.map { it.second })
    }

    private fun birthdayGroups(uid: String) = audience[uid].orEmpty().filter { member(it, uid) != null }

    // ---- map ----
    private fun people(me: String, only: String?): JSONArray {
        val mine = if (only != null) listOf(only) else members.filter { it.uid == me }.map { it.gid }
        val uids = linkedSetOf(me) + members.filter { it.gid in mine }.map { it.uid }
        val now = clock.instant()
        return JSONArray(uids.map { uid ->
            val u = users.getValue(uid)
            val shared = mine.filter { member(it, uid) != null }
            val open = shared.filter { active(it, me, uid) }
            val best = open.mapNotNull { g -> positions["$g|$uid"]?.let { g to it } }.maxByOrNull { it.second.at }
            val p = best?.second
            val live = best?.let { (g, pos) -> sessions[pos.sid] == Session(g, uid) && pos.at.plus(LIVE).isAfter(now) } ?: false
            JSONObject().put("user_id", uid).put("display_name", u.name.orEmpty()).put("photo_base64", nul(u.photo))
                .put("groups", JSONArray(shared.map { groups.getValue(it).name })).put("active", uid == me || open.isNotEmpty())
                .put("latitude", nul(p?.lat)).put("longitude", nul(p?.lon)).put("accuracy", nul(p?.acc))
                .put("updated_at", nul(p?.at?.let(::iso)))
                .put("live", live)
                .put("expires_at", nul(p?.at?.plus(LIVE)?.let(::iso)))
        })
    }

    // ---- small helpers ----
    private fun needProfile(c: User) { if (c.name == null) fail(403, "Save your name in Settings first.") }
    private fun member(gid: String, uid: String) = members.firstOrNull { it.gid == gid && it.uid == uid }
    private fun group(gid: String, uid: String): Group = groups[gid]?.takeIf { member(gid, uid) != null } ?: fail(404, UNAVAILABLE)
    private fun pair(gid: String, a: String, b: String) = if (a < b) "$gid|$a|$b" else "$gid|$b|$a"
    private fun active(gid: String, a: String, b: String) = a == b || pair(gid, a, b) !in inactive
    private fun live(a: Alert) = a.created.plus(SOS_TTL).isAfter(clock.instant())
    private fun usableInvite(b: JSONObject): Invite {
        val code = str(b, "code").orEmpty()
        return invites.values.firstOrNull { it.code == code && it.open && clock.instant().isBefore(it.expires) && member(it.gid, it.by) != null }
            ?: fail(404, "This invitation is no longer valid. Ask your friend for a new link.")
    }
    private fun newId() = UUID.randomUUID().toString()
    private fun ok() = JSONObject().put("ok", true)
    private fun iso(i: Instant) = i.atOffset(ZoneOffset.UTC).toString()
    private fun nul(v: Any?): Any = v ?: JSONObject.NULL
    private fun str(o: JSONObject, k: String) = o.opt(k) as? String
    private fun label(k: String) = k.replace('_', ' ').replaceFirstChar { it.uppercase() }
    private fun text(o: JSONObject, k: String, max: Int): String {
        val v = o.opt(k)
        if (v != null && v != JSONObject.NULL && v !is String) fail(400, "${label(k)} must be text.")
        return (v as? String).orEmpty().trim().also { if (it.length > max) fail(400, "${label(k)} is too long (at most $max characters).") }
    }
    private fun bool(o: JSONObject, k: String) = o.opt(k) as? Boolean ?: fail(400, "${label(k)} must be true or false.")
    private fun number(o: JSONObject, k: String) = (o.opt(k) as? Number)?.toDouble()?.takeIf { it.isFinite() } ?: fail(400, "${label(k)} must be a number.")
    private fun coordinate(o: JSONObject, k: String, limit: Double) = number(o, k).also { if (it < -limit || it > limit) fail(400, "${label(k)} is out of range.") }
    private fun time(o: JSONObject, k: String) = runCatching { OffsetDateTime.parse(str(o, k)) }.getOrNull() ?: fail(400, "${label(k)} must be a date and time with an offset.")

    private companion object {
        const val PREFIX = "/api/social/"
        const val MAX_BODY = 4 * 1024 * 1024
        const val UNAVAILABLE = "Item unavailable. Refresh the list."
        val INDIA: ZoneId = ZoneId.of("Asia/Kolkata")
        val LIVE: Duration = Duration.ofMinutes(2)
        val SOS_TTL: Duration = Duration.ofHours(24)
        val DETAIL_CAPS = linkedMapOf("birthday" to 5, "home_location" to 300, "work_location" to 300, "occupation" to 100,
            "family_count" to 0, "family_names" to 1000, "languages" to 150, "about" to 500)
        fun fail(status: Int, text: String): Nothing = throw Fail(status, text)
    }
}
