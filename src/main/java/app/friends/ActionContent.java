/*
 * Packs the arguments for one of four UI calls into a two-argument callback, and invoke picks the
 * call by mode when it gets a Composer and an integer. The String constructor always sets mode 0.
 * The other constructor takes the mode from its last argument. invoke casts first and second to
 * the types that mode's call needs, so a mismatched pair fails with ClassCastException only when
 * it is invoked.
 */
package app.friends;

public final class ActionContent implements Function2 {
    public final int mode;
    public final Object first;
    public final Object second;
    public final int flags;
    public ActionContent(String str, int i, int i2, String str2) {
        this.mode = 0;
        this.first = str;
        this.second = str2;
        this.flags = i2;

    }

    public ActionContent(Object arg1, Action action, int provider, int arg4) {
        this.mode = arg4;
        this.first = arg1;
        this.second = action;
        this.flags = provider;

    }

    @Override
    public Object invoke(Object value, Object value2) {
        // Mode 0 passes flags unchanged as a separate final argument and a fixed 1 to
        // updateChangedFlags. Modes 1 and above instead fold flags into updateChangedFlags as
        // flags | 1, so a flags value of 4 becomes 5.
        switch (this.mode) {
            case 0:
                Object c = value;
                Object i = value2;
                Composer composer = (Composer) c;
                ((Number) i).intValue();
                ComponentsKt.sectionHeader((String) this.first, (String) this.second, composer, ComposerUtils.updateChangedFlags(1), this.flags);
                break;
            case 1:
                Object c2 = value;
                Object i2 = value2;
                Composer composer2 = (Composer) c2;
                ((Number) i2).intValue();
                int updateChangedFlags2 = ComposerUtils.updateChangedFlags(this.flags | 1);
                LikeState.likeButton((String) this.first, (Action) this.second, composer2, updateChangedFlags2);
                break;
            case 2:
                Object c3 = value;
                Object i3 = value2;
                Composer composer3 = (Composer) c3;
                ((Number) i3).intValue();
                int updateChangedFlags3 = ComposerUtils.updateChangedFlags(this.flags | 1);
                SafetyUi.showAddContactSheet((ViewData) this.first, (Action) this.second, composer3, updateChangedFlags3);
                break;
            default:
                Object c4 = value;
                Object i4 = value2;
                ContactUtils.contactActions((Action) this.first, (Action) this.second, (Composer) c4, ComposerUtils.updateChangedFlags(this.flags | 1));
                break;
        }
        return Unit.INSTANCE;
    }
}
