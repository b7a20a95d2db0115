/*
 * Static short names over ChatModule's button groups: each method passes its group name and
 * arguments unchanged to one inherited ChatModule call, so one string names the group across
 * calls.
 */
package unnamed;

/** Another name for ChatModule, used by a GeneralPanel piece. */
public class Menus extends ChatModule {
    public static void add(String group, String button) { addButton(group, button); }
    public static void addAt(String group, String button, int x, int y) { addButton(group, button, x, y); }
    /**
     * This calls create(group, clear); Painter calls create with true on its dialog group before
     * adding that dialog's buttons again.
     */
    public static void clear(String group, boolean clear) { create(group, clear); }
    public static int open(String group) { return prepare(group); }
    public static int openAt(String group, int x, int y, int width, int height) { return create(group, x, y, width, height); }
    public static byte selected(String group) { return getSelected(group); }
    public static String state(String group, int mode) { return update(group, mode); }
}
