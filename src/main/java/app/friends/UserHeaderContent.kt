/*
 * Renders a user header as a single row. The row holds the avatar and name drawn by
 * UserNameRow.render, a weighted column with a title and a status line, and, when canEdit is true,
 * a directions icon. The text comes from the user JSONObject and from string resources, and mine
 * and canEdit choose which status string and colors appear. The row and column are emitted through
 * the composer with the same node sequence used in ActionButtonsContent, and the directions vector
 * is built once and kept in a static field.
 */
package app.friends

import F.E3
import F.M3_2
import F.N3_2
import android.content.Context
import androidx.compose.foundation.layout.LayoutWeightElement
import org.json.JSONObject

/**
 * context is used only to format the updated_at time shown for other users when editing is
 * allowed.
 */
class UserHeaderContent(
    val user: JSONObject,
    val mine: Boolean,
    val canEdit: Boolean,
    val context: Context,
) : Function3<Any?, Any?, Any?, Any?> {

    override operator fun invoke(receiver: Any?, composerObject: Any?, changedObject: Any?): Any? {
        val composer = composerObject as I.o_2
        val changed = (changedObject as Number).toInt()
        // The same guard as in ActionButtonsContent applies: composer.R() is called in place of
        // the header only when bit 4 of changed is set, bit 0 is clear and composer.B() returns
        // true.
        if ((changed and 0x11) == 16 && composer.B()) {
            composer.R()
        } else {
            // Row: avatar, weighted text column, optional directions icon
            val verticalAlignment = U.c_2.o
            val rowPolicy = r.c0_2.a(r.j_2.a, verticalAlignment, composer, 48)
            val rowKey = composer.P
            val rowLocals = composer.m()
            val rowModifier = U.a_2.c(composer, U.o_2.a)
            val nodeFactory = t0.j_2.b
            composer.Z()
            if (composer.O) {
                composer.l(nodeFactory)
            } else {
                composer.j0()
            }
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
            // userId and displayName can be null; they are passed unchanged to UserNameRow.render
            // with a size of 46 units.
            val userId = ApiClient.stringOrNull(user, "user_id")
            val avatarVersion = ApiClient.avatarVersion(user)
            val displayName = ApiClient.stringOrNull(user, "display_name")
            val avatarSize = 46f
            composer.X(1735582182)
            // For the user's own row, color field j is wrapped in b0.o_2 as the content color;
            // other rows pass null.
            val contentColor: b0.o_2? = if (mine) {
                val color = (composer.k(F.k0_2.a) as F.i0_2).j
                b0.o_2(color)
            } else {
                null
            }
            composer.p(false)
            UserNameRow.render(userId, avatarVersion, displayName, avatarSize, contentColor, composer, 3072, 0)
            r.c_2.c(composer, androidx.compose.foundation.layout.c_2.n(12f))
            if (!(1.0f > 0.0)) {
                s.a_2.a("invalid weight; must be greater than zero")
            }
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
            composer.X(1972825612)
            // The title depends on the JSON's own "mine" key, not on the mine constructor value,
            // so the two can disagree. When the key is true, a fixed string resource replaces the
            // display name.
            val title = if (user.optBoolean("mine")) {
                f2.f.B(2131624510, composer)
            } else {
                ApiClient.stringOrNull(user, "display_name")
            }
            composer.p(false)
            val typographyLocal = N3_2.a
            E3.b(title, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                (composer.k(typographyLocal) as M3_2).i, composer, 0, 0, 65534)
            val meta: String
            // The order of tests matters. canEdit false selects the fixed string even for the
            // user's own row. Only with canEdit true does mine pick between the accuracy text and
            // the relative update time.
            if (!canEdit) {
                composer.X(1972832546)
                meta = f2.f.B(2131624305, composer)
                composer.p(false)
            } else if (mine) {
                composer.X(1972834912)
                // optDouble yields NaN for a missing accuracy, and NaN.toInt() is 0. A value of
                // 12.7 becomes 12, because toInt truncates.
                meta = f2.f.C(2131624303, arrayOf<Any?>(user.optDouble("accuracy").toInt()), composer)
                composer.p(false)
            } else {
                val formatArgs = arrayOfNulls<Any>(1)
                composer.X(1972838216)
                val updatedAt = ApiClient.stringOrNull(user, "updated_at")
                // updatedAt may be null here and is passed to RelativeTimeFormatter.format as it
                // is.
                formatArgs[0] = RelativeTimeFormatter.format(context, updatedAt)
                meta = f2.f.C(2131624302, formatArgs, composer)
                composer.p(false)
            }
            val metaStyle = (composer.k(typographyLocal) as M3_2).l
            val metaColor: Long
            // The color depends only on mine, so the user's own row uses field j even when the
            // text is the fixed non-editable string.
            if (mine) {
                composer.X(1972845506)
                metaColor = (composer.k(F.k0_2.a) as F.i0_2).j
            } else {
                composer.X(1972846794)
                metaColor = (composer.k(F.k0_2.a) as F.i0_2).s
            }
            composer.p(false)
            E3.b(meta, null, metaColor, 0L, null, 0L, null, 0L, 0, false, 0, 0, metaStyle, composer, 0, 0, 65530)
            // This p(true) ends the text column, and the p(true) at the very end ends the row. The
            // directions icon therefore sits in the row after the weighted column.
            composer.p(true)
            composer.X(1735610611)
            // The icon is emitted only when canEdit is true. The surrounding X(1735610611) and
            // p(false) run either way, so the group nesting stays the same.
            if (canEdit) {
                // Builds the directions icon once and caches it
                var directionsIcon = X1.t_2.c
                // X1.t_2.c stays null until the first editable header stores the built vector;
                // later headers reuse it.
                if (directionsIcon == null) {
                    val builder = h0.e_2("Filled.Directions", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                    val defaultFillType = h0.G_2.a
                    val fill = b0.J_2(b0.o_2.b)
                    val path = A0.n_2(14)
                    path.r(21.41f, 10.59f)
                    path.q(-7.99f, -8.0f)
                    path.i(-0.78f, -0.78f, -2.05f, -0.78f, -2.83f, 0.0f)
                    path.q(-8.01f, 8.0f)
                    path.i(-0.78f, 0.78f, -0.78f, 2.05f, 0.0f, 2.83f)
                    path.q(8.01f, 8.0f)
                    path.i(0.78f, 0.78f, 2.05f, 0.78f, 2.83f, 0.0f)
                    path.q(7.99f, -8.0f)
                    path.h(22.2f, 12.63f, 22.2f, 11.37f, 21.41f, 10.59f)
                    path.e()
                    path.r(13.5f, 14.5f)
                    path.z(12.0f)
                    path.m(10.0f)
                    path.A(3.0f)
                    path.m(8.0f)
                    path.A(-4.0f)
                    path.i(0.0f, -0.55f, 0.45f, -1.0f, 1.0f, -1.0f)
                    path.n(4.5f)
                    path.z(7.5f)
                    path.p(17.0f, 11.0f)
                    path.p(13.5f, 14.5f)
                    path.e()
                    h0.e_2.a(builder, path.a_3 as ArrayList<*>, 0, fill)
                    directionsIcon = builder.b()
                    X1.t_2.c = directionsIcon
                }
                // The icon uses a string resource as its content description and is tinted with
                // color field a.
                F.X0_2.b(directionsIcon, f2.f.B(2131624306, composer), null, (composer.k(F.k0_2.a) as F.i0_2).a,
                    composer, 0, 4)
            }
            composer.p(false)
            composer.p(true)
        }
        return Unit
    }
}
