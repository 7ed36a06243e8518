/*
 * Exposes five long color constants, each produced by passing a literal to b0.D.d when the class
 * initializes.
 */
package app.friends;

// ARGB color values
public abstract class Colors {
    public static final long colorSurface = b0.D.d(4292256285L);
    /**
     * Assigned in the static block below, in the order written there, rather than inline like
     * colorSurface.
     */
    public static final long colorError;
    public static final long colorSuccess;
    public static final long colorAccent;
    public static final long colorWarning;

    static {
        b0.D.d(4287257088L);
        b0.D.d(4294966255L);
        colorError = b0.D.d(4279994949L);
        colorSuccess = b0.D.d(4291176488L);
        colorAccent = b0.D.d(4288289563L);
        colorWarning = b0.D.d(4281279504L);
    }
}
