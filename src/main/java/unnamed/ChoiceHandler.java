package unnamed;

/** The lord a choice was last made for (id and name): set after a fief move, read back from a reply, cleared with the session. */
public class ChoiceHandler {
    public static long id = -1L;
    public static String name = "";

    public static void update(long lordId, String lordName) {
        id = lordId;
        name = lordName;
    }

    /** A reply that carries the same pair: long id, UTF name. */
    public static void handleReply(String reader) {
        update(BinaryStore.readLong2(reader), BinaryStore.readUtf(reader));
    }

    public static void reset() {
        update(-1L, "");
    }
}
