package unnamed;

/**
 * Packet module of the 0x1930-0x193E replies, whose screens the client does not hold: it keeps
 * the flag and two values the keep-alive reply carries for it and shows the server's text of its
 * replies.
 */
public class SceneHelper {

    public static byte flag;
    public static short first;
    public static short second;

    /** Keep-alive field: the flag. */
    public static void setFlag(byte value) {
        flag = value;
    }

    /** Keep-alive field: the first value. */
    public static void setFirst(short value) {
        first = value;
    }

    /** Keep-alive field: the second value. */
    public static void setSecond(short value) {
        second = value;
    }

    /** A reply of the module: a result and the server's text, shown when there is one. */
    public static void onReply(String key) {
        BinaryStore.readByte2(key);
        String message = BinaryStore.readUtf(key);
        if (message.length() > 0) {
            Painter.showMessage(message);
        }
    }
}
