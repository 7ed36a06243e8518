/*
 * Handles a boolean in one of two ways, chosen by constructor argument order. Mode 1, from
 * (MutableState, Callback1), writes the new value into visibleState at once and sends it with PUT
 * to profile/visibility; VisibilityResponseHandler undoes the write on error. Mode 0, from
 * (Callback1, MutableState), resets visibleState to false and forwards true to onResult only when
 * the input is true.
 */
package app.friends;

import org.json.JSONException;
import org.json.JSONObject;

public final class VisibilityToggleHandler implements Callback1 {
    public final int mode;
    public final MutableState visibleState;
    public final Callback1 onResult;
    public VisibilityToggleHandler(MutableState mutableState, Callback1 callback1) {
        this.mode = 1;
        this.visibleState = mutableState;
        this.onResult = callback1;

    }

    /**
     * The two constructors differ only in parameter order, so swapping the arguments selects the
     * other mode.
     */
    public VisibilityToggleHandler(Callback1 callback1, MutableState mutableState) {
        this.mode = 0;
        this.onResult = callback1;
        this.visibleState = mutableState;

    }

    @Override
    public Object invoke(Object value) {
        try {
            switch (this.mode) {
                case 0:
                    boolean isVisible = ((Boolean) value).booleanValue();
                    this.visibleState.setValue(false);
                    if (isVisible) {
                        this.onResult.invoke(true);
                    }
                    return Unit.INSTANCE;
                default:
                    boolean newValue = ((Boolean) value).booleanValue();
                    this.visibleState.setValue(Boolean.valueOf(newValue));
                    ApiHelper.request("profile/visibility", "PUT", new JSONObject().put("enabled", newValue), new VisibilityResponseHandler(newValue, this.onResult, this.visibleState));
                    return Unit.INSTANCE;
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
