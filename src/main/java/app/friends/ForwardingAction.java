/*
 * Adapts a no-argument Kotlin function into a Function0 whose invoke runs the wrapped action and
 * returns Unit.INSTANCE, discarding whatever the action returned.
 */
package app.friends;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ForwardingAction implements Function0 {
    public final int mode;
    /**
     * Called once per invoke.
     */
    public final Function0 action;

    public ForwardingAction(Function0 action, int n) {
        this.mode = n;
        this.action = action;
    }

    @Override
    public final Object invoke() {
        // Every mode invokes the action exactly once and returns Unit.
        switch (this.mode) {
        case 0:
            this.action.invoke();
            return Unit.INSTANCE;
        default:
            this.action.invoke();
            return Unit.INSTANCE;
        }
    }
}
