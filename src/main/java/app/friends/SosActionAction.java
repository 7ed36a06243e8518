/*
 * Posts to the resolve path (mode 0) or the ack path (any other mode) for one SOS entry of a
 * group, with no body. The response goes to a ResponseCallback in mode 1 or 2, along with
 * onSuccess and onDone.
 */
package app.friends;

import org.json.JSONObject;

public final class SosActionAction implements Action {
    public final int mode;
    public final String groupId;
    public final JSONObject sos;
    public final Callback1 onSuccess;
    public final Action onDone;
    public SosActionAction(String groupId, JSONObject jSONObject, Callback1 callback1, Action action, int i) {
        this.mode = i;
        this.groupId = groupId;
        this.sos = jSONObject;
        this.onSuccess = callback1;
        this.onDone = action;

    }

    @Override
    public Object invoke() {
        switch (this.mode) {
            case 0:
                String sosId = ApiHelper.getStringOrEmpty(this.sos, "id");
                // Example: groupId g1 and an SOS whose id is s7 give groups/g1/sos/s7/resolve,
                // with the id read through ApiHelper.getStringOrEmpty.
                ApiHelper.request("groups/" + this.groupId + "/sos/" + sosId + "/resolve", "POST", null, new ResponseCallback(this.onSuccess, this.onDone, 1));
                break;
            default:
                String sosId2 = ApiHelper.getStringOrEmpty(this.sos, "id");
                ApiHelper.request("groups/" + this.groupId + "/sos/" + sosId2 + "/ack", "POST", null, new ResponseCallback(this.onSuccess, this.onDone, 2));
                break;
        }
        return Unit.INSTANCE;
    }
}
