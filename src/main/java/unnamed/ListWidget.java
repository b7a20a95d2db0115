/*
 * Gathers every name that ChatPanel, CompanionTourScreen and the dialect-2 pieces use for list
 * calls inherited from CityIndex. Several names share one inherited call, such as count, size and
 * getSize, which all return getItemCount. None of these methods adds state or checks of its own,
 * so the list behaves exactly as the inherited methods make it.
 */
package unnamed;

/** Another name for CityIndex, used by ChatPanel, CompanionTourScreen and the dialect-2 pieces. */
public class ListWidget extends CityIndex {
    public static int attach(String name, short[] rect) { return create(name, rect); }
    public static int init(String name, short[] rect) { return create(name, rect); }
    public static void dispose(String name) { remove(name); }
    /**
     * prepare and clearItems both call clear, so a list named here is emptied the same way under
     * either name.
     */
    public static void prepare(String name) { clear(name); }
    public static void clearItems(String name) { clear(name); }
    /**
     * This addItem takes an index and sets that item's height through setItemHeight, unlike
     * ListBox's a(name, height), which calls the inherited addItem.
     */
    public static void addItem(String name, int index, int height) { setItemHeight(name, index, height); }
    public static int count(String name) { return getItemCount(name); }
    public static int size(String name) { return getItemCount(name); }
    public static int getSize(String name) { return getItemCount(name); }
    public static int itemOffset(String name, int index) { return getItemY(name, index); }
    public static int getItemOffset(String name, int index) { return getItemY(name, index); }
    public static int getOffset(String name, int index) { return getItemY(name, index); }
    public static int getIndex(String name) { return getSelected(name); }
    public static int selected(String name) { return getSelected(name); }
    public static void setIndex(String name, int index) { select(name, index); }
    /**
     * resetScroll passes a scroll offset of 0 to setScrollOffset.
     */
    public static void resetScroll(String name) { setScrollOffset(name, 0); }
    public static short[] bounds(String name) { return getBounds(name); }
    public static short[] state(String name) { return getBounds(name); }
    /**
     * poll and pollIndex both forward to update with the same mode and return its result
     * unchanged.
     */
    public static int poll(String name, int mode) { return update(name, mode); }
    public static int pollIndex(String name, int mode) { return update(name, mode); }
    public static void layout(String name, int x, int y, int h) { drawScrollBar(name, x, y, h); }
    public static void layoutScrollBar(String name, int x, int y, int h) { drawScrollBar(name, x, y, h); }
}
