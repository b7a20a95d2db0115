package unnamed;

/** Screen chrome: palette, screen and font metrics, backdrop redraw flag, standard window with title, close icon and the full-screen text/help page. */
public class DialogManager {
    /** UI palette: [0] secondary text, [1] screen background, [2] normal text. textColors is the same array. */
    public static int[] colors;
    public static int[] textColors;
    public static int[] palette;

    /** Backdrop themes, each {color, alpha percent}: [0] before login, [1] in game, [2] over map screens. */
    public static int[][] backgroundColors;
    public static int[][] backgrounds;
    public static int[][] backdropIds;
    public static int[][] themeOffsets;
    public static int[][] anchors;

    public static int width;
    public static int height;
    public static int screenWidth;
    public static int screenHeight;
    public static int canvasWidth;
    /** Width the layouts were drawn for; layout mode 0 sizes panels from it. */
    public static int baseWidth = 240;

    public static int fontHeight;
    public static int lineHeight;
    public static int textHeight;
    public static int halfFontHeight;
    public static int lineSpacing;
    /** Height of a title row inside a window's content area. */
    public static int titleHeight;
    /** 5 px on a 240 px wide screen, scaled with the width. */
    public static int margin;
    public static int padding;
    public static int gap;

    /** Standard (style 8) button. */
    public static int buttonWidth;
    public static int buttonHeight;
    public static int closeWidth;
    public static int buttonSlotWidth;
    public static int softKeyWidth;
    public static int softKeyHeight;
    public static int softkeyHeight;
    public static int bottomHeight;
    public static int bottomReserve;
    public static int footerHeight;
    public static int rowHeight;
    public static int buttonSpacing;

    /** Layout cache of the general list window, filled by GeneralPanel on first use. */
    public static short[] frameRect;
    public static short[] innerRect;
    public static short[] contentRect;
    /** Panel that opened the current popup (GeneralPanel writes 4 for the general list). */
    public static int activePanel;

    /**
     * The one "draw the backdrop again" flag. Screens set it when they open a page or dialog and
     * draw the theme backdrop while it is set; their main state clears it.
     */
    public static boolean needsRedraw = true;

    /** 0 touch layout, 1 keypad handset (focus frames are shown); set through setInputMode/applyInputMode. */
    public static byte inputMode;
    private static byte pendingInputMode;
    /** Keypad handsets draw plain text instead of marquee labels. */
    public static boolean simpleMode;
    /** Whether the chrome answers taps on its close icon. */
    private static boolean active = true;

    private static short titleId = -1;
    private static String titleText;

    /** Help texts sent by the server, by id (see open(byte)). */
    public static String[] dialogs;

    private static boolean visible;
    private static int pageResult;
    private static String pageText;
    private static short pageTitle;
    private static String pageLink;
    private static int pageButtons;
    private static final String PAGE_KEY = "dialogPage";

    public static void init() {
        width = ScreenUtil.getWidth();
        height = ScreenUtil.getHeight();
        screenWidth = width;
        screenHeight = height;
        canvasWidth = width;
        fontHeight = ConfigLoader.getFontHeight();
        lineHeight = ConfigLoader.getLineHeight();
        textHeight = fontHeight;
        halfFontHeight = fontHeight;
        lineSpacing = lineHeight;
        margin = 5 * width / 240;
        padding = 2 * margin;
        titleHeight = fontHeight + 6;
        buttonWidth = 40 + 2 * margin;
        buttonHeight = fontHeight + 2 * margin;
        closeWidth = buttonWidth;
        buttonSlotWidth = buttonWidth + 3 * margin;
        softKeyWidth = buttonWidth;
        softKeyHeight = buttonHeight;
        softkeyHeight = buttonHeight;
        bottomHeight = buttonHeight;
        bottomReserve = buttonHeight;
        footerHeight = buttonHeight;
        rowHeight = buttonHeight;
        gap = buttonHeight;
        buttonSpacing = buttonHeight + margin;
        colors = new int[]{0xCCCCCC, 0x000000, 0xFFFFFF};
        textColors = colors;
        palette = colors;
        backgroundColors = new int[][]{{0x000000, 60}, {0x102030, 60}, {0x000000, 40}};
        backgrounds = backgroundColors;
        backdropIds = backgroundColors;
        themeOffsets = backgroundColors;
        anchors = backgroundColors;
        needsRedraw = true;
    }

    public static int getWidth() {
        return ScreenUtil.getWidth();
    }

    public static int getHeight() {
        return ScreenUtil.getHeight();
    }

    /** Layout width for mode 1 (the real screen width). */
    public static int getScaledWidth() {
        return width;
    }

    /** The standard window: 10 px inside the screen on each side, centred by the callers. */
    public static short[] getPanelSize() {
        return new short[]{(short) (width - 20), (short) (height - 20)};
    }

    public static short[] getScreenSize() {
        return getPanelSize();
    }

    // ---- input mode -------------------------------------------------------------------------

    public static void setInputMode(byte mode) {
        pendingInputMode = mode;
    }

    public static void applyInputMode() {
        inputMode = pendingInputMode;
        simpleMode = inputMode == 1;
        needsRedraw = true;
    }

    public static int getMode() {
        return inputMode;
    }

    /** Shows or hides a layer over the screen; layer 1 is the text page (see draw(int)). */
    public static void setMode(int layer, boolean on) {
        if (layer > 0) {
            setVisible(on);
        }
    }

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean on) {
        active = on;
    }

    // ---- redraw flag and frame ----------------------------------------------------------------

    public static void setRedraw(boolean redraw) {
        needsRedraw = redraw;
    }

    public static void setDirty(boolean dirty) {
        setRedraw(dirty);
    }

    /** After a screen lays itself out: draw its backdrop on the next frame. */
    public static void reset() {
        needsRedraw = true;
    }

    /** Called per drawn row of the equipment store list (GeneralPanel): the backdrop is redrawn while it scrolls. */
    public static void tick() {
        reset();
    }

    public static void prepare() {
        reset();
    }

    public static void refreshLayout() {
        reset();
    }

    public static void resetPanel() {
        reset();
    }

    /** Start of a screen's frame: drawing may use the whole screen again. */
    public static void beginFrame() {
        ConfigLoader.setClip(0, 0, width, height);
    }

    public static void drawBackground() {
        beginFrame();
    }

    public static void prepareFrame() {
        beginFrame();
    }

    public static void beginPaint() {
        beginFrame();
    }

    public static void beginDraw() {
        beginFrame();
    }

    public static void resetDrawState() {
        beginFrame();
    }

    /** End of a map frame: layered pages (the help page) go on top. */
    public static void draw(int layer) {
        if (layer > 0) {
            draw();
        }
    }

    // ---- backdrop -----------------------------------------------------------------------------

    /** Theme 0 before the player is in the game (states below 6), theme 1 in the game. */
    public static int getBackgroundIndex() {
        return GameStateMachine.getState() < 6 ? 0 : 1;
    }

    public static int getBackdropIndex() {
        return getBackgroundIndex();
    }

    public static int getThemeIndex() {
        return getBackgroundIndex();
    }

    /** Fills the rectangle with color at alpha percent over what is already drawn. */
    public static void fillTranslucent(int color, int alpha, int x, int y, int w, int h) {
        ConfigLoader.drawBackground(color, alpha, x, y, w, h);
    }

    public static void drawBackdrop(int color, int alpha, int x, int y, int w, int h) {
        fillTranslucent(color, alpha, x, y, w, h);
    }

    public static void open(int color, int alpha, int x, int y, int w, int h) {
        fillTranslucent(color, alpha, x, y, w, h);
    }

    public static void drawRegion(int color, int alpha, int x, int y, int w, int h) {
        fillTranslucent(color, alpha, x, y, w, h);
    }

    public static void drawBackgroundImage(int color, int alpha, int x, int y, int w, int h) {
        fillTranslucent(color, alpha, x, y, w, h);
    }

    /** The current theme over the whole screen, under a dialog window. */
    public static void drawOverlay() {
        int[] theme = backgroundColors[getBackgroundIndex()];
        fillTranslucent(theme[0], theme[1], 0, 0, width, height);
    }

    public static void paintOverlay() {
        drawOverlay();
    }

    public static void paintBackdrop() {
        drawOverlay();
    }

    public static void beginPanel() {
        drawOverlay();
    }

    public static void save() {
        drawOverlay();
    }

    /** Number of pages layered over the screen (the help page). */
    public static int getLayer() {
        return visible ? 1 : 0;
    }

    public static int getBackgroundMode() {
        return getLayer();
    }

    // ---- standard window ----------------------------------------------------------------------

    /** Draws the standard window with image id as its title (-1: no title). */
    public static void setTitle(short id) {
        titleId = id;
        titleText = null;
        drawFrame();
    }

    /** Draws the standard window with a text title (null: no title). */
    public static void setTitleText(String text) {
        titleId = -1;
        titleText = text;
        drawFrame();
    }

    /** Draws the standard window with the last title. */
    public static void drawFrame() {
        short[] size = getPanelSize();
        int x = (width - size[0]) / 2;
        int y = (height - size[1]) / 2;
        int bandHeight = 35 - 6 - 3;
        Painter.drawFrame(1, x, y, size[0], size[1]);
        Painter.drawFrame(6, x + 10, y + 6, size[0] - 20, bandHeight);
        Painter.drawFrame(6, x + 10, y + size[1] - 38, size[0] - 20, buttonHeight + 9);
        if (titleId >= 0) {
            Fonts.drawImage(titleId, x + (size[0] - Fonts.getWidth(titleId, 0)) / 2,
                    y + 6 + (bandHeight - Fonts.getHeight(titleId, 0)) / 2, 0);
        } else if (titleText != null) {
            ConfigLoader.setColor(colors[2]);
            ConfigLoader.drawString(titleText, x + (size[0] - ConfigLoader.stringWidth(titleText)) / 2,
                    y + 6 + (bandHeight - fontHeight) / 2, 0);
        }
    }

    public static void drawTitle(short id) {
        setTitle(id);
    }

    public static void drawHeader(short id) {
        setTitle(id);
    }

    public static void showTitle(short id) {
        setTitle(id);
    }

    public static void setTitleId(short id) {
        setTitle(id);
    }

    public static void setTitleImage(short id) {
        setTitle(id);
    }

    public static void setBackground(short id) {
        setTitle(id);
    }

    public static void show(short id) {
        setTitle(id);
    }

    public static void begin(short id) {
        setTitle(id);
    }

    public static void prepare(short id) {
        setTitle(id);
    }

    public static void drawBackground(short id) {
        setTitle(id);
    }

    /** Close icon at the top-right corner of the standard window. */
    public static void drawFrameDecor() {
        int[] r = closeIconRect();
        Fonts.drawImage(1937, r[0], r[1], 0);
    }

    public static void endPanel() {
        drawFrameDecor();
    }

    public static void paintTitle() {
        drawFrameDecor();
    }

    public static void restore() {
        drawFrameDecor();
    }

    public static void end() {
        drawFrameDecor();
    }

    public static void drawFooter() {
        drawFrameDecor();
    }

    private static int[] closeIconRect() {
        short[] size = getPanelSize();
        int w = Fonts.getWidth(1937, 0);
        return new int[]{(width + size[0]) / 2 - w, (height - size[1]) / 2 - 5, w, Fonts.getHeight(1937, 0)};
    }

    /** 1 when the close icon (hit area widened as on the arena screen) was tapped, else 0. */
    public static int pollTopButton() {
        if (!active) {
            return 0;
        }
        int[] r = closeIconRect();
        return Input.isTapped(1, r[0], r[1] - 10, r[2] + 15, r[3] + 20) ? 1 : 0;
    }

    public static int getDialogType() {
        return pollTopButton();
    }

    // ---- text / help page ---------------------------------------------------------------------

    /**
     * Opens the full-screen text page. buttons 1 adds a confirm button; a non-empty link is opened
     * when the page is confirmed.
     */
    public static void show(String text, short title, String link, int buttons) {
        pageText = text == null ? "" : text;
        pageTitle = title;
        pageLink = link;
        pageButtons = buttons;
        pageResult = -1;
        visible = true;
        needsRedraw = true;
        short[] size = getPanelSize();
        int x = (width - size[0]) / 2 + 15;
        int y = (height - size[1]) / 2 + 40;
        int w = size[0] - 30;
        int h = size[1] - 80 - buttonHeight;
        ProgressBarRegistry.unregister(PAGE_KEY);
        ProgressBarRegistry.register(PAGE_KEY, new short[]{(short) x, (short) y, (short) w, (short) h});
        ProgressBarRegistry.setBounds(PAGE_KEY, w - 10, Painter.textHeight(pageText, w - 10) + margin);
    }

    public static void showHelp(String text, short title, String link, int buttons) {
        show(text, title, link, buttons);
    }

    private static boolean hasLink() {
        return pageLink != null && !pageLink.equals("");
    }

    private static boolean hasConfirm() {
        return pageButtons == 1 || hasLink();
    }

    private static int[] backButtonRect() {
        short[] st = ProgressBarRegistry.getState(PAGE_KEY);
        return new int[]{st[0] + st[2] - buttonWidth, st[1] + st[3] + 10, buttonWidth, buttonHeight};
    }

    private static int[] confirmButtonRect() {
        short[] st = ProgressBarRegistry.getState(PAGE_KEY);
        return new int[]{st[0], st[1] + st[3] + 10, buttonWidth, buttonHeight};
    }

    /** -1 while the page is open; then 0 (closed with back) or 1 (confirmed), until the next show. */
    public static int update() {
        if (!visible) {
            return pageResult;
        }
        ProgressBarRegistry.handleInput(PAGE_KEY, 3);
        int[] back = backButtonRect();
        int[] ok = confirmButtonRect();
        if (Input.isKeyPressed(262144) || Input.isTapped(1, back[0], back[1], back[2], back[3]) || pollTopButton() == 1) {
            close(0);
        } else if (hasConfirm() && (Input.isKeyPressed(131072) || Input.isKeyPressed(65536)
                || Input.isTapped(1, ok[0], ok[1], ok[2], ok[3]))) {
            if (hasLink()) {
                ScreenUtil.openUrl(pageLink);
            }
            close(1);
        }
        return visible ? -1 : pageResult;
    }

    private static void close(int result) {
        Input.consume();
        visible = false;
        pageResult = result;
        needsRedraw = true;
        ProgressBarRegistry.unregister(PAGE_KEY);
    }

    public static int pollDialog() {
        return update();
    }

    public static int getResult() {
        return update();
    }

    public static void setOverlay(boolean on) {
        setVisible(on);
    }

    public static boolean isVisible() {
        return visible;
    }

    /** false closes the text page without a result of its own (the last one stays). */
    public static void setVisible(boolean on) {
        if (!on && visible) {
            visible = false;
            ProgressBarRegistry.unregister(PAGE_KEY);
        }
    }

    public static void draw() {
        if (!visible) {
            return;
        }
        titleId = pageTitle;
        titleText = null;
        drawFrame();
        short[] st = ProgressBarRegistry.getState(PAGE_KEY);
        Painter.drawFrame(5, st[0] - 5, st[1] - 5, st[2] + 10, st[3] + 10);
        ProgressBarRegistry.draw(PAGE_KEY, st[0] + st[2] - 5, st[1], st[3]);
        int[] clip = ConfigLoader.getClip();
        ConfigLoader.setClip(st[0], st[1], st[2] - 10, st[3]);
        ConfigLoader.setColor(colors[2]);
        ConfigLoader.drawWrapped(pageText, st[0], st[1] - st[5], st[0], st[1], st[2] - 10, st[3]);
        ConfigLoader.setClip(clip[0], clip[1], clip[2], clip[3]);
        int[] back = backButtonRect();
        Painter.drawButton(back[0], back[1], 8, back[2], 2547, false);
        if (hasConfirm()) {
            int[] ok = confirmButtonRect();
            Painter.drawButton(ok[0], ok[1], 8, ok[2], 2570, false);
        }
        drawFrameDecor();
    }

    public static void drawDialog() {
        draw();
    }

    // ---- help texts from the server -----------------------------------------------------------

    /** Asks the server for help text id (packet 4120: byte id); the reply lands in dialogs[id]. */
    public static void open(byte id) {
        String key = "helpText";
        BinaryStore.createWriter(key);
        BinaryStore.writeByte2(key, id);
        byte[] body = BinaryStore.toByteArray(key);
        BinaryStore.closeWriter(key);
        NetSender.send((short) 4120, body);
    }

    /** Reply 0x8018: byte id, UTF text. */
    public static void onHelpText(String packet) {
        byte id = BinaryStore.readByte2(packet);
        String text = BinaryStore.readUtf(packet);
        if (dialogs == null) {
            dialogs = new String[16];
        }
        if (id >= dialogs.length) {
            String[] grown = new String[id + 1];
            System.arraycopy(dialogs, 0, grown, 0, dialogs.length);
            dialogs = grown;
        }
        dialogs[id] = text;
        // the wait shown with the request closes; the arena shows its pages (rules 12, shop help 13,
        // own place 14) as it shows them from the cache, in states 3, 14 and 15
        if (Painter.state == Painter.WAIT) {
            Painter.setWaiting(false);
        }
        if (GameStateMachine.getState() == 84 && id >= 12 && id <= 14) {
            ArenaMenu.state = (short) (id == 12 ? 3 : id + 1);
            show(text, (short) 3671, null, 0);
        }
    }
}
