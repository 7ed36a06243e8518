/*
 * Holds one shared e0_2 instance, created with 0 when the class first loads.
 */
package app.friends;

import I.e0_2;

public abstract class UiDefaults {
    public static final e0_2 defaultContent = new e0_2(0);
}
