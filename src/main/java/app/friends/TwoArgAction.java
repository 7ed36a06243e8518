/*
 * Two-argument content lambda that ignores its changed value and dispatches on kind. Kind 0 calls
 * CommonDialogs.show, and any other kind calls ProfileHelper.ProfileStatusContent. Both calls
 * receive the two stored functions, the composer and flags from I.b_2.x.
 */
package app.friends;

import I.o_2;
import app.dialogs.CommonDialogs;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class TwoArgAction implements Function2 {
    public final int kind;
    public final Function0 onAction;
    public final Function0 state;

    public TwoArgAction(Function0 onAction, Function0 state, int changed, int kind) {
        this.kind = kind;
        this.onAction = onAction;
        this.state = state;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        o_2 composer = (o_2) composerArg;
        ((Integer) changedArg).intValue();
        switch (this.kind) {
            case 0:
                int flags = I.b_2.x(7);
                CommonDialogs.show(this.onAction, this.state, composer, flags);
                return Unit.INSTANCE;
            default:
                int statusFlags = I.b_2.x(1);
                ProfileHelper.ProfileStatusContent(this.onAction, this.state, composer, statusFlags);
                return Unit.INSTANCE;
        }
    }
}
