package app.color;

public final class Illuminants {
   public static final Illuminants INSTANCE;
   private static final Chromaticity incandescent = new Chromaticity(0.44757F, 0.40745F);
   private static final Chromaticity warmDaylight = new Chromaticity(0.34842F, 0.35161F);
   private static final Chromaticity coolWhite;

   private static final Chromaticity daylight50;
   private static final Chromaticity daylight55;
   private static final Chromaticity daylight60;
   private static final Chromaticity daylight65;

   private static final Chromaticity daylight75;
   private static final Chromaticity equalEnergy;
   private static final float[] d50Xyz;

   public final Chromaticity getCoolWhite() {
      return coolWhite;
   }

   public final Chromaticity getDaylight50() {
      return daylight50;
   }

   public final float[] getD50Xyz() {
      return d50Xyz;
   }

   public final Chromaticity getDaylight60() {
      return daylight60;
   }

   public final Chromaticity getDaylight65() {
      return daylight65;
   }

   private Illuminants() {
   }

   static {
      INSTANCE = new Illuminants();
      daylight50 = new Chromaticity(0.34567F, 0.3585F);
      daylight55 = new Chromaticity(0.33242F, 0.34743F);
      daylight60 = new Chromaticity(0.32168F, 0.33767F);
      daylight65 = new Chromaticity(0.31271F, 0.32902F);
      daylight75 = new Chromaticity(0.29902F, 0.31485F);
      equalEnergy = new Chromaticity(0.33333F, 0.33333F);
      coolWhite = new Chromaticity(0.31006F, 0.31616F);
      d50Xyz = new float[]{0.964212F, 1.0F, 0.825188F};
   }
}
