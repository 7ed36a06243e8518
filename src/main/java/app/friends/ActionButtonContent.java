/*
 * Renders a bottom-sheet action button whose click goes through a BooleanCallbackRunner built
 * around the stored onClick callback. Each invoke is one composition pass. It skips when Compose
 * reports nothing changed. Otherwise it caches the runner in the composer's remembered slot inside
 * a replace group and passes it to BottomSheetHost.render with a fixed content lambda. kind 0
 * pairs runner mode 1 with ActionContentHolder.content, and every other kind pairs runner mode 3
 * with AlternateActionContentHolder.content.
 */
package app.friends;

import runtime.Composer;
import runtime.ComposerCompanion;
import material.BottomSheetHost;
import functions.Action;
import functions.Callback1;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public final class ActionButtonContent implements Function2 {
    public final int kind;
    public final Callback1 onClick;

    public ActionButtonContent(Callback1 onClick, int kind) {
        this.kind = kind;
        this.onClick = onClick;
    }

    @Override
    public Object invoke(Object composer, Object revision) {
        switch (this.kind) {
            case 0: {
                Composer composerObj = (Composer) composer;
                int updateFlags = ((Number) revision).intValue();
                // The low two bits of the flags equal 2 only when no input changed, and with
                // getSkipping() this lets the whole group be skipped. The break then falls through
                // to the shared Unit return, so both paths give the same result.
                if ((updateFlags & 3) == 2 && composerObj.getSkipping()) {
                    composerObj.skipToGroupEnd();
                    break;
                }
                composerObj.startReplaceGroup(0x4C5DE2);
                // Keep the click wrapper until the callback changes.
                boolean changed = composerObj.changed(this.onClick);
                Object cached = composerObj.rememberedValue();
                // ComposerCompanion.Empty marks a slot never written, so the first pass always
                // builds the runner. Later passes rebuild it only when changed() sees a different
                // onClick, which keeps the same Action instance across recompositions.
                if (changed || cached == ComposerCompanion.Empty) {
                    cached = new BooleanCallbackRunner(this.onClick, 1);
                    composerObj.updateRememberedValue(cached);
                }
                Action wrapped = (Action) cached;
                // The replace group opened above is closed before render starts its own content,
                // keeping start and end calls paired.
                composerObj.end(false);
                BottomSheetHost.render(wrapped, null, false, null, null, null, ActionContentHolder.content, composerObj, 0x30000000, 510);
                return Unit.INSTANCE;
            }
            default: {
                Composer composerObj = (Composer) composer;
                int updateFlags = ((Number) revision).intValue();
                if ((updateFlags & 3) == 2 && composerObj.getSkipping()) {
                    composerObj.skipToGroupEnd();
                    break;
                }
                composerObj.startReplaceGroup(0x4C5DE2);
                boolean changed = composerObj.changed(this.onClick);
                Object cached = composerObj.rememberedValue();
                if (changed || cached == ComposerCompanion.Empty) {
                    cached = new BooleanCallbackRunner(this.onClick, 3);
                    composerObj.updateRememberedValue(cached);
                }
                Action wrapped = (Action) cached;
                composerObj.end(false);
                BottomSheetHost.render(wrapped, null, false, null, null, null, AlternateActionContentHolder.content, composerObj, 0x30000000, 510);
                return Unit.INSTANCE;
            }
        }
        Unit unit0 = Unit.INSTANCE;
        return unit0;
    }
}
