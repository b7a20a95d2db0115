/*
 * Static forwarders from alternate method names to ChatModule's button-group methods, with no
 * state of their own; each call passes its arguments through unchanged, so behaviour and the order
 * of calls are those of ChatModule. Several names map to one target: setPos is the same call as
 * add with a position, and trigger and setStateText both press.
 */
package unnamed;

/** Another name for ChatModule, used by ArenaMenu, ChatPanel, CompanionTourScreen and the dialect-2 pieces. */
public class ButtonBar extends ChatModule {
    public static void add(String group, String button) { addButton(group, button); }
    public static void add(String group, String button, int x, int y) { addButton(group, button, x, y); }
    public static void setPos(String group, String button, int x, int y) { addButton(group, button, x, y); }
    /**
     * init and open both reach create(group, clear).
     */
    public static void init(String group, boolean clear) { create(group, clear); }
    public static void open(String group, boolean clear) { create(group, clear); }
    /**
     * Returns whatever the five-argument create returns.
     */
    public static int layout(String group, int x, int y, int width, int height) { return create(group, x, y, width, height); }
    public static int getSlot(String group) { return prepare(group); }
    public static short[] bounds(String group) { return getBounds(group); }
    public static int buttonY(String group, String button) { return getButtonY(group, button); }
    public static String getButtonKey(String group, byte index) { return getButtonName(group, index); }
    /**
     * The index comes back as a byte, as getSelected gives it.
     */
    public static byte pressedIndex(String group) { return getSelected(group); }
    public static void focus(String group, int index) { select(group, index); }
    public static void trigger(String group, String button) { press(group, button); }
    public static void setStateText(String group, String button) { press(group, button); }
    /**
     * state, getStateText and pollResult are three names for update(group, mode).
     */
    public static String state(String group, int mode) { return update(group, mode); }
    public static String getStateText(String group, int mode) { return update(group, mode); }
    public static String pollResult(String group, int mode) { return update(group, mode); }
    /**
     * drawAll and drawButtons forward to the three-argument draw; drawFocused, drawPopup and
     * drawSingle below use the two-argument draw.
     */
    public static void drawAll(String group, boolean focused, boolean pressFeedback) { draw(group, focused, pressFeedback); }
    public static void drawButtons(String group, boolean focused, boolean pressFeedback) { draw(group, focused, pressFeedback); }
    public static void drawFocused(String group, boolean focused) { draw(group, focused); }
    public static void drawPopup(String group, boolean focused) { draw(group, focused); }
    public static void drawSingle(String group, boolean focused) { draw(group, focused); }

    // one-letter names ArenaMenu uses
    public static void a(String group, String button, int x, int y) { addButton(group, button, x, y); }
    /**
     * The overloads of a differ only by parameter types: with a position it adds a button, with a
     * boolean it creates the group, and with the group alone it returns prepare's value.
     */
    public static void a(String group, boolean clear) { create(group, clear); }
    public static int a(String group) { return prepare(group); }
    /**
     * The b overloads split the same way: a position adds a button, a boolean draws the group, and
     * an int selects that index.
     */
    public static void b(String group, String button, int x, int y) { addButton(group, button, x, y); }
    public static void b(String group, boolean focused) { draw(group, focused); }
    public static void b(String group, int index) { select(group, index); }
    /**
     * Returns getButtonX for the named button.
     */
    public static int c(String group, String button) { return getButtonX(group, button); }
}
