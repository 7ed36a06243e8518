/*
 * Holds one shared ComposableLambda that wraps ScreenKind.content under a fixed key, created once
 * when the class loads.
 */
package app.friends;

import composables.ComposableLambda;

public abstract class ComposableHolder {
    public static final ComposableLambda content;

    static {
        content = new ComposableLambda(1888832735, false, ScreenKind.content);
    }
}
