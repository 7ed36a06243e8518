/*
 * Renders one of three composable bodies, picked by kind according to the constructor used: an
 * invite panel laid out as a column, a code-submit button, or an invite button. invoke casts its
 * two arguments to the Composer and the changed bitmask, skips the body when nothing changed and
 * the composer allows skipping, and otherwise emits nodes through paired start and end calls on
 * the Composer, which must stay balanced. The MutableState fields are read during composition, so
 * writes to them elsewhere recompose this content. argument and callback hold a different type in
 * each kind and are cast to match.
 */
package app.friends

import android.content.Context
import androidx.compose.foundation.layout.FillElement
import flags.StateFlags
import helpers.NodeKeys
import layouts.Arrangements
import layouts.ColumnPolicies
import layouts.RowPolicies
import layouts.SpacedArrangement
import layouts.Spacers
import material.AppText
import material.AppTypography
import material.BodyTypography
import material.Buttons
import material.ColorPalette
import material.ColorSchemeFactory
import material.ProgressBars
import material.TextFields
import node.ComposeNodeOps
import org.json.JSONObject
import runtime.Composer
import runtime.ComposerCompanion
import androidx.compose.runtime.MutableState
import runtime.NodeUpdater
import shared.ActionLambda
import strings.ErrorText
import ui.Alignments
import androidx.compose.ui.Modifier
import ui.ModifierMaterializer

/**
 * Implements a plain two-argument function so it can be passed as composable content; invoke
 * always returns Unit.
 */
class InviteContentLambda : Function2<Any?, Any?, Any?> {
    /**
     * Chooses the branch in invoke: 0, 1 or 2, fixed by which constructor ran.
     */
    val kind: Int
    val inviteState: MutableState<*>
    val loadingState: MutableState<*>
    val errorState: MutableState<*>
    /**
     * Holds a MutableState in kinds 0 and 1 and a Context in kind 2.
     */
    val argument: Any
    /**
     * Holds a MutableState in kind 0, a Context in kind 1 and a () -> Unit in kind 2.
     */
    val callback: Any

    /**
     * Kind 0: argument is later read as a Boolean progress flag, and callback as a String message
     * drawn in the error color.
     */
    constructor(inviteState: MutableState<*>, loadingState: MutableState<*>, errorState: MutableState<*>, argument: MutableState<*>, callback: MutableState<*>) {
        kind = 0
        this.inviteState = inviteState
        this.loadingState = loadingState
        this.errorState = errorState
        this.argument = argument
        this.callback = callback
    }

    /**
     * Kind 1: inviteState and loadingState are read as Strings, and argument is passed on as the
     * code state to JoinInviteAction.
     */
    constructor(inviteState: MutableState<*>, loadingState: MutableState<*>, errorState: MutableState<*>, argument: MutableState<*>, context: Context) {
        kind = 1
        this.callback = context
        this.inviteState = inviteState
        this.loadingState = loadingState
        this.errorState = errorState
        this.argument = argument
    }

    /**
     * Kind 2: inviteState and loadingState are read as Booleans, and the action is handed to the
     * remembered ActionLambda.
     */
    constructor(context: Context, action: () -> Unit, inviteState: MutableState<*>, loadingState: MutableState<*>, errorState: MutableState<*>) {
        kind = 2
        this.argument = context
        this.callback = action
        this.inviteState = inviteState
        this.loadingState = loadingState
        this.errorState = errorState
    }

    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as Composer
        // Only the low two bits of changed are tested; a value of 2 there, together with
        // composer.skipping, lets the previous output be reused unchanged.
        val changed = (changedArg as Number).toInt()
        when (kind) {
            0 -> {
                if ((changed and 3) == 2 && composer.skipping) { composer.skipToGroupEnd() } else {
                    val modifier = androidx.compose.foundation.a_2.h(androidx.compose.foundation.layout.c_2.f(Modifier, 0.0f, 460f, 1), androidx.compose.foundation.a_2.g(composer), true)
                    val spacing = 12f
                    val progressState = argument as MutableState<*>
                    val messageState = callback as MutableState<*>
                    // Column node with 12dp spacing, centered horizontally
                    val columnPolicy = ColumnPolicies.measurePolicy(SpacedArrangement(spacing), Alignments.centerHorizontally, composer, 6)
                    // The hash and local map are captured before the node starts and are written
                    // into it by the setters below.
                    val keyHash = composer.compoundKeyHash
                    val localMap = composer.currentLocalMap()
                    val columnModifier = ModifierMaterializer.materialize(composer, modifier)
                    val nodeFactory = ComposeNodeOps.nodeFactory
                    composer.startReusableNode()
                    // A node is created only while inserting; on recomposition the existing node
                    // is reused, and only the setters update it.
                    if (composer.inserting) { composer.createNode(nodeFactory) } else { composer.useNode() }
                    val setMeasurePolicy = ComposeNodeOps.setMeasurePolicy
                    NodeUpdater.set(composer, setMeasurePolicy, columnPolicy)
                    val setLocalMap = ComposeNodeOps.setLocalMap
                    NodeUpdater.set(composer, setLocalMap, localMap)
                    val setKeyHash = ComposeNodeOps.setCompositeKeyHash
                    // The key hash is written on first insertion, or when the remembered value no
                    // longer matches the current hash.
                    if (composer.inserting || composer.rememberedValue() != keyHash) {
                        NodeKeys.setCompositeKeyHash(keyHash, composer, keyHash, setKeyHash)
                    }
                    val setModifier = ComposeNodeOps.setModifier
                    NodeUpdater.set(composer, setModifier, columnModifier)
                    // Null means no invite is available; the loading flag is checked first, so a
                    // null invite shows the error field only once loading is off.
                    val inviteJson = inviteState.value as JSONObject?
                    if (StateFlags.isSet(loadingState)) {
                        // Each branch opens a replace group with its own key, so switching
                        // branches replaces the content instead of reconciling it; every start is
                        // paired with end(false).
                        composer.startReplaceGroup(172517443)
                        AppText.text(ErrorText.getString(R.string.friend_invite_loading, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070)
                        composer.end(false)
                    } else if (inviteJson == null) {
                        composer.startReplaceGroup(1053163866)
                        AppText.text(ErrorText.getString(R.string.friend_invite_error, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070)
                        val errorValue = errorState.value as String
                        val fillMaxWidth: FillElement = androidx.compose.foundation.layout.c_2.a
                        composer.startReplaceGroup(5004770)
                        // The callback is created only when nothing is remembered yet, and it is
                        // never rebuilt, so it stays bound to the errorState from the first
                        // composition.
                        var callbackValue = composer.rememberedValue()
                        if (callbackValue == ComposerCompanion.empty) {
                            callbackValue = ValueChangeLambda(errorState, 3)
                            composer.updateRememberedValue(callbackValue)
                        }
                        val onValueChange = callbackValue as (String) -> Unit
                        composer.end(false)
                        // The field shows errorState's String and reports edits through the
                        // remembered callback.
                        TextFields.outlined(errorValue, onValueChange, fillMaxWidth, false, null, InviteFieldContent.label, null, null, null, null, null, false, 0, 0, null, null, composer, 1573296, 0, 8388536)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(1053478547)
                        // Row node: avatar, spacer and invitation text, centered vertically
                        val verticalAlignment = Alignments.centerVertically
                        val rowPolicy = RowPolicies.measurePolicy(Arrangements.start, verticalAlignment, composer, 48)
                        val rowKeyHash = composer.compoundKeyHash
                        val rowLocalMap = composer.currentLocalMap()
                        val rowModifier = ModifierMaterializer.materialize(composer, Modifier)
                        composer.startReusableNode()
                        if (composer.inserting) { composer.createNode(nodeFactory) } else { composer.useNode() }
                        NodeUpdater.set(composer, setMeasurePolicy, rowPolicy)
                        NodeUpdater.set(composer, setLocalMap, rowLocalMap)
                        if (composer.inserting || composer.rememberedValue() != rowKeyHash) {
                            NodeKeys.setCompositeKeyHash(rowKeyHash, composer, rowKeyHash, setKeyHash)
                        }
                        NodeUpdater.set(composer, setModifier, rowModifier)
                        // The avatar is built from photo_base64 and invited_by_name at size 52.
                        AvatarViews.avatar(ApiHelper.getStringOrEmpty(inviteJson, "photo_base64"), ApiHelper.getStringOrEmpty(inviteJson, "invited_by_name"), 52f, composer, 384)
                        Spacers.spacer(composer, androidx.compose.foundation.layout.c_2.n(spacing))
                        // Both format arguments are read through getStringOrEmpty rather than read
                        // directly from the JSON.
                        val message = ErrorText.getFormattedString(2131624190, arrayOf<Any>(ApiHelper.getStringOrEmpty(inviteJson, "invited_by_name"), ApiHelper.getStringOrEmpty(inviteJson, "group_name")), composer)
                        val typographyLocal = BodyTypography.localTypography
                        AppText.text(message, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, (composer.consume(typographyLocal) as AppTypography).titleSmall, composer, 0, 0, 65534)
                        // Closes the Row node, where true marks a node end, unlike the group ends;
                        // the bodySmall text that follows sits in the column below the row.
                        composer.end(true)
                        AppText.text(ErrorText.getString(2131624192, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, (composer.consume(typographyLocal) as AppTypography).bodySmall, composer, 0, 0, 65534)
                        composer.end(false)
                    }
                    // The progress bar and message groups come after whichever branch ran, so they
                    // appear at the bottom of the column in every state.
                    composer.startReplaceGroup(172549483)
                    if (progressState.value as Boolean) {
                        ProgressBars.linear(androidx.compose.foundation.layout.c_2.a, 0L, 0L, 0, 0.0f, composer, 6)
                    }
                    composer.end(false)
                    composer.startReplaceGroup(172551901)
                    // A blank message, including one that is only whitespace, shows nothing.
                    if (!(messageState.value as String).isBlank()) {
                        AppText.text(messageState.value as String, null, (composer.consume(ColorSchemeFactory.localColors) as ColorPalette).errorColor, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131066)
                    }
                    composer.end(false)
                    // Closes the Column node opened by the first startReusableNode.
                    composer.end(true)
                }
            }
            1 -> {
                if ((changed and 3) == 2 && composer.skipping) { composer.skipToGroupEnd() } else {
                    // For example, "12-34-56" with a non-blank inviteState holds six digits and
                    // enables the button, while "12345" does not.
                    val canSubmit = !(inviteState.value as String).isBlank() && (loadingState.value as String).count { it.isDigit() } >= 6
                    composer.startReplaceGroup(-1224400529)
                    // Passing the Context to changed means a new Context forces a new
                    // JoinInviteAction; otherwise the remembered one is reused.
                    val contextChanged = composer.changed(callback as Context)
                    val context = callback as Context
                    val codeState = argument as MutableState<*>
                    var actionValue = composer.rememberedValue()
                    if (contextChanged || actionValue == ComposerCompanion.empty) {
                        val action = JoinInviteAction(errorState, inviteState, loadingState, codeState, context)
                        composer.updateRememberedValue(action)
                        actionValue = action
                    }
                    val onClick = actionValue as () -> Unit
                    composer.end(false)
                    Buttons.button(onClick, null, canSubmit, null, null, null, SubmitButtonContent.label, composer, 805306368, 506)
                }
            }
            else -> {
                val action = callback as () -> Unit
                val context = argument as Context
                if ((changed and 3) == 2 && composer.skipping) { composer.skipToGroupEnd() } else {
                    // The button is enabled only when inviteState is true and loadingState is
                    // false; any other pair disables it.
                    val isEnabled = (inviteState.value as Boolean) && !(loadingState.value as Boolean)
                    composer.startReplaceGroup(-1224400529)
                    // Uses or rather than ||, so both change checks always run and the composer
                    // keeps its record of each input in step.
                    val inputsChanged = composer.changed(context) or composer.changedInstance(action)
                    var actionValue = composer.rememberedValue()
                    if (inputsChanged || actionValue == ComposerCompanion.empty) {
                        actionValue = ActionLambda(loadingState, errorState, context, action, 7)
                        composer.updateRememberedValue(actionValue)
                    }
                    val onClick = actionValue as () -> Unit
                    composer.end(false)
                    Buttons.button(onClick, null, isEnabled, null, null, null, InviteButtonContent.label, composer, 805306368, 506)
                }
            }
        }
        return Unit
    }
}
