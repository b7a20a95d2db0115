/*
 * Gives VipMenu and the BattleFlow and CityBuildMenu pieces shorter names for list calls inherited
 * from CityIndex, each forwarding its arguments unchanged.
 */
package unnamed;

/** Another name for CityIndex, used by VipMenu and BattleFlow/CityBuildMenu pieces. */
public class ItemList extends CityIndex {
    public static int size(String name) { return getItemCount(name); }
    public static int itemOffset(String name, int index) { return getItemY(name, index); }
    public static int selected(String name) { return getSelected(name); }
    /**
     * state returns the same array as getBounds, so it holds the list's bounds and no separate
     * state.
     */
    public static short[] state(String name) { return getBounds(name); }
    public static void drawBar(String name, int x, int y, int h) { drawScrollBar(name, x, y, h); }
}
