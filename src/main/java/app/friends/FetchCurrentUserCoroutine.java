/*
 * Runs as a coroutine body that issues a GET request to auth/me and hands the response to a
 * ProfileCallback in mode 4, built from the result callback and user state. invoke builds a fresh
 * copy through create, bound to the given continuation, and runs its invokeSuspend once.
 */
package app.friends;

public final class FetchCurrentUserCoroutine extends SuspendLambda implements Function2 {
    public final Callback1 onResult;
    public final MutableState userState;
    public FetchCurrentUserCoroutine(Callback1 callback1, MutableState mutableState, Continuation continuation) {
        super(2, continuation);
        this.onResult = callback1;
        this.userState = mutableState;

    }

    @Override
    public Continuation create(Object obj, Continuation continuation) {
        return new FetchCurrentUserCoroutine(this.onResult, this.userState, continuation);
    }

    @Override
    public Object invoke(Object t, Object t2) {
        return ((FetchCurrentUserCoroutine) create((CoroutineScope) t, (Continuation) t2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        CoroutineUtils.throwOnFailure(obj);
        // Nothing here suspends: the body returns Unit right after ApiHelper.request returns, and
        // results reach onResult and userState only through the ProfileCallback.
        ApiHelper.request("auth/me", "GET", null, new ProfileCallback(this.onResult, this.userState, 4));
        return Unit.INSTANCE;
    }
}
