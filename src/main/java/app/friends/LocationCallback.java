/*
 * Result callback that takes a single argument and writes it into states. Depending on kind, it
 * handles a text value or a Location fix.
 */
package app.friends;

import android.location.Location;

import androidx.compose.runtime.MutableState;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LocationCallback implements Function1 {
   public final int kind;
   public final MutableState valueState;
   public final MutableState resultState;

   public LocationCallback(MutableState valueState, MutableState resultState, int kind) {
      this.kind = kind;
      this.valueState = valueState;
      this.resultState = resultState;
   }

   @Override
   public final Object invoke(Object arg) {
      Unit result;
      switch(this.kind) {
      case 0: {
         // Kind 0 stores the text and then sets the result state to TRUE.
         String text = (String)arg;
         List items = FriendsScreen.items;
         valueState.setValue(text);
         resultState.setValue(Boolean.TRUE);
         result = Unit.INSTANCE;
         break;
      }
      default: {
         Location location = (Location)arg;
         // Written first, so the value state becomes FALSE even when no location arrives.
         valueState.setValue(Boolean.FALSE);
         // A null location leaves the result state and the shared LocationStore value as they
         // were. A non-null fix updates both, so other readers of LocationStore see it too.
         if (location != null) {
            resultState.setValue(location);
            LocationStore.currentLocation.setValue(location);
         }

         result = Unit.INSTANCE;
      }
      }

      return result;
   }
}
