/*
 * Shows a bottom sheet through BottomSheetHost.show, giving it a remembered SaveProfileAction
 * built over the link, invite, loading, error, session and sheet states. On each invoke with a
 * Composer and an integer, it decides whether the sheet is enabled and reuses or rebuilds the
 * remembered action. It then supplies a SheetContent body over the link and invite states.
 */
package app.friends;

import android.content.Context;

import app.profile.StringUtils;

public final class LinkSheetContent implements Function2 {
    public final Context context;
    public final Action onDismiss;
    public final MutableState sheetState;
    public final MutableState isLoading;
    public final MutableState linkState;
    public final MutableState errorState;
    public final MutableState inviteState;
    public final MutableState sessionState;
    public LinkSheetContent(MutableState mutableState, MutableState mutableState2, MutableState mutableState3, MutableState mutableState4, MutableState mutableState5, MutableState mutableState6, Action action, Context context) {
        this.context = context;
        this.onDismiss = action;
        this.sheetState = mutableState;
        this.isLoading = mutableState2;
        this.linkState = mutableState3;
        this.errorState = mutableState4;
        this.inviteState = mutableState5;
        this.sessionState = mutableState6;

    }

    @Override
    public Object invoke(Object value, Object value2) {
        Object c = value;
        Object i = value2;
        Composer composer = (Composer) c;
        // When the low two bits of the mask equal 2 and the composer reports it is skipping, the
        // whole body is skipped.
        if ((((Number) i).intValue() & 3) == 2 && composer.isSkipping()) {
            composer.skipToGroupEnd();
        } else {
            // Enabled only while not loading and when either CommonDialogs.isVisible reports
            // linkState visible or errorState holds non-blank text.
            boolean enabled = !((Boolean) this.isLoading.getValue()).booleanValue() &&
                    (CommonDialogs.isVisible(this.linkState) || !StringUtils.isBlank((String) this.errorState.getValue()));
            composer.startReplaceableGroup(-1224400529);
            // Using | instead of || evaluates all three change checks on every pass. A change in
            // any of them, or an empty slot, makes a new SaveProfileAction.
            boolean agree = composer.changedInstance(this.context) | composer.changed(this.onDismiss) | composer.changed(this.sheetState);
            Object value3 = composer.rememberedValue();
            if (agree || value3 == ComposerCompanion.Empty) {
                value3 = new SaveProfileAction(this.linkState, this.inviteState, this.isLoading, this.errorState, this.sessionState, this.sheetState, this.onDismiss, this.context);
                composer.updateRememberedValue(value3);
            }
            Action onDismiss = (Action) value3;
            composer.endReplaceableGroup(false);
            BottomSheetHost.show(onDismiss, null, enabled, null, null, null, ComposableLambdas.composableLambda(-1069643757, new SheetContent(this.linkState, this.inviteState, 0), composer), composer, 805306368, 506);
        }
        return Unit.INSTANCE;
    }
}
