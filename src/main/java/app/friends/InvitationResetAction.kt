/*
 * Runs one of two no-argument actions on a context: kind 0 clears the pending invitation and then
 * calls onDone, and any other kind hands onDone to ContextActions.start.
 */
package app.friends

import android.content.Context
import app.core.ContextActions

internal class InvitationResetAction(val context: Context, val onDone: () -> Unit, val kind: Int) : () -> Unit {
    public override fun invoke() {
        when (kind) {
            0 -> {
                // Drops the pending invitation from memory and from the preferences.
                InvitationState.pendingCode.value = ""
                // apply() writes the removal in the background.
                context.getSharedPreferences("invitation", Context.MODE_PRIVATE).edit().remove("pending").apply()
                onDone.invoke()
            }
            else -> {
                ContextActions.start(context, CallbackAction(onDone, 1))
            }
        }
    }
}
