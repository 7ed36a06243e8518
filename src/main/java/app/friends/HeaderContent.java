/*
 * Draws one of three header pieces on the same state, chosen by kind. In every kind, when the low
 * two bits of changed equal 2 and composer.B() returns true, only composer.R() is called; for
 * example, changed 6 gives 6 & 3 = 2. Otherwise, kind 0 draws a button with a stored StateUpdater.
 * Kind 1 draws a bar whose colors come from the color scheme. Any other kind draws a surface
 * around ScreenBarsContent.
 */
package app.friends;

import F.K3_2;
import F.L3;

public final class HeaderContent implements a4.e_2 {
   public final int kind;
   public final I.e0_2 state;

   public HeaderContent(I.e0_2 state, int kind) {
      super();
      this.kind = kind;
      this.state = state;
   }

   @Override
   public final Object invoke(Object value, Object changed) {
      N3.p_2 unit = N3.p_2.a;
      switch (kind) {
         case 0: {
            I.o_2 composer = (I.o_2) value;
            if ((((Number) changed).intValue() & 3) == 2 && composer.B()) {
               composer.R();
            } else {
               composer.X(5004770);
               // The object returned by composer.L() is reused unless it is the I.k_2.a marker. In
               // that case a StateUpdater with kind 1 is built and passed to composer.g0.
               Object remembered = composer.L();
               if (remembered == I.k_2.a) {
                  remembered = new StateUpdater(state, 1);
                  composer.g0(remembered);
               }

               a4.a_2 onClick = (a4.a_2) remembered;
               composer.p(false);
               F.D2_2.m(onClick, null, false, null, null, null, RowContent.slot8, composer, 805306374, 510);
            }

            return unit;
         }
         case 1: {
            I.o_2 composer = (I.o_2) value;
            if ((3 & ((Number) changed).intValue()) == 2 && composer.B()) {
               composer.R();
            } else {
               Q.d_2 title = TitleContent.slot1;
               Q.d_2 content = Q.j_2.d(-575018870, new ScreenBarsContent(state, 2), composer);
               float height = L3.a;
               I.S0_2 localColorScheme = F.k0_2.a;
               long containerColor = ((F.i0_2) composer.k(localColorScheme)).n;
               long unspecified = b0.o_2.g;
               F.i0_2 colorScheme = (F.i0_2) composer.k(localColorScheme);
               // The default K3_2 is built on first use and stored back in colorScheme.Q, so later
               // passes skip rebuilding it.
               K3_2 defaults = colorScheme.Q;
               if (defaults == null) {
                  float tokenHeight = H.E_2.a;
                  long color0 = F.k0_2.c(colorScheme, 35);
                  long color1 = F.k0_2.c(colorScheme, H.E_2.e);
                  long color2 = F.k0_2.c(colorScheme, H.E_2.d);
                  long color3 = F.k0_2.c(colorScheme, H.E_2.b);
                  long color4 = F.k0_2.c(colorScheme, H.E_2.f_2);
                  defaults = new K3_2(color0, color1, color2, color3, color4);
                  colorScheme.Q = defaults;
               }

               // 16L marks an unspecified color, which falls back to the default
               long barColor = containerColor == 16L ? defaults.a : containerColor;
               // Because unspecified is b0.o_2.g, each of color1 to color4 gets either that value
               // or the matching default. color4 is written with the test reversed but follows the
               // same rule.
               long color1 = unspecified != 16L ? unspecified : defaults.b;
               long color2 = unspecified != 16L ? unspecified : defaults.c;
               long color3 = unspecified != 16L ? unspecified : defaults.d;
               long color4 = unspecified == 16L ? defaults.e : unspecified;
               F.x_2.b(null, null, content, 0.0F, null, new K3_2(barColor, color1, color2, color3, color4), composer, 3078);
            }

            return unit;
         }
         default: {
            I.o_2 composer = (I.o_2) value;
            if ((((Number) changed).intValue() & 3) == 2 && composer.B()) {
               composer.R();
            } else {
               // The second argument is the F field of the color scheme read through F.k0_2.a. The
               // content lambda wraps ScreenBarsContent with kind 3.
               F.g2_2.a(
                  null,
                  ((F.i0_2) composer.k(F.k0_2.a)).F,
                  0L,
                  0.0F,
                  null,
                  Q.j_2.d(-1248853119, new ScreenBarsContent(state, 3), composer),
                  composer,
                  196608
               );
            }

            return unit;
         }
      }
   }
}
