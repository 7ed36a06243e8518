/*
 * Builds three kinds of screen content behind one two-argument callback, chosen by mode. Mode 0
 * shows a bottom sheet whose action is a remembered ActionTask. Mode 1 shows a sheet with a
 * remembered InvitationResetAction, unless a dialog state is visible. Other modes lay out a
 * Scaffold with top bar, list, field and header slots, then add an error text and a location
 * permission screen when their flags are set. The shared fields change type by mode, so
 * constructor arguments must match the casts in the chosen branch.
 */
package app.friends;

import android.content.Context;

import app.location.LocationConsentUtils;
import app.profile.StringUtils;
import app.work.tasks.ActionTask;

public final class ScreenRootContent implements Function2 {
    public final int mode;
    public final MutableState enabledState;
    public final MutableState textState;
    public final Object dependency;
    public final Object extra;
    /**
     * In this form, which always sets mode 0, enabledState is read as a Boolean, textState as a
     * String, and dependency is the Function2 passed to ActionTask.
     */
    public ScreenRootContent(Function2 function2, MutableState mutableState, MutableState mutableState2, MutableState mutableState3) {
        this.mode = 0;
        this.dependency = function2;
        this.enabledState = mutableState;
        this.textState = mutableState2;
        this.extra = mutableState3;

    }

    /**
     * The mode comes from the last argument, with arg1 stored in dependency and arg2 in extra.
     * Mode 1 expects a Context and an Action; higher modes expect a MutableIntState and
     * ScaffoldTokens.
     */
    public ScreenRootContent(Object arg1, Object arg2, MutableState activity, MutableState returnType, int feature) {
        this.mode = feature;
        this.dependency = arg1;
        this.extra = arg2;
        this.enabledState = activity;
        this.textState = returnType;

    }

    @Override
    public Object invoke(Object value, Object value2) {
        switch (this.mode) {
            case 0:
                Object c = value;
                Object i = value2;
                Composer composer = (Composer) c;
                int intValue = ((Number) i).intValue();
                // Skips the body when the low two bits of the mask equal 2 and the composer is
                // skipping; the same check opens every branch.
                if ((intValue & 3) == 2 && composer.isSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    // The sheet is enabled only when enabledState is false and textState is not
                    // blank.
                    boolean enabled = !((Boolean) this.enabledState.getValue()).booleanValue() && !StringUtils.isBlank((String) this.textState.getValue());
                    composer.startReplaceableGroup(-1224400529);
                    // The ActionTask is rebuilt only when dependency changes or nothing has been
                    // remembered yet; the three states it also captures are not checked.
                    boolean changed = composer.changed(this.dependency);
                    Object value3 = composer.rememberedValue();
                    if (changed || value3 == ComposerCompanion.Empty) {
                        value3 = new ActionTask(this.enabledState, this.textState, (MutableState) this.extra, (Function2) this.dependency, 1);
                        composer.updateRememberedValue(value3);
                    }
                    Action onDismiss = (Action) value3;
                    composer.endReplaceableGroup(false);
                    BottomSheetHost.show(onDismiss, null, enabled, null, null, null, ComposableLambdas.composableLambda(-1530088323, new ScreenContentFunction(this.enabledState, 0), composer), composer, 805306368, 506);
                }
                return Unit.INSTANCE;
            case 1:
                Object c2 = value;
                Object i2 = value2;
                Composer composer2 = (Composer) c2;
                int intValue2 = ((Number) i2).intValue();
                if ((intValue2 & 3) == 2 && composer2.isSkipping()) {
                    composer2.skipToGroupEnd();
                } else if (!CommonDialogs.isVisible(this.enabledState)) {
                    // Here textState holds a Boolean, and the sheet is enabled only while it is
                    // false.
                    boolean enabled = !((Boolean) this.textState.getValue()).booleanValue();
                    composer2.startReplaceableGroup(-1633490746);
                    boolean changed = composer2.changedInstance((Context) this.dependency) | composer2.changed((Action) this.extra);
                    Object value4 = composer2.rememberedValue();
                    if (changed || value4 == ComposerCompanion.Empty) {
                        value4 = new InvitationResetAction((Context) this.dependency, (Action) this.extra, 0);
                        composer2.updateRememberedValue(value4);
                    }
                    Action onDismiss2 = (Action) value4;
                    composer2.endReplaceableGroup(false);
                    BottomSheetHost.show(onDismiss2, null, enabled, null, null, null, ScreenLambdas.buttonContent, composer2, 805306368, 506);
                }
                return Unit.INSTANCE;
            default:
                Object c3 = value;
                Object i3 = value2;
                Composer composer3 = (Composer) c3;
                int intValue3 = ((Number) i3).intValue();
                if ((intValue3 & 3) == 2 && composer3.isSkipping()) {
                    composer3.skipToGroupEnd();
                } else {
                    // In this branch enabledState holds the error String and textState holds the
                    // Boolean that decides whether ErrorText shows.
                    long containerColor = ((ColorScheme) composer3.consume(ColorSchemeFactory.Default)).containerColor;
                    ComposableLambda composableLambda = ComposableLambdas.composableLambda(1162139545, new TopBarContent((MutableIntState) this.dependency, 1), composer3);
                    ComposableLambda composableLambda2 = ComposableLambdas.composableLambda(1411417946, new TopBarContent((MutableIntState) this.dependency, 2), composer3);
                    ComposableLambda composableLambda3 = ComposableLambdas.composableLambda(1660696347, new ListContent((ScaffoldTokens) this.extra, 1), composer3);
                    MutableState mutableState = this.enabledState;
                    MutableState mutableState2 = this.textState;
                    // FieldContent and HeaderContent receive the same counter, String state and
                    // Boolean state, so a write by one is what the other reads.
                    Scaffold.render(null, composableLambda, composableLambda2, composableLambda3, ComposableLambdas.composableLambda(1909974748, new FieldContent((MutableIntState) this.dependency, mutableState, mutableState2), composer3), 0, containerColor, 0L, null, ComposableLambdas.composableLambda(-768624220, new HeaderContent((MutableIntState) this.dependency, mutableState, mutableState2), composer3), composer3, 805334448);
                    // This group wraps the if, so the same group is opened and closed whether or
                    // not the error is shown.
                    composer3.startReplaceableGroup(1805290438);
                    if (((Boolean) mutableState2.getValue()).booleanValue()) {
                        String err = (String) mutableState.getValue();
                        composer3.startReplaceableGroup(5004770);
                        Object value5 = composer3.rememberedValue();
                        // The SettingsLambda is remembered without keys, so it keeps the first
                        // textState it captured for as long as this slot lives.
                        if (value5 == ComposerCompanion.Empty) {
                            value5 = new SettingsLambda(mutableState2, 22);
                            composer3.updateRememberedValue(value5);
                        }
                        Action onDismiss3 = (Action) value5;
                        composer3.endReplaceableGroup(false);
                        ErrorText.show(err, onDismiss3, composer3, 48);
                    }
                    composer3.endReplaceableGroup(false);
                    // ThemeState.enabledState is a static field, so the permission screen depends
                    // on state outside this object's constructor arguments.
                    if (((Boolean) ThemeState.enabledState.getValue()).booleanValue()) {
                        composer3.startReplaceableGroup(1849434622);
                        Object value6 = composer3.rememberedValue();
                        if (value6 == ComposerCompanion.Empty) {
                            value6 = new ActionSlot(2);
                            composer3.updateRememberedValue(value6);
                        }
                        Callback1 onResult = (Callback1) value6;
                        composer3.endReplaceableGroup(false);
                        LocationConsentUtils.PermissionRequestScreen(onResult, composer3, 6);
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
