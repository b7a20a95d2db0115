package unnamed;

/** Another name for ChatModule, used by a GeneralPanel piece. */
public class MenuList extends ChatModule {
    public static void init(String group, boolean clear) { create(group, clear); }
    public static String handle(String group, int mode) { return update(group, mode); }
}
