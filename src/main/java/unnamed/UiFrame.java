/*
 * Exposes Painter's static dialog, wrapped-text and drawing helpers under other method names; each
 * method passes its arguments unchanged to one inherited Painter method and returns that method's
 * result.
 */
package unnamed;

/** Another name for Painter, used by BattleFlow and CityBuildMenu. */
public class UiFrame extends Painter {
    public static int updateDialog() { return getDialogResult(); }
    public static int wrappedTextHeight(String text, int width) { return wrappedHeight(text, width); }
    public static void drawLabel(String text, int x, int y, int color, int outline, int anchor) { drawString(text, x, y, color, outline, anchor); }
    /**
     * Identical to drawLabel; both names end in the same drawString call.
     */
    public static void drawNotice(String text, int x, int y, int color, int outline, int anchor) { drawString(text, x, y, color, outline, anchor); }
    public static void drawInputField(int x, int y, int w, int h, String text, boolean focused) { drawInputBox(x, y, w, h, text, focused); }
    public static void confirmFeedback() { pressFeedback(); }
}
