/*
 * Restart lambda that calls AvatarKt.ProfileAvatar again with the text, id, label, size and color
 * captured at construction. The stored defaultFlags go through unchanged.
 */
package app.friends;

import androidx.compose.runtime.Composer;
import runtime.ComposerUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import androidx.compose.ui.graphics.Color;

public final class InfoRowBlock implements Function2 {
    public final float size;
    public final Color color;
    public final String text;
    public final Long id;
    public final String label;
    public final int changedFlags;
    public final int defaultFlags;

    public InfoRowBlock(String text, Long id, String label, float size, Color color, int changedFlags, int defaultFlags) {
        this.text = text;
        this.id = id;
        this.label = label;
        this.size = size;
        this.color = color;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public Object invoke(Object composer, Object revision) {
        Composer composerObj = (Composer) composer;
        ((Integer) revision).getClass();
        // Only changedFlags get bit 1 ORed in and adjusted, for example 4 becomes 5. defaultFlags
        // are passed as stored.
        int changed = ComposerUtils.updateChangedFlags(this.changedFlags | 1);
        AvatarKt.ProfileAvatar(this.text, this.id, this.label, this.size, this.color, composerObj, changed, this.defaultFlags);
        return Unit.INSTANCE;
    }
}
