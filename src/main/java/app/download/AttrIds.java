/*
 * Holds a fixed table of four integer attribute ids for shared use.
 */
package app.download;

public abstract class AttrIds {
   public static final int[] attrIds;

   static {
      attrIds = new int[]{2130968709, 2130968710, 2130968888, 2130968972};
   }
}
