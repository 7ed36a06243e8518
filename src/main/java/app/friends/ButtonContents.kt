/*
 * Supplies eleven fixed Compose contents through one b entry point, chosen by the variant stored
 * at construction, and the companion exposes one shared instance for each variant from 0 to 10.
 * Most variants pass a single string resource to E3.b and differ only in resource id, colour, size
 * and flag arguments. Those variants skip emission under the same changed-flag test. Variant 1
 * instead emits a column through a longer sequence of calls and has no such test.
 */
package app.friends

import F.E3

/** Shared button and header contents, chosen by [variant]. */
class ButtonContents(@JvmField val variant: Int) : a4.f {
  /**
   * Any variant outside 0 to 9 falls to the else branch, which is the one variant 10 uses.
   */
  override fun b(
      scope: Any?,
      composerArg: Any?,
      changedArg: Any?,
  ): Any? {
    when (variant) {
      0 -> {
        val composer = composerArg as I.o_2
        val changed = (changedArg as Number).toInt()
        // Bits 0 and 4 of changed are masked, and a result of 16 with composer.B() true calls only
        // composer.R(), leaving the string unemitted.
        if ((changed and 0x11) == 16 && composer.B()) {
          composer.R()
        } else {
          E3.b(f2.f.B(2131623941, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0,
              131070)
        }
        return N3.p_2.a
      }

      // Reads neither changed nor composer.B(), so this column is emitted on every call; the
      // composer.p(true) at the end closes the node opened by Z.
      1 -> {
        val composer = composerArg as I.o_2
        val alignment = U.c_2.r
        val columnPolicy = r.r_2.a(r.j_2.c, alignment, composer, 48)
        val keyHash = composer.P
        val locals = composer.m()
        val modifier = U.o_2.a
        val materialized = U.a_2.c(composer, modifier)
        val factory = t0.j_2.b
        // Emits the column layout node.
        composer.Z()
        // l(factory) runs when composer.O is true and j0 otherwise, and measure policy, locals,
        // key hash and modifier are then set in that order.
        if (composer.O) {
          composer.l(factory)
        } else {
          composer.j0()
        }
        I.b_2.u(composer, t0.j_2.f, columnPolicy)
        I.b_2.u(composer, t0.j_2.e, locals)
        val setKeyHash = t0.j_2.g
        if (composer.O || composer.L() != keyHash) {
          C.a_2.s(keyHash, composer, keyHash, setKeyHash)
        }
        I.b_2.u(composer, t0.j_2.d, materialized)
        // r.c_2.c is called with modifiers built from 24, 20 and 6, placed before the c4.a_2.c
        // call, before the heading and before the body string.
        r.c_2.c(composer, androidx.compose.foundation.layout.c_2.d(modifier, 24))
        // Resource 2131165208 is loaded through c4.a_2.J and paired with string resource
        // 2131623991, with the modifier built from 120 and v.e_2.a(28).
        c4.a_2.c(c4.a_2.J(2131165208, composer), f2.f.B(2131623991, composer),
            T2.g_2.p(androidx.compose.foundation.layout.c_2.j(modifier, 120), v.e_2.a(28)), null, null, 0.0f,
            composer, 0, 120)
        r.c_2.c(composer, androidx.compose.foundation.layout.c_2.d(modifier, 20))
        val heading = f2.f.B(2131623957, composer)
        val headingSize = a3.c_2.q(32)
        val weight = I0.k_2.f
        // Heading colour, size 32 and weight I0.k_2.f are passed explicitly, with flags 200064 and
        // 131026 accompanying those arguments.
        E3.b(heading, null, TextColors.headingColor, headingSize, weight, 0L, null, 0L, 0, false, 0, 0, null, composer,
            200064, 0, 131026)
        r.c_2.c(composer, androidx.compose.foundation.layout.c_2.d(modifier, 6))
        // Body string 2131624240 takes bodyColor, sizes 15 and 21 and P0.k_2(3), with flags 3456,
        // 6 and 129522.
        E3.b(f2.f.B(2131624240, composer), null, TextColors.bodyColor, a3.c_2.q(15), null, 0L, P0.k_2(3),
            a3.c_2.q(21), 0, false, 0, 0, null, composer, 3456, 6, 129522)
        composer.p(true)
        return N3.p_2.a
      }

      2 -> {
        val composer = composerArg as I.o_2
        val changed = (changedArg as Number).toInt()
        if ((changed and 0x11) == 16 && composer.B()) {
          composer.R()
        } else {
          // Variants 2, 3, 5 and 7 share this shape and flags and differ only in string resource
          // id.
          E3.b(f2.f.B(2131624203, composer), null, TextColors.actionColor, 0L, null, 0L, null, 0L, 0, false, 0, 0,
              null, composer, 384, 0, 131066)
        }
        return N3.p_2.a
      }

      3 -> {
        val composer = composerArg as I.o_2
        val changed = (changedArg as Number).toInt()
        if ((changed and 0x11) == 16 && composer.B()) {
          composer.R()
        } else {
          E3.b(f2.f.B(2131624230, composer), null, TextColors.actionColor, 0L, null, 0L, null, 0L, 0, false, 0, 0,
              null, composer, 384, 0, 131066)
        }
        return N3.p_2.a
      }

      4 -> {
        val composer = composerArg as I.o_2
        val changed = (changedArg as Number).toInt()
        if ((changed and 0x11) == 16 && composer.B()) {
          composer.R()
        } else {
          E3.b(f2.f.B(2131624235, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0,
              131070)
        }
        return N3.p_2.a
      }

      5 -> {
        val composer = composerArg as I.o_2
        val changed = (changedArg as Number).toInt()
        if ((changed and 0x11) == 16 && composer.B()) {
          composer.R()
        } else {
          E3.b(f2.f.B(2131624236, composer), null, TextColors.actionColor, 0L, null, 0L, null, 0L, 0, false, 0, 0,
              null, composer, 384, 0, 131066)
        }
        return N3.p_2.a
      }

      6 -> {
        val composer = composerArg as I.o_2
        val changed = (changedArg as Number).toInt()
        if ((changed and 0x11) == 16 && composer.B()) {
          composer.R()
        } else {
          // Same shape as the action variants, but with bodyColor in place of actionColor.
          E3.b(f2.f.B(2131623939, composer), null, TextColors.bodyColor, 0L, null, 0L, null, 0L, 0, false, 0, 0,
              null, composer, 384, 0, 131066)
        }
        return N3.p_2.a
      }

      7 -> {
        val composer = composerArg as I.o_2
        val changed = (changedArg as Number).toInt()
        if ((changed and 0x11) == 16 && composer.B()) {
          composer.R()
        } else {
          E3.b(f2.f.B(2131624204, composer), null, TextColors.actionColor, 0L, null, 0L, null, 0L, 0, false, 0, 0,
              null, composer, 384, 0, 131066)
        }
        return N3.p_2.a
      }

      8 -> {
        val composer = composerArg as I.o_2
        val changed = (changedArg as Number).toInt()
        if ((changed and 0x11) == 16 && composer.B()) {
          composer.R()
        } else {
          val text = f2.f.B(2131623946, composer)
          val weight = I0.k_2.f
          // Size 16 and weight I0.k_2.f with no explicit colour; flags 199680 and 131030 go with
          // those arguments.
          E3.b(text, null, 0L, a3.c_2.q(16), weight, 0L, null, 0L, 0, false, 0, 0, null, composer, 199680, 0, 131030)
        }
        return N3.p_2.a
      }

      9 -> {
        val composer = composerArg as I.o_2
        val changed = (changedArg as Number).toInt()
        if ((changed and 0x11) == 16 && composer.B()) {
          composer.R()
        } else {
          // Shares string 2131624204 with variant 7 but adds size 12 and flags 3456; the else
          // branch does the same with variant 2's string 2131624203.
          val text = f2.f.B(2131624204, composer)
          val size = a3.c_2.q(12)
          E3.b(text, null, TextColors.actionColor, size, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 3456, 0,
              131058)
        }
        return N3.p_2.a
      }

      else -> {
        val composer = composerArg as I.o_2
        val changed = (changedArg as Number).toInt()
        if ((changed and 0x11) == 16 && composer.B()) {
          composer.R()
        } else {
          val text = f2.f.B(2131624203, composer)
          val size = a3.c_2.q(12)
          E3.b(text, null, TextColors.actionColor, size, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 3456, 0,
              131058)
        }
        return N3.p_2.a
      }
    }
  }

  /**
   * Each instance holds only its variant, so these singletons keep no per-call state between uses.
   */
  companion object {
    @JvmField val firstTextButton = ButtonContents(0)

    @JvmField val animatedHeader = ButtonContents(1)

    @JvmField val thirdTextButton = ButtonContents(2)

    @JvmField val fourthTextButton = ButtonContents(3)

    @JvmField val fifthTextButton = ButtonContents(4)

    @JvmField val sixthTextButton = ButtonContents(5)

    @JvmField val seventhTextButton = ButtonContents(6)

    @JvmField val eighthTextButton = ButtonContents(7)

    @JvmField val primaryButton = ButtonContents(8)

    @JvmField val ninthTextButton = ButtonContents(9)

    @JvmField val tenthTextButton = ButtonContents(10)
  }
}
