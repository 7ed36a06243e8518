/*
 * Wraps a one-argument callback as a no-argument Action that calls it with a fixed boolean chosen
 * by mode.
 */
package app.friends;

public final class BooleanCallbackRunner implements Action {
    public final int mode;
    public final Callback1 callback;
    public BooleanCallbackRunner(Callback1 callback1, int i) {
        this.mode = i;
        this.callback = callback1;

    }

    @Override
    public Object invoke() {
        // Only mode 5 passes true. Modes 0 to 4, mode 6 and any other value, including negatives,
        // all pass false, so a new mode that needs true must get its own case.
        switch (this.mode) {
            case 0:
                this.callback.invoke(false);
                break;
            case 1:
                this.callback.invoke(false);
                break;
            case 2:
                this.callback.invoke(false);
                break;
            case 3:
                this.callback.invoke(false);
                break;
            case 4:
                this.callback.invoke(false);
                break;
            case 5:
                this.callback.invoke(true);
                break;
            case 6:
                this.callback.invoke(false);
                break;
            default:
                this.callback.invoke(false);
                break;
        }
        return Unit.INSTANCE;
    }
}
