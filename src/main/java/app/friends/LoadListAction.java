/*
 * Ends a loading phase by setting loadingState to false and storing the result of
 * ContactUtils.loadContacts(context) in listState. Both modes do the same, and loadContacts runs
 * on whichever thread invokes the action.
 */
package app.friends;

import android.content.Context;

public final class LoadListAction implements Action {
    public final int mode;
    public final Context context;
    public final MutableState loadingState;
    public final MutableState listState;
    public LoadListAction(Context context, MutableState mutableState, MutableState mutableState2, int i) {
        this.mode = i;
        this.context = context;
        this.loadingState = mutableState;
        this.listState = mutableState2;

    }

    @Override
    public Object invoke() {
        switch (this.mode) {
            case 0:
                this.loadingState.setValue(false);
                this.listState.setValue(ContactUtils.loadContacts(this.context));
                break;
            default:
                this.loadingState.setValue(false);
                this.listState.setValue(ContactUtils.loadContacts(this.context));
                break;
        }
        return Unit.INSTANCE;
    }
}
