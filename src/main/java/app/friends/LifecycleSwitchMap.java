/*
 * Maps androidx Lifecycle.Event ordinals to small case numbers: ON_RESUME to 1, ON_PAUSE to 2,
 * ON_START to 3, ON_STOP to 4, and every other event to 0.
 */
package app.friends;

import androidx.lifecycle.Lifecycle;

// Case indices for switches over lifecycle events.
public abstract class LifecycleSwitchMap {
    public static final int[] EVENT_CASES;

    static {
        int[] cases = new int[Lifecycle.Event.values().length];
        // Each assignment has its own NoSuchFieldError guard, so a constant missing at runtime
        // leaves its slot at 0 without skipping the rest.
        try {
            cases[Lifecycle.Event.ON_RESUME.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            cases[Lifecycle.Event.ON_PAUSE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            cases[Lifecycle.Event.ON_START.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            cases[Lifecycle.Event.ON_STOP.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        EVENT_CASES = cases;
    }
}
