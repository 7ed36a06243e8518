/*
 * Builds one of two Compose bodies through a single b(scope, composer, changed) entry point,
 * picked by the mode that each constructor fixes. Mode 0 lays out a row holding a weighted column
 * of strings and an action button. Below that row it adds either a horizontally scrolling strip
 * with one item per member or a no-members string, reading details and members afresh on each
 * pass. Mode 1 emits up to two dropdown items for one share entry, and each item's click handler
 * is kept through composer.L and composer.g0 and rebuilt when its keys change. Because subject and
 * extra are untyped and cast by mode, a value passed to one constructor only works in that
 * constructor's branch.
 */
package app.friends

import F.E3
import F.M3_2
import F.N3_2
import android.content.Context
import androidx.compose.foundation.layout.LayoutWeightElement
import org.json.JSONObject

/** Mode 0: card body with status and members; mode 1: dropdown menu items for a share entry. */
class AccountCardContents : a4.f {
  /**
   * Set to 0 by the first constructor and 1 by the second; b sends any value other than 0 to the
   * mode 1 branch.
   */
  @JvmField val mode: Int
  /**
   * In mode 0 its value, cast to JSONObject?, picks the status strings or the fallback title and
   * hint. In mode 1 it is only handed on to DeleteShareAction and ShareActions.
   */
  @JvmField val details: I.Z_2
  @JvmField val onAction: a4.c_2

  /** A [Context] in mode 0, the entry [JSONObject] in mode 1. */
  @JvmField val subject: Any

  /** An [I.e0_2] state in mode 0, a [String] in mode 1. */
  @JvmField val extra: Any
  /**
   * Captured by StateActions when details holds null in mode 0, and by DeleteShareAction in mode
   * 1.
   */
  @JvmField val actionState: I.Z_2
  /**
   * In mode 0 its value is cast to a List of JSONObject, so any other type throws on the cast; an
   * empty list shows the no-members string instead of the member strip.
   */
  @JvmField val members: I.Z_2

  /**
   * Parameter order differs from the mode 1 constructor, and context and expanded land in the
   * untyped subject and extra fields.
   */
  constructor(
      details: I.Z_2,
      onAction: a4.c_2,
      context: Context,
      expanded: I.e0_2,
      actionState: I.Z_2,
      members: I.Z_2,
  ) {
    this.mode = 0
    this.details = details
    this.onAction = onAction
    this.subject = context
    this.extra = expanded
    this.actionState = actionState
    this.members = members
  }

  /**
   * member is stored as subject and actionEmail as extra, the reverse of the typing used by the
   * mode 0 constructor.
   */
  constructor(
      member: JSONObject,
      actionEmail: String,
      onAction: a4.c_2,
      details: I.Z_2,
      actionState: I.Z_2,
      members: I.Z_2,
  ) {
    this.mode = 1
    this.subject = member
    this.extra = actionEmail
    this.onAction = onAction
    this.details = details
    this.actionState = actionState
    this.members = members
  }

  /**
   * Both branches return N3.p_2.a, and each branch cast changedArg to Number, so a non-numeric
   * argument throws before anything is emitted.
   */
  override fun b(
      scope: Any?,
      composerArg: Any?,
      changedArg: Any?,
  ): Any? {
    when (mode) {
      0 -> {
        val composer = composerArg as I.o_2
        val changed = (changedArg as Number).toInt()
        // Masking with 0x11 keeps bits 0 and 4; only a result of exactly 16, e.g. changed = 16 but
        // not 17 or 0, asks composer.B(), and when that returns true only composer.R() runs and
        // nothing is emitted.
        if ((changed and 0x11) == 16 && composer.B()) {
          composer.R()
        } else {
          // Read once here and tested twice below, so both the string section and the button
          // section follow the same null or non-null choice within one pass.
          val value = details.value as JSONObject?
          val centerAlignment = U.c_2.o
          val context = subject as Context
          val expanded = extra as I.e0_2
          val rowPolicy = r.c0_2.a(r.j_2.a, centerAlignment, composer, 48)
          val rowKeyHash = composer.P
          val rowLocals = composer.m()
          val modifier = U.o_2.a
          val rowModifier = U.a_2.c(composer, modifier)
          val factory = t0.j_2.b
          // Emits the row layout node.
          composer.Z()
          // Every node emission here keeps one order: Z, then l(factory) when composer.O is true
          // or j0 otherwise, then measure policy, locals, the key hash (only when O is set or the
          // stored hash differs), then the modifier. The column and member strip reuse the setters
          // captured in this sequence.
          if (composer.O) {
            composer.l(factory)
          } else {
            composer.j0()
          }
          val setMeasurePolicy = t0.j_2.f
          I.b_2.u(composer, setMeasurePolicy, rowPolicy)
          val setLocals = t0.j_2.e
          I.b_2.u(composer, setLocals, rowLocals)
          val setKeyHash = t0.j_2.g
          if (composer.O || composer.L() != rowKeyHash) {
            C.a_2.s(rowKeyHash, composer, rowKeyHash, setKeyHash)
          }
          val setModifier = t0.j_2.d
          I.b_2.u(composer, setModifier, rowModifier)
          if (!(1.0f > 0.0)) {
            s.a_2.a("invalid weight; must be greater than zero")
          }
          // Weight 1 with fill true lets the column take the row width left after the button added
          // after it.
          val element = LayoutWeightElement(1.0f, true)
          val columnPolicy = r.r_2.a(r.j_2.c, U.c_2.q, composer, 0)
          val columnKeyHash = composer.P
          val columnLocals = composer.m()
          val columnModifier = U.a_2.c(composer, element)
          // Emits the weighted column layout node.
          composer.Z()
          if (composer.O) {
            composer.l(factory)
          } else {
            composer.j0()
          }
          I.b_2.u(composer, setMeasurePolicy, columnPolicy)
          I.b_2.u(composer, setLocals, columnLocals)
          if (composer.O || composer.L() != columnKeyHash) {
            C.a_2.s(columnKeyHash, composer, columnKeyHash, setKeyHash)
          }
          I.b_2.u(composer, setModifier, columnModifier)
          if (value != null) {
            composer.X(1291983384)
            val status = JsonFields.getString(value, "free_status")
            val typographyLocal = N3_2.a
            val statusStyle = (composer.k(typographyLocal) as M3_2).h
            val colorsLocal = F.k0_2.a
            E3.b(status, null, (composer.k(colorsLocal) as F.i0_2).j, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                statusStyle, composer, 0, 0, 65530)
            // The free_until string goes through DateFormats.formatDate and becomes the only
            // format argument of string resource 2131624146.
            val until = f2.f.C(2131624146,
                arrayOf<Any?>(DateFormats.formatDate(JsonFields.getString(value, "free_until"))), composer)
            val untilStyle = (composer.k(typographyLocal) as M3_2).l
            E3.b(until, null, (composer.k(colorsLocal) as F.i0_2).s, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                untilStyle, composer, 0, 0, 65530)
            composer.p(false)
          } else {
            composer.X(1292357771)
            val title = f2.f.B(2131624134, composer)
            val typographyLocal = N3_2.a
            E3.b(title, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, (composer.k(typographyLocal) as M3_2).i,
                composer, 0, 0, 65534)
            val hint = f2.f.B(2131624135, composer)
            val hintStyle = (composer.k(typographyLocal) as M3_2).l
            E3.b(hint, null, (composer.k(F.k0_2.a) as F.i0_2).s, 0L, null, 0L, null, 0L, 0, false, 0, 0, hintStyle,
                composer, 0, 0, 65530)
            composer.p(false)
          }
          // Closes the weighted column, so the button emitted next sits beside it in the row
          // rather than inside it.
          composer.p(true)
          val empty = I.k_2.a
          if (value != null) {
            composer.X(1958860709)
            composer.X(-1746271574)
            val callback = onAction
            // Uses the non-short-circuit or, so both composer.g and composer.i run on every pass
            // even when the first already reports a change.
            val keysChanged = composer.g(callback) or composer.i(context)
            var remembered = composer.L()
            // The StatusActions handler is rebuilt when onAction or context changes, or when L()
            // returns the I.k_2.a sentinel on the first pass.
            if (keysChanged || remembered === empty) {
              remembered = app.work.tasks.StatusActions(callback, context, expanded, 1)
              composer.g0(remembered)
            }
            val onClick = remembered as a4.a_2
            composer.p(false)
            F.D2_2.m(onClick, null, false, null, null, null, CardButtonLabels.withStatus, composer, 805306368, 510)
            composer.p(false)
          } else {
            composer.X(1959134749)
            composer.X(5004770)
            var remembered = composer.L()
            // With no key check, StateActions is built only when L() returns the sentinel, so
            // later passes reuse the handler that captured actionState on the first pass.
            if (remembered === empty) {
              remembered = StateActions(actionState, 15)
              composer.g0(remembered)
            }
            val onClick = remembered as a4.a_2
            composer.p(false)
            F.D2_2.g(onClick, null, false, null, null, null, null, CardButtonLabels.withoutStatus, composer,
                805306374, 510)
            composer.p(false)
          }
          // Closes the row; the member section that follows is therefore placed after the row, not
          // inside it.
          composer.p(true)
          val memberState: I.R0_2 = members
          if (!(memberState.value as List<*>).isEmpty()) {
            composer.X(776312057)
            F.D2_2.h(null, 0.0f, (composer.k(F.k0_2.a) as F.i0_2).B, composer, 0, 3)
            val scrollModifier =
                androidx.compose.foundation.a_2.h(modifier, androidx.compose.foundation.a_2.g(composer), false)
            val listPolicy = r.c0_2.a(r.g_2(14), U.c_2.n, composer, 6)
            val listKeyHash = composer.P
            val listLocals = composer.m()
            val listModifier = U.a_2.c(composer, scrollModifier)
            // Emits the scrolling member row layout node.
            composer.Z()
            if (composer.O) {
              composer.l(factory)
            } else {
              composer.j0()
            }
            I.b_2.u(composer, setMeasurePolicy, listPolicy)
            I.b_2.u(composer, setLocals, listLocals)
            if (composer.O || composer.L() != listKeyHash) {
              C.a_2.s(listKeyHash, composer, listKeyHash, setKeyHash)
            }
            I.b_2.u(composer, setModifier, listModifier)
            // The X(-9934225) opened here is matched by p(false) after the loop, followed by
            // p(true) for the strip and p(false) for X(776312057), mirroring the opening order.
            composer.X(-9934225)
            @Suppress("UNCHECKED_CAST")
            for (member in memberState.value as List<JSONObject>) {
              val itemModifier = androidx.compose.foundation.layout.c_2.n(76)
              val itemAlignment = U.c_2.r
              val itemPolicy = r.r_2.a(r.j_2.c, itemAlignment, composer, 48)
              val itemKeyHash = composer.P
              val itemLocals = composer.m()
              val itemMaterialized = U.a_2.c(composer, itemModifier)
              val itemFactory = t0.j_2.b
              composer.Z()
              if (composer.O) {
                composer.l(itemFactory)
              } else {
                composer.j0()
              }
              I.b_2.u(composer, t0.j_2.f, itemPolicy)
              I.b_2.u(composer, t0.j_2.e, itemLocals)
              val itemSetKeyHash = t0.j_2.g
              if (composer.O || composer.L() != itemKeyHash) {
                C.a_2.s(itemKeyHash, composer, itemKeyHash, itemSetKeyHash)
              }
              I.b_2.u(composer, t0.j_2.d, itemMaterialized)
              val userId = JsonFields.getString(member, "user_id")
              val avatarVersion = JsonFields.getAvatarVersion(member)
              val displayName = JsonFields.getString(member, "display_name")
              val colorsLocal = F.k0_2.a
              val avatarColor = (composer.k(colorsLocal) as F.i0_2).j
              // The member's user_id, avatar version and display name go to Avatars.Avatar with
              // size argument 52 and the j colour from the same colour local as the status
              // strings.
              Avatars.Avatar(userId, avatarVersion, displayName, 52, b0.o_2(avatarColor), composer, 3072, 0)
              // First word of the display name.
              val firstName =
                  O3.n_2.K(i4.e_2.d0(JsonFields.getString(member, "display_name"), arrayOf(" "))) as String
              val typographyLocal = N3_2.a
              E3.b(firstName, null, 0L, 0L, null, 0L, null, 0L, 2, false, 1, 0,
                  (composer.k(typographyLocal) as M3_2).n, composer, 0, 3120, 55294)
              // free_status is read per member here, just as the card's own free_status is read
              // from details above.
              val memberStatus = JsonFields.getString(member, "free_status")
              val memberStatusStyle = (composer.k(typographyLocal) as M3_2).o
              E3.b(memberStatus, null, (composer.k(colorsLocal) as F.i0_2).s, 0L, null, 0L, null, 0L, 2, false, 2, 0,
                  memberStatusStyle, composer, 0, 3120, 55290)
              composer.p(true)
            }
            composer.p(false)
            composer.p(true)
            composer.p(false)
          } else {
            // Reached when the members list is empty; only string resource 2131624133 is emitted
            // for the member section.
            composer.X(777240724)
            val noMembers = f2.f.B(2131624133, composer)
            val noMembersStyle = (composer.k(N3_2.a) as M3_2).l
            E3.b(noMembers, null, (composer.k(F.k0_2.a) as F.i0_2).s, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                noMembersStyle, composer, 0, 0, 65530)
            composer.p(false)
          }
        }
        return N3.p_2.a
      }

      else -> {
        val composer = composerArg as I.o_2
        val changed = (changedArg as Number).toInt()
        // Casts run before the skip test, so a wrong subject or extra type throws even on a pass
        // that would emit nothing.
        val email = extra as String
        val entry = subject as JSONObject
        if ((changed and 0x11) == 16 && composer.B()) {
          composer.R()
        } else {
          composer.X(-845628444)
          // JSONObject.optBoolean gives false for a missing key, so an entry without can_delete
          // gets no delete item.
          val canDelete = entry.optBoolean("can_delete")
          val detailsState = details
          val empty = I.k_2.a
          if (canDelete) {
            val deleteText = ShareMenuLabels.deleteText
            composer.X(-1224400529)
            // Keys are email, entry and onAction; detailsState and actionState are captured but do
            // not trigger a rebuild.
            val keysChanged = composer.g(email) or composer.i(entry) or composer.g(onAction)
            var remembered = composer.L()
            if (keysChanged || remembered === empty) {
              val deleteAction = DeleteShareAction(email, entry, detailsState, onAction, actionState)
              composer.g0(deleteAction)
              remembered = deleteAction
            }
            val onClick = remembered as a4.a_2
            composer.p(false)
            F.q_2.b(deleteText, onClick, null, null, false, null, null, composer, 6, 508)
          }
          // Closes X(-845628444) whether or not the delete item was emitted, so the share item
          // below falls outside it.
          composer.p(false)
          // A missing or false mine shows the share item. So can_delete true with mine true shows
          // only delete, and can_delete false with mine true shows no item.
          if (!entry.optBoolean("mine")) {
            val notOwnedText = ShareMenuLabels.notOwnedText
            composer.X(-1224400529)
            // Keyed on entry and email only; onAction is neither a key nor passed to ShareActions.
            val keysChanged = composer.i(entry) or composer.g(email)
            var remembered = composer.L()
            if (keysChanged || remembered === empty) {
              val shareAction = app.work.tasks.ShareActions(entry, email, detailsState, members, 5)
              composer.g0(shareAction)
              remembered = shareAction
            }
            val onClick = remembered as a4.a_2
            composer.p(false)
            F.q_2.b(notOwnedText, onClick, null, null, false, null, null, composer, 6, 508)
          }
        }
        return N3.p_2.a
      }
    }
  }
}
