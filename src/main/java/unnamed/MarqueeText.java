package unnamed;

/** Another name for CacheCleaner (marquee labels), used by GeneralPanel. */
public class MarqueeText extends CacheCleaner {
    public static void draw(String key, String text, int x, int y, int width, boolean scroll, int color) {
        drawScrolling(key, text, x, y, width, scroll, color);
    }
}
