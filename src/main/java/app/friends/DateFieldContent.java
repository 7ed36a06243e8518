/*
 * Holds the arguments for a date field and, when invoked, forwards them with the I.o_2 argument to
 * LikeState.DateField.
 */
package app.friends;

import java.time.ZonedDateTime;
import app.likes.LikeState;

public final class DateFieldContent implements a4.e_2 {
   public final String text;
   public final ZonedDateTime date;
   public final boolean isSingleUse;
   public final a4.c_2 onDateSelected;
   public final int flags;

   public DateFieldContent(String text, ZonedDateTime date, boolean isSingleUse, a4.c_2 onDateSelected, int flags) {
      super();
      this.text = text;
      this.date = date;
      this.isSingleUse = isSingleUse;
      this.onDateSelected = onDateSelected;
      this.flags = flags;
   }

   @Override
   public final Object invoke(Object value, Object changed) {
      I.o_2 composer = (I.o_2) value;
      // Bit 0 is forced on before the call; for example, stored flags 6 become 7 and stored flags
      // 7 stay 7.
      int updatedFlags = I.b_2.x(this.flags | 1);
      LikeState.DateField(this.text, this.date, this.isSingleUse, this.onDateSelected, composer, updatedFlags);
      return N3.p_2.a;
   }
}
