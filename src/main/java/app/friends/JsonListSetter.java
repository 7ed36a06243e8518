/*
 * Stores a list taken from an API response into a shared list state, with the JSON key chosen by
 * kind.
 */
package app.friends;

import java.util.List;
import org.json.JSONObject;

public final class JsonListSetter implements a4.e_2 {
   public final int kind;
   public final I.Z_2 listState;

   public JsonListSetter(I.Z_2 listState, int kind) {
      super();
      this.kind = kind;
      this.listState = listState;
   }

   @Override
   public final Object invoke(Object value, Object extra) {
      JSONObject response = (JSONObject) value;
      String error = (String) extra;
      switch (kind) {
         case 0:
            // Kinds 0 and 1 leave the state untouched when an error is present. A null response
            // with no error stores O3.w_2.a.
            if (error == null) {
               List list = response != null ? ApiHelper.getObjectList(response, "alerts") : O3.w_2.a;
               this.listState.setValue(list);
            }

            return N3.p_2.a;
         case 1:
            if (error == null) {
               List list = response != null ? ApiHelper.getObjectList(response, "requests") : O3.w_2.a;
               this.listState.setValue(list);
            }

            return N3.p_2.a;
         // Any other kind reads "groups" and ignores the error, so the list is replaced even on
         // failure.
         default: {
            List list = response != null ? ApiHelper.getObjectList(response, "groups") : O3.w_2.a;
            this.listState.setValue(list);
            return N3.p_2.a;
         }
      }
   }
}
