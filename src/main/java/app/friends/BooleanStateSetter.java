/*
 * Turns one MutableState into a no-argument callback that writes a fixed Boolean chosen by kind,
 * or flips the current value, and then returns Unit. Each instance touches only its own state and
 * reads nothing else, so call sites share data only through the value that is written. The same
 * class serves many call sites, and the meaning of each kind number is fixed by the switch alone.
 */
package app.friends;

import androidx.compose.runtime.MutableState;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class BooleanStateSetter implements Function0 {
   public final int kind;
   public final MutableState state;

   public BooleanStateSetter(MutableState state, int kind) {
      this.kind = kind;
      this.state = state;
   }

   @Override
   public final Object invoke() {
      Unit result;
      Object value;
      // Kinds 0, 2, 3, 8 to 12, 14 to 16, 18, 20, 21 and 23 write true. Kinds 1, 4 to 7, 13, 17,
      // 19, 22, 24 and 26 to 28 write false. Kind 25 toggles the value, and the default writes
      // true.
      switch(this.kind) {
      case 0:
         // The value is boxed to Boolean because setValue takes an Object. Every fixed case
         // follows this same assign-then-set pattern.
         value = true;
         state.setValue(value);
         result = Unit.INSTANCE;
         break;
      case 1:
         value = false;
         state.setValue(value);
         result = Unit.INSTANCE;
         break;
      case 2:
         value = true;
         state.setValue(value);
         result = Unit.INSTANCE;
         break;
      case 3:
         value = true;
         state.setValue(value);
         result = Unit.INSTANCE;
         break;
      case 4:
         value = false;
         state.setValue(value);
         result = Unit.INSTANCE;
         break;
      case 5:
         value = false;
         state.setValue(value);
         result = Unit.INSTANCE;
         break;
      case 6:
         value = false;
         state.setValue(value);
         result = Unit.INSTANCE;
         break;
      case 7:
         value = false;
         state.setValue(value);
         result = Unit.INSTANCE;
         break;
      case 8:
         value = true;
         state.setValue(value);
         result = Unit.INSTANCE;
         break;
      case 9:
         value = true;
         state.setValue(value);
         result = Unit.INSTANCE;
         break;
      case 10:
         value = true;
         state.setValue(value);
         result = Unit.INSTANCE;
         break;
      case 11:
         value = true;
         state.setValue(value);
         result = Unit.INSTANCE;
         break;
      case 12:
         value = true;
         state.setValue(value);
         result = Unit.INSTANCE;
         break;
      case 13:
         value = false;
         state.setValue(value);
         result = Unit.INSTANCE;
         break;
      case 14:
         value = true;
         state.setValue(value);
         result = Unit.INSTANCE;
         break;
      case 15:
         value = true;
         state.setValue(value);
         result = Unit.INSTANCE;
         break;
      case 16:
         value = true;
         state.setValue(value);
         result = Unit.INSTANCE;
         break;
      case 17:
         value = false;
         state.setValue(value);
         result = Unit.INSTANCE;
         break;
      case 18:
         value = true;
         state.setValue(value);
         result = Unit.INSTANCE;
         break;
      case 19:
         value = false;
         state.setValue(value);
         result = Unit.INSTANCE;
         break;
      case 20:
         value = true;
         state.setValue(value);
         result = Unit.INSTANCE;
         break;
      case 21:
         value = true;
         state.setValue(value);
         result = Unit.INSTANCE;
         break;
      case 22:
         List items = FriendsScreen.items;
         value = false;
         state.setValue(value);
         result = Unit.INSTANCE;
         break;
      case 23:
         value = true;
         state.setValue(value);
         result = Unit.INSTANCE;
         break;
      case 24:
         value = false;
         state.setValue(value);
         result = Unit.INSTANCE;
         break;
      case 25:
         // Toggles the current flag.
         Object current = state.getValue();
         // Unboxing requires the state to hold a non-null Boolean, otherwise this line throws. For
         // example, true becomes false, and a second call turns it back to true.
         boolean enabled = (Boolean)current;
         Boolean toggled = !enabled;
         state.setValue(toggled);
         result = Unit.INSTANCE;
         break;
      case 26:
         value = false;
         state.setValue(value);
         result = Unit.INSTANCE;
         break;
      case 27:
         value = false;
         state.setValue(value);
         result = Unit.INSTANCE;
         break;
      case 28:
         value = false;
         state.setValue(value);
         result = Unit.INSTANCE;
         break;
      // Catches any kind outside 0 to 28, including negative values, and writes true.
      default:
         value = true;
         state.setValue(value);
         result = Unit.INSTANCE;
      }

      return result;
   }
}
