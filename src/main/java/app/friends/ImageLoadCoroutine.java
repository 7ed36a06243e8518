/*
 * Coroutine that loads from a content Uri through ProfileHelper.loadFromUri and returns the value,
 * or the caught failure, wrapped in an Outcome. Unlike the fire-and-forget bodies in this package,
 * invoke returns what invokeSuspend produces, so the caller receives the Outcome as the
 * coroutine's result.
 */
package app.friends;

import android.content.Context;
import android.net.Uri;

import common.CoroutineUtils;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import results.Outcome;

public final class ImageLoadCoroutine extends SuspendLambda implements Function2 {
   public final Context context;
   public final Uri uri;
   public Object scope;

   public ImageLoadCoroutine(Context context, Uri uri, Continuation completion) {
      super(2, completion);
      this.context = context;
      this.uri = uri;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      ImageLoadCoroutine coroutine = new ImageLoadCoroutine(this.context, this.uri, completion);
      // The scope given to create is kept on the new instance so invokeSuspend can read it.
      coroutine.scope = value;
      return coroutine;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((ImageLoadCoroutine)this.create((CoroutineScope)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      CoroutineUtils.throwOnFailure(result);
      CoroutineScope coroutineScope = (CoroutineScope)this.scope;

      Object value;
      // Any throwable from loading is caught and turned into a failure value instead of
      // propagating. The caller must therefore inspect the Outcome rather than catch an exception.
      try {
         value = ProfileHelper.loadFromUri(context, uri);
      } catch (Throwable e) {
         value = CoroutineUtils.createFailure(e);
      }

      return new Outcome(value);
   }
}
