package unnamed;

// The player's gold and silver wallet, read from the login snapshot and updated by replies that cost gold or silver.
public class GoldStats {
    private static long gold;
    private static long silver;

    public static long getGold() {
        return gold;
    }

    public static long gold() {
        return gold;
    }

    public static void setGold(long value) {
        gold = value;
    }

    public static long getSilver() {
        return silver;
    }

    public static long silver() {
        return silver;
    }

    /** Silver is what the fief and mercenary lists price in and show beside icon 2005. */
    public static long points() {
        return silver;
    }

    public static void setSilver(long value) {
        silver = value;
    }

    /** long gold, long silver (login snapshot, and the balance part of the mall purchase reply). */
    public static void loadBase(String key) {
        gold = BinaryStore.readLong2(key);
        silver = BinaryStore.readLong2(key);
    }

    /**
     * boolean due, byte mode, UTF text: the anti-addiction notice state at login, the same three
     * values the keep-alive reply carries later (HostPoller hands those to AntiAddictionNotice).
     */
    public static void loadDetails(String key) {
        AntiAddictionNotice.setDue(BinaryStore.readBoolean2(key));
        AntiAddictionNotice.setMode(BinaryStore.readByte2(key));
        AntiAddictionNotice.setText(BinaryStore.readUtf(key));
    }

    public static void reset() {
        gold = 0L;
        silver = 0L;
    }
}
