/*
 * Turns the current state of an activity form into a POST to "activities" when invoked as a
 * no-argument function. It first fixes the start and end from the kind setting, then rejects a
 * window that has already ended or ends before it starts. For a valid window it collects the
 * checked group ids, optionally narrowed to one group, and writes all fields into a JSON payload.
 * It sets loading and clears error before the request, and passes done, onClose, loading and error
 * to the InviteStateCallback given to the request.
 */
package app.friends

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import java.time.Instant
import java.time.ZonedDateTime
import org.json.JSONArray
import org.json.JSONObject

class PostActivityAction(
    private val context: Context,
    private val groupSelection: SnapshotStateMap<String, Boolean>,
    private val requestId: String,
    private val kind: MutableState<String>,
    private val startAt: MutableState<ZonedDateTime>,
    private val endAt: MutableState<ZonedDateTime>,
    private val error: MutableState<String>,
    private val filterGroupId: String?,
    private val activityKind: MutableState<String>,
    private val title: MutableState<String>,
    private val body: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val done: (Any?) -> Unit,
    private val onClose: () -> Unit,
) : () -> Unit {

    override fun invoke() {
        // A whole-day activity starts at the beginning of the chosen day
        val startDate: ZonedDateTime = if (kind.value == "day") {
            // The local date is taken in startAt's own zone, but midnight is placed in
            // RelativeTimeFormatter.zone.
            startAt.value.toLocalDate().atStartOfDay(RelativeTimeFormatter.zone)
        } else {
            startAt.value
        }
        // For "day", a start of 14:30 becomes 00:00 that day and the end becomes 00:00 the next
        // day. "range" uses endAt. Any other kind makes the end equal the start.
        val endDate: ZonedDateTime = when (kind.value) {
            "day" -> startDate.plusDays(1)
            "range" -> endAt.value
            else -> startAt.value
        }
        // The end must be strictly after now and not before the start. A zero-length activity
        // therefore passes only if its start is still in the future.
        if (endDate.toInstant() > Instant.now() && endDate.toInstant() >= startDate.toInstant()) {
            val array: JSONArray = JSONArray()
            // Unchecked entries are dropped, and the checked ones keep groupSelection's iteration
            // order.
            val selectedMap: LinkedHashMap<String, Boolean> = LinkedHashMap()
            for (entry in groupSelection.entries) {
                if (entry.value) {
                    selectedMap[entry.key] = entry.value
                }
            }
            val selected: MutableList<String> = ArrayList()
            for (candidate in selectedMap.keys) {
                // With no filter, every checked group is kept. With a filter, only that group is
                // kept, and only if it is checked. For example, filter "g2" with g2 unchecked
                // yields an empty group_ids array, which is still sent.
                if (filterGroupId == null || candidate == filterGroupId) {
                    selected.add(candidate)
                }
            }
            for (id in selected) {
                array.put(id)
            }
            val payload: JSONObject = JSONObject()
            payload.put("request_id", requestId)
            payload.put("kind", activityKind.value)
            payload.put("title", title.value.trim())
            payload.put("body", body.value.trim())
            // OffsetDateTime.toString gives ISO-8601 text with the numeric offset.
            payload.put("starts_at", startDate.toOffsetDateTime().toString())
            payload.put("ends_at", endDate.toOffsetDateTime().toString())
            payload.put("group_ids", array)
            loading.value = true
            error.value = ""
            ApiHelper.request("activities", "POST", payload, InviteStateCallback(done, context, onClose, loading, error))
        } else {
            // An invalid window only sets the error text. No request is made and loading is left
            // unchanged.
            val message: String = context.getString(2131624063)
            error.value = message
        }
    }
}
