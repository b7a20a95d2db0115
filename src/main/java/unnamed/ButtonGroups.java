/*
 * Static forwarders to ChatModule; the two open overloads differ in target, one-argument open
 * returning prepare and five-argument open returning create.
 */
package unnamed;

/** Another name for ChatModule, used by a CityBuildMenu piece. */
public class ButtonGroups extends ChatModule {
    public static void add(String group, String button) { addButton(group, button); }
    public static void add(String group, String button, int x, int y) { addButton(group, button, x, y); }
    public static void clearAll() { clear(); }
    public static int open(String group) { return prepare(group); }
    public static int open(String group, int x, int y, int width, int height) { return create(group, x, y, width, height); }
}
