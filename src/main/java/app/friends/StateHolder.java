/*
 * Wraps a single Z_2 state in a final field so that it can be passed around as one object.
 */
package app.friends;

import I.Z_2;

public final class StateHolder {
    public final Z_2 state;

    public StateHolder(Z_2 state) {
        this.state = state;
    }
}
