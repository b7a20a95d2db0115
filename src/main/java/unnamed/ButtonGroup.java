/*
 * Static forwarders to ChatModule under other names; getFocusCount returns getButtonCount,
 * focusIndex returns getSelected and clearAll calls clear.
 */
package unnamed;

/** Another name for ChatModule, used by WarScreen and BattleFlow/LoginScreen pieces. */
public class ButtonGroup extends ChatModule {
    public static void add(String group, String button, int x, int y) { addButton(group, button, x, y); }
    public static void clearAll() { clear(); }
    public static int layoutCount(String group) { return prepare(group); }
    public static int getFocusCount(String group) { return getButtonCount(group); }
    public static byte focusIndex(String group) { return getSelected(group); }
    public static void drawFocused(String group, boolean focused, boolean pressFeedback) { draw(group, focused, pressFeedback); }
}
