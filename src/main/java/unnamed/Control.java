package unnamed;

/** Another name for Input, used by WarScreen. */
public class Control extends Input {
    public static String getInput(String key) {
        return getText(key);
    }

    public static void removeInput(String key) {
        clearText(key);
    }
}
