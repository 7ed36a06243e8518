/*
 * Wraps a state and a callback as a no-argument function that hands both to
 * CoroutineUtils.dispatchState and then returns Unit.
 */
package app.friends;

import androidx.compose.runtime.MutableState;

import common.CoroutineUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ActionRunner implements Function0 {
   public final int kind;
   public final Function1 callback;
   public final MutableState state;

   public ActionRunner(Function1 callback, MutableState state, int kind) {
      this.kind = kind;
      this.callback = callback;
      this.state = state;
   }

   @Override
   public final Object invoke() {
      // Kind 0 and every other kind make the same dispatchState call, so the value of kind does
      // not change what happens.
      switch(this.kind) {
      case 0: {
         CoroutineUtils.dispatchState(state, callback);
         break;
      }
      default: {
         CoroutineUtils.dispatchState(state, callback);
      }
      }

      return Unit.INSTANCE;
   }
}
