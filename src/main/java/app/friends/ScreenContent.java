/*
 * Holds sixteen Q.d_2 slots, created once in the static initializer and shared by every caller.
 * Slots 7, 8, 14, 15 and 16 take their constants from ItemKind, and all the others take theirs
 * from ScreenKind. Each slot pairs an integer key with false. The class is abstract and only
 * exposes these static fields.
 */
package app.friends;

public abstract class ScreenContent {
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
   public static final Q.d_2 slot12;
   public static final Q.d_2 slot13;
   public static final Q.d_2 slot14;
   public static final Q.d_2 slot15;
   public static final Q.d_2 slot16;

   static {
      slot1 = new Q.d_2(-2000326784, false, ScreenKind.SCREEN_SLOT_1);
      slot2 = new Q.d_2(504813099, false, ScreenKind.SCREEN_SLOT_2);
      slot3 = new Q.d_2(-2142093577, false, ScreenKind.SCREEN_SLOT_3);
      slot4 = new Q.d_2(-2066170440, false, ScreenKind.SCREEN_SLOT_4);
      slot5 = new Q.d_2(-1315550973, false, ScreenKind.SCREEN_SLOT_5);
      slot6 = new Q.d_2(866956884, false, ScreenKind.SCREEN_SLOT_6);
      slot7 = new Q.d_2(303067756, false, ItemKind.SCREEN_SLOT_7);
      slot8 = new Q.d_2(-1828597331, false, ItemKind.SCREEN_SLOT_8);
      slot9 = new Q.d_2(-930230698, false, ScreenKind.SCREEN_SLOT_9);
      slot10 = new Q.d_2(1467721298, false, ScreenKind.SCREEN_SLOT_10);
      slot11 = new Q.d_2(164054516, false, ScreenKind.SCREEN_SLOT_11);
      slot12 = new Q.d_2(-1926395163, false, ScreenKind.SCREEN_SLOT_12);
      slot13 = new Q.d_2(-895354265, false, ScreenKind.SCREEN_SLOT_13);
      slot14 = new Q.d_2(-1849481749, false, ItemKind.SCREEN_SLOT_14);
      slot15 = new Q.d_2(-1333961300, false, ItemKind.SCREEN_SLOT_15);
      slot16 = new Q.d_2(1445484541, false, ItemKind.SCREEN_SLOT_16);
   }
}
