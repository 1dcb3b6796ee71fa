/*
 * Holds named white points as Compose WhitePoint chromaticity pairs, plus one three-value array,
 * shared through static fields and the INSTANCE singleton. Two are set where they are declared and
 * the rest in the static block. Everything is assigned during class initialisation, so the getters
 * return non-null values once the class is loaded.
 */
package app.color;

import androidx.compose.ui.graphics.colorspace.WhitePoint;

public final class Illuminants {
   public static final Illuminants INSTANCE;
   private static final WhitePoint incandescent = new WhitePoint(0.44757F, 0.40745F);
   private static final WhitePoint warmDaylight = new WhitePoint(0.34842F, 0.35161F);
   private static final WhitePoint coolWhite;

   private static final WhitePoint daylight50;
   private static final WhitePoint daylight55;
   private static final WhitePoint daylight60;
   private static final WhitePoint daylight65;

   private static final WhitePoint daylight75;
   private static final WhitePoint equalEnergy;
   private static final float[] d50Xyz;

   public final WhitePoint getCoolWhite() {
      return coolWhite;
   }

   public final WhitePoint getDaylight50() {
      return daylight50;
   }

   /**
    * Returns the shared array itself, not a copy, so writing into it changes the values every
    * caller sees; its middle component is 1.0.
    */
   public final float[] getD50Xyz() {
      return d50Xyz;
   }

   public final WhitePoint getDaylight60() {
      return daylight60;
   }

   public final WhitePoint getDaylight65() {
      return daylight65;
   }

   private Illuminants() {
   }

   static {
      // INSTANCE is created before the other fields are assigned. The constructor is empty, so
      // nothing reads those fields during this step.
      INSTANCE = new Illuminants();
      daylight50 = new WhitePoint(0.34567F, 0.3585F);
      daylight55 = new WhitePoint(0.33242F, 0.34743F);
      daylight60 = new WhitePoint(0.32168F, 0.33767F);
      daylight65 = new WhitePoint(0.31271F, 0.32902F);
      daylight75 = new WhitePoint(0.29902F, 0.31485F);
      equalEnergy = new WhitePoint(0.33333F, 0.33333F);
      coolWhite = new WhitePoint(0.31006F, 0.31616F);
      d50Xyz = new float[]{0.964212F, 1.0F, 0.825188F};
   }
}
