/*
 * Coroutine body that sends a GET request to auth/me and hands the reply to ApiErrorHandler of
 * kind 11. It holds no state, and create always builds the copy with arity 2. The body does not
 * suspend and returns Unit once the request is issued.
 */
package app.friends;

import common.CoroutineUtils;
import handlers.ApiErrorHandler;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class MeRequestCoroutine extends SuspendLambda implements Function2 {
   public MeRequestCoroutine(int arity, Continuation completion) {
      super(arity, completion);
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new MeRequestCoroutine(2, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      MeRequestCoroutine coroutine = (MeRequestCoroutine)this.create((CoroutineScope)scope, (Continuation)completion);
      Unit unit = Unit.INSTANCE;
      coroutine.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      // A failed resume value is rethrown before the request is made.
      CoroutineUtils.throwOnFailure(result);
      Object localState = LocalState.localState;
      ApiHelper.request("auth/me", "GET", null, new ApiErrorHandler(11));
      return Unit.INSTANCE;
   }
}
