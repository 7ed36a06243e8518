/*
 * Composable lambda that shows the "name" string of a JSON object as a text. Every kind, 0 through
 * 3 and the default, runs identical steps, so kind does not change the output; it only separates
 * call sites that share this class. The JSON object is read again on each recomposition that is
 * not skipped, so later changes to it appear on the next draw.
 */
package app.friends;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import material.AppText;

import org.json.JSONObject;

public final class NameTextContent implements Function2 {
   public final int kind;
   public final JSONObject json;

   public NameTextContent(JSONObject json, int kind) {
      this.kind = kind;
      this.json = json;
   }

   @Override
   public final Object invoke(Object composerArg, Object changed) {
      // Each case skips recomposition when nothing changed and the composer allows skipping.
      switch(this.kind) {
      case 0: {
         Composer composer = (Composer)composerArg;
         // For example, changed 6 gives 6 & 3 = 2, and with skipping allowed the previous text is
         // kept. Changed 0 gives 0, so the name is read and drawn again.
         if ((((Number)changed).intValue() & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
         } else {
            String key = "name";
            // The name is read through ApiHelper.getStringOrEmpty, and its result is passed
            // directly to AppText.
            String name = ApiHelper.getStringOrEmpty(this.json, key);
            // Every argument except the text and the composer keeps the value used by the other
            // text calls in this package.
            AppText.text(name, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
         }

         return Unit.INSTANCE;
      }
      case 1: {
         Composer composer = (Composer)composerArg;
         if ((((Number)changed).intValue() & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
         } else {
            String key = "name";
            String name = ApiHelper.getStringOrEmpty(this.json, key);
            AppText.text(name, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
         }

         return Unit.INSTANCE;
      }
      case 2: {
         Composer composer = (Composer)composerArg;
         if ((((Number)changed).intValue() & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
         } else {
            String key = "name";
            String name = ApiHelper.getStringOrEmpty(this.json, key);
            AppText.text(name, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
         }

         return Unit.INSTANCE;
      }
      case 3: {
         Composer composer = (Composer)composerArg;
         if ((((Number)changed).intValue() & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
         } else {
            String key = "name";
            String name = ApiHelper.getStringOrEmpty(this.json, key);
            AppText.text(name, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
         }

         return Unit.INSTANCE;
      }
      default: {
         Composer composer = (Composer)composerArg;
         if ((((Number)changed).intValue() & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
         } else {
            String key = "name";
            String name = ApiHelper.getStringOrEmpty(this.json, key);
            AppText.text(name, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
         }

         return Unit.INSTANCE;
      }
      }
   }
}
