/*
 * Restart lambda that calls LocationConsentUtils.PermissionRequestScreen again with the stored
 * content callback.
 */
package app.friends;

import app.location.LocationConsentUtils;
import kotlin.Unit;
import androidx.compose.runtime.Composer;
import runtime.ComposerUtils;
import functions.Callback1;
import kotlin.jvm.functions.Function2;

public final class SectionContent implements Function2 {
    public final int changedFlags;
    public final Callback1 content;

    public SectionContent(Callback1 content, int changedFlags) {
        this.content = content;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composer, Object revision) {
        ((Integer)revision).getClass();
        // Bit 1 is ORed in and the flags adjusted, so stored 2 goes on as 3. The revision check
        // above only requires a non-null Integer.
        int i = ComposerUtils.updateChangedFlags(this.changedFlags | 1);
        LocationConsentUtils.PermissionRequestScreen(this.content, ((Composer)composer), i);
        return Unit.INSTANCE;
    }
}
