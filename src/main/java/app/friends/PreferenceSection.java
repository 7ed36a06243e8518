/*
 * Draws a clickable row whose click handler is an ExplainedOnceAction built from the stored
 * preferences, context, mode and state.
 */
package app.friends;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceSection implements a4.e_2 {
   public final SharedPreferences prefs;
   public final Context context;
   public final int mode;
   public final I.e0_2 state;

   public PreferenceSection(SharedPreferences prefs, Context context, int mode, I.e0_2 state) {
      super();
      this.prefs = prefs;
      this.context = context;
      this.mode = mode;
      this.state = state;
   }

   @Override
   public final Object invoke(Object value, Object changed) {
      I.o_2 composer = (I.o_2) value;
      if ((((Number) changed).intValue() & 3) == 2 && composer.B()) {
         composer.R();
      } else {
         composer.X(-1224400529);
         // Non-short-circuit | ensures that composer.i for both objects and composer.e for mode
         // are all called on every pass.
         boolean prefsChanged = composer.i(prefs);
         boolean contextChanged = prefsChanged | composer.i(context);
         boolean invalid = contextChanged | composer.e(mode);
         Object remembered = composer.L();
         // The handler is rebuilt when any of the three checks reports true or nothing is stored
         // yet, so it always captures the current prefs, context and mode. For example, a new mode
         // with the same prefs still yields a new handler.
         if (invalid || remembered == I.k_2.a) {
            remembered = new ExplainedOnceAction(prefs, context, mode, this.state);
            composer.g0(remembered);
         }

         a4.a_2 onClick = (a4.a_2) remembered;
         composer.p(false);
         F.D2_2.m(onClick, null, false, null, null, null, RowContent.slot7, composer, 805306368, 510);
      }

      return N3.p_2.a;
   }
}
