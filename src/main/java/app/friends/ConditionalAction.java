/*
 * Wraps an action so that invoking it runs the action only when a boolean state holder reads
 * false; the mode picks the check. Modes 0, 1, 2 and 5, and any other value, share that same
 * check. Mode 3 first stores false in the holder and then runs the action unconditionally. Mode 4
 * asks LikeState.isLiked about the holder instead of reading its value directly. Every path
 * returns Unit.
 */
package app.friends;

import I.Z_2;
import app.likes.LikeState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ConditionalAction implements Function0 {
    public final int mode;
    public final Function0 action;
    public final Z_2 condition;

    public ConditionalAction(Function0 action, Z_2 condition, int mode) {
        this.mode = mode;
        this.action = action;
        this.condition = condition;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
        case 0:
            // The cast to Boolean throws if the holder contains null or a non-Boolean value.
            if (!((Boolean)this.condition.getValue()).booleanValue()) {
                this.action.invoke();
            }
            return Unit.INSTANCE;
        case 1:
            if (!((Boolean)this.condition.getValue()).booleanValue()) {
                this.action.invoke();
            }
            return Unit.INSTANCE;
        case 2:
            if (!((Boolean)this.condition.getValue()).booleanValue()) {
                this.action.invoke();
            }
            return Unit.INSTANCE;
        case 3:
            // Resetting before the call means the action already sees the holder as false.
            this.condition.setValue(false);
            this.action.invoke();
            return Unit.INSTANCE;
        case 4:
            // Here the holder is handed whole to LikeState.isLiked, so it need not hold a plain
            // Boolean.
            if (!LikeState.isLiked(this.condition)) {
                this.action.invoke();
            }
            return Unit.INSTANCE;
        case 5:
            if (!((Boolean)this.condition.getValue()).booleanValue()) {
                this.action.invoke();
            }
            return Unit.INSTANCE;
        default:
            if (!((Boolean)this.condition.getValue()).booleanValue()) {
                this.action.invoke();
            }
            return Unit.INSTANCE;
        }
    }
}
