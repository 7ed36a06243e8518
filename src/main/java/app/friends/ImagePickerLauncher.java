/*
 * Picker launcher run as a no-argument callback. Depending on kind, it asks the ResultLauncher for
 * an image by MIME type or for a phone contact through a PICK intent.
 */
package app.friends;

import android.content.Intent;
import android.provider.ContactsContract;

import activity.ResultLauncher;
import common.CoroutineUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ImagePickerLauncher implements Function0 {
   public final int kind;
   public final ResultLauncher launcher;

   public ImagePickerLauncher(ResultLauncher launcher, int kind) {
      this.kind = kind;
      this.launcher = launcher;
   }

   @Override
   public final Object invoke() {
      switch(this.kind) {
      case 0: {
         String mimeType = "image/*";
         launcher.launch(mimeType);
         break;
      }
      case 1: {
         String mimeType = "image/*";
         launcher.launch(mimeType);
         break;
      }
      default: {

         // An exception thrown by this launch is caught and not rethrown, so invoke still returns
         // Unit.
         try {
            launcher.launch(new Intent("android.intent.action.PICK", ContactsContract.CommonDataKinds.Phone.CONTENT_URI));
         } catch (Throwable e) {
            CoroutineUtils.createFailure(e);
         }
      }
      }

      return Unit.INSTANCE;
   }
}
