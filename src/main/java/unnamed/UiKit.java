package unnamed;

/** Another name for Painter, used by GeneralPanel. */
public class UiKit extends Painter {
    public static int getWrappedHeight(String text, int width) { return wrappedHeight(text, width); }
    public static int drawSelectionBar(int x, int y, int style, int w, String label, boolean focused) { return drawTextButton(x, y, style, w, label, focused); }
}
