/*
 * Implements two-argument result callbacks for the invite and join flows, with one class covering
 * five behaviours selected by kind. Each constructor fixes kind and packs its arguments into the
 * untyped primary, secondary, tertiary and quaternary slots, so a slot's meaning depends on which
 * constructor ran. invoke casts the slots back according to kind. Every branch first clears the
 * shared loading flag, then reacts to the second argument; only kind 0 also reads the first
 * argument.
 */
package app.friends

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.groups.submitJoin
import app.util.updateSelection

class InviteStateCallback : (Any?, Any?) -> Any? {
    val kind: Int
    /**
     * The casts in invoke must match the constructor that set kind; a mismatched pairing fails
     * with a ClassCastException.
     */
    val primary: Any
    val loading: MutableState<Boolean>
    val secondary: Any
    val tertiary: Any
    val quaternary: Any

    constructor(
        loading: MutableState<Boolean>,
        joinError: MutableState<String>,
        joined: MutableState<Boolean>,
        onJoined: MutableState<() -> Unit>,
        context: Context
    ) {
        // Kind 1 handles a join attempt, where a null error in the second argument means success.
        this.kind = 1
        this.primary = context
        this.loading = loading
        this.secondary = joinError
        this.tertiary = joined
        this.quaternary = onJoined
    }

    constructor(
        loading: MutableState<Boolean>,
        error: MutableState<String>,
        invite: MutableState<Boolean>,
        onJoined: (String) -> Unit,
        inviteCode: String
    ) {
        // Kind 2 forwards a non-null message to onJoined; a null message continues into submitJoin
        // with the stored invite code.
        this.kind = 2
        this.primary = onJoined
        this.loading = loading
        this.secondary = error
        this.quaternary = inviteCode
        this.tertiary = invite
    }

    constructor(
        loading: MutableState<Boolean>,
        onDismiss: (String) -> Unit,
        selection: MutableState<Boolean>,
        selectedId: MutableState<String>,
        selectedName: MutableState<String>
    ) {
        // Kind 0 records a picked id and name after resetting the selection through
        // updateSelection.
        this.kind = 0
        this.loading = loading
        this.primary = onDismiss
        this.secondary = selection
        this.tertiary = selectedId
        this.quaternary = selectedName
    }

    constructor(
        onError: (String) -> Unit,
        context: Context,
        onBackToGroups: () -> Unit,
        loading: MutableState<Boolean>,
        invitation: MutableState<String>
    ) {
        // Kind 3 treats a non-null message as the invitation text and a null one as a failure.
        this.kind = 3
        this.primary = onError
        this.tertiary = context
        this.quaternary = onBackToGroups
        this.loading = loading
        this.secondary = invitation
    }

    constructor(
        onInvited: (String) -> Unit,
        context: Context,
        inviteMailInput: String,
        loading: MutableState<Boolean>,
        snackbarTick: MutableIntState
    ) {
        // Kind 4 reports the outcome of sending an invite to the typed mail address.
        this.kind = 4
        this.primary = onInvited
        this.secondary = context
        this.tertiary = inviteMailInput
        this.loading = loading
        this.quaternary = snackbarTick
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                val onDismiss = primary as (String) -> Unit
                val selection = secondary as MutableState<Boolean>
                val selectedId = tertiary as MutableState<String>
                val selectedName = quaternary as MutableState<String>
                // Both arguments must be non-null strings here, or the cast fails.
                val id = p1 as String
                val name = p2 as String
                loading.value = false
                updateSelection(selection, onDismiss)
                selectedId.value = id
                selectedName.value = name
            }

            1 -> {
                val context = primary as Context
                val joinError = secondary as MutableState<String>
                val joined = tertiary as MutableState<Boolean>
                val onJoined = quaternary as State<() -> Unit>
                val error = p2 as String?
                loading.value = false
                // An empty string clears any shown error; success is signalled only by a null
                // error.
                joinError.value = error ?: ""
                if (error == null) {
                    joined.value = true
                    // The selected group is reset and the pending invitation entry is removed
                    // before onJoined runs, so the callback already sees the cleared state.
                    SelectedGroupHolder.selectedGroupId.value = ""
                    context.getSharedPreferences("invitation", Context.MODE_PRIVATE).edit().remove("pending").apply()
                    onJoined.value.invoke()
                }
            }

            2 -> {
                val onJoined = primary as (String) -> Unit
                val error = secondary as MutableState<String>
                val inviteCode = quaternary as String
                val invite = tertiary as MutableState<Boolean>
                val message = p2 as String?
                loading.value = false
                // The join request is submitted only when the result carried no message, and the
                // error text is cleared first.
                if (message != null) {
                    onJoined.invoke(message)
                } else {
                    error.value = ""
                    submitJoin(inviteCode, onJoined, invite)
                }
            }

            3 -> {
                val onError = primary as (String) -> Unit
                val context = tertiary as Context
                val onBackToGroups = quaternary as () -> Unit
                val invitation = secondary as MutableState<String>
                val message = p2 as String?
                loading.value = false
                // On null, the branch reports the error string, bumps the shared refresh counter
                // and then returns to the groups view, in that order.
                if (message != null) {
                    invitation.value = message
                } else {
                    onError.invoke(context.getString(2131624059))
                    InvitationState.refreshCount.intValue++
                    onBackToGroups.invoke()
                }
            }

            else -> {
                val onInvited = primary as (String) -> Unit
                val context = secondary as Context
                val inviteMailInput = tertiary as String
                val snackbarTick = quaternary as MutableIntState
                val message = p2 as String?
                loading.value = false
                // Falls back to the invite_sent_to text formatted with the mail input when no
                // message came back; for example, a null message with input x shows the
                // confirmation naming x.
                onInvited.invoke(message ?: context.getString(R.string.invite_sent_to, inviteMailInput))
                // The tick is incremented after every result, whether or not a message arrived.
                snackbarTick.intValue++
            }
        }
        // Every branch returns Unit, so callers get no value back.
        return Unit
    }
}
