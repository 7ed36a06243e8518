/*
 * Coroutine body that fetches the block list. invokeSuspend sends GET "blocks" through
 * ApiHelper.request and gives the reply to a kind 3 ListResponseHandler, which reports errors to
 * callback and writes the list into blocks. The body returns Unit right after starting the request
 * and does not wait for the reply.
 */
package app.friends;

import I.Z_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class LoadBlocksJob extends SuspendLambda implements Function2 {
    public final Function1 callback;
    public final Z_2 blocks;

    public LoadBlocksJob(Function1 callback, Z_2 blocks, Continuation continuation) {
        super(2, continuation);
        this.callback = callback;
        this.blocks = blocks;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        // Copies the captured callback and state into a fresh instance bound to the new
        // continuation. invoke relies on this copy before running the body.
        return new LoadBlocksJob(this.callback, this.blocks, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((LoadBlocksJob) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        j3.b_2.H(obj);
        ApiHelper.request("blocks", "GET", null, new ListResponseHandler(this.callback, this.blocks, 3));
        return Unit.INSTANCE;
    }
}
