package unnamed;

/** Another name for ScreenUtil, used by ChatPanel, ChargeApi, I18n, HostPoller and the second naming of the split screens. */
public class Display extends ScreenUtil {
    public static String bytesToString(byte[] data) {
        return decode(data);
    }

    /** Writes the chosen server and account to the log. */
    public static void saveRecord(String record) {
        log(record);
    }

    // one-letter names ArenaMenu uses
    public static int a() { return width(); }
    public static int b() { return height(); }
}
