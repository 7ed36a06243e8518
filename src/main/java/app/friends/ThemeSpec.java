/*
 * Defines the app's Material theme values and a composable that applies them. The light scheme is
 * built through ColorSchemeFactory from fixed ARGB values. The dark scheme is built directly and
 * mixes fixed values with shared ColorTokens. The typography copies standard text styles with
 * heavier weights and a few new sizes, and the shapes give five rounded corner sizes.
 * ThemedContent reads the device configuration during composition and wraps the given content in
 * MaterialTheme, using the dark or light scheme.
 */
package app.friends;

import material.AppTypography;
import androidx.compose.material3.ColorScheme;
import material.ColorSchemeFactory;
import androidx.compose.material3.MaterialTheme;
import material.Shapes;
import androidx.compose.ui.text.TextStyle;
import tokens.TextStyles;
import tokens.ColorTokens;
import font.FontWeight;
import androidx.compose.runtime.Composer;
import runtime.ScopeUpdate;
import composables.ComposableLambda;
import units.TextUnits;
import graphics.Color;
import graphics.ColorFactory;
import app.profile.DispatchingInvoker;
import shapes.CornerShapes;

import android.content.res.Configuration;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

public abstract class ThemeSpec {
    /**
     * Colors not given here are filled in by the factory according to the trailing mask and flags.
     * Changing the argument list also means keeping that mask in step.
     */
    public static final ColorScheme LightColors = ColorSchemeFactory.lightColors(
        ColorFactory.fromArgb(4287257088L),
        Color.White,
        ColorFactory.fromArgb(4294958752L),
        ColorFactory.fromArgb(4281015552L),
        ColorFactory.fromArgb(4285226303L),
        Color.White,
        ColorFactory.fromArgb(4294238908L),
        ColorFactory.fromArgb(4280556036L),
        ColorFactory.fromArgb(4279990842L),
        Color.White,
        ColorFactory.fromArgb(4290638024L),
        ColorFactory.fromArgb(4278198544L),
        ColorFactory.fromArgb(4294966255L),
        ColorFactory.fromArgb(4280228627L),
        ColorFactory.fromArgb(4294966255L),
        ColorFactory.fromArgb(4280228627L),
        ColorFactory.fromArgb(4293911756L),
        ColorFactory.fromArgb(4283319865L),
        ColorFactory.fromArgb(4290386458L),
        Color.White,
        ColorFactory.fromArgb(4294957782L),
        ColorFactory.fromArgb(4282449922L),
        ColorFactory.fromArgb(4286543463L),
        ColorFactory.fromArgb(4292464056L),
        ColorFactory.fromArgb(4294701273L),
        ColorFactory.fromArgb(4294306514L),
        ColorFactory.fromArgb(4293911756L),
        ColorFactory.fromArgb(4294964963L),
        Color.White,
        808976400, 8);

    /**
     * All colors are passed in order to the constructor, so inserting or removing an argument
     * shifts the role of every later value.
     */
    public static final ColorScheme DarkColors = new ColorScheme(
        ColorFactory.fromArgb(4294294856L),
        ColorFactory.fromArgb(4282723072L),
        ColorFactory.fromArgb(4284694528L),
        ColorFactory.fromArgb(4294958752L),
        ColorTokens.inversePrimary,
        ColorFactory.fromArgb(4292330656L),
        ColorFactory.fromArgb(4282003221L),
        ColorFactory.fromArgb(4283581738L),
        ColorFactory.fromArgb(4294238908L),
        ColorFactory.fromArgb(4287355038L),
        ColorFactory.fromArgb(4278204697L),
        ColorFactory.fromArgb(4278211111L),
        ColorFactory.fromArgb(4290638024L),
        ColorFactory.fromArgb(4279702283L),
        ColorFactory.fromArgb(4293648852L),
        ColorFactory.fromArgb(4279702283L),
        ColorFactory.fromArgb(4293648852L),
        ColorFactory.fromArgb(4283319865L),
        ColorFactory.fromArgb(4291937716L),
        ColorFactory.fromArgb(4294294856L),
        ColorTokens.inverseSurface,
        ColorTokens.inverseOnSurface,
        ColorFactory.fromArgb(4294948011L),
        ColorFactory.fromArgb(4285071365L),
        ColorFactory.fromArgb(4287823882L),
        ColorFactory.fromArgb(4294957782L),
        ColorFactory.fromArgb(4288319360L),
        ColorFactory.fromArgb(4283319865L),
        ColorTokens.scrim,
        ColorTokens.surfaceBright,
        ColorTokens.surfaceContainer,
        ColorFactory.fromArgb(4280557334L),
        ColorFactory.fromArgb(4281280800L),
        ColorFactory.fromArgb(4282004265L),
        ColorFactory.fromArgb(4280294162L),
        ColorFactory.fromArgb(4279307783L));

    /**
     * Most entries keep their base size and change only the weight. headlineMedium is set to 26 sp
     * and headlineSmall to 22 sp. The trailing numbers tell copy which fields to override.
     */
    public static final AppTypography Typography = new AppTypography(
        TextStyle.copy(TextStyles.displaySmall, 0L, 0L, FontWeight.SemiBold, null, 0L, 0L, null, 16777211),
        TextStyle.copy(TextStyles.headlineMedium, 0L, TextUnits.sp(26), FontWeight.SemiBold, null, 0L, 0L, null, 16777209),
        TextStyle.copy(TextStyles.headlineSmall, 0L, TextUnits.sp(22), FontWeight.SemiBold, null, 0L, 0L, null, 16777209),
        TextStyle.copy(TextStyles.titleLarge, 0L, 0L, FontWeight.Medium, null, 0L, 0L, null, 16777211),
        TextStyle.copy(TextStyles.titleMedium, 0L, 0L, FontWeight.Medium, null, 0L, 0L, null, 16777211),
        TextStyle.copy(TextStyles.titleSmall, 0L, 0L, FontWeight.Medium, null, 0L, 0L, null, 16777211),
        TextStyles.bodyLarge,
        TextStyles.bodyMedium,
        TextStyles.bodySmall,
        TextStyle.copy(TextStyles.labelLarge, 0L, 0L, FontWeight.Medium, null, 0L, 0L, null, 16777211),
        TextStyles.labelMedium,
        TextStyles.labelSmall,
        11);

    /**
     * Radii rise from 8 to 28 across the five size steps, smallest first.
     */
    public static final Shapes Shapes = new Shapes(CornerShapes.rounded(8), CornerShapes.rounded(12), CornerShapes.rounded(16), CornerShapes.rounded(24), CornerShapes.rounded(28));

    public static final void ThemedContent(ComposableLambda content, Composer composer, int changed) {
        // The restart group must be closed by the endRestartGroup call below on both the render
        // and skip paths.
        composer.startRestartGroup(-1911687912);
        if ((changed & 3) != 2 || !composer.getSkipping()) {
            // Reading the configuration through the composition local means a night-mode change is
            // seen on the next recomposition. For example, a uiMode of 0x21 masks to 0x20, which
            // is 32, so the dark scheme is used.
            int uiMode = ((Configuration)composer.consume(AndroidCompositionLocals_androidKt.a)).uiMode;
            // UI_MODE_NIGHT_YES selects the dark scheme.
            MaterialTheme.wrap(
                (uiMode & 0x30) == 32 ? DarkColors : LightColors,
                Shapes,
                Typography,
                content,
                composer,
                3504
            );
        } else {
            composer.skipToGroupEnd();
        }
        // A null result means no restart scope was recorded, so there is nothing to attach.
        ScopeUpdate scopeUpdate = composer.endRestartGroup();
        if (scopeUpdate != null) {
            // The block is what recomposition runs, so it carries the same content and changed
            // flags to call ThemedContent again.
            scopeUpdate.block = new DispatchingInvoker(content, changed);
        }
    }
}
