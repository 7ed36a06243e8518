/*
 * Draws either a switch row or an error row from a label and callback, chosen by kind.
 */
package app.friends;

import app.likes.LikeState;
import app.errors.ErrorText;

public final class SwitchContent implements a4.e_2 {
   public final int kind;
   public final String label;
   public final a4.a_2 callback;

   public SwitchContent(String label, a4.a_2 callback, int changed, int kind) {
      super();
      this.kind = kind;
      this.label = label;
      this.callback = callback;
   }

   @Override
   public final Object invoke(Object value, Object changed) {
      I.o_2 composer = (I.o_2) value;
      switch (kind) {
         case 0: {
            // Both kinds pass I.b_2.x(49). Kind 0 goes to LikeState.SwitchRow, and any other kind
            // goes to ErrorText.ErrorRow. The constructor's changed argument is not stored.
            int flags = I.b_2.x(49);
            LikeState.SwitchRow(this.label, this.callback, composer, flags);
            break;
         }
         default: {
            int flags = I.b_2.x(49);
            ErrorText.ErrorRow(this.label, this.callback, composer, flags);
            break;
         }
      }
      return N3.p_2.a;
   }
}
