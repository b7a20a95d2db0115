/*
 * For VipMenu, add and move both place a button by addButton at (x, y); setEnabled only forwards
 * its two flags to draw.
 */
package unnamed;

/** Another name for ChatModule, used by VipMenu. */
public class CommandGroup extends ChatModule {
    public static void add(String group, String button, int x, int y) { addButton(group, button, x, y); }
    public static void move(String group, String button, int x, int y) { addButton(group, button, x, y); }
    public static void setEnabled(String group, boolean focused, boolean pressFeedback) { draw(group, focused, pressFeedback); }
}
