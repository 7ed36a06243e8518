/*
 * Wraps two no-argument actions for clearing a pending invitation, chosen by whichever constructor
 * set kind. Kind 0 acts only while pending is false: it resets the selected group, drops the
 * stored pending entry and then runs the structure callback. Kind 1 sets pending to false and runs
 * the callback through launchWithContext with the context.
 */
package app.friends

import android.content.Context
import androidx.compose.runtime.MutableState
import app.common.launchWithContext

class PendingInviteClear : () -> Any? {
    val kind: Int
    val pending: MutableState<Boolean>
    val editJoinName: Context
    val structure: () -> Unit

    constructor(pending: MutableState<Boolean>, editJoinName: Context, structure: () -> Unit) {
        this.kind = 0
        this.pending = pending
        this.editJoinName = editJoinName
        this.structure = structure
    }

    /**
     * Only the parameter order distinguishes this constructor from the other one, and it selects
     * kind 1.
     */
    constructor(editJoinName: Context, pending: MutableState<Boolean>, structure: () -> Unit) {
        this.kind = 1
        this.editJoinName = editJoinName
        this.pending = pending
        this.structure = structure
    }

    override fun invoke(): Any? {
        when (this.kind) {
            0 -> {
                if (!pending.value) {
                    SelectedGroupHolder.selectedGroupId.value = ""
                    editJoinName.getSharedPreferences("invitation", Context.MODE_PRIVATE).edit().remove("pending").apply()
                    structure.invoke()
                }
            }
            else -> {
                pending.value = false
                launchWithContext(editJoinName) {
                    structure.invoke()
                }
            }
        }
        return Unit
    }
}
