/*
 * Holds eleven Q.d_2 slots, built once when the class loads. Other classes refer to them, for
 * example slot7 for the preference row and slot8 for the header button. Slot 1 takes its constant
 * from FrameKind; slots 2, 6, 7 and 8 take theirs from ScreenKind; the rest take theirs from
 * ItemKind. Each slot pairs an integer key with false.
 */
package app.friends;

public abstract class RowContent {
   public static final Q.d_2 slot1;
   public static final Q.d_2 slot2;
   public static final Q.d_2 slot3;
   public static final Q.d_2 slot4;
   public static final Q.d_2 slot5;
   public static final Q.d_2 slot6;
   public static final Q.d_2 slot7;
   public static final Q.d_2 slot8;
   public static final Q.d_2 slot9;
   public static final Q.d_2 slot10;
   public static final Q.d_2 slot11;

   static {
      slot1 = new Q.d_2(294489876, false, FrameKind.ROW_SLOT_1);
      slot2 = new Q.d_2(-1352873066, false, ScreenKind.ROW_SLOT_2);
      slot3 = new Q.d_2(-895168230, false, ItemKind.ROW_SLOT_3);
      slot4 = new Q.d_2(-1718849701, false, ItemKind.ROW_SLOT_4);
      slot5 = new Q.d_2(1752436124, false, ItemKind.ROW_SLOT_5);
      slot6 = new Q.d_2(1288926516, false, ScreenKind.ROW_SLOT_6);
      slot7 = new Q.d_2(-1831837777, false, ScreenKind.ROW_SLOT_7);
      slot8 = new Q.d_2(-1713396303, false, ScreenKind.ROW_SLOT_8);
      slot9 = new Q.d_2(-1226105291, false, ItemKind.ROW_SLOT_9);
      slot10 = new Q.d_2(-1166884554, false, ItemKind.ROW_SLOT_10);
      slot11 = new Q.d_2(-1107663817, false, ItemKind.ROW_SLOT_11);
   }
}
