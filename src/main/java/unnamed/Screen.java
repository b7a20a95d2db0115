package unnamed;

/** Another name for DialogManager, used by the dialect-2 screens (ArenaMenu, ChatPanel, MapScreen, LoginScreen, ...). */
public class Screen extends DialogManager {
    public static void beginClip() {
        beginFrame();
    }

    public static void endClip() {
        beginFrame();
    }

    public static void restoreGraphics() {
        beginFrame();
    }

    /** First draw after a list rebuild: the theme backdrop under it. */
    public static void beginRepaint() {
        drawOverlay();
    }

    public static void endRepaint() {
        setRedraw(false);
    }

    public static int currentTheme() {
        return getBackgroundIndex();
    }

    public static int getOverlayCount() {
        return getLayer();
    }

    public static void drawWaiting() {
        draw();
    }

    public static void refresh() {
        reset();
    }

    public static void repaint() {
        reset();
    }

    public static void resetView() {
        reset();
    }

    public static void setInputEnabled(boolean on) {
        setActive(on);
    }

    public static void setTouchEnabled(boolean on) {
        setActive(on);
    }

    public static void setTitleIcon(short id) {
        setTitle(id);
    }

    public static void showPage(String text, short title, String link, int buttons) {
        show(text, title, link, buttons);
    }

    /** A page showing url; confirming it opens the url. */
    public static void showLink(String url, int buttons) {
        show(url, (short) -1, url, buttons);
    }

    // one-letter names ArenaMenu uses
    public static void c(byte id) { open(id); }
    public static int c() { return update(); }
    public static void d() { draw(); }
    public static void o() { drawBackground(); }
    public static void x() { reset(); }
}
