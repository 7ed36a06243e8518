/*
 * Composable content lambda that draws one element chosen by kind. Kinds 0, 2 and 3 and the
 * default show a text, and kind 1 shows bottom-sheet content. The stored value must match the
 * kind: a TabItem for 0, ScaffoldTokens for 1, an Integer resource id for 2, a DetailField for 3,
 * and a ReportTarget for any other kind. A mismatched value throws ClassCastException when drawn.
 */
package app.friends;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import material.AppText;
import material.BottomSheetHost;
import material.ScaffoldTokens;
import resources.ErrorText;

public final class ListContent implements Function2 {
   public final int kind;
   public final Object value;

   public ListContent(Object value, int kind) {
      this.kind = kind;
      this.value = value;
   }

   @Override
   public final Object invoke(Object composerArg, Object changed) {
      // Each case skips recomposition when nothing changed and the composer allows skipping.
      switch(this.kind) {
      case 0: {
         Composer composer = (Composer)composerArg;
         // The low two bits of changed are tested. For example, changed 2 gives 2 & 3 = 2, so the
         // group is skipped if the composer allows it, while changed 1 gives 1 and the text is
         // drawn.
         if ((((Number)changed).intValue() & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
         } else {
            // The label is resolved to a string through the composer, then shown with AppText's
            // default styling arguments.
            AppText.text(ErrorText.string(((TabItem)this.value).label, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
         }

         return Unit.INSTANCE;
      }
      case 1: {
         Composer composer = (Composer)composerArg;
         if ((((Number)changed).intValue() & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
         } else {
            // The ScaffoldTokens value is passed straight to BottomSheetHost.content, with the two
            // optional arguments left null.
            BottomSheetHost.content((ScaffoldTokens)this.value, null, null, composer, 6);
         }

         return Unit.INSTANCE;
      }
      case 2: {
         Composer composer = (Composer)composerArg;
         if ((((Number)changed).intValue() & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
         } else {
            // The value itself is the resource id, so it is unboxed from Integer; a null value
            // would throw.
            AppText.text(ErrorText.string((Integer)this.value, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
         }

         return Unit.INSTANCE;
      }
      case 3: {
         Composer composer = (Composer)composerArg;
         if ((((Number)changed).intValue() & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
         } else {
            AppText.text(ErrorText.string(((DetailField)this.value).label, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
         }

         return Unit.INSTANCE;
      }
      default: {
         Composer composer = (Composer)composerArg;
         if ((((Number)changed).intValue() & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
         } else {
            // The target's name is the only format argument given to the formatted string
            // resource.
            Object[] formatArgs = new Object[]{((ReportTarget)this.value).name};
            AppText.text(ErrorText.formattedString(2131624389, formatArgs, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
         }

         return Unit.INSTANCE;
      }
      }
   }
}
