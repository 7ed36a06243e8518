/*
 * Turns an API reply, delivered as a response JSON and an error string, into a value written to a
 * state holder. kind selects the JSON key: groups, members, comments, blocks, or the user object
 * for any other kind. Errors always go to onLoaded. For kinds 0 to 2, an error then writes the
 * fallback list O3.w_2.a only when the state still holds null. Kind 3 writes a list even after an
 * error. The default branch leaves the state unchanged on error.
 */
package app.friends;

import java.util.List;

import org.json.JSONObject;

import I.Z_2;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ListResponseHandler implements Function2 {
    public final int kind;
    public final Function1 onLoaded;
    public final Z_2 state;

    public ListResponseHandler(Function1 onLoaded, Z_2 state, int kind) {
        this.kind = kind;
        this.onLoaded = onLoaded;
        this.state = state;
    }

    @Override
    public final Object invoke(Object responseArg, Object errorArg) {
        JSONObject response = (JSONObject) responseArg;
        String error = (String) errorArg;
        switch (this.kind) {
            case 0: {
                Z_2 mutableState = this.state;
                // O3.w_2.a is the fallback list, used both on error and when a success arrives
                // with a null response.
                List items = O3.w_2.a;
                if (error != null) {
                    this.onLoaded.invoke(error);
                    // Example: a failed refresh after a list has loaded keeps that list, while a
                    // failed first load stores the fallback so the state is no longer null.
                    if (((List) mutableState.getValue()) == null) {
                        mutableState.setValue(items);
                    }
                } else {
                    if (response != null) {
                        items = ApiHelper.getObjectList(response, "groups");
                    }
                    mutableState.setValue(items);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                Z_2 mutableState2 = this.state;
                List items = O3.w_2.a;
                if (error != null) {
                    this.onLoaded.invoke(error);
                    if (((List) mutableState2.getValue()) == null) {
                        mutableState2.setValue(items);
                    }
                } else {
                    if (response != null) {
                        items = ApiHelper.getObjectList(response, "members");
                    }
                    mutableState2.setValue(items);
                }
                return Unit.INSTANCE;
            }
            case 2: {
                Z_2 mutableState3 = this.state;
                List items = O3.w_2.a;
                if (error != null) {
                    this.onLoaded.invoke(error);
                    if (((List) mutableState3.getValue()) == null) {
                        mutableState3.setValue(items);
                    }
                } else {
                    if (response != null) {
                        items = ApiHelper.getObjectList(response, "comments");
                    }
                    mutableState3.setValue(items);
                }
                return Unit.INSTANCE;
            }
            case 3: {
                if (error != null) {
                    this.onLoaded.invoke(error);
                }
                // An error does not stop this write. The state receives the blocks from a non-null
                // response, or the fallback list otherwise.
                List items = response != null ? ApiHelper.getObjectList(response, "blocks") : O3.w_2.a;
                this.state.setValue(items);
                return Unit.INSTANCE;
            }
            default:
                if (error != null) {
                    this.onLoaded.invoke(error);
                } else {
                    // A null response, or a response without a user object, stores null, because
                    // optJSONObject returns null for a missing key.
                    this.state.setValue(response != null ? response.optJSONObject("user") : null);
                }
                return Unit.INSTANCE;
        }
    }
}
