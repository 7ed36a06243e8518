/*
 * Renders one text string through AppText.render in a style chosen by kind. Kinds 0, 1 and 3 draw
 * the text with every option left at its default. Kind 2 adds padding, a medium weight and the
 * titleMedium style from the current typography. Kind 4 inserts the text into a formatted string
 * resource. Any other kind adds padding, the shared title color, a 14 sp size and a fixed
 * alignment. Every kind first checks whether the composer may skip the group.
 */
package app.friends;

import androidx.compose.foundation.layout.a_2;

import material.AppText;
import material.AppTypography;
import material.BodyTypography;
import resources.ErrorText;
import androidx.compose.ui.Modifier;
import modifiers.ModifierCompanion;
import font.FontWeight;
import androidx.compose.runtime.Composer;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import units.TextUnits;
import alignment.TextAlignment;

public final class TextBlock implements Function2 {
    public final int kind;
    public final String text;

    public TextBlock(String text, int kind) {
        this.kind = kind;
        this.text = text;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Kinds 0, 1 and 3 produce identical output, so changing one of them does not change the
        // others.
        switch (this.kind) {
            case 0:
                Composer composer = (Composer) obj;
                int i = ((Number)obj2).intValue();
                if ((i & 3) != 2 || !composer.getSkipping()) {
                    AppText.render(this.text, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 0x1FFFE);
                    // break reaches the Unit return after the switch, matching the other cases,
                    // which return Unit directly.
                    break;
                } else {
                    composer.skipToGroupEnd();
                }
                Unit unit = Unit.INSTANCE;
                return unit;
            case 1: {
                Composer composer2 = (Composer)obj;
                int i2 = ((Number)obj2).intValue();
                if ((i2 & 3) == 2 && composer2.getSkipping()) {
                    composer2.skipToGroupEnd();
                }
                else {
                    AppText.render(this.text, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer2, 0, 0, 0x1FFFE);
                }
                Unit unit2 = Unit.INSTANCE;
                return unit2;
            }
            case 2: {
                Composer composer3 = (Composer)obj;
                int i3 = ((Number)obj2).intValue();
                if ((i3 & 3) == 2 && composer3.getSkipping()) {
                    composer3.skipToGroupEnd();
                }
                else {
                    // The modifier is built from the modifier companion with 10f and 4f. The style
                    // comes from the typography provided through BodyTypography.local at this
                    // point in the tree, not from a fixed instance.
                    Modifier modifier = a_2.h(ModifierCompanion.INSTANCE, 10f, 4f);
                    AppText.render(this.text, modifier, 0L, 0L, FontWeight.Medium, 0L, null, 0L, 0, false, 0, 0, ((AppTypography)composer3.consume(BodyTypography.local)).titleMedium, composer3, 0x30030, 0, 0xFFDC);
                }
                Unit unit3 = Unit.INSTANCE;
                return unit3;
            }
            case 3: {
                Composer composer4 = (Composer)obj;
                int i4 = ((Number)obj2).intValue();
                if ((i4 & 3) == 2 && composer4.getSkipping()) {
                    composer4.skipToGroupEnd();
                }
                else {
                    AppText.render(this.text, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer4, 0, 0, 0x1FFFE);
                }
                Unit unit4 = Unit.INSTANCE;
                return unit4;
            }
            case 4: {
                Composer composer5 = (Composer)obj;
                int i5 = ((Number)obj2).intValue();
                if ((i5 & 3) == 2 && composer5.getSkipping()) {
                    composer5.skipToGroupEnd();
                }
                else {
                    // The formatted string is resolved during composition, with the text as its
                    // single format argument.
                    AppText.render(ErrorText.format(0x7F0E001F, new Object[]{this.text}, composer5), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer5, 0, 0, 0x1FFFE);
                }
                Unit unit5 = Unit.INSTANCE;
                return unit5;
            }
            default: {
                Composer composer6 = (Composer)obj;
                int i6 = ((Number)obj2).intValue();
                if ((i6 & 3) == 2 && composer6.getSkipping()) {
                    composer6.skipToGroupEnd();
                }
                else {
                    Modifier modifier2 = a_2.g(ModifierCompanion.INSTANCE, 14f);
                    long color = FeedbackScreens.titleColor;
                    long fontSize = TextUnits.sp(14);
                    // The alignment is wrapped from the raw value 3, and the title color is read
                    // from FeedbackScreens each time this runs.
                    int alignValue = 3;
                    TextAlignment textAlign = new TextAlignment(alignValue);
                    AppText.render(this.text, modifier2, color, fontSize, null, 0L, textAlign, 0L, 0, false, 0, 0, null, composer6, 0xDB0, 0, 0x1FDF0);
                }
                Unit unit6 = Unit.INSTANCE;
                return unit6;
            }
        }
        Unit unit0 = Unit.INSTANCE;
        return unit0;
    }
}
