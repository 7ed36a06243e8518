/*
 * Coroutine body that sends GET "auth/me" through ApiHelper.request, with an R3.b_2 built with 11
 * as the reply handler. It returns Unit right after starting the request, without waiting for the
 * reply.
 */
package app.friends;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class LoadCurrentUserJob extends SuspendLambda implements Function2 {
    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        // Each run gets a new instance with arity 2, matching the scope and continuation arguments
        // that invoke passes.
        return new LoadCurrentUserJob(2, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((LoadCurrentUserJob) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        j3.b_2.H(obj);
        I.h0_2 localCurrentUser = LocalState.localState;
        ApiHelper.request("auth/me", "GET", null, new R3.b_2(11));
        return Unit.INSTANCE;
    }

    public LoadCurrentUserJob(int arity, Continuation continuation) {
        super(arity, continuation);
    }
}
