/*
 * Adds clearItems and ArenaMenu's one-letter names over the list methods inherited from CityIndex,
 * each passing its arguments straight to one inherited call and returning its result.
 */
package unnamed;

/** Another name for CityIndex, used by ArenaMenu and BattleFlow/CityBuildMenu pieces. */
public class ListBox extends CityIndex {
    public static void clearItems(String name) { clear(name); }

    // one-letter names ArenaMenu uses
    public static void a(String name, int height) { addItem(name, height); }
    /**
     * The a overloads are told apart only by their parameters: a short[] creates the list, one int
     * adds an item height, and three ints draw the scroll bar.
     */
    public static int a(String name, short[] rect) { return create(name, rect); }
    public static void a(String name, int x, int y, int h) { drawScrollBar(name, x, y, h); }
    public static short[] b(String name) { return getBounds(name); }
    public static void b(String name, int index) { select(name, index); }
    public static int c(String name) { return getSelected(name); }
    public static void d(String name) { remove(name); }
    /**
     * d(name) removes the list, but d(name, mode) runs update and returns its result, so mixing up
     * the two drops the list.
     */
    public static int d(String name, int mode) { return update(name, mode); }
    public static int e(String name) { return getItemCount(name); }
    public static int e(String name, int index) { return getItemY(name, index); }
    public static int f(String name, int index) { return getItemHeight(name, index); }
}
