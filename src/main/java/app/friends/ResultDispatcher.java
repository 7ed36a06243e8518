/*
 * Composable lambda that draws one JSON item with an action attached, choosing the drawing
 * function by kind. Kind 0 uses CoroutineUtils.itemCard, kind 1 uses itemRow, kind 2 uses
 * LikeState.likeCard, and any other kind uses likeRow. In every branch the flags come from
 * updateChangedFlags(1), not from the changed argument.
 */
package app.friends;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import common.CoroutineUtils;
import likes.LikeState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

public final class ResultDispatcher implements Function2 {
   public final int kind;
   public final JSONObject json;
   public final Function0 action;

   public ResultDispatcher(JSONObject json, Function0 action, int changed, int kind) {
      this.kind = kind;
      this.json = json;
      this.action = action;
   }

   @Override
   public final Object invoke(Object composerArg, Object changed) {
      Composer composer = (Composer)composerArg;
      switch(kind) {
      case 0: {
         int flags = RecomposeScopeImplKt.updateChangedFlags(1);
         // The same JSON object and action are passed to whichever drawing function is chosen, so
         // the action runs wherever that function invokes it.
         CoroutineUtils.itemCard(this.json, this.action, composer, flags);
         break;
      }
      case 1: {
         int flags = RecomposeScopeImplKt.updateChangedFlags(1);
         CoroutineUtils.itemRow(this.json, this.action, composer, flags);
         break;
      }
      case 2: {
         int flags = RecomposeScopeImplKt.updateChangedFlags(1);
         LikeState.likeCard(this.json, this.action, composer, flags);
         break;
      }
      default: {
         int flags = RecomposeScopeImplKt.updateChangedFlags(1);
         LikeState.likeRow(this.json, this.action, composer, flags);
      }
      }

      return Unit.INSTANCE;
   }
}
