package unnamed;

// The player's gold and silver wallet, with the gold details the login snapshot and the keep-alive carry.
public class GoldStats {
    private static long gold;
    private static long silver;
    private static boolean detailFlag;
    private static byte detailLevel;
    private static String detailText = "";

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

    /** boolean, byte, UTF: the three gold details the keep-alive also sends one by one. */
    public static void loadDetails(String key) {
        detailFlag = BinaryStore.readBoolean2(key);
        detailLevel = BinaryStore.readByte2(key);
        detailText = BinaryStore.readUtf(key);
    }

    public static void setDetailFlag(boolean flag) {
        detailFlag = flag;
    }

    public static void setDetailLevel(byte level) {
        detailLevel = level;
    }

    public static void setDetailText(String text) {
        detailText = text;
    }

    public static void reset() {
        gold = 0L;
        silver = 0L;
        detailFlag = false;
        detailLevel = 0;
        detailText = "";
    }
}
