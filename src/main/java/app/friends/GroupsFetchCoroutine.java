/*
 * Coroutine body that starts a GET request to groups and passes the response to a
 * DispatchingCallback of kind 2, which holds the groups state and the selection set. create copies
 * both into a fresh instance for each continuation, and invoke runs that copy at once. The body
 * does not suspend and returns Unit right after issuing the request.
 */
package app.friends;

import androidx.compose.runtime.MutableState;

import common.CoroutineUtils;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import snapshots.SetState;

public final class GroupsFetchCoroutine extends SuspendLambda implements Function2 {
   public final MutableState groups;
   public final SetState selection;

   public GroupsFetchCoroutine(MutableState groups, SetState selection, Continuation completion) {
      super(2, completion);
      this.groups = groups;
      this.selection = selection;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new GroupsFetchCoroutine(this.groups, this.selection, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      GroupsFetchCoroutine coroutine = (GroupsFetchCoroutine)this.create((CoroutineScope)scope, (Continuation)completion);
      Unit unit = Unit.INSTANCE;
      coroutine.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      // A failed resume value is rethrown before the request is made.
      CoroutineUtils.throwOnFailure(result);
      // The callback gets the same state objects the coroutine holds, so any update it makes lands
      // in the caller's groups and selection.
      ApiHelper.request("groups", "GET", null, new DispatchingCallback(2, this.groups, this.selection));
      return Unit.INSTANCE;
   }
}
