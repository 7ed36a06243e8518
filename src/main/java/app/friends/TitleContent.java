/*
 * Holds four Q.d_2 slots built once from ItemKind constants. HeaderContent uses slot1 as the title
 * of its bar.
 */
package app.friends;

public abstract class TitleContent {
   public static final Q.d_2 slot1;
   public static final Q.d_2 slot2;
   public static final Q.d_2 slot3;
   public static final Q.d_2 slot4;

   static {
      slot1 = new Q.d_2(1245777493, false, ItemKind.TITLE_SLOT_1);
      slot2 = new Q.d_2(-614686590, false, ItemKind.TITLE_SLOT_2);
      slot3 = new Q.d_2(-738466613, false, ItemKind.TITLE_SLOT_3);
      slot4 = new Q.d_2(-1296450676, false, ItemKind.TITLE_SLOT_4);
   }
}
