/*
 * Coroutine body that submits through CommonDialogs.submitIfValid only when i4.e_2.X returns false
 * for the current input text. It passes the output, input, loading and error states, and returns
 * Unit at once without suspending.
 */
package app.friends;

import I.Z_2;
import app.dialogs.CommonDialogs;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class NonBlankCheckJob extends SuspendLambda implements Function2 {
    public final Z_2 input;
    public final Z_2 output;
    public final Z_2 loading;
    public final Z_2 error;

    public NonBlankCheckJob(Z_2 input, Z_2 output, Z_2 loading, Z_2 error, Continuation continuation) {
        super(2, continuation);
        this.input = input;
        this.output = output;
        this.loading = loading;
        this.error = error;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        // Each run gets a fresh instance that carries the same four states and is bound to the new
        // continuation.
        return new NonBlankCheckJob(this.input, this.output, this.loading, this.error, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((NonBlankCheckJob) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        j3.b_2.H(obj);
        // When i4.e_2.X returns true, nothing is submitted and none of the four states is touched
        // here.
        if (!i4.e_2.X((String) this.input.getValue())) {
            Z_2 mutableState = this.output;
            Z_2 mutableState2 = this.input;
            // Output is passed first and input second, the reverse of this class's constructor
            // order.
            CommonDialogs.submitIfValid(mutableState, mutableState2, this.loading, this.error);
        }
        return Unit.INSTANCE;
    }
}
