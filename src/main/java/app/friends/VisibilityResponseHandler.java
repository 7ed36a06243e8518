/*
 * Handles the reply to a profile visibility update. A non-null second argument counts as an error;
 * otherwise the user is fetched again from auth/me with an ApiErrorHandler in mode 11.
 */
package app.friends;

import org.json.JSONObject;

public final class VisibilityResponseHandler implements Function2 {
    public final boolean enabled;
    public final Callback1 onSuccess;
    public final MutableState visibleState;
    public VisibilityResponseHandler(boolean enabled, Callback1 action, MutableState visibleState) {
        this.enabled = enabled;
        this.onSuccess = action;
        this.visibleState = visibleState;

    }

    @Override
    public Object invoke(Object jSONObject, Object obj) {
        JSONObject jSONObject2 = (JSONObject) jSONObject;
        String str = (String) obj;
        if (str != null) {
            // On error, visibleState is rolled back to the opposite of the requested value, so a
            // failed request for true leaves it false, and the error text goes to onSuccess.
            boolean z = !this.enabled;
            MutableState mutableState = this.visibleState;
            Boolean valueOf = Boolean.valueOf(z);
            mutableState.setValue(valueOf);
            this.onSuccess.invoke(str);
        } else {
            ApiHelper.request("auth/me", "GET", null, new ApiErrorHandler(11));
        }
        return Unit.INSTANCE;
    }
}
