package unnamed;

/** Another name for CityIndex, used by CityBuildMenu, GeneralPanel and LoginScreen pieces. */
public class ScrollList extends CityIndex {
    public static int itemTop(String name, int index) { return getItemY(name, index); }
    public static int getItemOffset(String name, int index) { return getItemY(name, index); }
    public static short[] bounds(String name) { return getBounds(name); }
    public static void setScrollBar(String name, int x, int y, int h) { drawScrollBar(name, x, y, h); }
}
