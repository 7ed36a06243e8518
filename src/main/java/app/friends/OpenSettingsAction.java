/*
 * Either opens the system details settings page for this app or sets permissionState to true,
 * depending on the flag given at construction.
 */
package app.friends;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class OpenSettingsAction implements Action {
    public final boolean openSettings;
    public final Context context;
    public final MutableState permissionState;
    public OpenSettingsAction(boolean z, Context context, MutableState mutableState) {
        this.openSettings = z;
        this.context = context;
        this.permissionState = mutableState;

    }

    @Override
    public Object invoke() {
        boolean z = this.openSettings;
        if (z) {
            // The package: URI built from getPackageName points APPLICATION_DETAILS_SETTINGS at
            // this app, for example package:com.example.app.
            Uri fromParts = Uri.parse("package:" + context.getPackageName());
            context.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", fromParts));
        } else {
            this.permissionState.setValue(true);
        }
        return Unit.INSTANCE;
    }
}
