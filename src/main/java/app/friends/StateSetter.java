/*
 * Writes a fixed value into one shared state, chosen by kind. Kinds 0, 2, 6, 10, 11, 14, 15, 19
 * and 21 write false. Kinds 1, 3, 4, 5, 9, 25 and 26, and any unlisted kind, write true. Kinds 7,
 * 8, 12 and 20 invert the current value. Kinds 13, 16 and 17 write null. Kinds 18, 22, 23 and 24
 * write strings.
 */
package app.friends;

import java.util.List;

public final class StateSetter implements a4.a_2 {
   public final int kind;
   public final I.Z_2 flagState;

   public StateSetter(I.Z_2 flagState, int kind) {
      super();
      this.kind = kind;
      this.flagState = flagState;
   }

   @Override
   public final Object invoke() {
      N3.p_2 unit = N3.p_2.a;

      switch (kind) {
         case 0:
            flagState.setValue(Boolean.FALSE);
            return unit;
         case 1:
            flagState.setValue(Boolean.TRUE);
            return unit;
         case 2:
            flagState.setValue(Boolean.FALSE);
            return unit;
         case 3:
            flagState.setValue(Boolean.TRUE);
            return unit;
         case 4:
            flagState.setValue(Boolean.TRUE);
            return unit;
         case 5:
            flagState.setValue(Boolean.TRUE);
            return unit;
         case 6:
            flagState.setValue(Boolean.FALSE);
            return unit;
         case 7:
            // The toggle unboxes the current value, so it throws NullPointerException on null and
            // ClassCastException on a String. Toggle kinds need a state that holds a Boolean.
            flagState.setValue(!(Boolean) flagState.getValue());
            return unit;
         case 8:
            flagState.setValue(!(Boolean) flagState.getValue());
            return unit;
         case 9:
            flagState.setValue(Boolean.TRUE);
            return unit;
         case 10:
            flagState.setValue(Boolean.FALSE);
            return unit;
         case 11: {
            List reasons = SafetyUi.REPORT_REASONS;
            flagState.setValue(Boolean.FALSE);
            return unit;
         }
         case 12: {
            List reasons = SafetyUi.REPORT_REASONS;
            flagState.setValue(!(Boolean) flagState.getValue());
            return unit;
         }
         case 13:
            flagState.setValue(null);
            return unit;
         case 14:
            flagState.setValue(Boolean.FALSE);
            return unit;
         case 15:
            flagState.setValue(Boolean.FALSE);
            return unit;
         case 16:
            flagState.setValue(null);
            return unit;
         case 17:
            flagState.setValue(null);
            return unit;
         case 18:
            // A state set by the string kinds holds text rather than a Boolean, so the same state
            // cannot safely be toggled afterwards.
            flagState.setValue("profile");
            return unit;
         case 19:
            flagState.setValue(Boolean.FALSE);
            return unit;
         case 20:
            flagState.setValue(!(Boolean) flagState.getValue());
            return unit;
         case 21:
            flagState.setValue(Boolean.FALSE);
            return unit;
         case 22:
            flagState.setValue("blocked");
            return unit;
         case 23:
            flagState.setValue("contacts");
            return unit;
         case 24:
            flagState.setValue("birthday");
            return unit;
         case 25:
            flagState.setValue(Boolean.TRUE);
            return unit;
         case 26:
            flagState.setValue(Boolean.TRUE);
            return unit;
         default:
            flagState.setValue(Boolean.TRUE);
            return unit;
      }
   }
}
