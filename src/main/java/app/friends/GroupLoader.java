/*
 * Applies an API response and error message to shared state, with two behaviours chosen by kind.
 */
package app.friends;

import java.util.Iterator;
import java.util.List;
import org.json.JSONObject;

public final class GroupLoader implements a4.e_2 {
   public final int kind;
   public final a4.c_2 onError;
   public final I.Z_2 groupsState;
   public final I.Z_2 selectedIdState;

   public GroupLoader(a4.c_2 onError, I.Z_2 groupsState, I.Z_2 selectedIdState, int kind) {
      super();
      this.kind = kind;
      this.onError = onError;
      this.groupsState = groupsState;
      this.selectedIdState = selectedIdState;
   }

   @Override
   public final Object invoke(Object value, Object extra) {
      JSONObject response = (JSONObject) value;
      String error = (String) extra;
      switch (kind) {
         // Kind 0 writes false into groupsState whether or not the call failed. On success it
         // stores the response's "activity" object into selectedIdState; if that key is absent,
         // the selection is left unchanged.
         case 0: {
            Boolean loading = Boolean.FALSE;
            this.groupsState.setValue(loading);
            if (error != null) {
               this.onError.invoke(error);
            } else if (response != null) {
               JSONObject activity = response.optJSONObject("activity");
               if (activity != null) {
                  this.selectedIdState.setValue(activity);
               }
            }

            return N3.p_2.a;
         }
         default: {
            // The error is reported, but processing goes on, so the list is still replaced.
            if (error != null) {
               this.onError.invoke(error);
            }

            // The list from ApiHelper.getObjectList replaces the stored value. A null response
            // stores O3.w_2.a instead.
            List list = response != null ? ApiHelper.getObjectList(response, "groups") : O3.w_2.a;
            groupsState.setValue(list);
            // Keep the current selection while it is still listed, else select the first group
            if ((String) selectedIdState.getValue() != null) {
               List groups = (List) groupsState.getValue();
               if (groups == null || !groups.isEmpty()) {
                  Iterator iterator = groups.iterator();
                  // The loop stops at the first group whose id equals the current selection and
                  // returns without changing it. For example, selection "g2" with ids g1, g2 is
                  // kept. With ids g1, g3 the loop runs out, and the value from O3.n_2.L on the
                  // list decides the new id.
                  do {
                     if (!iterator.hasNext()) {
                        JSONObject first = (JSONObject) O3.n_2.L((List) groupsState.getValue());
                        selectedIdState.setValue(first != null ? ApiHelper.getStringOrEmpty(first, "id") : null);
                        return N3.p_2.a;
                     }
                  } while (!ApiHelper.getStringOrEmpty((JSONObject) iterator.next(), "id").equals((String) selectedIdState.getValue()));
                  return N3.p_2.a;
               }
            }

            // This is reached when no id is selected or the list is empty. When O3.n_2.L gives
            // null, the selection becomes null.
            JSONObject first = (JSONObject) O3.n_2.L((List) groupsState.getValue());
            selectedIdState.setValue(first != null ? ApiHelper.getStringOrEmpty(first, "id") : null);
            return N3.p_2.a;
         }
      }
   }
}
