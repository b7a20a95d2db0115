package unnamed;

/** Another name for ConfigLoader, used by BattleFlow; here getWidth(String) measures text, not an image. */
public class TextFont extends ConfigLoader {
    public static int getWidth(String text) {
        return stringWidth(text);
    }
}
