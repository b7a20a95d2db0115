package unnamed;

/**
 * Packet module of the 0x6000-0x600C replies, whose screens the client does not hold, and of the
 * passport reply type 16: shows the server's text of its replies.
 */
public class ArmyScreen {

    /** A game reply of the module: a result and the server's text, shown when there is one. */
    public static void onReply(String key) {
        BinaryStore.readByte2(key);
        String message = BinaryStore.readUtf(key);
        if (message.length() > 0) {
            Painter.showMessage(message);
        }
    }

    /** Passport reply type 16: its text, shown when there is one. */
    public static void onResponseType16(String html) {
        if (html != null && html.length() > 0) {
            Painter.showMessage(html);
        }
    }
}
