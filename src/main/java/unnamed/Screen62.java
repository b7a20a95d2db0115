package unnamed;

// The help pages (MessageBox's help texts): full screen in state 62, or as a dialog over the customer-service tab (mode 2).
public class Screen62 {
    /** 2: the page opens as a dialog over the calling screen; otherwise it is the state-62 screen. */
    public static int mode;
    /** The entry the help is about (the page last set). */
    public static long current;
    private static int page;

    /** Starts from a page with no dialog mode. */
    public static void reset(int first) {
        page = first;
        current = first;
        mode = 0;
    }

    public static void setPage(short p) {
        page = p;
        current = p;
    }

    public static void open() {
        String[] texts = MessageBox.helpTexts;
        String text = texts != null && page >= 0 && page < texts.length ? texts[page] : "";
        if (mode == 2 && GameStateMachine.getState() != 62) {
            Painter.showMessage(text);
        } else {
            GameStateMachine.setState(62);
            DialogManager.show(text, (short) -1, null, 0);
        }
    }

    /** One frame of the state-62 page; 0 when it is closed. */
    public static int update() {
        if (DialogManager.update() >= 0) {
            mode = 0;
            return 0;
        }
        return -1;
    }

    public static void draw() {
        DialogManager.draw();
        String[] titles = MessageBox.helpTitles;
        if (titles != null && page >= 0 && page < titles.length) {
            short[] size = DialogManager.getPanelSize();
            String title = titles[page];
            ConfigLoader.setColor(DialogManager.colors[2]);
            ConfigLoader.drawString(title, (DialogManager.width - ConfigLoader.stringWidth(title)) / 2,
                    (DialogManager.height - size[1]) / 2 + 6 + (26 - ConfigLoader.getFontHeight()) / 2, 0);
        }
    }
}
