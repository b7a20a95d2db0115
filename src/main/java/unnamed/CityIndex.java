package unnamed;

import java.util.Hashtable;

import main.MainCanvas;

/** Registry of named scrolling lists: rows of given heights inside a rectangle, one selected row and a scroll offset, driven by keys and touch. */
public class CityIndex {

    /** Space left below every row; row positions and the content height include it. */
    private static final int ROW_GAP = 3;

    /** One list. */
    static final class Entry {
        /**
         * x, y, width, height, scroll offset, content height. getBounds hands this array out
         * itself, so callers that write [4] move the list.
         */
        final short[] state = new short[6];
        int[] heights = new int[8];
        int count;
        int selected;
        /** x, y, length, width of a scroll bar that can be dragged; null when none was given. */
        short[] bar;
        /** Pointer y of the last touch inside the list, -1 when none is held. */
        int touchY = -1;
    }

    private static Hashtable lists = new Hashtable();

    private static Entry find(String name) {
        return (Entry) lists.get(name);
    }

    /** Registers an empty list in rect (x, y, width, height), replacing any list of that name. Returns 0 once stored. */
    public static int create(String name, short[] rect) {
        Entry e = new Entry();
        for (int i = 0; i < 4 && i < rect.length; i++) {
            e.state[i] = rect[i];
        }
        lists.put(name, e);
        return 0;
    }

    /** Registers an empty list whose rectangle is given later. */
    public static void create(String name) {
        create(name, new short[4]);
    }

    /** Removes every row and scrolls back to the top; the rectangle stays. */
    public static void clear(String name) {
        Entry e = find(name);
        if (e != null) {
            e.count = 0;
            e.selected = 0;
            e.state[4] = 0;
            e.state[5] = 0;
        }
    }

    public static void remove(String name) {
        lists.remove(name);
    }

    public static void clearAll() {
        lists = new Hashtable();
    }

    /** Appends a row of the given height. */
    public static void addItem(String name, int height) {
        Entry e = find(name);
        if (e != null) {
            setItemHeight(name, e.count, height);
        }
    }

    /** Sets the height of row index, adding rows up to it when the list is shorter. */
    public static void setItemHeight(String name, int index, int height) {
        Entry e = find(name);
        if (e == null || index < 0) {
            return;
        }
        if (index >= e.heights.length) {
            int[] grown = new int[index + 8];
            System.arraycopy(e.heights, 0, grown, 0, e.count);
            e.heights = grown;
        }
        while (e.count <= index) {
            e.heights[e.count++] = 0;
        }
        e.heights[index] = height;
        int total = 0;
        for (int i = 0; i < e.count; i++) {
            total += e.heights[i] + ROW_GAP;
        }
        e.state[5] = (short) total;
    }

    public static int getItemCount(String name) {
        Entry e = find(name);
        return e == null ? 0 : e.count;
    }

    /** Top of row index inside the content, before scrolling. */
    public static int getItemY(String name, int index) {
        Entry e = find(name);
        int y = 0;
        if (e != null) {
            for (int i = 0; i < index && i < e.count; i++) {
                y += e.heights[i] + ROW_GAP;
            }
        }
        return y;
    }

    public static int getItemHeight(String name, int index) {
        Entry e = find(name);
        return e == null || index < 0 || index >= e.count ? 0 : e.heights[index];
    }

    public static int getSelected(String name) {
        Entry e = find(name);
        return e == null ? 0 : e.selected;
    }

    /** Selects a row (kept within the list) and scrolls so that it is in view. */
    public static void select(String name, int index) {
        Entry e = find(name);
        if (e == null) {
            return;
        }
        if (index > e.count - 1) {
            index = e.count - 1;
        }
        e.selected = index < 0 ? 0 : index;
        if (e.count > 0) {
            int top = getItemY(name, e.selected);
            if (top < e.state[4]) {
                setScrollOffset(name, top);
            } else if (top + e.heights[e.selected] > e.state[4] + e.state[3]) {
                setScrollOffset(name, top + e.heights[e.selected] - e.state[3]);
            }
        }
    }

    /** Scrolls to offset, kept between 0 and the content height less the visible height. */
    public static void setScrollOffset(String name, int offset) {
        Entry e = find(name);
        if (e == null) {
            return;
        }
        int max = e.state[5] - e.state[3];
        if (offset > max) {
            offset = max;
        }
        e.state[4] = (short) (offset < 0 ? 0 : offset);
    }

    /** The state array x, y, width, height, scroll offset, content height; null for an unknown list. */
    public static short[] getBounds(String name) {
        Entry e = find(name);
        return e == null ? null : e.state;
    }

    /** Gives the list a scroll bar (x, y, length, width) that a touch can drag. */
    public static void setScrollBarBounds(String name, short[] bar) {
        Entry e = find(name);
        if (e != null) {
            e.bar = bar;
        }
    }

    /**
     * One frame of input. Bit 1 of mode lets the list take keys, bit 2 lets it take touch.
     * Returns -1 for up on the first row, the row count for down on the last row, 10000 + row
     * when the selected row is activated (fire key, or a tap on it while the list takes keys),
     * -100 - row when a tap selects a row, and otherwise the selected row. Dragging inside the
     * list or along its scroll bar scrolls it.
     */
    public static int update(String name, int mode) {
        Entry e = find(name);
        if (e == null) {
            return -1;
        }
        short[] s = e.state;
        if ((mode & 2) != 0) {
            if (e.bar != null && e.bar[2] > 0
                    && MainCanvas.isTouchIn((byte) (MainCanvas.TOUCH_TAP | 8), e.bar[0] - 5, e.bar[1], e.bar[3] + 10, e.bar[2])) {
                setScrollOffset(name, (MainCanvas.touchY - e.bar[1]) * (s[5] - s[3]) / e.bar[2]);
                return e.selected;
            }
            if (e.touchY >= 0 && MainCanvas.isTouchIn((byte) 8, s[0], s[1], s[2], s[3])) {
                setScrollOffset(name, s[4] - (MainCanvas.touchY - e.touchY));
                e.touchY = MainCanvas.touchY;
                return e.selected;
            }
            e.touchY = -1;
            if (MainCanvas.isTouchIn((byte) MainCanvas.TOUCH_TAP, s[0], s[1], s[2], s[3])) {
                e.touchY = MainCanvas.touchY;
                int y = e.touchY - s[1] + s[4];
                Input.clear();
                for (int row = 0; row < e.count; row++) {
                    int top = getItemY(name, row);
                    if (y >= top && y < top + e.heights[row] + ROW_GAP) {
                        if ((mode & 1) != 0 && row == e.selected) {
                            return 10000 + row;
                        }
                        select(name, row);
                        return -100 - row;
                    }
                }
                return e.selected;
            }
        }
        if ((mode & 1) != 0) {
            if (Input.consumeKey(MainCanvas.KEY_UP)) {
                if (e.selected <= 0) {
                    return -1;
                }
                select(name, e.selected - 1);
            } else if (Input.consumeKey(MainCanvas.KEY_DOWN)) {
                if (e.selected >= e.count - 1) {
                    return e.count;
                }
                select(name, e.selected + 1);
            } else if (e.count > 0 && Input.consumeKey(MainCanvas.KEY_FIRE)) {
                return 10000 + e.selected;
            }
        }
        return e.selected;
    }

    /** Draws the list's vertical scroll bar at x, y, h long, when the rows are taller than the list. */
    public static void drawScrollBar(String name, int x, int y, int h) {
        Entry e = find(name);
        if (e != null && e.state[5] > e.state[3]) {
            Painter.drawScrollBar(x, (short) y, h, e.state[5] - e.state[3], e.state[4], 3);
        }
    }

    // Other names the callers use for the members above.

    public static void clear() { clearAll(); }
    public static void init() { clearAll(); }
    public static void reset(String name) { clear(name); }
    public static void createList(String name) { create(name); }
    public static int register(String name, short[] rect) { return create(name, rect); }
    public static int setBounds(String name, short[] rect) { return create(name, rect); }
    public static void addRow(String name, int height) { addItem(name, height); }
    public static int itemCount(String name) { return getItemCount(name); }
    public static int getCount(String name) { return getItemCount(name); }
    public static int getRowCount(String name) { return getItemCount(name); }
    public static int getLength(String name) { return getItemCount(name); }
    public static int countOf(String name) { return getItemCount(name); }
    public static int itemY(String name, int index) { return getItemY(name, index); }
    public static int getItemPos(String name, int index) { return getItemY(name, index); }
    public static int getRowY(String name, int index) { return getItemY(name, index); }
    public static int getRowOffset(String name, int index) { return getItemY(name, index); }
    public static int getRowValue(String name, int index) { return getItemY(name, index); }
    public static int getSelectedIndex(String name) { return getSelected(name); }
    public static int selectedIndex(String name) { return getSelected(name); }
    public static int getCursor(String name) { return getSelected(name); }
    public static int getFocus(String name) { return getSelected(name); }
    /** The index update reports when DOWN leaves the last row: the focus passes below the list. */
    public static int getFocusIndex(String name) { return getItemCount(name); }
    public static int rowOf(String name) { return getSelected(name); }
    public static void setSelected(String name, int index) { select(name, index); }
    public static void setPosition(String name, int index) { select(name, index); }
    public static void setScroll(String name, int offset) { setScrollOffset(name, offset); }
    public static short[] getState(String name) { return getBounds(name); }
    public static short[] getLayout(String name) { return getBounds(name); }
    public static short[] getMetrics(String name) { return getBounds(name); }
    public static short[] getRect(String name) { return getBounds(name); }
    public static int handleInput(String name, int mode) { return update(name, mode); }
    public static int pick(String name, int mode) { return update(name, mode); }
    public static int pollSelection(String name, int mode) { return update(name, mode); }
    public static int getHover(String name, int mode) { return update(name, mode); }
    public static int getIndex(String name, int mode) { return update(name, mode); }
    public static void drawScrollbar(String name, int x, int y, int h) { drawScrollBar(name, x, y, h); }
    public static void drawList(String name, int x, int y, int h) { drawScrollBar(name, x, y, h); }
    public static void setBounds(String name, int x, int y, int h) { drawScrollBar(name, x, y, h); }
}
