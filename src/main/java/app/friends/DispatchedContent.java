/*
 * Holds a text plus two untyped values and, when invoked with a Composer and an integer, hands
 * them to one of three UI calls picked by mode. The constructor taking MapItem and ColorSettings
 * fixes mode 0. The String constructor takes the mode from its last argument, and its fourth
 * argument becomes flags. data and extra are cast per mode at invoke time, so their runtime types
 * must match the chosen mode.
 */
package app.friends;

public final class DispatchedContent implements Function2 {
    public final int mode;
    public final String text;
    public final Object data;
    public final Object extra;
    public final int flags;
    public DispatchedContent(String str, MapItem mapItem, ColorSettings dispatchers, int i, int i2) {
        this.mode = 0;
        this.text = str;
        this.data = mapItem;
        this.extra = dispatchers;
        this.flags = i2;

    }

    public DispatchedContent(String text, String arg1, Object arg2, int dlonKm, int arg3) {
        this.mode = arg3;
        this.text = text;
        this.data = arg1;
        this.extra = arg2;
        this.flags = dlonKm;

    }

    @Override
    public Object invoke(Object value, Object value2) {
        switch (this.mode) {
            case 0:
                Object c = value;
                Object i = value2;
                Composer composer = (Composer) c;
                ((Number) i).intValue();
                // Mode 0 uses the fixed mask 49 here and passes flags unchanged as the last
                // argument. The other modes instead send flags | 1 through updateChangedFlags.
                int updateChangedFlags2 = ComposerUtils.updateChangedFlags(49);
                ComponentsKt.alertRow(this.text, (MapItem) this.data, (ColorSettings) this.extra, composer, updateChangedFlags2, this.flags);
                break;
            case 1:
                Object c2 = value;
                Object i2 = value2;
                Composer composer2 = (Composer) c2;
                ((Number) i2).intValue();
                int updateChangedFlags3 = ComposerUtils.updateChangedFlags(this.flags | 1);
                CommonDialogs.Dialog(this.text, (String) this.data, (Modifier) this.extra, composer2, updateChangedFlags3);
                break;
            default:
                Object c3 = value;
                Object i3 = value2;
                Composer composer3 = (Composer) c3;
                ((Number) i3).intValue();
                int updateChangedFlags4 = ComposerUtils.updateChangedFlags(this.flags | 1);
                SafetyUi.showDeleteContactDialog(this.text, (String) this.data, (Callback1) this.extra, composer3, updateChangedFlags4);
                break;
        }
        return Unit.INSTANCE;
    }
}
