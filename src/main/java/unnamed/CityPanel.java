package unnamed;

/** Packet module of the 0x1920-0x1928 replies, whose screens the client does not hold: shows the server's text of its replies. */
public class CityPanel {

    /** A reply of the module: a result and the server's text, shown when there is one. */
    public static void onReply(String key) {
        BinaryStore.readByte2(key);
        String message = BinaryStore.readUtf(key);
        if (message.length() > 0) {
            Painter.showMessage(message);
        }
    }
}
