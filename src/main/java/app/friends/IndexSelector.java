/*
 * Sets a selected-index state to a fixed index when run as a no-argument callback.
 */
package app.friends;

import androidx.compose.runtime.MutableIntState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class IndexSelector implements Function0 {
   public final int kind;
   public final int index;
   public final MutableIntState selectedIndex;

   public IndexSelector(int index, MutableIntState selectedIndex, int kind) {
      this.kind = kind;
      this.index = index;
      this.selectedIndex = selectedIndex;
   }

   @Override
   public final Object invoke() {
      // Kinds 0, 1 and 2 write the index directly. Any other kind hands the same state and index
      // to FriendsScreen.updateIndex, which decides the write itself.
      switch(this.kind) {
      case 0: {
         selectedIndex.setIntValue(index);
         break;
      }
      case 1: {
         selectedIndex.setIntValue(index);
         break;
      }
      case 2: {
         selectedIndex.setIntValue(index);
         break;
      }
      default: {
         FriendsScreen.updateIndex(selectedIndex, index);
      }
      }

      return Unit.INSTANCE;
   }
}
