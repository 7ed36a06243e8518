/*
 * Forwards a title and two long values to ComponentsKt.badge when invoked with a Composer and an
 * integer, with the changed mask fixed at updateChangedFlags(1); the constructor's last int is not
 * kept.
 */
package app.friends;

public final class GeoPanelContent implements Function2 {
    public final String title;
    public final long startTime;
    public final long endTime;
    public GeoPanelContent(String str, long eventTime, long j, int i) {
        this.title = str;
        this.startTime = eventTime;
        this.endTime = j;

    }

    @Override
    public Object invoke(Object value, Object value2) {
        Object c = value;
        Object i = value2;
        Composer composer = (Composer) c;
        ((Number) i).intValue();
        int updateChangedFlags2 = ComposerUtils.updateChangedFlags(1);
        ComponentsKt.badge(this.title, this.startTime, this.endTime, composer, updateChangedFlags2);
        return Unit.INSTANCE;
    }
}
