/*
 * A no-argument click action with two modes over generic state slots. Mode 0 handles a pending
 * invitation: skipping clears the stored code. Otherwise it either looks the invite up or, once
 * the invite is loaded, posts the code to invite-links/accept. Mode 1 validates profile fields and
 * builds a PUT profile body. It then hands the response to FlowLambda mode 6, which clears loading
 * and either reports an error or passes the saved user to onSaved.
 */
package app.friends

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import app.util.CommonDialogs
import com.belvanex.friendpicker.R
import org.json.JSONObject
import java.util.regex.Pattern

@Suppress("UNCHECKED_CAST")
class SaveProfileAction : () -> Unit {

    /**
     * Set to 0 by the invitation constructor and 1 by the profile constructor.
     */
    @JvmField
    val mode: Int
    @JvmField
    val first: MutableState<Any?>
    @JvmField
    val context: Context
    /**
     * Holds either () -> Unit or (JSONObject) -> Unit, and invoke casts it according to the mode.
     */
    @JvmField
    val callback: Function<*>
    /**
     * Slot meaning depends on the mode. In mode 0 the slots hold invite, loading, code and error;
     * in mode 1 they hold display name, photo, adult flag and loading.
     */
    @JvmField
    val input1: MutableState<Any?>
    @JvmField
    val input2: MutableState<Any?>
    @JvmField
    val input3: MutableState<Any?>
    @JvmField
    val input4: MutableState<Any?>
    /**
     * Mode 0 keeps the result state here, and mode 1 keeps the field-value map.
     */
    @JvmField
    val input5: Any

    constructor(
        skip: MutableState<Any?>,
        invite: MutableState<Any?>,
        loading: MutableState<Any?>,
        code: MutableState<Any?>,
        error: MutableState<Any?>,
        resultState: MutableState<Any?>,
        onDone: () -> Unit,
        context: Context
    ) {
        mode = 0
        first = skip
        this.context = context
        callback = onDone
        input1 = invite
        input2 = loading
        input3 = code
        input4 = error
        input5 = resultState
    }

    constructor(
        values: SnapshotStateMap<String, String>,
        context: Context,
        error: MutableState<Any?>,
        displayName: MutableState<Any?>,
        photo: MutableState<Any?>,
        adultConfirmed: MutableState<Any?>,
        loading: MutableState<Any?>,
        onSaved: (JSONObject) -> Unit
    ) {
        mode = 1
        input5 = values
        this.context = context
        first = error
        input1 = displayName
        input2 = photo
        input3 = adultConfirmed
        input4 = loading
        callback = onSaved
    }

    override fun invoke() {
        when (this.mode) {
            0 -> {
                val onDone = this.callback as () -> Unit
                if (CommonDialogs.isSkipped(this.first)) {
                    // Skipping clears both the in-memory code and the "pending" key in the
                    // "invitation" preferences, so neither copy remains.
                    PendingInvitation.code.value = ""
                    context.getSharedPreferences("invitation", Context.MODE_PRIVATE).edit().remove("pending")
                        .apply()
                    onDone.invoke()
                } else {
                    val invite = input1.value as JSONObject?
                    if (invite == null) {
                        // With no invite loaded yet, this click only looks it up. A later click,
                        // once input1 is set, takes the accept path.
                        CommonDialogs.lookupInvite(
                            this.input2,
                            this.input3,
                            this.input1,
                            this.input4
                        )
                    } else {
                        // Loading is set before the request, and InviteStateCallback receives the
                        // loading, error, skip and result states.
                        this.input2.value = true
                        ApiHelper.request(
                            "invite-links/accept",
                            "POST",
                            JSONObject().put("code", CommonDialogs.inviteCode(this.input3)),
                            InviteStateCallback(this.input2, this.input4, this.first, this.input5, context)
                        )
                    }
                }
            }
            else -> {
                val values = this.input5 as SnapshotStateMap<String, String>
                val onSaved = this.callback as (JSONObject) -> Unit
                val s = values.get("family_count") ?: ""
                val s1 = values.get("birthday") ?: ""
                // A family count must be a number no larger than 1000.
                if (!s.isBlank() && (s.toIntOrNull() ?: 9999) > 1000) {
                    this.first.value = context.getString(R.string.invalid_family_count)
                    return
                }
                // Birthdays are given as MM-DD.
                if (!s1.isBlank() && !Pattern.compile("(0[1-9]|1[0-2])-(0[1-9]|[12][0-9]|3[01])").matcher(s1).matches()) {
                    this.first.value = context.getString(R.string.invalid_birthday)
                    return
                }
                val jSONObject = JSONObject()
                val a_3 = ProfileHelper.profileFields
                // Every profile field key plus home_location is sent, and missing values become
                // "".
                val keys = a_3.map { it.key } + "home_location"

                for (s2 in keys) {
                    if (s2 == "family_count") {
                        // family_count is sent as an integer, or as JSON null when it is blank.
                        jSONObject.put(
                            s2,
                            s.toIntOrNull() ?: JSONObject.NULL
                        )
                    } else {
                        jSONObject.put(
                            s2,
                            (values.get(s2) ?: "").trim()
                        )
                    }
                }
                // The photo slot, when null, becomes JSON null. The display name and adult flag
                // are cast directly, so those states must hold a String and a Boolean.
                val body = JSONObject().put("display_name", (input1.value as String).trim())
                    .put("photo_base64", this.input2.value as String? ?: JSONObject.NULL)
                    .put("details", jSONObject)
                    .put("adult_confirmed", this.input3.value as Boolean)
                // Loading is turned on and the old error cleared before the request, and
                // FlowLambda mode 6 clears loading when the response arrives.
                this.input4.value = true
                this.first.value = ""
                ApiHelper.request("profile", "PUT", body, FlowLambda(onSaved, context, this.input4, this.first, 6))
            }
        }
    }
}
