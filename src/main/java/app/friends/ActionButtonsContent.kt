/*
 * Produces the composable bodies for a set of labels and rows. The kind value picks one of ten
 * branches: 0 through 8, with any other value taken by the last branch. Each branch casts
 * composerObject and changedObject the same way and runs the same changed-flag test. Otherwise it
 * emits text, icons or a layout through the composer, reading state.value as a Boolean,
 * JSONObject, nullable JSONObject or List depending on the branch. Three branches build a vector
 * icon on first use and keep it in a static field that later invocations reuse. The receiver
 * argument is never read, and invoke returns Unit.
 */
package app.friends

import F.E3
import F.M3_2
import F.N3_2
import android.content.Context
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import org.json.JSONObject

/**
 * The kind value is fixed at construction, so one instance always runs the same branch. state is
 * also handed to the SettingsLambda created in kind 1 and to b3.c_2.j in kind 7, so they work on
 * the same holder this class reads.
 */
class ActionButtonsContent(
    val state: I.Z_2<*>,
    val kind: Int,
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * Each branch casts composerObject to I.o_2 and changedObject to Number before doing anything
     * else, so an argument of the wrong type throws ClassCastException before anything is emitted.
     */
    override operator fun invoke(receiver: Any?, composerObject: Any?, changedObject: Any?): Any? {
        // The value read from U.o_2.a is used only by kinds 1, 2, 5 and 6; the other branches
        // ignore it.
        val modifier = U.o_2.a
        // Any kind outside 0 to 8, including negative values, falls to the else branch.
        when (kind) {
            0 -> {
                val composer = composerObject as I.o_2
                val changed = (changedObject as Number).toInt()
                // The mask test is true only when bit 4 of changed is set and bit 0 is clear, for
                // example changed 16; with 17 or 0 it fails. Only when it holds and composer.B()
                // also returns true is composer.R() called instead of emitting the label. Every
                // branch uses this same guard.
                if ((changed and 0x11) == 16 && composer.B()) {
                    composer.R()
                } else {
                    // state.value must be a Boolean here; true and false each select a different
                    // string resource, and any other type throws ClassCastException.
                    E3.b(f2.f.B(if (state.value as Boolean) 2131624470 else 2131623943, composer), null, 0L,
                        0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070)
                }
            }
            1 -> {
                val composer = composerObject as I.o_2
                val changed = (changedObject as Number).toInt()
                if ((changed and 0x11) == 16 && composer.B()) {
                    composer.R()
                } else {
                    // Row: leading icon, weighted text column, trailing action
                    val verticalAlignment = U.c_2.o
                    val rowPolicy = r.c0_2.a(r.j_2.a, verticalAlignment, composer, 48)
                    // rowKey, rowLocals and rowModifier are all captured before composer.Z(), so
                    // they belong to the row node set up next.
                    val rowKey = composer.P
                    val rowLocals = composer.m()
                    val rowModifier = U.a_2.c(composer, modifier)
                    val nodeFactory = t0.j_2.b
                    composer.Z()
                    // When composer.O is true a new node is made through nodeFactory; otherwise
                    // composer.j0() is called instead. The column below repeats the same sequence
                    // with its own policy, key, locals and modifier.
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.j0()
                    }
                    // The values are applied in the order policy, locals, key, modifier. The key
                    // setter runs only when composer.O is true or composer.L() differs from
                    // rowKey, so an unchanged key is not written again.
                    val setPolicy = t0.j_2.f
                    I.b_2.u(composer, setPolicy, rowPolicy)
                    val setLocals = t0.j_2.e
                    I.b_2.u(composer, setLocals, rowLocals)
                    val setKey = t0.j_2.g
                    if (composer.O || composer.L() != rowKey) {
                        C.a_2.s(rowKey, composer, rowKey, setKey)
                    }
                    val setModifier = t0.j_2.d
                    I.b_2.u(composer, setModifier, rowModifier)
                    val leadingIcon = l0.c_2.E()
                    val colorSchemeLocal = F.k0_2.a
                    // The leading icon has no content description and is tinted with color field a
                    // read through the F.k0_2.a local.
                    F.X0_2.b(leadingIcon, null, null, (composer.k(colorSchemeLocal) as F.i0_2).a, composer, 48, 4)
                    // A 12-unit spacer separates the leading icon from the text column.
                    r.c_2.c(composer, androidx.compose.foundation.layout.c_2.n(12f))
                    if (!(1.0f > 0.0)) {
                        s.a_2.a("invalid weight; must be greater than zero")
                    }
                    // A weight of 1.0 with fill true lets the column take the row width left over
                    // after the icon, the spacer and the trailing button.
                    val element = LayoutWeightElement(1.0f, true)
                    val columnPolicy = r.r_2.a(r.j_2.c, U.c_2.q, composer, 0)
                    val columnKey = composer.P
                    val columnLocals = composer.m()
                    val columnModifier = U.a_2.c(composer, element)
                    composer.Z()
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.j0()
                    }
                    I.b_2.u(composer, setPolicy, columnPolicy)
                    I.b_2.u(composer, setLocals, columnLocals)
                    if (composer.O || composer.L() != columnKey) {
                        C.a_2.s(columnKey, composer, columnKey, setKey)
                    }
                    I.b_2.u(composer, setModifier, columnModifier)
                    // The title uses typography field h with the default color. The subtitle below
                    // uses field l and color s, which are read from the same locals.
                    val title = f2.f.B(2131624022, composer)
                    val typographyLocal = N3_2.a
                    E3.b(title, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                        (composer.k(typographyLocal) as M3_2).h, composer, 0, 0, 65534)
                    val subtitle = f2.f.B(2131624017, composer)
                    val subtitleStyle = (composer.k(typographyLocal) as M3_2).l
                    E3.b(subtitle, null, (composer.k(colorSchemeLocal) as F.i0_2).s, 0L, null, 0L, null, 0L, 0, false,
                        0, 0, subtitleStyle, composer, 0, 0, 65530)
                    // C.a_2.i looks up the value kept under key 5004770. When the result is
                    // identical to I.k_2.a, a new SettingsLambda(state, 14) is built and passed to
                    // composer.g0. Otherwise the returned object is used as the click handler as
                    // it is.
                    var rememberedValue = C.a_2.i(5004770, composer, true)
                    if (rememberedValue === I.k_2.a) {
                        rememberedValue = SettingsLambda(state, 14)
                        composer.g0(rememberedValue)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val onClick = rememberedValue as Function0<Unit>
                    composer.p(false)
                    // ScreenContent.slot6 supplies the content drawn inside the trailing button,
                    // and onClick is the remembered handler from above.
                    F.D2_2.g(onClick, null, false, null, null, null, null, ScreenContent.slot6, composer, 805306374, 510)
                    composer.p(true)
                }
            }
            2 -> {
                val composer = composerObject as I.o_2
                val changed = (changedObject as Number).toInt()
                if ((changed and 0x11) == 16 && composer.B()) {
                    composer.R()
                } else {
                    // Kind 2 emits, in sequence, an icon sized to 18 units, an 8-unit spacer and a
                    // label chosen by the Boolean in state.value.
                    F.X0_2.b(f2.f.r(), null, androidx.compose.foundation.layout.c_2.j(modifier, 18f), 0L, composer, 432, 8)
                    r.c_2.c(composer, androidx.compose.foundation.layout.c_2.n(8f))
                    E3.b(f2.f.B(if (state.value as Boolean) 2131624472 else 2131624184, composer), null, 0L,
                        0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070)
                }
            }
            3 -> {
                val composer = composerObject as I.o_2
                val changed = (changedObject as Number).toInt()
                if ((changed and 0x11) == 16 && composer.B()) {
                    composer.R()
                } else {
                    // Same pattern as kind 0, with another pair of string resources chosen by the
                    // Boolean state.
                    E3.b(f2.f.B(if (state.value as Boolean) 2131624469 else 2131624232, composer), null, 0L,
                        0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070)
                }
            }
            4 -> {
                val composer = composerObject as I.o_2
                val changed = (changedObject as Number).toInt()
                if ((changed and 0x11) == 16 && composer.B()) {
                    composer.R()
                } else {
                    // Same pattern again; true and false map to two different string resources.
                    E3.b(f2.f.B(if (state.value as Boolean) 2131624313 else 2131624312, composer), null, 0L,
                        0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070)
                }
            }
            5 -> {
                val composer = composerObject as I.o_2
                val changed = (changedObject as Number).toInt()
                if ((changed and 0x11) == 16 && composer.B()) {
                    composer.R()
                } else {
                    F.X0_2.b(j3.b_2.r(), null, androidx.compose.foundation.layout.c_2.j(modifier, 18f), 0L, composer, 432, 8)
                    r.c_2.c(composer, androidx.compose.foundation.layout.c_2.n(8f))
                    // state.value may be null here. A null JSONObject or a missing name both leave
                    // name null, and then the fallback string resource is shown.
                    val place = state.value as JSONObject?
                    val name: String? = if (place != null) {
                        ApiClient.stringOrNull(place, "name")
                    } else {
                        null
                    }
                    // The fallback resource is read only when name is null, because of the elvis
                    // operator. That read sits between composer.X(-1076499604) and the matching
                    // composer.p(false).
                    composer.X(-1076499604)
                    val label = name ?: f2.f.B(2131624298, composer)
                    composer.p(false)
                    E3.b(label, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070)
                    // Builds the drop-down icon once and caches it
                    var dropDownIcon = j3.b_2.a_3
                    // j3.b_2.a_3 stays null until the first kind 5 call stores the built vector;
                    // after that, every call reuses the stored value and the builder code below
                    // does not run.
                    if (dropDownIcon == null) {
                        val builder = h0.e_2("Filled.ArrowDropDown", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                        val defaultFillType = h0.G_2.a
                        val fill = b0.J_2(b0.o_2.b)
                        val nodes = ArrayList<Any>(32)
                        nodes.add(h0.n_2(7.0f, 10.0f))
                        nodes.add(h0.u_2(5.0f, 5.0f))
                        nodes.add(h0.u_2(5.0f, -5.0f))
                        nodes.add(h0.j_2.c)
                        // The four-node list and the fill go to h0.e_2.a together with the
                        // builder. The value from builder.b() is what gets cached and drawn.
                        h0.e_2.a(builder, nodes, 0, fill)
                        dropDownIcon = builder.b()
                        j3.b_2.a_3 = dropDownIcon
                    }
                    // Unlike the leading icon of this branch, the drop-down icon gets no size
                    // modifier.
                    F.X0_2.b(dropDownIcon, null, null, 0L, composer, 48, 12)
                }
            }
            6 -> {
                val composer = composerObject as I.o_2
                val changed = (changedObject as Number).toInt()
                if ((changed and 0x11) == 16 && composer.B()) {
                    composer.R()
                } else {
                    // Builds the comment icon once and caches it
                    var commentIcon = W1.A_2.b
                    // W1.A_2.b is filled the first time kind 6 runs; later calls draw the stored
                    // vector without rebuilding it.
                    if (commentIcon == null) {
                        val builder = h0.e_2("Filled.ChatBubbleOutline", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false,
                            96)
                        val defaultFillType = h0.G_2.a
                        val fill = b0.J_2(b0.o_2.b)
                        // The path commands accumulate in the object from A0.n_2(14). Its a_3 list
                        // is what reaches the builder once both subpaths are closed.
                        val path = A0.n_2(14)
                        path.r(20.0f, 2.0f)
                        path.p(4.0f, 2.0f)
                        path.i(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f)
                        path.A(18.0f)
                        path.q(4.0f, -4.0f)
                        path.n(14.0f)
                        path.i(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                        path.p(22.0f, 4.0f)
                        path.i(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
                        path.e()
                        path.r(20.0f, 16.0f)
                        path.p(6.0f, 16.0f)
                        path.q(-2.0f, 2.0f)
                        path.p(4.0f, 4.0f)
                        path.n(16.0f)
                        path.A(12.0f)
                        path.e()
                        h0.e_2.a(builder, path.a_3 as ArrayList<*>, 0, fill)
                        commentIcon = builder.b()
                        W1.A_2.b = commentIcon
                    }
                    F.X0_2.b(commentIcon, null, androidx.compose.foundation.layout.c_2.j(modifier, 18f), 0L, composer, 432, 8)
                    r.c_2.c(composer, androidx.compose.foundation.layout.c_2.n(6f))
                    // state.value must be a non-null JSONObject. optInt returns 0 when
                    // comment_count is missing or not numeric, which leads to the zero-count
                    // string.
                    val count = (state.value as JSONObject).optInt("comment_count")
                    val txt: String
                    // For example, count 0 gives the plain string resource. Count 3 calls
                    // getQuantityString with 3 as both the quantity and the only format argument,
                    // so the plural form for 3 is chosen and 3 is filled in.
                    if (count == 0) {
                        composer.X(-166305801)
                        txt = f2.f.B(2131624025, composer)
                    } else {
                        // The else path opens two groups, with keys -166304424 and -2021474483.
                        // The inner and the outer p(false) close them. The zero path opens one
                        // group, which the outer p(false) closes, so both paths end at the same
                        // nesting.
                        composer.X(-166304424)
                        val formatArgs = arrayOf<Any>(count)
                        composer.X(-2021474483)
                        // The Context comes from the composer through the
                        // AndroidCompositionLocals_androidKt.b local, not from a field of this
                        // class.
                        txt = (composer.k(AndroidCompositionLocals_androidKt.b) as Context).resources
                            .getQuantityString(2131492864, count, *formatArgs)
                        composer.p(false)
                    }
                    composer.p(false)
                    E3.b(txt, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070)
                }
            }
            7 -> {
                val composer = composerObject as I.o_2
                val changed = (changedObject as Number).toInt()
                if ((changed and 0x11) == 16 && composer.B()) {
                    composer.R()
                } else {
                    // The label depends on the Boolean from b3.c_2.j(state). That call receives
                    // the holder itself rather than its value.
                    E3.b(f2.f.B(if (b3.c_2.j(state)) 2131624471 else 2131624058, composer), null, 0L, 0L, null, 0L,
                        null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070)
                }
            }
            8 -> {
                val composer = composerObject as I.o_2
                val changed = (changedObject as Number).toInt()
                if ((changed and 0x11) == 16 && composer.B()) {
                    composer.R()
                } else {
                    // Builds the message icon once and caches it
                    var smsIcon = b3.c_2.d
                    // b3.c_2.d is filled on the first kind 8 call and reused afterwards; the path
                    // holds an outer shape and three small closed subpaths.
                    if (smsIcon == null) {
                        val builder = h0.e_2("Filled.Sms", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                        val defaultFillType = h0.G_2.a
                        val fill = b0.J_2(b0.o_2.b)
                        val path = A0.n_2(14)
                        path.r(20.0f, 2.0f)
                        path.p(4.0f, 2.0f)
                        path.i(-1.1f, 0.0f, -1.99f, 0.9f, -1.99f, 2.0f)
                        path.p(2.0f, 22.0f)
                        path.q(4.0f, -4.0f)
                        path.n(14.0f)
                        path.i(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                        path.p(22.0f, 4.0f)
                        path.i(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
                        path.e()
                        path.r(9.0f, 11.0f)
                        path.p(7.0f, 11.0f)
                        path.p(7.0f, 9.0f)
                        path.n(2.0f)
                        path.A(2.0f)
                        path.e()
                        path.r(13.0f, 11.0f)
                        path.n(-2.0f)
                        path.p(11.0f, 9.0f)
                        path.n(2.0f)
                        path.A(2.0f)
                        path.e()
                        path.r(17.0f, 11.0f)
                        path.n(-2.0f)
                        path.p(15.0f, 9.0f)
                        path.n(2.0f)
                        path.A(2.0f)
                        path.e()
                        h0.e_2.a(builder, path.a_3 as ArrayList<*>, 0, fill)
                        smsIcon = builder.b()
                        b3.c_2.d = smsIcon
                    }
                    // The icon is drawn without a size modifier and is followed by a 10-unit
                    // spacer.
                    F.X0_2.b(smsIcon, null, null, 0L, composer, 48, 12)
                    r.c_2.c(composer, androidx.compose.foundation.layout.c_2.n(10f))
                    val txt: String
                    // state.value must be a List. An empty list gives a fixed string. Otherwise
                    // the list size is the single format argument, so a list of 4 items gives the
                    // formatted string with 4.
                    if ((state.value as List<*>).isEmpty()) {
                        composer.X(2990977)
                        txt = f2.f.B(2131624442, composer)
                    } else {
                        // Each branch opens a group with its own key, and the p(false) after the
                        // if closes whichever group was opened.
                        composer.X(2992497)
                        txt = f2.f.C(2131624462, arrayOf<Any?>((state.value as List<*>).size), composer)
                    }
                    composer.p(false)
                    E3.b(txt, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070)
                }
            }
            else -> {
                val composer = composerObject as I.o_2
                val changed = (changedObject as Number).toInt()
                if ((changed and 0x11) == 16 && composer.B()) {
                    composer.R()
                } else {
                    val constant = ScreenConstants.value
                    // This branch handles every kind not in 0 to 8, and state.value must again be
                    // a Boolean.
                    E3.b(f2.f.B(if (state.value as Boolean) 2131624226 else 2131624227, composer), null, 0L,
                        0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070)
                }
            }
        }
        // Every branch ends here, so invoke always returns Unit whatever kind was used.
        return Unit
    }
}
