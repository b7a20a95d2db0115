package unnamed;

/**
 * A panel over the whole screen that takes the frame from the screen below while it is open: a
 * title and pages of text, paged with the fire key, the left soft key or a tap and closed with the
 * right soft key or after the last page. The guide shows its pages in it.
 */
public final class OverlayPanel {

    private static boolean active;
    private static String title;
    private static String[] pages;
    private static int page;

    /** Opens the panel on the first page; with no pages it stays closed. */
    public static void open(String panelTitle, String[] panelPages) {
        title = panelTitle == null ? "" : panelTitle;
        pages = panelPages;
        page = 0;
        active = pages != null && pages.length > 0;
        Input.clear();
    }

    public static boolean isActive() {
        return active;
    }

    public static void close() {
        active = false;
        pages = null;
    }

    /** One frame of input: next page, or close after the last one or on the right soft key. */
    public static void update() {
        if (!active) {
            return;
        }
        int[] box = box();
        if (Input.isKeyPressed(262144)) {
            Input.clear();
            close();
        } else if (Input.isKeyPressed(65536 | 131072) || Input.isTouchIn(1, box[0], box[1], box[2], box[3])) {
            Input.clear();
            if (page < pages.length - 1) {
                page++;
            } else {
                close();
            }
        }
    }

    public static void draw() {
        if (!active) {
            return;
        }
        int[] box = box();
        int fontHeight = ConfigLoader.getFontHeight();
        Painter.drawFrame(1, box[0], box[1], box[2], box[3]);
        ConfigLoader.setColor(0xffffff);
        ConfigLoader.drawString(title, box[0] + 10, box[1] + 8, 0);
        ConfigLoader.setColor(8321219);
        ConfigLoader.drawWrapped(pages[page], box[0] + 10, box[1] + 14 + fontHeight, box[0] + 10, box[1] + 14 + fontHeight,
                box[2] - 20, box[3] - 24 - 2 * fontHeight);
        String mark = (page + 1) + "/" + pages.length;
        ConfigLoader.drawString(mark, box[0] + box[2] - 10 - ConfigLoader.stringWidth(mark), box[1] + box[3] - 6 - fontHeight, 0);
    }

    /** The panel rectangle {x, y, w, h}: the lower half of the screen with a 10-pixel margin. */
    private static int[] box() {
        int width = ScreenUtil.getScreenWidth();
        int height = ScreenUtil.getScreenHeight();
        return new int[]{10, height / 2, width - 20, height / 2 - 10};
    }
}
