/*
 * Reads the screen size once, when the class is first used, and derives unitSize from the width;
 * later size changes are not picked up.
 */
package unnamed;

public final class ScreenMetrics {
   public static String separator = " ";
   private static int screenWidth;
   private static int screenHeight;
   private static int unitSize;

   static {
      short[] itemOfLabel = new short[]{1755, 1762, 1760};
      short[] itemOfTabs = new short[]{};
      String[] tabs = new String[]{"", "", "", "", "", ""};
      String[] pad = new String[]{"", "", "", "", "","", "", "", "", "","", "",""};
      String[] color = new String[]{"", ""};
      int rowHeight = Painter.scaled(1);
      int itemOffsetX = Painter.scaled(2);
      int pageMargin = Painter.scaled(8);
      int itemHeight = ConfigLoader.lineHeight();
      screenWidth = ScreenUtil.getWidth();
      screenHeight = ScreenUtil.getHeight();
      int spacing = ConfigLoader.lineHeight();
      // Integer scaling against a 240-pixel width: 240 gives 5, 480 gives 10, and 320 gives 6
      // after 6.67 is truncated.
      unitSize = 5 * screenWidth / 240;
      pageMargin = Painter.scaled(8);
      itemHeight = ConfigLoader.lineHeight();
   }
}
