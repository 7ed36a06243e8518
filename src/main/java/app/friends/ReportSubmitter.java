/*
 * Click action that sends a report. It sets the submitting state to true and builds a JSON body
 * with the reason, the processed details and the reported user id. It adds activity, comment and
 * group ids only when they are present, then POSTs the body to "reports". CheckinResultHandler
 * receives the target, the callbacks, the context and the submitting, success and refresh states
 * to handle the outcome.
 */
package app.friends;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

import I.Z_2;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ReportSubmitter implements Function0 {
    public final ReportTarget report;
    public final Z_2 submitting;
    public final Z_2 reason;
    public final Z_2 details;
    public final Function1 onDone;
    public final Context context;
    public final Function0 onCancel;
    public final Z_2 onSuccess;
    public final Z_2 refreshState;

    /**
     * The argument order differs from the field order. ShareDialogContent passes its visible state
     * as details, its loading state as onSuccess and its errorState as refreshState.
     */
    public ReportSubmitter(Z_2 submitting, Z_2 reason, Z_2 details, Z_2 onSuccess, Z_2 refreshState, Function0 onCancel, Function1 onDone, Context context, ReportTarget reportTarget) {
        this.report = reportTarget;
        this.submitting = submitting;
        this.reason = reason;
        this.details = details;
        this.onDone = onDone;
        this.context = context;
        this.onCancel = onCancel;
        this.onSuccess = onSuccess;
        this.refreshState = refreshState;
    }

    @Override
    public final Object invoke() {
        try {
            List list = SafetyUi.REPORT_REASONS;
            this.submitting.setValue(true);
            // details goes through i4.e_2.i0 and toString, while reason is sent as stored.
            // JSONObject.put with a null value removes the key instead of storing null.
            JSONObject body = new JSONObject().put("reason", (String) this.reason.getValue()).put("details", i4.e_2.i0((String) this.details.getValue()).toString());
            ReportTarget reportTarget = this.report;
            JSONObject request = body.put("user_id", reportTarget.userId);
            String activityId = reportTarget.activityId;
            // Each optional id is added only when non-null. Example: a target with only commentId
            // set sends user_id and comment_id and nothing else besides reason and details.
            if (activityId != null) {
                request.put("activity_id", activityId);
            }
            String commentId = reportTarget.commentId;
            if (commentId != null) {
                request.put("comment_id", commentId);
            }
            String groupId = reportTarget.groupId;
            if (groupId != null) {
                request.put("group_id", groupId);
            }
            ApiHelper.request("reports", "POST", request, new CheckinResultHandler(reportTarget, this.onDone, this.context, this.onCancel, this.submitting, this.onSuccess, this.refreshState));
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
