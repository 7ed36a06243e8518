/*
 * Runs one of many small zero-argument actions picked by an integer id, each casting the stored
 * receiver to the type that branch expects and returning its result or Unit. The branches cover
 * several areas: trace-wrapped dispatch, toggling state, grouping keyed entries into an index,
 * resuming a frame awaiter under a lock, building a database helper, draining state-change
 * notifications, scheduling work inside a transaction, and reporting credential errors. The id and
 * receiver must agree, because each branch casts unchecked and a mismatch fails with a
 * ClassCastException when invoked.
 */
package app.dispatch

import android.database.sqlite.SQLiteOpenHelper
import android.os.Trace
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputMethodManager
import channel.FailedResult
import channel.ResultChannel
import collection.GrowableList
import collection.HashSlotSet
import collection.OpenHashMap
import content.ContentNode
import controls.Dismisser
import coordinates.Coordinates
import coroutine.AsyncValue
import coroutine.FrameAwaiter
import coroutine.FrameAwaiterImpl
import credential.ClearCredentialFailure
import credential.UnsupportedCredentialFailure
import credentials.ClearCallback
import geometry.PackedSize
import input.ViewOwner
import interaction.InteractionNode
import interaction.ToggleHolder
import items.Item
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Lambda
import model.ChannelItem
import model.StateHolder
import node.NodeHelpers
import observer.ObservedScope
import observer.StateObserver
import overscroll.ActionNode
import overscroll.OverscrollConfig
import overscroll.OverscrollLocals
import overscroll.OverscrollNode
import overscroll.ScrollContainer
import overscroll.StretchEffect
import paging.PageCounter
import platform.AndroidViewRef
import popup.PopupHost
import results.ResultSink
import runtime.CompositeKey
import runtime.CompositionHandle
import runtime.CompositionLoop
import runtime.KeyedEntry
import runtime.KeyedGroupList
import runtime.LoopState
import runtime.ParentScope
import saver.SaveableEntry
import shader.BrushSpan
import sources.Source
import sqlite.DatabaseConfig
import sqlite.DatabaseHelper
import sqlite.DatabaseHolder
import store.DataHolder
import store.ValueNode
import supply.Provider
import tasks.NamedWorkTask
import unit.Scaler
import util.ResultMapper
import vector.EntryIndex
import vector.ItemVector
import work.SchedulerDispatch
import work.WorkRuntime

/**
 * One class serves as many different lambdas: the id chosen at construction fixes which branch
 * invoke runs, and the receiver supplies that branch's input.
 */
class DispatchLambda : Lambda<Any?>, () -> Any? {
    /**
     * Selects the branch in invoke; ids 0 to 28 have their own branches, and any other value falls
     * to the else branch, which reads StateHolder.current.
     */
    @JvmField
    val id: Int

    /**
     * The single input of the action; each branch casts it to a different type, so it must match
     * the id.
     */
    @JvmField
    val receiver: Any?

    constructor(scope: CompositionHandle, parent: ParentScope) : super(0) {
        // This constructor fixes the id to 5, so invoke on such an instance always throws a
        // NullPointerException.
        id = 5
        receiver = scope
    }

    /**
     * General constructor; the caller is responsible for pairing the receiver type with the id.
     */
    constructor(receiver: Any?, id: Int) : super(0) {
        this.id = id
        this.receiver = receiver
    }

    /**
     * The result type depends on the branch: Unit for side-effect-only actions, true for the
     * dismiss and action branches, otherwise a built or read value, which may be null.
     */
    @Suppress("DEPRECATION")
    override operator fun invoke(): Any? {
        return when (id) {
            0 -> {
                val dispatcher = receiver as PositionedDispatcher
                // Clears the pending marker before dispatching, so a dispatch triggered during
                // this one can be scheduled again rather than seen as already pending.
                dispatcher.scheduled = null
                Trace.beginSection("OnPositionedDispatch")
                try {
                    dispatcher.dispatch()
                } finally {
                    Trace.endSection()
                }
                Unit
            }
            1 -> {
                // Flips the stored Boolean, for example false becomes true; the value must already
                // be a Boolean or the cast fails.
                val state = (receiver as ToggleHolder).toggled
                state.value = !(state.value as Boolean)
                Unit
            }
            2 -> {
                NodeHelpers.invalidateNode(receiver as InteractionNode)
                Unit
            }
            3 -> (receiver as Scaler).scaled(125)
            4 -> {
                (receiver as Dismisser).dismiss()
                // Returns true after dismissing, as branch 21 does after its action.
                true
            }
            5 -> throw NullPointerException()
            6 -> {
                // Builds an index from key to entry; entries with equal keys are merged into one
                // list, so keys A, B, A give A to [first, third] and B to the second entry.
                val entries = (receiver as KeyedGroupList).entries
                val size = entries.size
                val index = OpenHashMap(size)
                val count = entries.size
                for (i in 0 until count) {
                    val entry = entries[i] as KeyedEntry
                    var value: Any? = entry
                    // When an object key is present, the pair is used as the key, so equal plain
                    // keys with different object keys stay separate.
                    val key: Any = if (entry.objectKey != null) {
                        CompositeKey(entry.key, entry.objectKey)
                    } else {
                        entry.key
                    }
                    // A negative slot means the key is not present yet
                    val slot = index.findInsertIndex(key)
                    val absent = slot < 0
                    val existing = if (absent) null else index.values[slot]
                    // A first duplicate replaces the single stored entry with a two-element list,
                    // and later duplicates are appended to that list, keeping input order.
                    if (existing != null) {
                        if (existing is GrowableList) {
                            existing.add(value)
                            value = existing
                        } else {
                            val list = GrowableList(2)
                            list.add(existing)
                            list.add(value)
                            value = list
                        }
                    }
                    if (absent) {
                        // Inverting the negative slot gives the free position at which the new key
                        // and value are written.
                        val insert = slot.inv()
                        index.keys[insert] = key
                        index.values[insert] = value
                    } else {
                        index.values[slot] = value
                    }
                }
                EntryIndex(index)
            }
            7 -> {
                val loop = receiver as CompositionLoop
                // The awaiter is taken and the state checked under the loop's lock, so a shutdown
                // cannot race with handing out the awaiter.
                val awaiter: FrameAwaiter? = synchronized(loop.stateLock) {
                    val taken = loop.takeFrameAwaiter()
                    // At or below ShuttingDown the awaiter would never be resumed, so a
                    // CancellationException carrying the close cause is thrown instead.
                    if ((loop.stateFlow.value as LoopState) <= LoopState.ShuttingDown) {
                        val cause = loop.closeCause
                        val error = CancellationException("Recomposer shutdown; frame clock awaiter will never resume")
                        error.initCause(cause)
                        throw error
                    }
                    taken
                }
                // Resuming happens outside the lock, so code resumed by the awaiter does not run
                // while the lock is held.
                if (awaiter != null) {
                    (awaiter as FrameAwaiterImpl).resumeWith(Result.success(Unit))
                }
                Unit
            }
            // Looks up the input method manager through the context of the owner's view.
            8 -> ((receiver as ViewOwner).view as View).context.getSystemService("input_method") as InputMethodManager
            9 -> {
                val view = (receiver as AndroidViewRef).view
                // Creates an input connection on the view with the full-editor flag set to false.
                BaseInputConnection(view, false)
            }
            10 -> (receiver as Provider).provide()
            11 -> {
                val span = receiver as BrushSpan
                val size = span.sizeState
                // Sentinel packed value for a size that is not set
                if ((size.value as PackedSize).packed != 9205357640488583168L &&
                    !PackedSize.isEmpty((size.value as PackedSize).packed)
                ) {
                    // Builds the brush only for a size that is set and not empty; otherwise the
                    // result is null.
                    span.brush.create((size.value as PackedSize).packed)
                } else {
                    null
                }
            }
            12 -> {
                val entry = receiver as SaveableEntry
                val factory = entry.factory
                // A null value fails with IllegalArgumentException before the factory is called.
                val value = entry.value ?: throw IllegalArgumentException("Value should be initialized")
                factory.create(entry, value)
            }
            13 -> {
                val config = receiver as DatabaseConfig
                val context = config.context
                val name = config.name
                val helper: SQLiteOpenHelper
                // With a name and the no-backup flag, the database path becomes an absolute file
                // under the no-backup directory; otherwise the plain name, which may be null, is
                // passed through.
                if (name != null && config.useNoBackupDirectory) {
                    val noBackupFilesDir = context.noBackupFilesDir
                    val absolutePath = File(noBackupFilesDir, name).absolutePath
                    helper = DatabaseHelper(context, absolutePath, DatabaseHolder(), config.callback, config.allowDataLossOnRecovery)
                } else {
                    helper = DatabaseHelper(context, config.name, DatabaseHolder(), config.callback, config.allowDataLossOnRecovery)
                }
                // Write-ahead logging is applied to the helper before it is returned.
                helper.setWriteAheadLoggingEnabled(config.writeAheadLogging)
                helper
            }
            14 -> {
                // Repeats the whole delivery pass as long as drainChanges reports more changes, so
                // changes recorded during delivery are also sent.
                do {
                    val observer = receiver as StateObserver
                    synchronized(observer.scopeLock) {
                        // The flag stops a nested call on the same thread from sending again while
                        // a pass is running; the finally block always resets it.
                        if (!observer.sendingNotifications) {
                            observer.sendingNotifications = true
                            try {
                                val scopes: ItemVector = observer.scopes
                                val content = scopes.content
                                val size = scopes.size
                                for (i in 0 until size) {
                                    val scope = content[i] as ObservedScope
                                    val invalidated: HashSlotSet = scope.invalidated
                                    val onChanged = scope.onChanged
                                    val elements = invalidated.elements
                                    val metadata = invalidated.metadata
                                    // Each metadata word covers a group of eight slots, and
                                    // lastIndex is the index of the last group to scan.
                                    val lastIndex = metadata.size - 2
                                    // Walk the occupied slots of the set's control bytes
                                    if (lastIndex >= 0) {
                                        var group = 0
                                        while (true) {
                                            var slot = metadata[group]
                                            if (((slot.inv() shl 7) and slot and -9187201950435737472L) != -9187201950435737472L) {
                                                // For group below lastIndex this gives 8; at group
                                                // equal to lastIndex the shift yields 1, so count is
                                                // 7, and the loop then breaks.
                                                val count = 8 - ((group - lastIndex).inv() ushr 31)
                                                for (j in 0 until count) {
                                                    // Only slot bytes below 128 call onChanged, with the
                                                    // element at group times 8 plus j.
                                                    if ((slot and 0xffL) < 128L) {
                                                        val index = (group shl 3) + j
                                                        onChanged(elements[index])
                                                    }
                                                    slot = slot shr 8
                                                }
                                                if (count != 8) {
                                                    break
                                                }
                                            }
                                            if (group == lastIndex) {
                                                break
                                            }
                                            group++
                                        }
                                    }
                                    // The set is cleared after delivery, so each invalidation is
                                    // reported once per pass.
                                    invalidated.clear()
                                }
                            } finally {
                                observer.sendingNotifications = false
                            }
                        }
                    }
                } while (StateObserver.drainChanges(receiver as StateObserver))
                Unit
            }
            15 -> {
                val popup = receiver as PopupHost
                // True only when parent coordinates exist and are attached and the popup's content
                // size is known.
                val parent: Coordinates? = PopupHost.parentCoordinates(popup)
                (if (parent != null && parent.isAttached()) parent else null) != null && popup.popupContentSize != null
            }
            16 -> {
                (receiver as ContentNode).requestUpdate()
                Unit
            }
            // Creates an Item array of the same length as the source array, with every element
            // null.
            17 -> arrayOfNulls<Item>((receiver as Array<Source>).size)
            18 -> {
                val runtime = receiver as WorkRuntime
                val database = runtime.workDatabase
                val task = NamedWorkTask(database, "checkin-reminder", runtime, 5)
                // The named task runs inside a transaction that is marked successful only if run
                // returns normally; endTransaction always runs.
                database.beginTransaction()
                try {
                    task.run()
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
                // Schedulers are invoked after the transaction has ended.
                SchedulerDispatch.schedule(runtime.configuration, runtime.workDatabase, runtime.schedulers)
                Unit
            }
            19 -> {
                val counter = receiver as PageCounter
                val target = counter.targetIndex
                val current = counter.currentIndex
                // Advances the current index by one only while it equals the target, so 3 and 3
                // give 4, while 2 and 3 leave it unchanged.
                if (target == current.read()) {
                    current.write(current.read() + 1)
                }
                Unit
            }
            // Wraps the async value's current state through the result mapper.
            20 -> ResultMapper.wrap((receiver as AsyncValue).current())
            21 -> {
                (receiver as ActionNode).onAction()
                true
            }
            22 -> ContentNode.resolve((receiver as ScrollContainer).content)
            23 -> {
                val node = receiver as OverscrollNode
                // Reads the overscroll configuration from the node's locals; a null configuration
                // leaves both config and effect null.
                val config = NodeHelpers.currentValueOf(node, OverscrollLocals.configLocal) as OverscrollConfig?
                node.config = config
                var effect: StretchEffect? = null
                if (config != null) {
                    effect = StretchEffect(config.context, config.scaler, config.color, config.padding)
                }
                node.effect = effect
                Unit
            }
            24 -> (receiver as DataHolder).data
            25 -> (receiver as ValueNode).currentValue()
            26 -> {
                (receiver as ClearCallback).onError(
                    ClearCredentialFailure(
                        "Your device doesn't support credential manager",
                        "androidx.credentials.TYPE_CLEAR_CREDENTIAL_UNSUPPORTED_EXCEPTION"
                    )
                )
                // Reports the unsupported clear-credential failure to the callback and returns
                // Unit.
                Unit
            }
            27 -> {
                (receiver as ResultSink).onError(UnsupportedCredentialFailure("Your device doesn't support credential manager"))
                Unit
            }
            28 -> {
                // A failed receive result becomes null, so callers see either a channel item or
                // null.
                val result = (receiver as ResultChannel).tryReceive()
                (if (result !is FailedResult) result else null) as ChannelItem?
            }
            else -> (receiver as StateHolder).current
        }
    }
}
