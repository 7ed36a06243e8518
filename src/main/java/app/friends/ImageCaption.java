/*
 * Restart lambda that calls AvatarKt.AvatarContent again with the bitmap, caption, size and color
 * captured at construction.
 */
package app.friends;

import android.graphics.Bitmap;

import androidx.compose.runtime.Composer;
import runtime.ComposerUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import androidx.compose.ui.graphics.Color;

public final class ImageCaption implements Function2 {
    public final Bitmap bitmap;
    public final String caption;
    public final float size;
    public final Color color;
    public final int changedFlags;

    public ImageCaption(Bitmap bitmap, String caption, float size, Color color, int changedFlags) {
        this.bitmap = bitmap;
        this.caption = caption;
        this.size = size;
        this.color = color;
        this.changedFlags = changedFlags;
    }

    @Override
    public Object invoke(Object composer, Object revision) {
        Composer composerObj = (Composer) composer;
        ((Integer) revision).intValue();
        // Bit 1 is ORed into the stored flags before ComposerUtils adjusts them, so stored 0 goes
        // on as 1. The revision value is read only to check that it is an Integer.
        int changed = ComposerUtils.updateChangedFlags(this.changedFlags | 1);
        AvatarKt.AvatarContent(this.bitmap, this.caption, this.size, this.color, composerObj, changed);
        return Unit.INSTANCE;
    }
}
