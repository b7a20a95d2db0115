package unnamed;

/**
 * Packet module of the 0x1170-0x1176 replies, whose screens the client does not hold: keeps the
 * result of its last reply for the session (GameState.reset clears it) and shows the server's text.
 */
public class SceneReset {

    /** Result code of the last reply, -1 when none came in this session. */
    public static byte result = -1;

    /** A reply of the module: a result and the server's text, shown when there is one. */
    public static void onReply(String key) {
        result = BinaryStore.readByte2(key);
        String message = BinaryStore.readUtf(key);
        if (message.length() > 0) {
            Painter.showMessage(message);
        }
    }

    public static void reset() {
        result = -1;
    }
}
