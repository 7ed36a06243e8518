/*
 * Renders a bottom sheet around a stored Action, choosing the sheet's inner content by index.
 * Index 0 uses ComposableHolder.content, 1 uses PrimaryContentHolder.content and 2 uses
 * SecondaryContentHolder.content. Any other value, negative ones included, falls to
 * TertiaryContentHolder.content. Each branch follows the same pattern: it either skips the group
 * or calls BottomSheetHost.render, and always returns Unit.
 */
package app.friends;

import material.BottomSheetHost;
import composables.ComposableLambda;
import androidx.compose.runtime.Composer;
import kotlin.Unit;
import functions.Action;
import kotlin.jvm.functions.Function2;

public final class ContentLambda2 implements Function2 {
    public final int index;
    public final Action action;

    public ContentLambda2(Action action, int index) {
        this.index = index;
        this.action = action;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The branches differ only in which holder's lambda is passed, so adding a variant means
        // adding a case and its holder class.
        switch (this.index) {
            case 0: {
                Composer composer = (Composer) obj;
                int i = ((Number) obj2).intValue();
                // The body renders unless the low two flag bits equal 2 and the composer is
                // skipping. For example, flags 6 (6 & 3 = 2) while skipping go to skipToGroupEnd,
                // and flags 1 always render.
                if ((i & 3) != 2 || !composer.getSkipping()) {
                    ComposableLambda composableLambda0 = ComposableHolder.content;
                    BottomSheetHost.render(this.action, null, false, null, null, null, composableLambda0, composer, 0x30000000, 510);
                    // break leaves the switch and reaches the Unit return after it. The skip path
                    // returns Unit from inside the case, so both paths give the same result.
                    break;
                } else {
                    composer.skipToGroupEnd();
                }
                Unit unit = Unit.INSTANCE;
                return unit;
            }
            case 1: {
                Composer composer2 = (Composer) obj;
                int i = ((Number) obj2).intValue();
                if ((i & 3) != 2 || !composer2.getSkipping()) {
                    ComposableLambda composableLambda1 = PrimaryContentHolder.content;
                    BottomSheetHost.render(this.action, null, false, null, null, null, composableLambda1, composer2, 0x30000000, 510);
                    break;
                } else {
                    composer2.skipToGroupEnd();
                }
                Unit unit2 = Unit.INSTANCE;
                return unit2;
            }
            case 2: {
                Composer composer3 = (Composer) obj;
                int i = ((Number) obj2).intValue();
                if ((i & 3) != 2 || !composer3.getSkipping()) {
                    ComposableLambda composableLambda2 = SecondaryContentHolder.content;
                    BottomSheetHost.render(this.action, null, false, null, null, null, composableLambda2, composer3, 0x30000000, 510);
                    break;
                } else {
                    composer3.skipToGroupEnd();
                }
                Unit unit3 = Unit.INSTANCE;
                return unit3;
            }
            default: {
                Composer composer4 = (Composer) obj;
                int i = ((Number) obj2).intValue();
                if ((i & 3) != 2 || !composer4.getSkipping()) {
                    ComposableLambda composableLambda3 = TertiaryContentHolder.content;
                    BottomSheetHost.render(this.action, null, false, null, null, null, composableLambda3, composer4, 0x30000000, 510);
                    break;
                } else {
                    composer4.skipToGroupEnd();
                }
                Unit unit4 = Unit.INSTANCE;
                return unit4;
            }
        }
        Unit unit5 = Unit.INSTANCE;
        return unit5;
    }
}
