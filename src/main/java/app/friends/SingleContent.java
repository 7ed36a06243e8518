/*
 * Holds a single Q.d_2 slot built once from an ItemKind constant.
 */
package app.friends;

public abstract class SingleContent {
   public static final Q.d_2 slot1;

   static {
      slot1 = new Q.d_2(73729838, false, ItemKind.SINGLE_SLOT_1);
   }
}
