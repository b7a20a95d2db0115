package unnamed;

/** Another name for MenuLoader, used by ChatPanel, LoginScreen and the dialect-2 pieces. */
public class DialogStore extends MenuLoader {
    public static void reset(String name) { remove(name); }
    public static void drawTabs(String name) { draw(name); }
    public static void drawLabel(String name) { draw(name); }
    public static void refresh(String name) { draw(name); }
}
