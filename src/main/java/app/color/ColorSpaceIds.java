/*
 * Defines long ids for four colour spaces, with helpers to compare them, read their upper 32 bits,
 * hash them and map them back to a name. makeId returns its argument unchanged, so each id equals
 * its literal expression. Comparison is plain equality. The Companion forwards to the static
 * getters, but only for three of the ids.
 */
package app.color;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ColorSpaceIds {

   public static final Companion Companion = new Companion(null);

   /**
    * Rgb色彩空间
    */
   private static final long rgbId = makeId(12884901888L | 0L);

   /** 1代表XYZ色彩空间 */
   private static final long xyzId = makeId(12884901888L | 1L);

   /** 2代表Lab色彩空间*/
   private static final long labId = makeId(12884901888L | 2L);

   /** CMYK色彩空间 */
   private static final long cmykId = makeId(17179869184L | 3L);

   public static final long getLabId() {
      return labId;
   }

   public static final long getRgbId() {
      return rgbId;
   }

   public static final long getXyzId() {
      return xyzId;
   }

   /** 直接返回打包后的id */
   public static long makeId(long id) {
      return id;
   }

   /** 比较两个色彩空间 */
   public static final boolean isSameSpace(long a, long b) {
      // Plain value equality, so two ids match only when all 64 bits are identical.
      return a == b;
   }

   /** 取id的高32位 */
   public static final int getUpperBits(long id) {
      // The arithmetic shift sign-extends, but the int cast keeps exactly bits 32 to 63, so the
      // sign of the result follows bit 63.
      int upperBits = (int)(id >> 32);
      return upperBits;
   }

   public static int hashId(long id) {
      // Long.hashCode folds the two 32-bit halves together with XOR.
      return Long.hashCode(id);
   }

   /**
    * 返回字符串 “Rgb”、“Xyz”、“Lab” 、“Cmyk”、“Unknown”中的一种
    *
    * @param id 色彩空间Id
    * @return 返回字符串 “Rgb”、“Xyz”、“Lab” 、“Cmyk”、“Unknown”中的一种
    */
   public static String toName(long id) {
      String name;
      // Checks run in a fixed order and the first equal id wins. An id that matches none of them
      // gives "Unknown".
      if (isSameSpace(id, rgbId)) {
         name = "Rgb";
      } else if (isSameSpace(id, xyzId)) {
         name = "Xyz";
      } else if (isSameSpace(id, labId)) {
         name = "Lab";
      } else if (isSameSpace(id, cmykId)) {
         name = "Cmyk";
      } else {
         name = "Unknown";
      }

      return name;
   }

   public static final class Companion {
      public final long getRgbId() {
         return ColorSpaceIds.getRgbId();
      }

      public final long getXyzId() {
         return ColorSpaceIds.getXyzId();
      }

      public final long getLabId() {
         return ColorSpaceIds.getLabId();
      }

      private Companion() {
      }

      /**
       * The public static Companion field is built through this constructor with a null marker,
       * which is then ignored.
       */
      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
