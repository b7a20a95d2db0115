package unnamed;

/** Another name for CacheCleaner (marquee labels), used by ArenaMenu, BattleFlow, GeneralPanel and LoginScreen. */
public class Label extends CacheCleaner {
    public static void drawMarquee(String key, String text, int x, int y, int width, boolean scroll, int color) {
        drawScrolling(key, text, x, y, width, scroll, color);
    }

    public static void drawRolling(String key, String text, int x, int y, int width, boolean scroll, int color) {
        drawScrolling(key, text, x, y, width, scroll, color);
    }

    // one-letter names ArenaMenu uses
    public static void a() { clear(); }
    public static void a(String key, String text, int x, int y, int width, boolean scroll, int color) { drawScrolling(key, text, x, y, width, scroll, color); }
}
