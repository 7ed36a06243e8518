/*
 * Answers one invite link. Mode 0 posts action accept, and any other mode posts reject, to
 * invite-links/{id}/respond, where id is read from the invite JSON. busyState is set true before
 * the request, and the attached InviteRequestsCallback sets it back to false, reloads the request
 * list and runs the stored Action.
 */
package app.friends;

import org.json.JSONException;
import org.json.JSONObject;

public final class InviteRespondAction implements Action {
    public final int mode;
    public final JSONObject invite;
    public final MutableState busyState;
    public final Callback1 onSuccess;
    // Handed on to InviteRequestsCallback: the refreshed requests list is written into
    // requestsState, and the Action held in actionState runs after each response.
    public final MutableState requestsState;
    public final MutableState actionState;
    public InviteRespondAction(JSONObject jSONObject, MutableState mutableState, Callback1 callback1, MutableState mutableState2, MutableState mutableState3, int i) {
        this.mode = i;
        this.invite = jSONObject;
        this.busyState = mutableState;
        this.onSuccess = callback1;
        this.requestsState = mutableState2;
        this.actionState = mutableState3;

    }

    @Override
    public Object invoke() {
        try {
            switch (this.mode) {
                case 0:
                    this.busyState.setValue(true);
                    // Example: an invite whose id is "42" produces the path
                    // invite-links/42/respond with the body {"action":"accept"}.
                    ApiHelper.request("invite-links/" + ApiHelper.getStringOrEmpty(this.invite, "id") + "/respond", "POST", new JSONObject().put("action", "accept"), new InviteRequestsCallback(this.onSuccess, this.busyState, this.requestsState, this.actionState, 0));
                    break;
                default:
                    this.busyState.setValue(true);
                    ApiHelper.request("invite-links/" + ApiHelper.getStringOrEmpty(this.invite, "id") + "/respond", "POST", new JSONObject().put("action", "reject"), new InviteRequestsCallback(this.onSuccess, this.busyState, this.requestsState, this.actionState, 1));
                    break;
            }
            return Unit.INSTANCE;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and checks nothing. The RuntimeException return type only lets
        // callers write throw sneakyThrow(e) so the compiler sees the branch end.
        throw (T) thrown;
    }
}
