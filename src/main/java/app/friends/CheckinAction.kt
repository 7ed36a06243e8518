/*
 * Runs one check-in request when invoked with no arguments. It builds an endpoint from the
 * payload's id, picks a localized success message, raises the shared busy flag and passes request
 * a CheckinResultHandler. That handler receives the same callback, counter holder, busy state,
 * method and endpoint, so whatever follows the reply is decided there, not here.
 */
package app.friends

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

// actionType 0 marks the check-in safe, 1 extends it by 15 minutes, anything else deletes it.
class CheckinAction(
    val payload: JSONObject,
    val context: Context,
    val busyState: MutableState<Boolean>,
    val callback: a4.c_2,
    val counterHolder: MutableIntState,
    val actionType: Int
) : () -> Unit
{
    // Every branch follows the same order: endpoint, message, busy flag, then request.
    // Implementing () -> Unit lets an instance be passed wherever a plain action lambda is
    // expected.
    override fun invoke()
    {
        when (actionType)
        {
            0 ->
            {
                // For an id of 42 the path is checkins/42/safe, and no body is sent.
                val endpoint = "checkins/${payload.getStringOrEmpty("id")}/safe"

                val successMessage = context.getString(R.string.friend_picker_feedback_safe_reply)

                // The flag is raised before the request starts. This class never lowers it; only
                // the handler it builds is given the state.
                busyState.value = true

                request(
                    path = endpoint,
                    method = "POST",
                    body = null,
                    callback = CheckinResultHandler(
                        callback = callback,
                        successMessage = successMessage,
                        method = "POST",
                        endpoint = endpoint,
                        context = context,
                        busyState = busyState,
                        counterHolder = counterHolder
                    )
                )
            }
            1 ->
            {
                val endpoint = "checkins/${payload.getStringOrEmpty("id")}/extend"
                // The extension length is fixed here, so the body is always {"minutes":15}.
                val body = JSONObject().put("minutes", 15)

                val successMessage =
                    context.getString(R.string.friend_picker_feedback_checkin_extended)

                busyState.value = true

                request(
                    path = endpoint,
                    method = "POST",
                    body = body,
                    callback = CheckinResultHandler(
                        callback = callback,
                        successMessage = successMessage,
                        method = "POST",
                        endpoint = endpoint,
                        context = context,
                        busyState = busyState,
                        counterHolder = counterHolder
                    )
                )
            }
            else ->
            {
                // Deletion targets the check-in path itself with no suffix, and the call below
                // uses DELETE with no body.
                val endpoint = "checkins/${payload.getStringOrEmpty("id")}"

                val successMessage =
                    context.getString(R.string.friend_picker_feedback_checkin_deleted)

                busyState.value = true

                // The method and endpoint given to the handler must match the ones passed to
                // request, because the handler receives them separately.
                request(
                    path = endpoint,
                    method = "DELETE",
                    body = null,
                    callback = CheckinResultHandler(
                        callback = callback,
                        successMessage = successMessage,
                        method = "DELETE",
                        endpoint = endpoint,
                        context = context,
                        busyState = busyState,
                        counterHolder = counterHolder
                    )
                )
            }
        }
    }
}
