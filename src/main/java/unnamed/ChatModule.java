package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import main.MainCanvas;

/** Registry of named button groups and popup menus: Button definitions placed in a group, one selected button per group, drawn and driven by keys and touch. */
public class ChatModule {

    /**
     * One group. names and places are parallel; a place is {x, y, stacked}, where stacked 1 marks
     * a button added without a position and laid out inside the bounds.
     */
    static final class Group {
        final Vector names = new Vector();
        final Vector places = new Vector();
        short[] bounds;
        byte selected;
        /** A button queued by press(); the next update reports it as activated. */
        String pressed;
    }

    private static Hashtable groups = new Hashtable();

    private static Group find(String group) {
        return (Group) groups.get(group);
    }

    private static Group open(String group) {
        Group g = find(group);
        if (g == null) {
            g = new Group();
            groups.put(group, g);
        }
        return g;
    }

    /**
     * Makes the group known. clear true empties an existing group (buttons, bounds, selection);
     * clear false keeps what it holds, so callers that add buttons only to an empty group keep
     * their first layout.
     */
    public static void create(String group, boolean clear) {
        Group g = find(group);
        if (g == null) {
            open(group);
        } else if (clear) {
            groups.put(group, new Group());
        }
    }

    /** Makes the group known and returns how many buttons it already holds. */
    public static int prepare(String group) {
        return open(group).names.size();
    }

    /**
     * Gives the group bounds; buttons added without a position are stacked inside them. Returns
     * the number of buttons the group already holds, so 0 means the caller should add them.
     */
    public static int create(String group, int x, int y, int width, int height) {
        Group g = open(group);
        g.bounds = new short[]{(short) x, (short) y, (short) width, (short) height};
        stack(g);
        return g.names.size();
    }

    /** Sets one entry of the bounds (0 x, 1 y, 2 width, 3 height) and re-stacks the buttons. */
    public static void resize(String group, int index, int value) {
        Group g = open(group);
        if (g.bounds == null) {
            g.bounds = new short[4];
        }
        g.bounds[index] = (short) value;
        stack(g);
    }

    /** Removes every button of the group. */
    public static void clear(String group) {
        create(group, true);
    }

    /** Forgets every group. */
    public static void clear() {
        groups = new Hashtable();
    }

    public static boolean exists(String group) {
        return find(group) != null;
    }

    /** Adds a button that is stacked with the other unplaced buttons inside the group bounds. */
    public static void addButton(String group, String button) {
        Group g = open(group);
        g.names.addElement(button);
        g.places.addElement(new short[]{0, 0, 1});
        stack(g);
    }

    /** Places a button at x, y; a button already in the group is moved there. */
    public static void addButton(String group, String button, int x, int y) {
        Group g = open(group);
        int i = g.names.indexOf(button);
        if (i < 0) {
            g.names.addElement(button);
            g.places.addElement(new short[]{(short) x, (short) y, 0});
        } else {
            g.places.setElementAt(new short[]{(short) x, (short) y, 0}, i);
        }
    }

    /**
     * Stacked buttons share the bounds height evenly: with n buttons the free height is split
     * into n + 1 equal gaps, and each button is centred across the width.
     */
    private static void stack(Group g) {
        int count = 0;
        int total = 0;
        for (int i = 0; i < g.places.size(); i++) {
            if (((short[]) g.places.elementAt(i))[2] == 1) {
                count++;
                total += Button.getHeight((String) g.names.elementAt(i));
            }
        }
        if (count == 0) {
            return;
        }
        short[] b = g.bounds != null ? g.bounds : new short[4];
        int gap = (b[3] - total) / (count + 1);
        int y = b[1] + gap;
        for (int i = 0; i < g.places.size(); i++) {
            short[] p = (short[]) g.places.elementAt(i);
            if (p[2] == 1) {
                String name = (String) g.names.elementAt(i);
                p[0] = (short) (b[0] + (b[2] - Button.getWidth(name)) / 2);
                p[1] = (short) y;
                y += Button.getHeight(name) + gap;
            }
        }
    }

    public static int getButtonCount(String group) {
        Group g = find(group);
        return g == null ? 0 : g.names.size();
    }

    public static byte getSelected(String group) {
        Group g = find(group);
        return g == null ? 0 : g.selected;
    }

    /** Selects a button by index; an index past the end counts on from the first button. */
    public static void select(String group, int index) {
        Group g = open(group);
        int count = g.names.size();
        if (count > 0 && index >= count) {
            index %= count;
        }
        if (index >= 0) {
            g.selected = (byte) index;
        }
    }

    public static void select(String group, String button) {
        Group g = find(group);
        if (g != null && g.names.indexOf(button) >= 0) {
            g.selected = (byte) g.names.indexOf(button);
        }
    }

    /** Selects the button and queues it, so the next update reports it activated. */
    public static void press(String group, String button) {
        Group g = find(group);
        if (g != null && g.names.indexOf(button) >= 0) {
            g.selected = (byte) g.names.indexOf(button);
            g.pressed = button;
        }
    }

    public static String getButtonName(String group, int index) {
        Group g = find(group);
        if (g == null || index < 0 || index >= g.names.size()) {
            return "";
        }
        return (String) g.names.elementAt(index);
    }

    public static int getButtonX(String group, String button) {
        short[] p = place(group, button);
        return p == null ? 0 : p[0];
    }

    public static int getButtonY(String group, String button) {
        short[] p = place(group, button);
        return p == null ? 0 : p[1];
    }

    private static short[] place(String group, String button) {
        Group g = find(group);
        if (g == null || g.names.indexOf(button) < 0) {
            return null;
        }
        return (short[]) g.places.elementAt(g.names.indexOf(button));
    }

    /**
     * The group bounds as x, y, width, height. A group that was never given bounds reports the
     * rectangle around its buttons.
     */
    public static short[] getBounds(String group) {
        Group g = find(group);
        if (g == null) {
            return new short[4];
        }
        if (g.bounds != null) {
            return g.bounds;
        }
        int left = 0, top = 0, right = 0, bottom = 0;
        for (int i = 0; i < g.names.size(); i++) {
            String name = (String) g.names.elementAt(i);
            short[] p = (short[]) g.places.elementAt(i);
            if (i == 0 || p[0] < left) left = p[0];
            if (i == 0 || p[1] < top) top = p[1];
            if (i == 0 || p[0] + Button.getWidth(name) > right) right = p[0] + Button.getWidth(name);
            if (i == 0 || p[1] + Button.getHeight(name) > bottom) bottom = p[1] + Button.getHeight(name);
        }
        return new short[]{(short) left, (short) top, (short) (right - left), (short) (bottom - top)};
    }

    /**
     * One frame of input. Bit 1 of mode lets the group take keys, bit 2 lets it take touch.
     * Returns the selected button's name followed by a code: "2" when it was activated (fire key,
     * a tap on the already selected button while the group takes keys, or a queued press), "1"
     * when a tap selected it (a touch held into the next frame then activates it, so callers that
     * read the selection before this call act on the tapped button), and "0" otherwise. Up and
     * left step to the previous button, down and right to the next; a step past either end is not
     * taken, so the key stays for the caller.
     */
    public static String update(String group, int mode) {
        Group g = find(group);
        if (g == null) {
            return "0";
        }
        if (g.pressed != null) {
            String name = g.pressed;
            g.pressed = null;
            return name + "2";
        }
        int count = g.names.size();
        if ((mode & 2) != 0) {
            for (int i = 0; i < count; i++) {
                String name = (String) g.names.elementAt(i);
                short[] p = (short[]) g.places.elementAt(i);
                if (MainCanvas.isTouchIn((byte) MainCanvas.TOUCH_TAP, p[0], p[1], Button.getWidth(name), Button.getHeight(name))) {
                    boolean wasSelected = g.selected == i;
                    g.selected = (byte) i;
                    if ((mode & 1) != 0 && wasSelected) {
                        Input.clear();
                        return name + "2";
                    }
                    return name + "1";
                }
            }
        }
        if (count == 0) {
            return "0";
        }
        if (g.selected >= count) {
            g.selected = (byte) (count - 1);
        }
        if ((mode & 1) != 0) {
            if (g.selected > 0 && Input.consumeKey(MainCanvas.KEY_UP | MainCanvas.KEY_LEFT)) {
                g.selected--;
            } else if (g.selected < count - 1 && Input.consumeKey(MainCanvas.KEY_DOWN | MainCanvas.KEY_RIGHT)) {
                g.selected++;
            } else if (Input.consumeKey(MainCanvas.KEY_FIRE)) {
                return g.names.elementAt(g.selected) + "2";
            }
        }
        return g.names.elementAt(g.selected) + "0";
    }

    /** Polls the group with keys and touch and returns the activated button's name, or "". */
    public static String pollChoice(String group) {
        String result = update(group, 3);
        return result.endsWith("2") ? result.substring(0, result.length() - 1) : "";
    }

    /**
     * Draws every button of the group. The selected button is drawn focused while the group has
     * focus; with pressFeedback, a button under a held pointer is drawn pressed.
     */
    public static void draw(String group, boolean focused, boolean pressFeedback) {
        Group g = find(group);
        if (g == null) {
            return;
        }
        for (int i = 0; i < g.names.size(); i++) {
            drawAt(g, i, focused, pressFeedback);
        }
    }

    public static void draw(String group, boolean focused) {
        draw(group, focused, false);
    }

    /** Draws one button of the group, in the state draw gives it. */
    public static void drawButton(String group, String button, boolean focused, boolean pressFeedback) {
        Group g = find(group);
        if (g != null && g.names.indexOf(button) >= 0) {
            drawAt(g, g.names.indexOf(button), focused, pressFeedback);
        }
    }

    private static void drawAt(Group g, int i, boolean focused, boolean pressFeedback) {
        String name = (String) g.names.elementAt(i);
        short[] p = (short[]) g.places.elementAt(i);
        int state = focused && i == g.selected ? 1 : 0;
        if (pressFeedback && MainCanvas.isTouchIn((byte) MainCanvas.TOUCH_TAP, p[0], p[1], Button.getWidth(name), Button.getHeight(name))) {
            state = 2;
        }
        Button.draw(name, p[0], p[1], state);
    }

    // Other names the callers use for the members above.

    public static void reset() { clear(); }
    public static void close() { clear(); }
    public static void reset(String group, boolean clear) { create(group, clear); }
    public static void resetGroup(String group, boolean clear) { create(group, clear); }
    public static void createGroup(String group, boolean clear) { create(group, clear); }
    public static void initGroup(String group, boolean clear) { create(group, clear); }
    public static void clearPanel(String group, boolean clear) { create(group, clear); }
    public static void setActive(String group, boolean clear) { create(group, clear); }
    public static void setEnabled(String group, boolean clear) { create(group, clear); }
    public static void setVisible(String group, boolean clear) { create(group, clear); }
    public static void setLayoutDirty(String group, boolean clear) { create(group, clear); }
    public static int layoutState(String group) { return prepare(group); }
    public static int openPanel(String group) { return prepare(group); }
    public static int closeGroup(String group) { return prepare(group); }
    public static int resetButton(String group) { return prepare(group); }
    public static int show(String group) { return prepare(group); }
    public static int openPanelAt(String group, int x, int y, int width, int height) { return create(group, x, y, width, height); }
    public static int openMenu(String group, int x, int y, int width, int height) { return create(group, x, y, width, height); }
    public static int setBounds(String group, int x, int y, int width, int height) { return create(group, x, y, width, height); }
    public static void addItem(String group, String button) { addButton(group, button); }
    public static void addOption(String group, String button) { addButton(group, button); }
    public static void addButtonAt(String group, String button, int x, int y) { addButton(group, button, x, y); }
    public static void place(String group, String button, int x, int y) { addButton(group, button, x, y); }
    public static void placeAt(String group, String button, int x, int y) { addButton(group, button, x, y); }
    public static void placeButton(String group, String button, int x, int y) { addButton(group, button, x, y); }
    public static void setPosition(String group, String button, int x, int y) { addButton(group, button, x, y); }
    public static void setBounds(String group, String button, int x, int y) { addButton(group, button, x, y); }
    public static int count(String group) { return getButtonCount(group); }
    public static int size(String group) { return getButtonCount(group); }
    public static int getCount(String group) { return getButtonCount(group); }
    public static int buttonCount(String group) { return getButtonCount(group); }
    public static int getItemCount(String group) { return getButtonCount(group); }
    public static int placedCount(String group) { return getButtonCount(group); }
    public static int getPlacedCount(String group) { return getButtonCount(group); }
    public static byte getSelectedIndex(String group) { return getSelected(group); }
    public static byte selectedIndex(String group) { return getSelected(group); }
    public static byte focusedIndex(String group) { return getSelected(group); }
    public static byte getFocus(String group) { return getSelected(group); }
    public static byte getFocusIndex(String group) { return getSelected(group); }
    public static byte getChoice(String group) { return getSelected(group); }
    public static byte getState(String group) { return getSelected(group); }
    public static byte getValue(String group) { return getSelected(group); }
    public static byte getSelection(String group) { return getSelected(group); }
    public static byte getPressed(String group) { return getSelected(group); }
    public static byte getAction(String group) { return getSelected(group); }
    public static byte countOf(String group) { return getSelected(group); }
    public static void setSelected(String group, int index) { select(group, index); }
    public static void setSelectedIndex(String group, int index) { select(group, index); }
    public static void selectIndex(String group, int index) { select(group, index); }
    public static void setFocus(String group, int index) { select(group, index); }
    public static void setState(String group, int index) { select(group, index); }
    public static void setSelection(String group, int index) { select(group, index); }
    public static void setValue(String group, int index) { select(group, index); }
    public static void setButtonState(String group, int index) { select(group, index); }
    public static void setFocus(String group, String button) { select(group, button); }
    public static void selectButton(String group, String button) { press(group, button); }
    public static String handleInput(String group, int mode) { return update(group, mode); }
    public static String handleKeys(String group, int mode) { return update(group, mode); }
    public static String poll(String group, int mode) { return update(group, mode); }
    public static String pollEvent(String group, int mode) { return update(group, mode); }
    public static String pollText(String group, int mode) { return update(group, mode); }
    public static String readOption(String group, int mode) { return update(group, mode); }
    public static String waitChoice(String group, int mode) { return update(group, mode); }
    public static String getSelection(String group, int mode) { return update(group, mode); }
    public static String getValue(String group, int mode) { return update(group, mode); }
    public static String getPressed(String group, int mode) { return update(group, mode); }
    public static String getButtonText(String group, int mode) { return update(group, mode); }
    public static int buttonX(String group, String button) { return getButtonX(group, button); }
    public static int getX(String group, String button) { return getButtonX(group, button); }
    public static int getY(String group, String button) { return getButtonY(group, button); }
    public static void drawButton(String group, boolean focused) { draw(group, focused); }
    public static void drawButtons(String group, boolean focused) { draw(group, focused); }
    public static void drawComponents(String group, boolean focused) { draw(group, focused); }
    public static void drawBar(String group, boolean focused, boolean pressFeedback) { draw(group, focused, pressFeedback); }
    public static void drawGroup(String group, boolean focused, boolean pressFeedback) { draw(group, focused, pressFeedback); }
    public static void drawLayout(String group, boolean focused, boolean pressFeedback) { draw(group, focused, pressFeedback); }
    public static void drawList(String group, boolean focused, boolean pressFeedback) { draw(group, focused, pressFeedback); }
    public static void drawPanel(String group, boolean focused, boolean pressFeedback) { draw(group, focused, pressFeedback); }
    public static void setVisible(String group, boolean focused, boolean pressFeedback) { draw(group, focused, pressFeedback); }
}
