/*
 * Routes one stored action to one of several drawing functions in other classes, chosen by the
 * kind fixed at construction. invoke casts its first argument to I.o_2 and passes it, the action
 * and a flag value to the chosen target, then returns N3.p_2.a. The changed argument of invoke is
 * never read.
 */
package app.friends;

import app.share.ShareActions;
import app.dialogs.CommonDialogs;
import app.media.MediaPicker;
import app.contacts.ContactUtils;

public final class ActionDispatcher implements a4.e_2 {
   public final int kind;
   public final a4.a_2 action;

   public ActionDispatcher(a4.a_2 action, int changed, int kind) {
      super();
      this.kind = kind;
      this.action = action;
   }

   @Override
   public final Object invoke(Object value, Object changed) {
      // The cast throws ClassCastException if the caller passes anything other than an I.o_2.
      I.o_2 composer = (I.o_2) value;
      // Kinds 1 and 2 both open ActionDialog, and kinds 4 and 5 both open ContactsContent. Kind 0
      // and the default pass I.b_2.x(7); every other kind passes I.b_2.x(1).
      switch (kind) {
         case 0: {
            int flags = I.b_2.x(7);
            ShareActions.ShareContent(this.action, composer, flags);
            break;
         }
         case 1: {
            int flags = I.b_2.x(1);
            CommonDialogs.ActionDialog(this.action, composer, flags);
            break;
         }
         case 2: {
            int flags = I.b_2.x(1);
            CommonDialogs.ActionDialog(this.action, composer, flags);
            break;
         }
         case 3: {
            int flags = I.b_2.x(1);
            MediaPicker.PickerContent(this.action, composer, flags);
            break;
         }
         case 4: {
            int flags = I.b_2.x(1);
            ContactUtils.ContactsContent(this.action, composer, flags);
            break;
         }
         case 5: {
            int flags = I.b_2.x(1);
            ContactUtils.ContactsContent(this.action, composer, flags);
            break;
         }
         case 6: {
            int flags = I.b_2.x(1);
            FeedbackScreens.ActionRow(this.action, composer, flags);
            break;
         }
         case 7: {
            int flags = I.b_2.x(1);
            FeedbackScreens.ActionPanel(this.action, composer, flags);
            break;
         }
         // Any kind outside 0 to 7, including a negative one, draws ActionSheet.
         default: {
            int flags = I.b_2.x(7);
            FeedbackScreens.ActionSheet(this.action, composer, flags);
            break;
         }
      }
      return N3.p_2.a;
   }
}
