/*
 * Coroutine body that sets a status state to "loading" and starts a GET request to auth/me. The
 * response goes to a FlowLambda of kind 7, which holds the account, status, details and message
 * states. create copies the four states into a fresh instance for each continuation, and invoke
 * builds that copy and runs its body at once. The body never suspends and returns Unit as soon as
 * the request is issued, so results arrive only through the callback.
 */
package app.friends;

import androidx.compose.runtime.MutableState;

import common.CoroutineUtils;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class AuthMeLoader extends SuspendLambda implements Function2 {
   public final MutableState status;
   public final MutableState account;
   public final MutableState details;
   public final MutableState message;

   public AuthMeLoader(MutableState status, MutableState account, MutableState details, MutableState message, Continuation completion) {
      super(2, completion);
      this.status = status;
      this.account = account;
      this.details = details;
      this.message = message;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new AuthMeLoader(this.status, this.account, details, message, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      AuthMeLoader loader = (AuthMeLoader)this.create((CoroutineScope)scope, (Continuation)completion);
      Unit unit = Unit.INSTANCE;
      loader.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      // A resume value that carries a failure is rethrown here, before any state is written.
      CoroutineUtils.throwOnFailure(result);
      List fields = ProfileHelper.profileFields;
      // Written before the request is issued, so "loading" is already in place whenever the
      // callback runs.
      status.setValue("loading");
      FlowLambda callback = new FlowLambda(this.account, status, this.details, this.message, 7);
      // A null body is passed for this GET request.
      ApiHelper.request("auth/me", "GET", null, callback);
      return Unit.INSTANCE;
   }
}
