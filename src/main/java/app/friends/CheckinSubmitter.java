/*
 * Sends a check-in. The sending state is set to true, the keys of groups whose value is true are
 * collected into a JSON array, and a body with the trimmed note, the minute count and those group
 * ids is POSTed to checkins. The reply goes to a FlowLambda of kind 3, which also receives the
 * sending state, along with the result handler, context and done handler. Any throwable, including
 * checked JSON exceptions, is rethrown unchanged.
 */
package app.friends;

import android.content.Context;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

import snapshots.SetState;

public final class CheckinSubmitter implements Function0 {
   public final SetState groups;
   public final MutableState sending;
   public final MutableState note;
   public final MutableIntState minutes;
   public final Function1 resultHandler;
   public final Context context;
   public final Function1 doneHandler;

   public CheckinSubmitter(SetState groups, MutableState sending, MutableState note, MutableIntState minutes, Function1 resultHandler, Context context, Function1 doneHandler) {
      this.groups = groups;
      this.sending = sending;
      this.note = note;
      this.minutes = minutes;
      this.resultHandler = resultHandler;
      this.context = context;
      this.doneHandler = doneHandler;
   }

   @Override
   public final Object invoke() {
      try {
         Boolean busy = true;
         // Sending is set before the body is built, so it is already true when the request starts.
         sending.setValue(busy);
         JSONArray groupIds = new JSONArray();
         // A LinkedHashMap keeps the groups' iteration order, so group_ids lists ids in that same
         // order.
         LinkedHashMap selected = new LinkedHashMap();
         Iterator entries = this.groups.entries.iterator();

         // Keep only the groups that are switched on.
         while(entries.hasNext()) {
            Map.Entry entry = (Map.Entry)entries.next();
            // Each value must be a non-null Boolean for this cast. For example, {a=true, b=false,
            // c=true} gives group_ids [a, c], and if no group is on, the array is empty.
            if ((Boolean)entry.getValue()) {
               selected.put(entry.getKey(), entry.getValue());
            }
         }

         Iterator keys = selected.keySet().iterator();

         while(keys.hasNext()) {
            groupIds.put(keys.next());
         }

         String noteText = (String)this.note.getValue();
         // Leading and trailing whitespace is removed. A note made only of spaces is sent as an
         // empty string.
         String trimmedNote = StringsKt.trim(noteText).toString();
         // Each put returns the same JSONObject, so the chain builds one body with three keys.
         JSONObject body = (new JSONObject()).put("note", trimmedNote).put("minutes", this.minutes.getIntValue()).put("group_ids", groupIds);
         FlowLambda callback = new FlowLambda(this.resultHandler, this.context, this.doneHandler, sending, 3);
         ApiHelper.request("checkins", "POST", body, callback);
         return Unit.INSTANCE;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Rethrows checked exceptions such as JSONException without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
