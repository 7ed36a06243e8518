/*
 * Holds up to four captured values and, when invoked, runs the action that kind selects. Kind 0
 * looks up a work spec by id, moves its record from one processor map to another under the
 * processor's lock, and sends notify intents to the foreground service. The other kinds mostly set
 * UI state values first and then start an API request, passing those states and callbacks to the
 * response handler. Kind 0 returns null and every other kind returns N3.p_2.a. Any throwable,
 * including checked JSON errors, is rethrown unchanged through sneakyThrow.
 */
package app.work.tasks;

import I.R0_2;
import I.Z_2;
import I.e0_2;

import O3.w_2;

import S.u_2;

import W1.t_2;

import X1.F_2;

import app.friends.ApiHelper;
import app.friends.FlowLambda;
import app.core.RequestCallback;
import app.core.ResponseHandler;
import app.friends.SafetyUi;
import app.core.UserActionCallback;
import app.core.ViewData;
import app.posts.LikeState;

import androidx.work.impl.foreground.SystemForegroundService;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.content.Intent;

// One class for several captured actions; "kind" selects which one runs.
public final class ActionTask implements a4.a_2 {

    /**
     * Values 0 to 7 each pick their own case; any other value runs the default branch.
     */
    public final int kind;

    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * The context argument is stored in fourth and the following argument in third, so argument
     * order differs from field order here.
     */
    public ActionTask(Object first, Object second, Context context, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.fourth = context;
        this.third = third;
    }

    /**
     * Stores the four values in the same order as the fields.
     */
    public ActionTask(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * Each case casts the fields to the types that case expects, so the values must have been
     * captured in the matching order for the kind.
     */
    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0: {
                    ForegroundUpdater foregroundUpdater = (ForegroundUpdater) this.first;
                    UUID uuid = (UUID) this.second;
                    W1.j_2 foregroundInfo = (W1.j_2) this.third;
                    Context context = (Context) this.fourth;
                    // The string form of the UUID is the key for both the DAO lookup and the
                    // processor maps.
                    String workSpecId = uuid.toString();
                    f2.p_2 workSpec = foregroundUpdater.workSpecDao.h(workSpecId);
                    // Only a spec that exists and for which C.a_2.a(workSpec.b) is false goes on;
                    // otherwise the IllegalStateException below is thrown.
                    if (workSpec != null && !C.a_2.a(workSpec.b)) {
                        X1.e_2 processor = foregroundUpdater.processor;
                        // Holding processor.k makes the remove from g and the put into f one step
                        // for any other code that takes the same lock.
                        synchronized (processor.k) {
                            t_2.e().f(X1.e_2.l, "Moving WorkSpec (" + workSpecId + ") to the foreground");
                            F_2 foregroundRecord = (F_2) processor.g.remove(workSpecId);
                            if (foregroundRecord != null) {
                                // The lock object is created and acquired only while processor.a
                                // is null, so later moves reuse the one already held.
                                if (processor.a == null) {
                                    processor.a = g2.h_2.a(processor.b, "ProcessorForegroundLck");
                                    processor.a.acquire();
                                }
                                processor.f.put(workSpecId, foregroundRecord);
                                // The start intent is built from the stored record's generation id
                                // together with the caller's foreground info.
                                Intent createNotify = e2.a_2.a(processor.b, f2.f.o(foregroundRecord.a_3), foregroundInfo);
                                Context processorContext = processor.b;
                                Y0.c_2.startForegroundService(processorContext, createNotify);
                            }
                        }
                        f2.j_2 generationId = f2.f.o(workSpec);
                        String str = e2.a_2.n;
                        // This intent is sent through the caller's context even when the processor
                        // had no record for the id, so the notification update goes out in both
                        // cases.
                        Intent intent = new Intent(context, SystemForegroundService.class);
                        intent.setAction("ACTION_NOTIFY");
                        intent.putExtra("KEY_NOTIFICATION_ID", foregroundInfo.a);
                        intent.putExtra("KEY_FOREGROUND_SERVICE_TYPE", foregroundInfo.b);
                        intent.putExtra("KEY_NOTIFICATION", foregroundInfo.c);
                        intent.putExtra("KEY_WORKSPEC_ID", generationId.a);
                        intent.putExtra("KEY_GENERATION", generationId.b);
                        context.startService(intent);
                        // Unlike the other kinds, this path returns null.
                        return null;
                    }
                    throw new IllegalStateException("Calls to setForegroundAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.");
                }
                case 1: {
                    Z_2 loadingState = (Z_2) this.first;
                    R0_2 nameState = (Z_2) this.second;
                    Z_2 resultState = (Z_2) this.third;
                    a4.e_2 callback = (a4.e_2) this.fourth;
                    // Loading is set before the request so the UI shows it at once; the handler
                    // receives the loading and result states to update when the response arrives.
                    loadingState.setValue(Boolean.TRUE);
                    JSONObject body = new JSONObject().put("name", i4.e_2.i0((String) nameState.getValue()).toString());
                    ResponseHandler handler = new ResponseHandler(loadingState, resultState, callback, 2);
                    ApiHelper.request("groups", "POST", body, handler);
                    break;
                }
                case 2: {
                    u_2 selectedGroups = (u_2) this.first;
                    Z_2 savingState = (Z_2) this.second;
                    final a4.c_2 callback = (a4.c_2) this.third;
                    final Context context = (Context) this.fourth;
                    // A LinkedHashMap keeps the order of selectedGroups.b, so ids reach the JSON
                    // in that order; for example {a=true, b=false, c=true} gives ["a","c"].
                    JSONArray groupIds = new JSONArray();
                    final LinkedHashMap checkedGroups = new LinkedHashMap();
                    // Keep only the entries that are switched on.
                    Iterator entries = selectedGroups.b.iterator();
                    while (entries.hasNext()) {
                        Map.Entry entry = (Map.Entry) entries.next();
                        // Each value is unboxed, so it must be a non-null Boolean.
                        if ((Boolean) entry.getValue()) {
                            checkedGroups.put(entry.getKey(), entry.getValue());
                        }
                    }
                    Iterator it = checkedGroups.keySet().iterator();
                    while (it.hasNext()) {
                        groupIds.put((String) it.next());
                    }
                    // With nothing switched on, the PUT is still sent, carrying an empty group_ids
                    // array.
                    savingState.setValue(Boolean.TRUE);
                    ApiHelper.request("birthday-audience", "PUT", new JSONObject().put("group_ids", groupIds), new ResponseHandler(callback, context, savingState, 6));
                    break;
                }
                case 3: {
                    Z_2 visibleState = (Z_2) this.first;
                    R0_2 selectedChannel = (Z_2) this.second;
                    final a4.c_2 callback = (a4.c_2) this.third;
                    Context context = (Context) this.fourth;
                    // The view is hidden before the DELETE is sent, without waiting for the
                    // result.
                    visibleState.setValue(Boolean.FALSE);
                    ApiHelper.request("activities/".concat(ApiHelper.getStringOrEmpty((JSONObject) selectedChannel.getValue(), "id")), "DELETE", null, new RequestCallback(6, callback, context));
                    break;
                }
                case 4: {
                    Z_2 pendingState = (Z_2) this.first;
                    String postId = (String) this.second;
                    final a4.c_2 callback = (a4.c_2) this.third;
                    Z_2 likeState = (Z_2) this.fourth;
                    // The pending value is cleared before the unlike call starts.
                    pendingState.setValue(null);
                    LikeState.unlike(postId, callback, likeState);
                    break;
                }
                case 5: {
                    JSONObject item = (JSONObject) this.first;
                    String partnerId = (String) this.second;
                    Z_2 loadingState = (Z_2) this.third;
                    Z_2 selectedState = (Z_2) this.fourth;
                    // Loading is turned off and the selection is built from the item's
                    // display_name, user_id and id fields plus the captured partner id.
                    loadingState.setValue(Boolean.FALSE);
                    selectedState.setValue(new ViewData(
                            ApiHelper.getStringOrEmpty(item, "display_name"),
                            ApiHelper.getStringOrEmpty(item, "user_id"),
                            partnerId,
                            ApiHelper.getStringOrEmpty(item, "id"), null, 16));
                    break;
                }
                case 6: {
                    JSONObject user = (JSONObject) this.first;
                    final a4.c_2 callback = (a4.c_2) this.second;
                    Context context = (Context) this.fourth;
                    // The int state comes from third and the context from fourth, the slots the
                    // context-taking constructor fills.
                    e0_2 intState = (e0_2) this.third;
                    String userId = ApiHelper.getStringOrEmpty(user, "user_id");
                    UserActionCallback handler = new UserActionCallback(callback, context, user, intState);
                    SafetyUi.unblockUser(userId, handler);
                    break;
                }
                case 7: {
                    Z_2 loadingState = (Z_2) this.first;
                    Z_2 errorState = (Z_2) this.second;
                    Context context = (Context) this.fourth;
                    a4.a_2 action = (a4.a_2) this.third;
                    // Loading is set and any earlier error text cleared before the account DELETE,
                    // so an old message does not linger while the new request runs.
                    loadingState.setValue(Boolean.TRUE);
                    errorState.setValue("");
                    FlowLambda callback = new FlowLambda(loadingState, errorState, context, action);
                    ApiHelper.request("account", "DELETE", null, callback);
                    break;
                }
                default: {
                    // The id is stored first, then the list is reset to w_2.a, then loading is
                    // turned off.
                    JSONObject item = (JSONObject) this.first;
                    Z_2 idState = (Z_2) this.second;
                    Z_2 listState = (Z_2) this.third;
                    Z_2 loadingState = (Z_2) this.fourth;
                    idState.setValue(ApiHelper.getStringOrEmpty(item, "id"));
                    listState.setValue(w_2.a);
                    loadingState.setValue(Boolean.FALSE);
                    break;
                }
            }
            // Shared return value for kinds 1 to 7 and the default.
            return N3.p_2.a;
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword only tells the compiler this path ends.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so no throws clause is needed; the
        // cast is erased and the original throwable propagates as it is.
        throw (T) thrown;
    }
}
