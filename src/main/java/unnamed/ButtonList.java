package unnamed;

/** Another name for ChatModule, used by BattleFlow and LoginScreen pieces. */
public class ButtonList extends ChatModule {
    public static void add(String group, String button, int x, int y) { addButton(group, button, x, y); }
    public static int reset(String group) { return prepare(group); }
    public static void selectByName(String group, String button) { select(group, button); }
}
