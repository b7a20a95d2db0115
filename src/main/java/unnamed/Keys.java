package unnamed;

/** Another name for Input, used by BattleFlow and LoginScreen pieces. */
public class Keys extends Input {
    public static boolean isReleased(int mask) {
        return isKeyHeld(mask);
    }

    public static boolean wasReleased(int mask) {
        return isKeyHeld(mask);
    }
}
