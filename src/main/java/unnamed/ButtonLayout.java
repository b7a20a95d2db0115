/*
 * Static forwarders to ChatModule: add, open, layout and focus reach addButton, create, the
 * five-argument create and select.
 */
package unnamed;

/** Another name for ChatModule, used by a CityBuildMenu piece. */
public class ButtonLayout extends ChatModule {
    public static void add(String group, String button) { addButton(group, button); }
    public static void open(String group, boolean clear) { create(group, clear); }
    public static int layout(String group, int x, int y, int width, int height) { return create(group, x, y, width, height); }
    public static void focus(String group, int index) { select(group, index); }
}
