/*
 * Static forwarders to ChatModule; clear(group, flag) calls create, not clear, and layoutCount,
 * bounds and pollCommand return prepare, getBounds and update.
 */
package unnamed;

/** Another name for ChatModule, used by CityBuildMenu and GeneralPanel pieces. */
public class ButtonPanel extends ChatModule {
    public static void clear(String group, boolean clear) { create(group, clear); }
    public static int layoutCount(String group) { return prepare(group); }
    public static short[] bounds(String group) { return getBounds(group); }
    public static String pollCommand(String group, int mode) { return update(group, mode); }
    public static void drawPanel(String group, boolean focused) { draw(group, focused); }
    public static void drawMenu(String group, boolean focused, boolean pressFeedback) { draw(group, focused, pressFeedback); }
}
