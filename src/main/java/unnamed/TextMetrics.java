/*
 * Forwards text measuring and drawing, image sizes, a translucent fill and clip changes to
 * ConfigLoader's static helpers under the names its callers use, keeping no state of its own. The
 * only logic of its own is the canvas check in invalidate. clipString and drawClippedText reach
 * the same drawText call, so a change there moves both.
 */
package unnamed;

/** Another name for ConfigLoader, used by ChatPanel, ArenaMenu, CompanionTourScreen, WarScreen and split-screen pieces. */
public class TextMetrics extends ConfigLoader {
    public static int measure(String text) {
        return stringWidth(text);
    }

    public static int clipString(String text, int x, int y, int left, int top, int width, int height) {
        return drawText(text, x, y, left, top, width, height);
    }

    public static int drawClippedText(String text, int x, int y, int left, int top, int width, int height) {
        return drawText(text, x, y, left, top, width, height);
    }

    /**
     * Unlike the two names above, this one passes align through to the eight-argument drawText
     * overload.
     */
    public static int drawScrolledString(String text, int x, int y, int left, int top, int width, int height, int align) {
        return drawText(text, x, y, left, top, width, height, align);
    }

    public static int imageWidth(String name) {
        return getImageWidth(name);
    }

    public static int imageHeight(String name) {
        return getImageHeight(name);
    }

    public static void fillAlphaRect(int color, int alphaPercent, int x, int y, int w, int h) {
        fillTranslucentRect(color, alphaPercent, x, y, w, h);
    }

    /** Asks the canvas to repaint the area. */
    public static void invalidate(int x, int y, int w, int h) {
        // With no canvas set yet, the repaint request is dropped instead of throwing a
        // NullPointerException.
        if (ScreenUtil.canvas != null) {
            ScreenUtil.canvas.repaint(x, y, w, h);
        }
    }

    // one-letter names ArenaMenu uses
    public static void a(String text, int x, int y, int anchor) { drawString(text, x, y, anchor); }
    /**
     * Forwards to drawWrapped, not to the drawText used by the other seven-argument names.
     */
    public static int a(String text, int x, int y, int left, int top, int width, int height) { return drawWrapped(text, x, y, left, top, width, height); }
    public static int a() { return fontHeight(); }
    public static void a(int x, int y, int w, int h) { setClip(x, y, w, h); }
    public static void a(int color) { setColor(color); }
    public static int a(String text) { return stringWidth(text); }
    public static int[] b() { return getClip(); }
}
