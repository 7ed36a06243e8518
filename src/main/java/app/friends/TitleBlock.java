/*
 * Restart lambda that calls AvatarKt.Base64Avatar again with the title, subtitle and spacing
 * captured at construction.
 */
package app.friends;

import androidx.compose.runtime.Composer;
import runtime.ComposerUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class TitleBlock implements Function2 {
    public final String title;
    public final String subtitle;
    public final float spacing;

    public TitleBlock(String title, String subtitle, float spacing, int i) {
        this.title = title;
        this.subtitle = subtitle;
        this.spacing = spacing;
    }

    @Override
    public Object invoke(Object composer, Object revision) {
        Composer composerObj = (Composer) composer;
        ((Integer) revision).getClass();
        // A fixed value 0x181 is passed through the flag adjustment instead of any stored flags,
        // so every call reports the same change state.
        int changed = ComposerUtils.updateChangedFlags(0x181);
        AvatarKt.Base64Avatar(this.title, this.subtitle, this.spacing, composerObj, changed);
        return Unit.INSTANCE;
    }
}
