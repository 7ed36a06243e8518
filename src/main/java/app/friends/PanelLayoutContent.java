/*
 * Forwards a modifier, a click Action, a long value and a content lambda to
 * ComponentsKt.actionButton when invoked with a Composer and an integer.
 */
package app.friends;

public final class PanelLayoutContent implements Function2 {
    public final Modifier modifier;
    public final Action onClick;
    public final long detailsVisible;
    public final ComposableLambda content;
    public final int changed;
    public final int defaultFlags;
    public PanelLayoutContent(Modifier modifier, Action action, long visibilityFlag, ComposableLambda composableLambda, int i, int i2) {
        this.modifier = modifier;
        this.onClick = action;
        this.detailsVisible = visibilityFlag;
        this.content = composableLambda;
        this.changed = i;
        this.defaultFlags = i2;

    }

    @Override
    public Object invoke(Object value, Object value2) {
        Object c = value;
        Object i = value2;
        Composer composer = (Composer) c;
        ((Number) i).intValue();
        // The stored changed mask always has bit 0 set before updateChangedFlags, so 6 becomes 7.
        // defaultFlags is passed through unchanged as the last argument.
        int updateChangedFlags2 = ComposerUtils.updateChangedFlags(this.changed | 1);
        ComponentsKt.actionButton(this.modifier, this.onClick, this.detailsVisible, this.content, composer, updateChangedFlags2, this.defaultFlags);
        return Unit.INSTANCE;
    }
}
