package unnamed;

/** Another name for MenuLoader, used by a GeneralPanel piece. */
public class TabMenu extends MenuLoader {
    public static int setupMenu(String name, int mode) { return handleInput(name, mode); }
    public static int readSelection(String name) { return getSelected(name); }
    public static void clearMenu(String name) { draw(name); }
}
