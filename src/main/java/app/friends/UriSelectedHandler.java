/*
 * Handles a picked Uri: it turns on a loading state and starts a PickedUriCoroutine in the given
 * scope. The coroutine receives the context, the Uri and the loading, result and extra states.
 */
package app.friends;

import android.content.Context;
import android.net.Uri;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;

import launching.Coroutines;

public final class UriSelectedHandler implements Function1 {
   public final CoroutineScope scope;
   public final MutableState loading;
   public final Context context;
   public final MutableState resultState;
   public final MutableState extraState;

   public UriSelectedHandler(CoroutineScope scope, MutableState loading, Context context, MutableState resultState, MutableState extraState) {
      this.scope = scope;
      this.loading = loading;
      this.context = context;
      this.resultState = resultState;
      this.extraState = extraState;
   }

   @Override
   public final Object invoke(Object arg) {
      Uri uri = (Uri)arg;
      // A null Uri writes nothing and starts no coroutine.
      if (uri != null) {
         Boolean busy = Boolean.TRUE;
         // Loading is set to TRUE before launch, so it is already true when the coroutine begins.
         loading.setValue(busy);
         PickedUriCoroutine coroutine = new PickedUriCoroutine(this.context, uri, loading, this.resultState, this.extraState, null);
         // The coroutine is launched in the stored scope, and invoke returns Unit without waiting
         // for it.
         Coroutines.launch(this.scope, null, 0, coroutine, 3);
      }

      return Unit.INSTANCE;
   }
}
