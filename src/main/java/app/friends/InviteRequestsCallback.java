/*
 * Handles the response to an invite respond request. It clears the busy flag, passes any non-null
 * error string to onSuccess, reloads invite-links/requests into requestsState through
 * InviteCallbackFactory, and then runs the Action held in actionState. Both modes run identical
 * steps, so mode does not change the outcome.
 */
package app.friends;

import org.json.JSONObject;

public final class InviteRequestsCallback implements Function2 {
    public final int mode;
    public final Callback1 onSuccess;
    public final MutableState busyState;
    public final MutableState requestsState;
    public final MutableState actionState;
    public InviteRequestsCallback(Callback1 callback1, MutableState mutableState, MutableState mutableState2, MutableState mutableState3, int i) {
        this.mode = i;
        this.onSuccess = callback1;
        this.busyState = mutableState;
        this.requestsState = mutableState2;
        this.actionState = mutableState3;

    }

    @Override
    public Object invoke(Object value, Object value2) {
        switch (this.mode) {
            case 0:
                JSONObject jSONObject = (JSONObject) value;
                String err = (String) value2;
                // Busy is cleared first. The list reload and the stored Action run whether or not
                // an error came back, so the screen refreshes after a failed response too.
                this.busyState.setValue(false);
                if (err != null) {
                    this.onSuccess.invoke(err);
                }
                ApiHelper.request("invite-links/requests", "GET", null, new InviteCallbackFactory(this.requestsState, 1));
                ((Action) this.actionState.getValue()).invoke();
                break;
            default:
                JSONObject jSONObject2 = (JSONObject) value;
                String err2 = (String) value2;
                this.busyState.setValue(false);
                if (err2 != null) {
                    this.onSuccess.invoke(err2);
                }
                ApiHelper.request("invite-links/requests", "GET", null, new InviteCallbackFactory(this.requestsState, 1));
                ((Action) this.actionState.getValue()).invoke();
                break;
        }
        return Unit.INSTANCE;
    }
}
