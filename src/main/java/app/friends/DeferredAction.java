/*
 * Packs the inputs of five different network or save actions into shared untyped slots, so one
 * Function0 can be handed to the UI. Each constructor fixes kind and stores its arguments in
 * value, extra, callback and target. invoke casts those slots back according to kind. Kinds 0 to 3
 * each start one ApiHelper.request with a callback object that receives the same states. Kind 4
 * saves contacts through SafetyUi and then resets its input states.
 */
package app.friends;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

import I.Z_2;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class DeferredAction implements Function0 {
    /**
     * Selects the branch of invoke. Only the constructors set it, to 0, 1, 2, 3 or 4, and each
     * overload fixes its own kind.
     */
    public final int kind;
    public final Z_2 busy;
    /**
     * value, extra, callback and target change meaning with kind. invoke must cast them to exactly
     * the types the matching constructor stored, or it fails with a ClassCastException.
     */
    public final Object value;
    public final Object extra;
    public final Object callback;
    public final Object target;

    /**
     * Kind 4: in this overload busy holds the contact list rather than a flag. name and phone are
     * text states, and dialogVisible is set to false after saving.
     */
    public DeferredAction(Z_2 busy, Z_2 name, Z_2 phone, Z_2 dialogVisible, Context context) {
        this.kind = 4;

        this.busy = busy;
        this.value = name;
        this.extra = phone;
        this.target = context;
        this.callback = dialogVisible;
    }

    public DeferredAction(Z_2 busy, Z_2 commentText, Z_2 comments, Function1 callback1, String activityId) {
        this.kind = 2;

        this.value = activityId;
        this.busy = busy;
        this.extra = commentText;
        this.target = comments;
        this.callback = callback1;
    }

    public DeferredAction(String groupId, Z_2 busy, Function1 callback1, Context context, String label) {
        this.kind = 0;

        this.value = groupId;
        this.busy = busy;
        this.callback = callback1;
        this.target = context;
        this.extra = label;
    }

    public DeferredAction(String current, String selected, Z_2 busy, Z_2 activity, Function1 callback1) {
        this.kind = 1;

        this.value = current;
        this.extra = selected;
        this.busy = busy;
        this.target = activity;
        this.callback = callback1;
    }

    public DeferredAction(String activityId, JSONObject json, Z_2 busy, Function1 callback1, Z_2 comments) {
        this.kind = 3;

        this.value = activityId;
        this.extra = json;
        this.busy = busy;
        this.callback = callback1;
        this.target = comments;
    }

    @Override
    public final Object invoke() {
        // The try covers every branch so that the checked exception declared by JSONObject.put can
        // leave invoke, whose signature declares none.
        try {
            switch (this.kind) {
                case 0: {
                    String str = (String)this.value;
                    Z_2 mutableState = this.busy;
                    Function1 function1 = (Function1)this.callback;
                    Context context = (Context)this.target;
                    String str2 = (String)this.extra;

                    // The state is set to true before the request starts, and FlowLambda receives
                    // the same state together with the callback, context and label.
                    mutableState.setValue(true);

                    ApiHelper.request("groups/" + str + "/invite-links", "POST", null, new FlowLambda(function1, context, str2, mutableState));
                    break;
                }
                case 1: {
                    String str = (String)this.value;
                    String selected = (String)this.extra;
                    Z_2 activity = (Z_2)this.target;
                    Function1 function1 = (Function1)this.callback;

                    Z_2 mutableState = this.busy;
                    mutableState.setValue(true);

                    // Choosing the current response again clears it
                    String response = str.equals(selected) ? "none" : selected;

                    // Example: current "yes" and selected "yes" send response "none", while
                    // selected "maybe" sends "maybe". The activity id is read from the JSON in the
                    // activity state through ApiHelper.getStringOrEmpty, and GroupLoader receives
                    // that same activity state.
                    ApiHelper.request(C.a_2.m("activities/", ApiHelper.getStringOrEmpty((JSONObject)activity.getValue(), "id"), "/rsvp"), "PUT", new JSONObject().put("response", response), new GroupLoader(function1, mutableState, activity, 0));
                    break;
                }
                case 2: {
                    String str = (String)this.value;
                    Function1 function1 = (Function1)this.callback;

                    Z_2 mutableState2 = (Z_2)this.extra;
                    Z_2 mutableState = (Z_2)this.target;

                    this.busy.setValue(true);

                    // The body text is the comment text state passed through i4.e_2.i0 and then
                    // toString. InviteStateCallback gets busy, the text and list states, the
                    // callback and the activity id.
                    ApiHelper.request("activities/" + str + "/comments", "POST", new JSONObject().put("body", i4.e_2.i0((String)mutableState2.getValue()).toString()), new InviteStateCallback(this.busy, mutableState2, mutableState, function1, str));
                    break;
                }
                case 3: {
                    String str = (String)this.value;
                    JSONObject json = (JSONObject)this.extra;
                    Function1 function1 = (Function1)this.callback;
                    Z_2 mutableState = (Z_2)this.target;

                    // Unlike kinds 0 to 2, this branch stores false in busy before sending its
                    // request.
                    this.busy.setValue(false);

                    // Example: activity "a1" and a comment JSON with id "c9" give
                    // "activities/a1/comments/c9". GroupCallbacks is built with 7 and the comments
                    // state to handle the DELETE result.
                    String str2 = "activities/" + str + "/comments/" + ApiHelper.getStringOrEmpty(json, "id");
                    GroupCallbacks onDeleted = new GroupCallbacks(function1, str, mutableState, 7);
                    ApiHelper.request(str2, "DELETE", null, onDeleted);
                    break;
                }
                default: {
                    Z_2 mutableState = (Z_2)this.value;
                    Z_2 mutableState2 = (Z_2)this.extra;
                    Context context = (Context)this.target;
                    Z_2 mutableState3 = (Z_2)this.callback;
                    List list = SafetyUi.REPORT_REASONS;

                    // The name goes through i4.e_2.i0 and the phone through i4.l_2.L with a space
                    // and an empty string. O3.n_2.U combines the current list in busy with the new
                    // EmergencyContact, and SafetyUi.saveContacts receives that result.
                    SafetyUi.saveContacts(context, this.busy, O3.n_2.U((List)this.busy.getValue(), new EmergencyContact(i4.e_2.i0((String)mutableState.getValue()).toString(), i4.l_2.L((String)mutableState2.getValue(), " ", ""))));

                    // Both inputs are cleared and the dialog state is set to false only after
                    // saveContacts returns.
                    mutableState.setValue("");
                    mutableState2.setValue("");
                    mutableState3.setValue(false);
                    break;
                }
            }
            return Unit.INSTANCE;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows unchanged, so checked exceptions from JSONObject.put propagate as thrown.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
