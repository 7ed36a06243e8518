/*
 * Copies data from a JSON object into two states when run as a no-argument callback, by a rule
 * chosen by kind.
 */
package app.friends;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

public final class JsonFieldSetter implements Function0 {
   public final int kind;
   public final JSONObject json;
   public final MutableState primaryState;
   public final MutableState secondaryState;

   public JsonFieldSetter(JSONObject json, MutableState primaryState, MutableState secondaryState, int kind) {
      this.kind = kind;
      this.json = json;
      this.primaryState = primaryState;
      this.secondaryState = secondaryState;
   }

   @Override
   public final Object invoke() {
      switch(this.kind) {
      case 0: {
         String key = "id";
         // Kind 0 reads the "id" and "name" strings through ApiHelper.getStringOrEmpty and stores
         // them in the primary and secondary states, in that order.
         String text = ApiHelper.getStringOrEmpty(json, key);
         primaryState.setValue(text);
         key = "name";
         text = ApiHelper.getStringOrEmpty(json, key);
         this.secondaryState.setValue(text);
         break;
      }
      default: {
         // Any other kind stores the JSONObject itself in the primary state and writes false into
         // the secondary state.
         primaryState.setValue(json);
         Boolean hidden = false;
         this.secondaryState.setValue(hidden);
      }
      }

      return Unit.INSTANCE;
   }
}
