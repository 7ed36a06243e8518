/*
 * Clears a stored value and advances an integer counter by one, so anything reading the counter
 * sees a new number on every call, even when the cleared value was already empty.
 */
package app.friends;

public final class ResetAndAdvanceAction implements Action {
    public final int mode;
    public final MutableState valueState;
    public final MutableIntState counter;
    public ResetAndAdvanceAction(MutableState mutableState, MutableIntState mutableIntState, int i) {
        this.mode = i;
        this.valueState = mutableState;
        this.counter = mutableIntState;

    }

    @Override
    public Object invoke() {
        // Modes 0 to 2 reset the value to null, while every other mode, including negative ones,
        // sets it to false. All modes then add one, so a counter at 3 becomes 4.
        switch (this.mode) {
            case 0:
                this.valueState.setValue(null);
                MutableIntState mutableIntState = this.counter;
                mutableIntState.setIntValue(mutableIntState.getIntValue() + 1);
                break;
            case 1:
                this.valueState.setValue(null);
                MutableIntState mutableIntState2 = this.counter;
                mutableIntState2.setIntValue(mutableIntState2.getIntValue() + 1);
                break;
            case 2:
                this.valueState.setValue(null);
                MutableIntState mutableIntState3 = this.counter;
                mutableIntState3.setIntValue(mutableIntState3.getIntValue() + 1);
                break;
            default:
                this.valueState.setValue(false);
                MutableIntState mutableIntState4 = this.counter;
                mutableIntState4.setIntValue(mutableIntState4.getIntValue() + 1);
                break;
        }
        return Unit.INSTANCE;
    }
}
