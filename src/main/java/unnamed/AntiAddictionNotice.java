package unnamed;

/**
 * The anti-addiction (identity) notice the game server sends with the keep-alive: whether a
 * notice is due, its mode (3 = message only, otherwise the player may verify) and its text.
 */
public final class AntiAddictionNotice {

    private static boolean due;
    private static byte mode;
    private static String text;
    /** The notice handed out by the last refresh, or null. */
    private static String message;

    /** Keep-alive field: a notice is due. */
    public static void setDue(boolean value) {
        due = value;
    }

    /** Keep-alive field: the mode of the notice. */
    public static void setMode(byte value) {
        mode = value;
    }

    /** Keep-alive field: the text of the notice. */
    public static void setText(String value) {
        text = value;
    }

    /**
     * Takes a due notice with a text for this frame; once taken it is not due any more, so each
     * notice the server sends is shown once.
     */
    public static void refresh() {
        if (due && text != null && !text.equals("")) {
            message = text;
        } else {
            message = null;
        }
        due = false;
    }

    /** The notice to show now, or null when there is none. */
    public static String getMessage() {
        return message;
    }

    public static byte getMode() {
        return mode;
    }
}
