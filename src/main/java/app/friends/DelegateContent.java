/*
 * Draws one of two row types from the same stored fields, chosen by kind. The value and extra
 * fields are typed Object because their meaning depends on kind.
 */
package app.friends;

import org.json.JSONObject;
import app.likes.LikeState;

public final class DelegateContent implements a4.e_2 {
   public final int kind;
   public final Object value;
   public final boolean isEnabled;
   public final Object extra;
   public final a4.a_2 callback;
   public final int changedFlags;
   public final int mask;

   public DelegateContent(Object value, boolean isEnabled, Object extra, a4.a_2 callback, int changedFlags, int mask, int kind) {
      super();
      this.kind = kind;
      this.value = value;
      this.isEnabled = isEnabled;
      this.extra = extra;
      this.callback = callback;
      this.changedFlags = changedFlags;
      this.mask = mask;
   }

   @Override
   public final Object invoke(Object composerValue, Object changed) {
      // Kind 0 expects a String value and an Integer extra. Any other kind expects a JSONObject
      // value and an a4.c_2 extra. A mismatch throws ClassCastException when invoke runs.
      switch (this.kind) {
         case 0: {
            String text = (String) this.value;
            Integer count = (Integer) this.extra;
            I.o_2 composer = (I.o_2) composerValue;
            // Bit 0 of changedFlags is forced on before the call. The mask is passed unchanged.
            int flags = I.b_2.x(this.changedFlags | 1);
            LikeState.OptionRow(text, this.isEnabled, count, this.callback, composer, flags, this.mask);
            break;
         }
         default: {
            JSONObject profile = (JSONObject) this.value;
            a4.c_2 onChange = (a4.c_2) this.extra;
            I.o_2 composer = (I.o_2) composerValue;
            int flags = I.b_2.x(this.changedFlags | 1);
            ProfileHelper.ProfileRow(profile, this.isEnabled, onChange, this.callback, composer, flags, this.mask);
            break;
         }
      }

      return N3.p_2.a;
   }
}
