/*
 * Restart lambda that calls FeedbackScreens.AlertDialogContent again with the enabled flag, label
 * and four actions captured at construction. The revision argument is only cast to Integer, so a
 * non-Integer value throws ClassCastException before anything is drawn.
 */
package app.friends;

import androidx.compose.runtime.Composer;
import runtime.ComposerUtils;
import kotlin.Unit;
import functions.Action;
import kotlin.jvm.functions.Function2;

public final class ButtonRow implements Function2 {
    public final boolean enabled;
    public final String label;
    public final Action onFirst;
    public final Action onSecond;
    public final Action onThird;
    public final Action onFourth;
    public final int changedFlags;

    public ButtonRow(boolean enabled, String label, Action onFirst, Action onSecond, Action onThird, Action onFourth, int changedFlags) {
        this.enabled = enabled;
        this.label = label;
        this.onFirst = onFirst;
        this.onSecond = onSecond;
        this.onThird = onThird;
        this.onFourth = onFourth;
        this.changedFlags = changedFlags;
    }

    @Override
    public Object invoke(Object composer, Object revision) {
        Composer composerObj = (Composer) composer;
        ((Integer) revision).intValue();
        // Bit 1 is ORed in before the flags are adjusted, so a stored 0 is passed on as 1 and a
        // stored 6 as 7.
        int changed = ComposerUtils.updateChangedFlags(this.changedFlags | 1);
        FeedbackScreens.AlertDialogContent(this.enabled, this.label, this.onFirst, this.onSecond, this.onThird, this.onFourth, composerObj, changed);
        return Unit.INSTANCE;
    }
}
