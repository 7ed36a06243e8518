/*
 * Emits Compose content for one of two slots chosen by kind: kind 0 shows a single text whose
 * string resource depends on stateA and stateB, and any other kind shows a logout row and a
 * location-tracking row. Both branches take the composer from the second argument and change flags
 * from the third, and ignore the first. The logout icon is kept in ComposeSupport so all instances
 * share it, and each row's click action is remembered in the composition so recompositions reuse
 * the same lambda.
 */
package app.friends

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import app.util.ComposeSupport
import com.belvanex.friendpicker.R
import org.json.JSONObject

// Content of the location text button (kind 0) and of the settings card (other kinds).
internal class ComposeActionContent(val stateA: MutableState<Any?>, val stateB: MutableState<Any?>, val kind: Int) :
    (Any?, Any?, Any?) -> Unit {
    /**
     * The casts of p1 to Composer and p2 to Number assume the caller follows the composable
     * calling convention; other argument types throw ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        p0: Any?,
        p1: Any?,
        p2: Any?,
    ) {
        when (kind) {
            0 -> {
                val composer = p1 as Composer
                val changed = (p2 as Number).toInt()
                // When the flags report no changed input and the composer permits skipping, the
                // previous output is kept and nothing below runs.
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The checks run in order: if R2.a_2.i(stateA) is true the first string wins
                    // whatever stateB holds; otherwise stateB holding null gives loading, and any
                    // JSONObject gives my location.
                    val resourceId =
                        if (R2.a_2.i(stateA)) {
                            R.string.google_play_services_not_available
                        } else if ((stateB.value as JSONObject?) == null) {
                            R.string.loading
                        } else {
                            R.string.my_location
                        }
                    F.E3.b(
                        f2.f.B(resourceId, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null,
                        composer, 0, 0, 131070,
                    )
                }
            }
            else -> {
                val composer = p1 as Composer
                val changed = (p2 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The logout icon is built once and cached.
                    var logoutIcon = ComposeSupport.logoutIcon
                    // Only the first composition that finds the shared field null builds the
                    // vector; later ones reuse it.
                    if (logoutIcon == null) {
                        val builder = h0.e_2("AutoMirrored.Filled.Logout", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, true, 96)
                        val fill = b0.J_2(b0.o_2.b)
                        val path = A0.n_2(14)
                        path.r(17.0f, 7.0f)
                        path.q(-1.41f, 1.41f)
                        path.p(18.17f, 11.0f)
                        path.m(8.0f)
                        path.A(2.0f)
                        path.n(10.17f)
                        path.q(-2.58f, 2.58f)
                        path.p(17.0f, 17.0f)
                        path.q(5.0f, -5.0f)
                        path.e()
                        path.r(4.0f, 5.0f)
                        path.n(8.0f)
                        path.z(3.0f)
                        path.m(4.0f)
                        path.i(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f)
                        path.A(14.0f)
                        path.i(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
                        path.n(8.0f)
                        path.A(-2.0f)
                        path.m(4.0f)
                        path.z(5.0f)
                        path.e()
                        // The recorded path commands are attached to the builder with the fill
                        // before build, and the result is stored only after it is complete.
                        h0.e_2.a(builder, path.a_3 as java.util.ArrayList<*>, 0, fill)
                        logoutIcon = builder.b()
                        ComposeSupport.logoutIcon = logoutIcon
                    }
                    val logoutText = f2.f.B(R.string.logout, composer)
                    composer.startReplaceGroup(5004770)
                    var logoutAction = composer.rememberedValue()
                    // Composer.Empty means this slot holds nothing yet, so a StateAction is
                    // created once and stored; later recompositions read back that same instance.
                    if (logoutAction === Composer.Empty) {
                        logoutAction = StateAction(stateA, 26)
                        composer.updateRememberedValue(logoutAction)
                    }
                    composer.endReplaceGroup()
                    ActionRows.ActionRow(logoutIcon, logoutText, null, 0L, null, logoutAction as () -> Unit, composer, 196608, 28)
                    val trackIcon = R2.a_2.v()
                    val trackTitle = f2.f.B(R.string.track_my_location_title, composer)
                    val trackDescription = f2.f.B(R.string.track_my_location_description, composer)
                    // The track row's color comes from a composition local read through the
                    // composer, so it changes when that local's provided value changes.
                    val color = (composer.consume(F.k0_2.a) as F.i0_2).w
                    composer.startReplaceGroup(5004770)
                    var trackAction = composer.rememberedValue()
                    if (trackAction === Composer.Empty) {
                        trackAction = StateAction(stateB, 27)
                        composer.updateRememberedValue(trackAction)
                    }
                    composer.endReplaceGroup()
                    // Unlike the logout row, this one passes a description and a color, and its
                    // remembered action wraps stateB instead of stateA.
                    ActionRows.ActionRow(trackIcon, trackTitle, trackDescription, color, null, trackAction as () -> Unit, composer, 196608, 16)
                }
            }
        }
    }
}
