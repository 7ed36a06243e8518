/*
 * Pair of state writes run as a no-argument callback. Depending on kind, it clears or sets false a
 * value state, then writes a Boolean into a flag state, and returns Unit.
 */
package app.friends;

import androidx.compose.runtime.MutableState;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FlagUpdater implements Function0 {
   public final int kind;
   public final MutableState valueState;
   public final MutableState flagState;

   public FlagUpdater(MutableState valueState, MutableState flagState, int kind) {
      this.kind = kind;
      this.valueState = valueState;
      this.flagState = flagState;
   }

   @Override
   public final Object invoke() {
      Unit result;
      Boolean flag;
      // Kind 0 writes null and then true. Kind 1 writes null and then false. Kinds 2, 3 and any
      // other kind write false into the value state and true into the flag.
      switch(this.kind) {
      case 0:
         List items = FriendsScreen.items;
         // The value state is written before the flag in every case.
         valueState.setValue(null);
         flag = true;
         flagState.setValue(flag);
         result = Unit.INSTANCE;
         break;
      case 1:
         valueState.setValue(null);
         flag = false;
         flagState.setValue(flag);
         result = Unit.INSTANCE;
         break;
      case 2:
         valueState.setValue(false);
         flag = true;
         flagState.setValue(flag);
         result = Unit.INSTANCE;
         break;
      case 3:
         valueState.setValue(false);
         flag = true;
         flagState.setValue(flag);
         result = Unit.INSTANCE;
         break;
      default:
         valueState.setValue(false);
         flag = true;
         flagState.setValue(flag);
         result = Unit.INSTANCE;
      }

      return result;
   }
}
