/*
 * Routes two-argument callbacks through one class: kind picks the branch, and first and second
 * carry the captured values that each branch casts to its own types. Kinds 0, 3 and 4 forward a
 * composer to other composables, kinds 1 and 2 store a response in Compose state, kind 5 launches
 * a coroutine, and every other kind reports a message.
 */
package app.friends

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import app.util.ComposeSupport
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

// One class for several two-argument callbacks; kind selects the one this instance performs.
internal class DispatchingCallback(val kind: Int, val first: Any?, val second: Any?) : (Any?, Any?) -> Unit {
    /**
     * Stores onDeleted as first and context as second, matching the casts in kind 5.
     */
    constructor(context: Context, onDeleted: () -> Unit) : this(5, onDeleted, context)

    /**
     * The Int argument is ignored; only kind, first and second are kept.
     */
    constructor(first: Any?, unused: Int, kind: Int, second: Any?) : this(kind, first, second)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        p0: Any?,
        p1: Any?,
    ) {
        when (kind) {
            0 -> {
                val onClick = first as () -> Unit
                val content = second as (Composer, Int) -> Unit
                val composer = p0 as Composer
                j3.b_2.a(onClick, content, composer, I.b_2.x(7))
            }
            1 -> {
                val context = first as Context
                val profileState = second as MutableState<JSONObject?>
                val response = p0 as JSONObject?
                if ((p1 as String?) == null) {
                    profileState.value = response
                    val mine = response?.optJSONObject("mine")
                    // Reminders only run while the own status is active.
                    if (mine == null || Api.optString(mine, "status") != "active") {
                        CheckinReminders.cancel(context)
                    }
                }
            }
            2 -> {
                // The let only wraps the cast of first; second is not used there.
                val groupsState = second.let { first as MutableState<List<JSONObject>> }
                val checkedGroups = second as SnapshotStateMap<String, Boolean>
                val response = p0 as JSONObject?
                groupsState.value = if (response != null) Api.optObjects(response, "groups") else emptyList()
                for (group in groupsState.value) {
                    checkedGroups[Api.optString(group, "id")] = true
                }
            }
            3 -> {
                val context = first as Context
                val details = second as JSONObject
                val composer = p0 as Composer
                ComposeSupport.DetailsContent(context, details, composer, I.b_2.x(1))
            }
            4 -> {
                val text = first as String
                val subtext = second as String
                val composer = p0 as Composer
                ComposeSupport.LabelContent(text, subtext, composer, I.b_2.x(1))
            }
            5 -> {
                val context = second as Context
                val onDeleted = first as () -> Unit
                // The deletion follow-up runs in a new scope on the main dispatcher, so invoke
                // returns before it starts.
                CoroutineScope(Dispatchers.Main).launch(block = DeletionFollowUp(context, onDeleted))
            }
            else -> {
                val onMessage = first as (String) -> Unit
                val context = second as Context
                val error = p1 as String?
                if (error != null) {
                    onMessage(error)
                } else {
                    onMessage(context.getString(2131624343))
                    ErrorCounter.count.intValue = ErrorCounter.count.intValue + 1
                }
            }
        }
    }
}
