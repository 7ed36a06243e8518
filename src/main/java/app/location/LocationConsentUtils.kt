/*
 * Gathers the app's location-consent and live-sharing helpers, along with drawing, text-layout,
 * pointer, math, WorkManager and Play services helpers. Consent lives in a SharedPreferences file
 * named after the current Firebase user. hasAgreedToConsent and hasLocationPermission gate
 * requestLiveShare and the consent value in locationSharingEffects. setGroupLocationEnabled writes
 * pending_off to that same file, bumps GroupLocationStore.changeCount and sends the choice to the
 * server. requestLiveShare sets the pendingDuration and showPermissionDialog holders that
 * liveShareScreen reads to pick between the permission dialog, the explanation dialog or an
 * immediate LiveShareLauncher start, while icons and the GmsDynamite class loader are cached in
 * top-level fields on first use.
 */
@file:JvmName("LocationConsentUtils")

package app.location

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.PointF
import android.location.Location
import android.os.Build
import android.os.Looper
import android.util.Log
import android.util.LongSparseArray
import android.view.View
import android.view.Window
import android.view.translation.ViewTranslationResponse
import androidx.compose.ui.platform.LocalContext
import com.belvanex.friendpicker.LiveShareService
import com.google.firebase.auth.FirebaseAuth
import java.util.concurrent.Executor
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import org.json.JSONException
import org.json.JSONObject
import screens.ApiClient
import screens.ConsentCallbacks
import screens.DialogContents
import screens.ExplainConfirmButton
import screens.ExplainDismissButton
import screens.GroupLoader
import screens.GroupLocationStore
import screens.GroupRefresher
import screens.GroupToggleRestart
import screens.LiveShareContent
import screens.LiveShareLauncher
import screens.PendingDurationReset
import screens.PermissionConfirmButton
import screens.PermissionDialogRestart
import screens.PermissionDismiss
import screens.PermissionDismissButton
import screens.PermissionResultHandler
import screens.PreferenceUpdateCallback
import screens.ScreenScaffold
import screens.SharingSync

/**
 * Class loader read from the GmsDynamite thread. getDynamiteClassLoader fills it, and rereads it
 * on each call while it is still null.
 */
@JvmField var dynamiteClassLoader: ClassLoader? = null

/**
 * The GmsDynamite thread once found or started. It is kept so that later calls skip the
 * thread-group search.
 */
@JvmField var dynamiteThread: Thread? = null

@JvmField var imageBitmapCache: b0.d_2? = null

@JvmField var canvasCache: b0.b_2? = null

@JvmField var drawScopeCache: d0.b_2? = null

@JvmField var locationIcon: h0.f? = null

@JvmField var settingsIcon: h0.f? = null

/**
 * Filled by the first getDeleteIcon call and returned unchanged after that.
 */
@JvmField var deleteIcon: h0.f? = null

@JvmField var infoIcon: h0.f? = null

/**
 * The same lazy cache, used by getPlaceIcon.
 */
@JvmField var placeIcon: h0.f? = null

@JvmField var closeIcon: h0.f? = null

/** Walks up the view hierarchy until a view carries the owner tag. */
fun findViewTreeOwner(view: View): O1.f? {
    // The search starts at the view itself, so a tag on the view wins over any ancestor. The first
    // O1.f found is returned, and a tag of any other type is passed over.
    var current: View? = view
    while (current != null) {
        val tag = current.getTag(2131230831)
        val owner = if (tag is O1.f) tag else null
        if (owner != null) {
            return owner
        }
        // R2.a_2.w supplies the next step up. When it yields anything that is not a View, null
        // included, the loop ends and null is returned.
        val parent = R2.a_2.w(current)
        if (parent is View) {
            current = parent
            continue
        }
        current = null
    }
    return null
}

fun getDeleteIcon(): h0.f {
    // The vector is built only on the first call. Each later call returns the object stored in
    // deleteIcon.
    val cached = deleteIcon
    if (cached != null) {
        return cached
    }
    // Builder named Filled.Delete with 24 by 24 sizes. The path below is attached with the b0.J_2
    // fill through h0.e_2.a, and then builder.b produces the icon.
    val builder = h0.e_2("Filled.Delete", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
    val fill = b0.J_2(b0.o_2.b)
    val path = A0.n_2()
    path.r(6.0f, 19.0f)
    path.i(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
    path.n(8.0f)
    path.i(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
    path.z(7.0f)
    path.m(6.0f)
    path.A(12.0f)
    path.e()
    path.r(19.0f, 4.0f)
    path.n(-3.5f)
    path.q(-1.0f, -1.0f)
    path.n(-5.0f)
    path.q(-1.0f, 1.0f)
    path.m(5.0f)
    path.A(2.0f)
    path.n(14.0f)
    path.z(4.0f)
    path.e()
    h0.e_2.a(builder, path.a_3, 0, fill)
    val icon = builder.b()
    deleteIcon = icon
    return icon
}

/** Returns the line under the position, or -1 when it lies outside the text plus the slop. */
fun lineIndexAt(paragraph: E0.q_2, position: Long, viewConfiguration: u0.Z0_2?): Int {
    // A null viewConfiguration means zero slop, so only exact hits count.
    val slop = viewConfiguration?.f() ?: 0.0f
    // position packs two floats as raw bits, with x in the high 32 bits and y in the low 32. Each
    // half is turned back into a float with Float.fromBits.
    val yBits = (0xffffffffL and position).toInt()
    val line = paragraph.e(Float.fromBits(yBits))
    // The line is accepted only if y lies between paragraph.f(line) minus slop and
    // paragraph.b(line) plus slop, and x between -slop and paragraph.d plus slop. With slop 8 and
    // paragraph.d 100, an x of -5 or 108 still hits, while an x of 109 gives -1.
    if (!(Float.fromBits(yBits) < paragraph.f(line) - slop) && !(Float.fromBits(yBits) > paragraph.b(line) + slop)) {
        val xBits = (position shr 32).toInt()
        if (!(Float.fromBits(xBits) < -slop) && !(Float.fromBits(xBits) > paragraph.d + slop)) {
            return line
        }
    }
    return -1
}

fun getPlaceIcon(): h0.f {
    val cached = placeIcon
    if (cached != null) {
        return cached
    }
    val builder = h0.e_2("Filled.Place", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
    val fill = b0.J_2(b0.o_2.b)
    val path = A0.n_2()
    path.r(12.0f, 2.0f)
    path.h(8.13f, 2.0f, 5.0f, 5.13f, 5.0f, 9.0f)
    path.i(0.0f, 5.25f, 7.0f, 13.0f, 7.0f, 13.0f)
    path.w(7.0f, -7.75f, 7.0f, -13.0f)
    path.i(0.0f, -3.87f, -3.13f, -7.0f, -7.0f, -7.0f)
    path.e()
    path.r(12.0f, 11.5f)
    path.i(-1.38f, 0.0f, -2.5f, -1.12f, -2.5f, -2.5f)
    path.w(1.12f, -2.5f, 2.5f, -2.5f)
    path.w(2.5f, 1.12f, 2.5f, 2.5f)
    path.w(-1.12f, 2.5f, -2.5f, 2.5f)
    path.e()
    h0.e_2.a(builder, path.a_3, 0, fill)
    val icon = builder.b()
    placeIcon = icon
    return icon
}

fun rangeForRect(state: w.P_2, rect: a0.c_2, granularity: Int): Long {
    // Both the paragraph and the coordinates are needed. The rect is mapped with rect.g against
    // coordinates.L(0L), and then paragraph.h is asked for a range at the given granularity.
    val layoutResult = state.d()
    val paragraph = layoutResult?.a?.b
    val coordinates = state.c()
    if (paragraph != null && coordinates != null) {
        return paragraph.h(rect.g(coordinates.L(0L)), granularity, E0.I_2.b)
    }
    // With no layout or no coordinates, E0.M_2.b is returned. rangeBetweenRects checks each result
    // with E0.M_2.b and stops on it.
    return E0.M_2.b
}

fun Context.hasLocationPermission(): Boolean {
    // Either a fine or a coarse grant counts. Coarse is checked only when fine is not granted.
    return Y0.c_2.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED ||
            Y0.c_2.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
}

fun indexSegment(index: Int, shift: Int): Int {
    // Extracts the 5-bit slice of index that starts at bit shift, giving a value from 0 to 31. For
    // index 1000, shift 0 gives 8 and shift 5 gives 31.
    return (index shr shift) and 0x1f
}

fun isPunctuation(codePoint: Int): Boolean {
    // Compares the Character.getType result against seven general-category values and no others.
    val type = Character.getType(codePoint)
    return type == 23 || type == 20 || type == 22 || type == 30 || type == 29 || type == 24 || type == 21
}

fun hasUniformCorners(rect: a0.d_2): Boolean {
    val topLeft = rect.e
    // rect.e must have equal high and low 32-bit halves, and rect.f, rect.g and rect.h must all
    // equal it. The comparison is on raw bits, so 0.0 and -0.0 count as different.
    return topLeft ushr 32 == (0xffffffffL and topLeft) && topLeft == rect.f && topLeft == rect.g && topLeft == rect.h
}

fun isWhitespaceOrNbsp(codePoint: Int): Boolean {
    // Accepts code point 160 in addition to whatever Character.isWhitespace accepts.
    return Character.isWhitespace(codePoint) || codePoint == 160
}

fun isNonLineBreakSpace(codePoint: Int): Boolean {
    if (isWhitespaceOrNbsp(codePoint)) {
        val type = Character.getType(codePoint)
        // From that set, two general-category types and code point 10 are rejected. Only the
        // remaining space characters return true.
        if (type != 14 && type != 13 && codePoint != 10) {
            return true
        }
    }
    return false
}

fun lerp(start: Float, stop: Float, fraction: Float): Float {
    // The fraction is not clamped, so values outside 0..1 extrapolate. With start 0 and stop 8,
    // fraction 0.25 gives 2 and fraction 1.5 gives 12.
    return fraction * stop + (1 - fraction) * start
}

fun lerpInt(fraction: Float, start: Int, stop: Int): Int {
    // The difference is scaled and rounded before it is added. Start 10, stop 20 and fraction 0.25
    // give 10 + round(2.5) = 13.
    return start + Math.round((stop - start).toDouble() * fraction).toInt()
}

fun Context.hasAgreedToConsent(): Boolean {
    // Reads agreed from the current user's consent file. It is false when the key was never
    // written, or when a different uid is signed in.
    return getConsentPreferences().getBoolean("agreed", false)
}

fun interleave(first: String, second: String): String {
    val difference = first.length - second.length
    // first must be as long as second or exactly one character longer; anything else throws.
    if (difference < 0 || difference > 1) {
        throw IllegalArgumentException("Invalid input received")
    }
    val length = first.length
    val capacity = second.length + length
    val builder = StringBuilder(capacity)
    // Characters alternate, starting with first. The extra character of a longer first lands at
    // the end, so abc and xy give axbyc.
    for (index in 0 until first.length) {
        builder.append(first[index])
        if (second.length > index) {
            builder.append(second[index])
        }
    }
    return builder.toString()
}

/** Least-squares polynomial fit of the samples, solved through a QR decomposition. */
fun polyFitLeastSquares(x: FloatArray, y: FloatArray, sampleCount: Int, coefficients: FloatArray) {
    if (sampleCount == 0) {
        q0.a_2.a("At least one point must be provided")
    }
    // The fit is at most quadratic, since degree is min(2, sampleCount - 1). One sample gives a
    // constant, two give a line, and three or more give a parabola. coefficients needs at least
    // degree + 1 entries and is filled lowest power first.
    var degree = 2
    if (2 >= sampleCount) {
        degree = sampleCount - 1
    }
    val n = degree + 1
    val a = arrayOfNulls<FloatArray>(n)
    for (i in 0 until n) {
        a[i] = FloatArray(sampleCount)
    }
    // Row i of a holds x to the power i for every sample. Each row is built by multiplying the
    // previous row by x, so a[0] is all ones.
    for (h in 0 until sampleCount) {
        a[0]!![h] = 1.0f
        for (i in 1 until n) {
            val value = a[i - 1]!![h] * x[h]
            a[i]!![h] = value
        }
    }
    val q = arrayOfNulls<FloatArray>(n)
    for (i in 0 until n) {
        q[i] = FloatArray(sampleCount)
    }
    val r = arrayOfNulls<FloatArray>(n)
    for (i in 0 until n) {
        r[i] = FloatArray(n)
    }
    // Gram-Schmidt: each row is copied, has its projections on the earlier q rows removed, and is
    // then normalised. r[j][i] stores dot(q[j], a[i]) for i at or after j and zero before it,
    // which makes r upper triangular.
    for (j in 0 until n) {
        val qj = q[j]!!
        val aj = a[j]!!
        aj.copyInto(qj, 0, 0, sampleCount)
        for (h in 0 until j) {
            val qh = q[h]!!
            val projection = dot(qj, qh)
            for (i in 0 until sampleCount) {
                qj[i] -= qh[i] * projection
            }
        }
        var norm = Math.sqrt(dot(qj, qj).toDouble()).toFloat()
        // Clamping the norm keeps 1/norm finite when a row depends on earlier ones, for example
        // when x values repeat.
        if (norm < 1e-06f) {
            norm = 1e-06f
        }
        val inverse = 1.0f / norm
        for (i in 0 until sampleCount) {
            qj[i] *= inverse
        }
        val rj = r[j]!!
        for (i in 0 until n) {
            rj[i] = if (i < j) 0.0f else dot(qj, a[i]!!)
        }
    }
    // Back substitution runs from the highest power down. Coefficient i is dot(q[i], y), minus
    // r[i][j] times each coefficient j above i that is already solved, divided by r[i][i].
    for (i in degree downTo 0) {
        var value = dot(q[i]!!, y)
        val ri = r[i]!!
        val next = i + 1
        if (next <= degree) {
            var j = degree
            while (true) {
                value -= ri[j] * coefficients[j]
                if (j == next) {
                    break
                }
                j--
            }
        }
        coefficients[i] = value / ri[i]
    }
}

@Throws(JSONException::class)
fun toJson(location: Location): JSONObject {
    // Location.accuracy is a Float and is widened to Double. put throws JSONException for NaN or
    // infinite values.
    return JSONObject().put("latitude", location.latitude)
            .put("longitude", location.longitude).put("accuracy", location.accuracy.toDouble())
}

@Suppress("DEPRECATION")
fun setDecorFitsSystemWindows(window: Window, decorFitsSystemWindows: Boolean) {
    val sdk = Build.VERSION.SDK_INT
    // There are three paths by API level. Level 35 and up uses Y0.b_2.i, 30 to 34 uses Y0.b_2.h,
    // and older releases edit the decor view flags directly.
    if (sdk >= 35) {
        Y0.b_2.i(window, decorFitsSystemWindows)
        return
    }
    if (sdk >= 30) {
        Y0.b_2.h(window, decorFitsSystemWindows)
        return
    }
    val decorView = window.decorView
    val systemUiVisibility = decorView.systemUiVisibility
    // Fitting clears the 0x700 bits of systemUiVisibility, and not fitting sets them; every other
    // flag is left as it was.
    decorView.systemUiVisibility =
            if (decorFitsSystemWindows) systemUiVisibility and 0x700.inv() else systemUiVisibility or 0x700
}

fun startUndispatchedOrReturn(
        coroutine: o4.s_2,
        receiver: o4.s_2,
        block: Function2<Any?, Any?, Any?>
): Any? {
    // A throw from block is not rethrown here. It is wrapped in j4.v_2 and then handled like a
    // returned value.
    val result: Any? = try {
        block.invoke(receiver, coroutine)
    } catch (e: Throwable) {
        j4.v_2(e, false)
    }
    var outcome: Any? = COROUTINE_SUSPENDED
    // If block suspended, COROUTINE_SUSPENDED is returned as is. Otherwise the result goes to
    // coroutine.J. A j4.F_2.e state returns the suspended marker, a j4.v_2 has its a thrown, and
    // any other state is unwrapped with j4.F_2.D.
    if (result !== outcome) {
        val state = coroutine.J(result)
        if (state !== j4.F_2.e) {
            if (state is j4.v_2) {
                throw state.a
            }
            outcome = j4.F_2.D(state)
        }
    }
    return outcome
}

/** Finds or starts the GmsDynamite thread and returns its context class loader. */
@Synchronized
fun getDynamiteClassLoader(): ClassLoader? {
    // @Synchronized makes this function the only writer of both cache fields. A null loader is
    // stored as null, so the next call rereads the cached thread's context loader without
    // repeating the search.
    if (dynamiteClassLoader == null) {
        var thread = dynamiteThread
        var loader: ClassLoader? = null
        if (thread == null) {
            // The search is rooted in the thread group of the main looper's thread. When that
            // group is null, no thread is found and the loader stays null.
            val threadGroup = Looper.getMainLooper().thread.threadGroup
            if (threadGroup == null) {
                thread = null
            } else {
                // Locking on Void::class.java keeps the enumeration and creation of the group and
                // thread together under a process-wide monitor, on top of this function's own
                // lock.
                synchronized(Void::class.java) {
                    try {
                        val activeGroupCount = threadGroup.activeGroupCount()
                        val groups = arrayOfNulls<ThreadGroup>(activeGroupCount)
                        threadGroup.enumerate(groups)
                        var group: ThreadGroup? = null
                        for (index in 0 until activeGroupCount) {
                            val candidate = groups[index]!!
                            // Child groups are matched by name. When no dynamiteLoader group
                            // exists, one is created under the main group.
                            if ("dynamiteLoader" == candidate.name) {
                                group = candidate
                                break
                            }
                        }
                        if (group == null) {
                            group = ThreadGroup(threadGroup, "dynamiteLoader")
                        }
                        val activeCount = group.activeCount()
                        val threads = arrayOfNulls<Thread>(activeCount)
                        group.enumerate(threads)
                        var found: Thread? = null
                        for (index in 0 until activeCount) {
                            val candidate = threads[index]!!
                            if ("GmsDynamite" == candidate.name) {
                                found = candidate
                                break
                            }
                        }
                        thread = found
                        // When no GmsDynamite thread is found, T2.f creates one in the group, and
                        // its context class loader is set to null before it is started.
                        if (found == null) {
                            val created: Thread = T2.f(group, "GmsDynamite")
                            thread = created
                            created.contextClassLoader = null
                            created.start()
                        }
                    } catch (e: SecurityException) {
                        Log.w("DynamiteLoaderV2CL", "Failed to enumerate thread/threadgroup " + e.message)
                    }
                }
            }
            // A null thread is stored too, so the next call searches again.
            dynamiteThread = thread
        }
        val current = thread
        if (current != null) {
            // The read is guarded by the thread's own monitor. A SecurityException leaves loader
            // null.
            synchronized(current) {
                try {
                    loader = current.contextClassLoader
                } catch (e: SecurityException) {
                    Log.w("DynamiteLoaderV2CL", "Failed to get thread context classloader " + e.message)
                }
            }
        }
        dynamiteClassLoader = loader
    }
    return dynamiteClassLoader
}

@Suppress("UNCHECKED_CAST")
fun locationSharingEffects(changed: Int, composer: I.o_2) {
    composer.Y(-1233405414)
    // The body runs when changed is nonzero or composer.B() is false. Otherwise composer.R() is
    // called instead.
    if (changed != 0 || !composer.B()) {
        val context = composer.k(LocalContext) as Context
        val uid = FirebaseAuth.getInstance().currentUser?.uid
        // With no signed-in user nothing is set up. The same restart lambda as at the end is put
        // on scope.d before returning.
        if (uid == null) {
            val scope = composer.t()
            if (scope != null) {
                scope.d = { nextComposer: Any?, _: Any? ->
                    locationSharingEffects(changed or 1, nextComposer as I.o_2)
                }
            }
            return
        }
        // Each value below is taken from composer.L and replaced through composer.g0 when it is
        // the I.k_2.a marker, or when a key checked just before reports a change.
        val lifecycle = (composer.k(D1.b_2.a) as androidx.lifecycle.t_2).h()
        composer.X(1849434622)
        var resumedHolder = composer.L()
        val empty = I.k_2.a
        if (resumedHolder === empty) {
            // isResumed starts as whether lifecycle.c is at least RESUMED. The ConsentCallbacks
            // below receives the same holder.
            resumedHolder = I.b_2.q(lifecycle.c.compareTo(androidx.lifecycle.o_2.RESUMED) >= 0)
            composer.g0(resumedHolder)
        }
        val isResumed = resumedHolder as I.Z_2
        composer.p(false)
        composer.X(5004770)
        val uidChanged = composer.g(uid)
        var groupIdsHolder = composer.L()
        // groupIds starts over as an empty list whenever uid differs from the last pass, so groups
        // of a previous uid are dropped.
        if (uidChanged || groupIdsHolder === empty) {
            groupIdsHolder = I.b_2.q(emptyList<String>())
            composer.g0(groupIdsHolder)
        }
        val groupIds = groupIdsHolder as I.Z_2
        composer.p(false)
        val resumed = isResumed.value as Boolean
        val changeCount = GroupLocationStore.changeCount
        val count = changeCount.g()
        composer.X(-1633490746)
        val consentKeysChanged = composer.h(resumed) or composer.e(count)
        var consentHolder = composer.L()
        // consent is recomputed only when resumed or the changeCount value differs from the last
        // pass. It needs both agreed consent and a granted location permission. Bumping
        // changeCount, as setGroupLocationEnabled does, therefore refreshes it.
        if (consentKeysChanged || consentHolder === empty) {
            consentHolder = context.hasAgreedToConsent() && context.hasLocationPermission()
            composer.g0(consentHolder)
        }
        val consent = consentHolder as Boolean
        val consentGranted: Boolean = consent
        composer.p(false)
        // sharing is true only while LiveShareService.sharingUntil holds a positive value; 0 or
        // less counts as not sharing.
        val sharing = LiveShareService.sharingUntil.g() > 0L
        composer.X(5004770)
        val contextChanged = composer.i(context)
        var loadGroups = composer.L()
        if (contextChanged || loadGroups === empty) {
            loadGroups = GroupLoader(context, null)
            composer.g0(loadGroups)
        }
        composer.p(false)
        // GroupLoader is handed to I.b_2.e with uid as its key.
        I.b_2.e(composer, loadGroups as Function2<Any?, Any?, Any?>, uid)
        composer.X(-1633490746)
        val lifecycleChanged = composer.i(lifecycle)
        var observeLifecycle = composer.L()
        if (lifecycleChanged || observeLifecycle === empty) {
            observeLifecycle = ConsentCallbacks(lifecycle, isResumed, 2)
            composer.g0(observeLifecycle)
        }
        composer.p(false)
        I.b_2.c(lifecycle, observeLifecycle as Function1<Any?, Any?>, composer)
        val countKey: Int = changeCount.g()
        val resumedKey = isResumed.value as Boolean
        composer.X(-1746271574)
        // GroupRefresher is rebuilt when groupIds or context changes. The I.S_2 below, however, is
        // replaced only when uid, the change count or the resumed flag differs, so a new
        // GroupRefresher alone does not replace it.
        val refreshKeysChanged = composer.g(groupIds) or composer.i(context)
        var refreshGroups = composer.L()
        if (refreshKeysChanged || refreshGroups === empty) {
            refreshGroups = GroupRefresher(isResumed, groupIds, context, null)
            composer.g0(refreshGroups)
        }
        composer.p(false)
        val effectContext = composer.b.h()
        val effectKeysChanged = composer.g(uid) or composer.g(countKey) or composer.g(resumedKey)
        val launchedEffect = composer.L()
        if (effectKeysChanged || launchedEffect === empty) {
            composer.g0(I.S_2(effectContext, refreshGroups as Function2<Any?, Any?, Any?>))
        }
        // Only groups whose location sharing was not switched off take part.
        val enabledIds = ArrayList<Any?>()
        for (id in groupIds.value as List<*>) {
            // A missing entry compares as null, not false, so groups with no stored choice count
            // as enabled.
            if (GroupLocationStore.locationEnabled[id as String] != false) {
                enabledIds.add(id)
            }
        }
        // These four keys decide when the I.D wrapper around syncSharing is replaced: the enabled
        // ids, consent, the resumed state and sharing. Context is a key only for rebuilding
        // SharingSync itself.
        val keys = arrayOfNulls<Any>(4)
        val enabledList = enabledIds.toList()
        keys[0] = enabledList
        keys[1] = consent
        keys[2] = isResumed.value as Boolean
        keys[3] = sharing
        composer.X(-1224400529)
        val syncKeysChanged = composer.i(context) or composer.h(consentGranted) or composer.h(sharing) or
                composer.i(enabledList)
        var syncSharing = composer.L()
        if (syncKeysChanged || syncSharing === empty) {
            val created = SharingSync(context, consentGranted, sharing, enabledList, isResumed)
            composer.g0(created)
            syncSharing = created
        }
        composer.p(false)
        val copiedKeys = keys.copyOf(4)
        var keysChanged = false
        // Every key is checked, because infix or on Booleans evaluates both sides and never
        // short-circuits.
        for (key in copiedKeys) {
            keysChanged = keysChanged or composer.g(key)
        }
        val disposableEffect = composer.L()
        if (keysChanged || disposableEffect === empty) {
            composer.g0(I.D(syncSharing as Function1<Any?, Any?>))
        }
    } else {
        composer.R()
    }
    val scope = composer.t()
    if (scope != null) {
        // The lambda calls locationSharingEffects with changed or 1. That value is nonzero, so the
        // rerun takes the work branch rather than composer.R().
        scope.d = { nextComposer: Any?, _: Any? ->
            locationSharingEffects(changed or 1, nextComposer as I.o_2)
        }
    }
}

fun defaultDensity(): Q0.d_2 {
    return Q0.d_2(1.0f, 1.0f)
}

@Suppress("UNCHECKED_CAST")
fun liveShareScreen(changed: Int, composer: I.o_2) {
    composer.Y(2009359740)
    // The body is skipped, through composer.R(), only when changed is 0 and composer.B() is true.
    if (changed == 0 && composer.B()) {
        composer.R()
    } else {
        val context = composer.k(LocalContext) as Context
        val sharingUntil = LiveShareService.sharingUntil.g()
        composer.X(1849434622)
        var dialogHolder = composer.L()
        val empty = I.k_2.a
        if (dialogHolder === empty) {
            dialogHolder = I.b_2.q(false)
            composer.g0(dialogHolder)
        }
        val showPermissionDialog = dialogHolder as I.Z_2
        composer.p(false)
        composer.X(1849434622)
        var pendingHolder = composer.L()
        if (pendingHolder === empty) {
            // pendingDuration encodes state by its sign. 0 means nothing is pending, a positive
            // value comes with the permission dialog flag, and a negative value selects the
            // explanation dialog. requestLiveShare sets these values.
            pendingHolder = I.e0_2(0)
            composer.g0(pendingHolder)
        }
        val pendingDuration = pendingHolder as I.e0_2
        composer.p(false)
        composer.X(1849434622)
        var preferencesHolder = composer.L()
        if (preferencesHolder === empty) {
            // The live_share file is opened once and reused. PermissionResultHandler and
            // ExplainConfirmButton both receive it.
            preferencesHolder = context.getSharedPreferences("live_share", Context.MODE_PRIVATE)
            composer.g0(preferencesHolder)
        }
        val preferences = preferencesHolder as SharedPreferences
        composer.p(false)
        ScreenScaffold.show(
                null,
                null,
                0L,
                Q.j_2.d(
                        1968202409,
                        LiveShareContent(sharingUntil, context, preferences, pendingDuration, showPermissionDialog),
                        composer
                ),
                composer,
                3072,
                7
        )
        composer.X(-1740494535)
        // The permission dialog is added only while showPermissionDialog is true. Its handler is
        // rebuilt when context or preferences changes.
        if (showPermissionDialog.value as Boolean) {
            composer.X(-1224400529)
            val keysChanged = composer.i(context) or composer.i(preferences)
            var onResult = composer.L()
            if (keysChanged || onResult === empty) {
                onResult = PermissionResultHandler(showPermissionDialog, pendingDuration, context, preferences)
                composer.g0(onResult)
            }
            composer.p(false)
            locationPermissionDialog(onResult as (Boolean) -> Unit, composer, 0)
        }
        composer.p(false)
        // A negative pending duration means the explanation dialog still has to be confirmed.
        if (pendingDuration.g() < 0) {
            // The sign is flipped back so the confirm button gets the real duration: a stored -30
            // shows the dialog for a duration of 30.
            val duration = -pendingDuration.g()
            composer.X(5004770)
            var onDismiss = composer.L()
            // onDismiss has no keys, so it is built once for the lifetime of the slot.
            if (onDismiss === empty) {
                onDismiss = PendingDurationReset(pendingDuration, 0)
                composer.g0(onDismiss)
            }
            composer.p(false)
            F.D2_2.a(
                    onDismiss as () -> Unit,
                    Q.j_2.d(-1403767502, ExplainConfirmButton(preferences, context, duration, pendingDuration), composer),
                    null,
                    Q.j_2.d(-1285326028, ExplainDismissButton(pendingDuration, 0), composer),
                    DialogContents.explainIcon,
                    DialogContents.explainTitle,
                    DialogContents.explainText,
                    null,
                    0L,
                    0L,
                    0L,
                    0L,
                    0.0f,
                    null,
                    composer,
                    1797174,
                    16260
            )
        }
    }
    val scope = composer.t()
    if (scope != null) {
        scope.d = { nextComposer: Any?, _: Any? ->
            liveShareScreen(changed or 1, nextComposer as I.o_2)
        }
    }
}

fun requestLiveShare(
        duration: Int,
        showPermissionDialog: I.Z_2,
        pendingDuration: I.e0_2,
        context: Context,
        preferences: SharedPreferences
) {
    // With consent and permission both present, the explained flag decides the path. While it is
    // false, a request for 30 stores -30, which makes liveShareScreen show the explanation dialog.
    // Once it is true, LiveShareLauncher starts sharing at once.
    if (context.hasAgreedToConsent() && context.hasLocationPermission()) {
        if (!preferences.getBoolean("explained", false)) {
            setPendingDuration(pendingDuration, -duration)
            return
        }
        LiveShareLauncher.start(context, duration)
        return
    }
    // When consent or permission is missing, the duration is kept as a positive value and the
    // permission dialog flag is raised.
    setPendingDuration(pendingDuration, duration)
    showPermissionDialog.value = true
}

fun setPendingDuration(pendingDuration: I.e0_2, duration: Int) {
    // Writes through pendingDuration.h. liveShareScreen reads the value back with g to pick a
    // dialog.
    pendingDuration.h(duration)
}

@Suppress("UNCHECKED_CAST")
fun locationPermissionDialog(onResult: (Boolean) -> Unit, composer: I.o_2, changed: Int) {
    composer.Y(2064434703)
    val dirty: Int
    // When changed has neither bit of 6 set, bit 4 or bit 2 is added depending on whether
    // composer.i(onResult) reports a change.
    if ((changed and 6) == 0) {
        dirty = changed or (if (composer.i(onResult)) 4 else 2)
    } else {
        dirty = changed
    }
    // With (dirty and 3) equal to 2 and composer.B() true, the body is skipped through
    // composer.R(). onResultChanged below is true only when the bits under mask 0xe equal 4.
    if ((dirty and 3) == 2 && composer.B()) {
        composer.R()
    } else {
        val context = composer.k(LocalContext) as Context
        val contract = A1.C_2(2)
        composer.X(-1633490746)
        val contextChanged = composer.i(context)
        val onResultChanged = (dirty and 0xe) == 4
        val keysChanged = contextChanged or onResultChanged
        var onPermissionResult = composer.L()
        val empty = I.k_2.a
        if (keysChanged || onPermissionResult === empty) {
            // The ConsentCallbacks passed with the A1.C_2(2) contract to j3.b_2.z is rebuilt when
            // context or onResult changes.
            onPermissionResult = ConsentCallbacks(3, context, onResult)
            composer.g0(onPermissionResult)
        }
        composer.p(false)
        val launcher = j3.b_2.z(contract, onPermissionResult as Function1<Any?, Any?>, composer, 0)
        composer.X(5004770)
        var onDismiss = composer.L()
        // onDismiss is keyed only on onResult, so a new context alone keeps the old onDismiss.
        if (onResultChanged || onDismiss === empty) {
            onDismiss = PermissionDismiss(onResult, 2)
            composer.g0(onDismiss)
        }
        composer.p(false)
        F.D2_2.a(
                onDismiss as () -> Unit,
                Q.j_2.d(1575876183, PermissionConfirmButton(context, onResult, launcher, 1), composer),
                null,
                Q.j_2.d(-71486759, PermissionDismissButton(onResult, 1), composer),
                DialogContents.permissionIcon,
                DialogContents.permissionTitle,
                DialogContents.permissionText,
                null,
                0L,
                0L,
                0L,
                0L,
                0.0f,
                null,
                composer,
                1797168,
                16260
        )
    }
    val scope = composer.t()
    if (scope != null) {
        // PermissionDialogRestart receives the original changed, not the computed dirty value.
        scope.d = PermissionDialogRestart(onResult, changed)
    }
}

@Suppress("UNCHECKED_CAST")
fun groupLocationSwitch(groupId: String, defaultEnabled: Boolean, composer: I.o_2, changed: Int) {
    composer.Y(662611563)
    // groupId adds 4 when changed and 2 otherwise, and defaultEnabled adds 32 or 16. With both
    // unchanged and changed 0, dirty is 18, which equals 18 under mask 0x13, so the body is
    // skipped when composer.B() is true.
    val dirty = (if (composer.g(groupId)) 4 else 2) or changed or (if (composer.h(defaultEnabled)) 32 else 16)
    if ((dirty and 0x13) == 18 && composer.B()) {
        composer.R()
    } else {
        val context = composer.k(LocalContext) as Context
        val stored = GroupLocationStore.locationEnabled[groupId] as Boolean?
        val checked = stored ?: defaultEnabled
        composer.X(-1633490746)
        // The handler is rebuilt when groupId changed (value 4 under mask 0xe) or when context
        // changed. defaultEnabled is not a key.
        val keysChanged = ((dirty and 0xe) == 4) or composer.i(context)
        var onCheckedChange = composer.L()
        if (keysChanged || onCheckedChange === I.k_2.a) {
            onCheckedChange = ConsentCallbacks(1, context, groupId)
            composer.g0(onCheckedChange)
        }
        composer.p(false)
        androidx.compose.material3.a_2.a(checked, onCheckedChange as Function1<Any?, Any?>, null, false, null, composer, 0)
    }
    val scope = composer.t()
    if (scope != null) {
        scope.d = GroupToggleRestart(groupId, changed, defaultEnabled)
    }
}

fun roundRect(left: Float, top: Float, right: Float, bottom: Float, cornerRadius: Long): a0.d_2 {
    // cornerRadius holds x in the high 32 bits and y in the low 32. Splitting and repacking gives
    // the same bits, and that value is used for all four corners.
    val radiusX = Float.fromBits((cornerRadius shr 32).toInt())
    val radiusY = Float.fromBits((cornerRadius and 0xffffffffL).toInt())
    val radius = (radiusX.toRawBits().toLong() shl 32) or (0xffffffffL and radiusY.toRawBits().toLong())
    return a0.d_2(left, top, right, bottom, radius, radius, radius, radius)
}

fun offsetForPosition(state: w.P_2, position: Long, viewConfiguration: u0.Z0_2?): Int {
    val layoutResult = state.d()
    if (layoutResult != null) {
        val paragraph = layoutResult.a.b
        val coordinates = state.c()
        if (coordinates != null) {
            // The result of coordinates.L(position), not position itself, goes to lineIndexAt and
            // to the offset query.
            val localPosition = coordinates.L(position)
            val line = lineIndexAt(paragraph, localPosition, viewConfiguration)
            if (line != -1) {
                val top = paragraph.f(line)
                // localPosition and the middle height of the line, between paragraph.f(line) and
                // paragraph.b(line), go to a0.b_2.a. A line from 10 to 30 is probed at 20, so any
                // y inside the slop band lands on that same line.
                return paragraph.g(a0.b_2.a(localPosition, (paragraph.b(line) + top) / 2.0f, 1))
            }
        }
    }
    // -1 covers a missing layout, missing coordinates, and a position outside every line plus
    // slop.
    return -1
}

fun rangeBetweenRects(state: w.P_2, startRect: a0.c_2, endRect: a0.c_2, granularity: Int): Long {
    // If either rect gives a result that E0.M_2.b reports, the function returns E0.M_2.b. endRect
    // is tried only after startRect succeeds.
    val startRange = rangeForRect(state, startRect, granularity)
    if (E0.M_2.b(startRange)) {
        return E0.M_2.b
    }
    val endRange = rangeForRect(state, endRect, granularity)
    if (E0.M_2.b(endRange)) {
        return E0.M_2.b
    }
    // The combined range runs from the high half of the start range to the low half of the end
    // range, and both go to f2.f.f.
    val start = (startRange shr 32).toInt()
    val min = Math.min(start, start)
    val end = (endRange and 0xffffffffL).toInt()
    return f2.f.f(min, Math.max(end, end))
}

fun isAtDirectionBoundary(layoutResult: E0.K_2, offset: Int): Boolean {
    val paragraph = layoutResult.b
    // At the line ends given by layoutResult.f(line) and paragraph.c(line, false), layoutResult.g
    // is compared with layoutResult.a at offset. Elsewhere, layoutResult.a at offset is compared
    // with its value at offset - 1. Any difference returns true.
    val line = paragraph.d(offset)
    if (if (offset != layoutResult.f(line) && offset != paragraph.c(line, false))
                layoutResult.a(offset) != layoutResult.a(offset - 1)
            else layoutResult.g(offset) != layoutResult.a(offset)) {
        return true
    }
    return false
}

fun pointToOffset(point: PointF): Long {
    val x = point.x
    val y = point.y
    // x goes to the high 32 bits and y to the low 32, the same layout lineIndexAt reads. The mask
    // stops a negative y from sign-filling the x half. PointF(1f, 2f) gives 0x3F80000040000000.
    return (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
}

fun addPointerInputChange(tracker: o0.d_2, change: n0.r_2) {
    val yTracker = tracker.b
    val xTracker = tracker.a
    val isDown = n0.q_2.a(change)
    val uptime = change.b
    // When n0.q_2.a(change) holds, both trackers' buffers are cleared and tracker.c is zeroed
    // before any sample is added.
    if (isDown) {
        xTracker.d.fill(null)
        xTracker.e = 0
        yTracker.d.fill(null)
        yTracker.e = 0
        tracker.c = 0L
    }
    // Historical samples are added first, in list order, each with its own uptime. The current
    // position follows with the change's uptime, split into x and y.
    if (!n0.q_2.c(change)) {
        val historical: List<*> = change.k ?: emptyList<Any>()
        val size = historical.size
        for (index in 0 until size) {
            val sample = historical[index] as n0.c_2
            val sampleUptime = sample.a
            val samplePosition = sample.c
            xTracker.a(Float.fromBits((samplePosition shr 32).toInt()), sampleUptime)
            yTracker.a(Float.fromBits((samplePosition and 0xffffffffL).toInt()), sampleUptime)
        }
        val position = change.l
        xTracker.a(Float.fromBits((position shr 32).toInt()), uptime)
        yTracker.a(Float.fromBits((position and 0xffffffffL).toInt()), uptime)
    }
    // A gap of more than 40 ms after the pointer went up starts a fresh gesture.
    if (n0.q_2.c(change) && uptime - tracker.c > 40L) {
        xTracker.d.fill(null)
        xTracker.e = 0
        yTracker.d.fill(null)
        yTracker.e = 0
        tracker.c = 0L
    }
    // tracker.c is set after the gap check, so the gap is measured from the previous call. With
    // n0.q_2.c true, uptimes 100 then 150 give a 50 ms gap and clear the buffers, while 100 then
    // 130 keeps them.
    tracker.c = uptime
}

@Suppress("UNCHECKED_CAST")
fun cancelWorkById(workManager: X1.r_2, workSpecId: String) {
    val database = workManager.i
    val workSpecDao = database.t()
    val dependencyDao = database.f()
    // Ids are taken from the end of the list, so dependents are visited depth-first. Each id's
    // dependents from dependencyDao.p are queued whether or not its own update ran.
    val queue = mutableListOf(workSpecId)
    while (queue.isNotEmpty()) {
        val id = queue.removeLast()
        val state = workSpecDao.g(id)
        // States 3 and 4 skip the update. Any other state runs the compiled statement with id
        // bound to parameter 1.
        if (state != 3 && state != 4) {
            val db = workSpecDao.a_3
            db.b()
            val statement = workSpecDao.e
            val compiled = statement.a()
            compiled.e(1, id)
            // The inner finally calls db.k even if the statement throws. The outer finally hands
            // compiled back through statement.d in every case.
            try {
                db.c()
                try {
                    compiled.b()
                    db.o()
                } finally {
                    db.k()
                }
            } finally {
                statement.d(compiled)
            }
        }
        queue.addAll(dependencyDao.p(id))
    }
    val processor = workManager.l
    // Only the root workSpecId reaches the processor and the schedulers; dependents are handled
    // only in the database loop above. The log, the add to processor.i and processor.b all run
    // under processor.k, and the result of processor.b goes to X1.e_2.d.
    val interrupted = synchronized(processor.k) {
        W1.t_2.e().a(X1.e_2.l, "Processor cancelling " + workSpecId)
        processor.i.add(workSpecId)
        processor.b(workSpecId)
    }
    X1.e_2.d(workSpecId, interrupted, 1)
    for (scheduler in workManager.k as List<X1.g_2>) {
        scheduler.a(workSpecId)
    }
}

fun setGroupLocationEnabled(context: Context, id: String, enabled: Boolean) {
    val preferences = context.getConsentPreferences()
    // Enabling leaves locationEnabled and pending_off untouched here; only the request below is
    // sent.
    if (!enabled) {
        val pendingOff = GroupLocationStore.pendingOff
        val previous = pendingOff[id]
        val alreadyPending = previous == true
        GroupLocationStore.locationEnabled[id] = false
        pendingOff[id] = true
        // The set from pendingOff.c is copied with toSet after id is added and saved as
        // pending_off, so the stored set includes this id.
        preferences.edit().putStringSet("pending_off", pendingOff.c.toSet()).apply()
        // changeCount rises only when the id was not already pending, so disabling the same group
        // twice bumps it once.
        if (!alreadyPending) {
            val changeCount = GroupLocationStore.changeCount
            changeCount.h(changeCount.g() + 1)
        }
    }
    // The request is sent for both enabled values. PreferenceUpdateCallback receives id,
    // preferences, enabled and context.
    ApiClient.request(
            "groups/$id/location-preference",
            "PUT",
            JSONObject().put("enabled", enabled),
            PreferenceUpdateCallback(id, preferences, enabled, context)
    )
}

fun clip(modifier: U.r_2, shape: b0.H_2): U.r_2 {
    // Passes the shape with true and the value 124927. clipToBounds differs only by a null shape
    // and 126975.
    return androidx.compose.ui.graphics.a_2.b(modifier, 0.0f, 0.0f, 0.0f, 0.0f, shape, true, 124927)
}

fun clipToBounds(modifier: U.r_2): U.r_2 {
    return androidx.compose.ui.graphics.a_2.b(modifier, 0.0f, 0.0f, 0.0f, 0.0f, null, true, 126975)
}

/**
 * The file name ends with the current uid, or with nothing when no user is signed in. Each account
 * therefore keeps its own agreed and pending_off values.
 */
fun Context.getConsentPreferences(): SharedPreferences =
        getSharedPreferences(
                "location_consent_${FirebaseAuth.getInstance().currentUser?.uid.orEmpty()}",
                0
        )

fun containsInclusive(rect: a0.c_2, x: Float, y: Float): Boolean {
    val left = rect.a
    // Edges count as inside. With rect.a 0 and rect.c 10, an x of 0 or 10 passes; rect.b and
    // rect.d bound y the same way.
    if (x <= rect.c && left <= x) {
        val top = rect.b
        if (y <= rect.d && top <= y) {
            return true
        }
    }
    return false
}

fun createListenerHolder(
        looper: Looper?,
        listener: Any?,
        listenerType: String?
): com.google.android.gms.common.api.internal.p_2 {
    // Each argument goes through F_2.i with its own message before p_2 is built from looper,
    // listener and listenerType.
    com.google.android.gms.common.internal.F_2.i(listener, "Listener must not be null")
    com.google.android.gms.common.internal.F_2.i(looper, "Looper must not be null")
    com.google.android.gms.common.internal.F_2.i(listenerType, "Listener type must not be null")
    return com.google.android.gms.common.api.internal.p_2(looper, listener, listenerType)
}

fun createListenerHolderOnExecutor(
        listener: Any?,
        listenerType: String?,
        executor: Executor?
): com.google.android.gms.common.api.internal.p_2 {
    com.google.android.gms.common.internal.F_2.i(listener, "Listener must not be null")
    com.google.android.gms.common.internal.F_2.i(executor, "Executor must not be null")
    // listenerType gets no check here, unlike in the looper variant.
    return com.google.android.gms.common.api.internal.p_2(listener, listenerType, executor)
}

fun createListenerKey(listener: Any?, listenerType: String?): com.google.android.gms.common.api.internal.n_2 {
    com.google.android.gms.common.internal.F_2.i(listener, "Listener must not be null")
    // listenerType goes through F_2.f with an empty-type message, while listener goes through
    // F_2.i.
    com.google.android.gms.common.internal.F_2.f(listenerType, "Listener type must not be empty")
    return com.google.android.gms.common.api.internal.n_2(listener, listenerType)
}

fun createViewModel(modelClass: Class<*>): androidx.lifecycle.U_2 {
    try {
        // Needs a no-argument constructor that reflection can call. Only the three listed
        // exceptions are wrapped with the class name; a failed cast surfaces as a
        // ClassCastException.
        val instance = modelClass.getDeclaredConstructor().newInstance()
        return instance as androidx.lifecycle.U_2
    } catch (e: NoSuchMethodException) {
        throw RuntimeException("Cannot create an instance of $modelClass", e)
    } catch (e: InstantiationException) {
        throw RuntimeException("Cannot create an instance of $modelClass", e)
    } catch (e: IllegalAccessException) {
        throw RuntimeException("Cannot create an instance of $modelClass", e)
    }
}

/** Hands translated texts back to the matching semantics nodes through their set-text action. */
@Suppress("UNCHECKED_CAST")
fun onTranslationResponses(contentCapture: W.c_2, responses: LongSparseArray<*>) {
    // Each response has a long key, narrowed with toInt to find the node through
    // contentCapture.d().b. A null anywhere along the chain skips that entry without stopping the
    // loop.
    val size = responses.size()
    for (index in 0 until size) {
        val key = responses.keyAt(index)
        val response = responses.get(key) as ViewTranslationResponse?
        if (response != null) {
            val value = A0.a_2.h(response)
            if (value != null) {
                val text = value.text
                if (text != null) {
                    val node = contentCapture.d().b(key.toInt()) as u0.U0_2?
                    if (node != null) {
                        val semanticsNode = node.a
                        if (semanticsNode != null) {
                            val config = semanticsNode.d
                            val setTextKey = B0.h_2.j
                            val action = config.a.g(setTextKey) as B0.a_2?
                            if (action != null) {
                                val onSetText = action.b as Function1<Any?, Any?>?
                                if (onSetText != null) {
                                    // The text reaches the node only through its set-text action,
                                    // wrapped in E0.h_2. Nodes without that action keep their
                                    // text.
                                    onSetText.invoke(E0.h_2(text.toString()))
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

fun dot(first: FloatArray, second: FloatArray): Float {
    // The size of first drives the loop, so second must be at least as long. In
    // polyFitLeastSquares, dot(q[i], y) uses only the first sampleCount entries of y.
    val length = first.size
    var sum = 0.0f
    for (index in 0 until length) {
        sum += first[index] * second[index]
    }
    return sum
}

/** Cube root from a bit-level estimate refined by two Newton steps. */
fun fastCbrt(value: Float): Float {
    // The first guess comes from dividing the raw bits by three and adding a fixed offset. Each
    // line after it is one Newton step, x - (x - v/x²)/3, toward x³ = v.
    val estimate = Float.fromBits(((value.toRawBits().toLong() and 0x1ffffffffL) / 3).toInt() + 709952852)
    val refined = estimate - (estimate - value / (estimate * estimate)) * 0.33333334f
    // Worked case: value 8 with a guess of 2 gives 2 - (2 - 8/4)/3 = 2, so an exact guess stays
    // fixed through both steps.
    return refined - (refined - value / (refined * refined)) * 0.33333334f
}
