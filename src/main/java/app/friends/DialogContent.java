/*
 * Holds four Q.d_2 slots, each built once when the class loads, with an integer key, false, and a
 * constant from ScreenKind or ItemKind.
 */
package app.friends;

public abstract class DialogContent {
   public static final Q.d_2 slot1;
   public static final Q.d_2 slot2;
   public static final Q.d_2 slot3;
   public static final Q.d_2 slot4;

   static {
      slot1 = new Q.d_2(1227589141, false, ScreenKind.DIALOG_SLOT_1);
      slot2 = new Q.d_2(-540080105, false, ScreenKind.DIALOG_SLOT_2);
      slot3 = new Q.d_2(-1569207632, false, ScreenKind.DIALOG_SLOT_3);
      // Unlike the first three slots, this one takes its constant from ItemKind.
      slot4 = new Q.d_2(208523404, false, ItemKind.DIALOG_SLOT_4);
   }
}
