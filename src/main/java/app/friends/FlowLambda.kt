/*
 * One two-argument callback type covers a dialog renderer and several response handlers, and the
 * four untyped slots are cast back inside invoke. Modes 1 to 8 read p2 as an error text or null,
 * in the shape ApiHelper.request passes, and most also read p1 as the response JSON. Mode 0
 * instead treats p1 as a Composer and draws a message dialog. Slot order differs between
 * constructors, so each branch must cast the slots in exactly the order its constructor stored
 * them.
 */
package app.friends

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.updateChangedFlags
import app.common.CoroutineUtils
import app.dispatch.DispatchLambda
import com.belvanex.friendpicker.R
import com.google.firebase.auth.FirebaseAuth
import org.json.JSONObject

// Several callbacks share this class; the mode picks which one runs.
@Suppress("UNCHECKED_CAST")
class FlowLambda private constructor(
    @JvmField
    val mode: Int,
    @JvmField
    val first: Any?,
    @JvmField
    val second: Any?,
    @JvmField
    val third: Any?,
    @JvmField
    val fourth: Any?
) : (Any?, Any?) -> Unit {

    /**
     * Mode 8 stores loading, error, onDone and then context; invoke reaches it through the else
     * branch.
     */
    constructor(
        loading: MutableState<Boolean>,
        error: MutableState<String>,
        context: Context,
        onDone: () -> Unit
    ) : this(8, loading, error, onDone, context)

    /**
     * Mode 4 stores the text first, then the callback, context and loading.
     */
    constructor(
        callback: (String) -> Unit,
        context: Context,
        text: String,
        loading: MutableState<Boolean>
    ) : this(4, text, callback, context, loading)

    /**
     * Mode 1 puts the action in the third slot and the context in the fourth, unlike mode 4.
     */
    constructor(
        callback: (String) -> Unit,
        context: Context,
        text: String,
        action: () -> Unit
    ) : this(1, text, callback, action, context)

    /**
     * Serves modes 2, 3, 5, 6 and 7. The caller decides what each slot means, and only the fourth
     * slot is type-checked, as a MutableState.
     */
    constructor(
        first: Any?,
        second: Any?,
        third: Any?,
        fourth: MutableState<*>,
        mode: Int
    ) : this(mode, first, second, third, fourth)

    /**
     * Mode 0 keeps the title, message and both dialog actions for the composable branch.
     */
    constructor(
        title: String,
        message: String,
        onConfirm: () -> Unit,
        onDismiss: () -> Unit,
        changed: Int
    ) : this(0, title, message, onConfirm, onDismiss)

    override fun invoke(p1: Any?, p2: Any?) {
        when (mode) {
            0 -> {
                val str = first as String
                val str1 = second as String
                val onConfirm = third as () -> Unit
                val onDismiss = fourth as () -> Unit
                val composer = p1 as Composer
                CoroutineUtils.MessageDialog(str, str1, onConfirm, onDismiss, composer, updateChangedFlags(1))
                return
            }
            1 -> {
                val showMessage = second as (String) -> Unit
                val context = fourth as Context
                val str = first as String
                val onDone = third as () -> Unit
                // An error text wins: it is shown and the action does not run. On success the
                // friend_updated string is formatted with the stored text before the action runs.
                val str1 = p2 as String?
                if (str1 != null) {
                    showMessage.invoke(str1)
                    return
                }
                showMessage.invoke(context.getString(R.string.friend_updated, str))
                onDone.invoke()
                return
            }
            2 -> {
                val showMessage = first as (String) -> Unit
                val context = second as Context
                val onDone = third as () -> Unit
                val loading = fourth as MutableState<Boolean>
                val str = p2 as String?
                loading.value = false
                val string =
                    str ?: context.getString(R.string.failed_remove_friend)
                showMessage.invoke(string)
                // onDone runs only when no error text came back.
                if (str == null) {
                    onDone.invoke()
                    return
                }
                return
            }
            3 -> {
                val showMessage = first as (String) -> Unit
                val context = second as Context
                val onCheckin = third as (JSONObject) -> Unit
                val loading = fourth as MutableState<Boolean>
                val jSONObject = p1 as JSONObject?
                val str = p2 as String?
                loading.value = false
                // On an error the branch stops at showing it. On success onCheckin runs only if
                // the response holds a "checkin" object.
                if (str != null) {
                    showMessage.invoke(str)
                    return
                }
                showMessage.invoke(context.getString(R.string.checked_in))
                if (jSONObject != null) {
                    val optJSONObject = jSONObject.optJSONObject("checkin")
                    if (optJSONObject != null) {
                        onCheckin.invoke(optJSONObject)
                        return
                    }
                    return
                }
                return
            }
            4 -> {
                val showMessage = second as (String) -> Unit
                val context = third as Context
                val str = first as String
                val loading = fourth as MutableState<Boolean>
                val jSONObject = p1 as JSONObject?
                val str1 = p2 as String?
                loading.value = false
                if (str1 != null) {
                    showMessage.invoke(str1)
                    return
                }
                // Builds the share text from the stored text plus the response's url and code
                // fields, each "" when the response or the field is missing.
                val string = context.getString(
                    R.string.invite_send_text, str, jSONObject?.let {
                        ApiHelper.getStringOrEmpty(
                            it, "url"
                        )
                    } ?: "", jSONObject?.let { ApiHelper.getStringOrEmpty(it, "code") }
                        ?: "")
                val intent = Intent("android.intent.action.SEND")
                intent.type = "text/plain"
                intent.putExtra("android.intent.extra.TEXT", string)
                // runCatching keeps a failed chooser launch, such as no activity to handle it,
                // from crashing and turns it into the invite_share_failed message.
                val result = runCatching {
                    context.startActivity(
                        Intent.createChooser(
                            intent, context.getString(
                                R.string.invite_share_title
                            )
                        )
                    )
                }
                showMessage.invoke(
                    if (result.isFailure) context.getString(R.string.invite_share_failed) else context.getString(
                        R.string.invite_created
                    )
                )
                return
            }
            5 -> {
                val str2 = first as String?
                val selected = second as SnapshotStateMap<String, Boolean>
                val groups = third as MutableState<List<JSONObject>>
                val error = fourth as MutableState<String>
                val jSONObject = p1 as JSONObject?
                val str3 = p2 as String?
                groups.value =
                    if (jSONObject != null) ApiHelper.getObjectList(
                        jSONObject,
                        "groups"
                    ) else emptyList()
                // A preselected id wins. Otherwise, when exactly one group came back, that group's
                // id is selected automatically. Entries already in the map are left as they are.
                if (str2 != null) {
                    selected.put(str2, true)
                } else if (groups.value.size == 1) {
                    selected.put(ApiHelper.getStringOrEmpty(groups.value[0], "id"), true)
                }
                // With no error text the error state is set to "", which clears any earlier
                // message.
                val str4 = str3 ?: ""
                error.value = str4
                return
            }
            6 -> {
                val onSaved = first as (JSONObject) -> Unit
                val context = second as Context
                val loading = third as MutableState<Boolean>
                val error = fourth as MutableState<String>
                val jSONObject = p1 as JSONObject?
                val str = p2 as String?
                loading.value = false
                val optJSONObject =
                    if (jSONObject != null) jSONObject.optJSONObject("user") else null
                // An error text wins. Success needs both a user object and profile_complete true,
                // and anything else reports failed_save_profile.
                if (str != null) {
                    error.value = str
                    return
                } else if (optJSONObject != null && jSONObject != null && jSONObject.optBoolean("profile_complete")) {
                    onSaved.invoke(optJSONObject)
                    return
                } else {
                    error.value = context.getString(R.string.failed_save_profile)
                    return
                }
            }
            7 -> {
                val error = first as MutableState<String>
                val step = second as MutableState<String>
                val onComplete = third as State<() -> Unit>
                val user = fourth as MutableState<JSONObject?>
                val jSONObject = p1 as JSONObject?
                val str = p2 as String?
                if (str != null) {
                    error.value = str
                    step.value = "error"
                    return
                } else if (jSONObject != null && jSONObject.optBoolean("profile_complete")) {
                    // The lambda is read from State at call time, so the latest onComplete runs.
                    onComplete.value.invoke()
                    return
                } else {
                    // The user may be set to null when the response lacks a user object; the step
                    // still moves to "setup".
                    user.value = if (jSONObject != null) jSONObject.optJSONObject("user") else null
                    step.value = "setup"
                    return
                }
            }
            else -> {
                val loading = first as MutableState<Boolean>
                val error = second as MutableState<String>
                val context = fourth as Context
                val onDone = third as () -> Unit
                val str = p2 as String?
                if (str != null) {
                    loading.value = false
                    error.value = str
                    return
                } else {
                    val currentUser = FirebaseAuth.getInstance().currentUser
                    // The same afterDelete action is either wrapped in DispatchLambda as the
                    // delete task's completion listener or, with no signed-in user, invoked
                    // directly.
                    val afterDelete = ClickAction(context, onDone, 1)
                    if (currentUser != null) {
                        currentUser.delete()
                            .addOnCompleteListener(DispatchLambda(afterDelete, 9))
                        return
                    } else {
                        afterDelete.invoke()
                        return
                    }
                }
            }
        }
    }
}
