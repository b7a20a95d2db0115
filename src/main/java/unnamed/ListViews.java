/*
 * Names the CityBuildMenu pieces use for inherited CityIndex list calls, forwarding each argument
 * unchanged.
 */
package unnamed;

/** Another name for CityIndex, used by CityBuildMenu pieces. */
public class ListViews extends CityIndex {
    /**
     * open returns whatever create returns for the name and rectangle.
     */
    public static int open(String name, short[] rect) { return create(name, rect); }
    public static void add(String name, int height) { addItem(name, height); }
    public static int size(String name) { return getItemCount(name); }
    public static int getItemOffset(String name, int index) { return getItemY(name, index); }
    public static short[] bounds(String name) { return getBounds(name); }
}
