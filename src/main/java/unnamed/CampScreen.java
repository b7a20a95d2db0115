/*
 * Shows server ranking boards, one page at a time, and opens a ranked lord's profile. open or a
 * board or page change sends a page request over NetSender. The matching onRankingN reply fills
 * the shared row arrays and marks the layout for rebuilding. Each frame update handles input and
 * layout() builds the tabs, list and buttons; draw paints them. Both hand over to FiefService
 * while a profile is open. tick asks again once the server's re-rank time for the shown board has
 * passed.
 */
package unnamed;

// The ranking screen of state 60: twelve server boards in pages, the player's own place, and the profile of a ranked lord.
public class CampScreen {
    /** Request type of each board; its reply is that type + 0x7000. */
    private static final short[] BOARD_TYPES = {6400, 6402, 6404, 6406, 6408, 6410, 6412, 6414, 6416, 6418, 6420, 6424};
    /**
     * MenuLoader key for the board tabs.
     */
    private static final String TABS = "rank";
    /**
     * CityIndex key for the row list.
     */
    private static final String LIST = "rankList";

    /** The row whose lord's profile is open, -1 for none (the state machine clears it on leaving). */
    public static int result = -1;

    /**
     * Tab labels as the last good reply sent them; fewer than the boards leaves the later tabs
     * blank.
     */
    private static String[] boardNames = new String[0];
    private static int board;
    private static int page;
    private static int pageCount;
    /** The board and page the rows below belong to (-1: none yet). */
    private static int shownBoard = -1;
    private static int shownPage;
    private static int[] ranks = new int[0];
    private static long[] roleIds = new long[0];
    private static String[] roleNames = new String[0];
    private static String[] values = new String[0];
    private static int myRank = -1;
    private static String myValue = "";
    /** When the server re-ranks each board; the page shown is then out of date. */
    private static long[] refreshAt = new long[BOARD_TYPES.length];
    /**
     * True from request until a reply is read; tick sends nothing while it is set.
     */
    private static boolean requested;
    /**
     * False forces update to run layout() first, and makes draw paint nothing until then.
     */
    private static boolean laidOut;
    /** 0 the board, 1 a lord's profile. */
    private static int view;
    /** Focused button when the buttons have focus: 0 previous page, 1 next page, 2 return; -1 the list. */
    private static int button = -1;
    /**
     * Each entry is {x, y, width, height} for previous, next and return, built in layout.
     */
    private static short[][] buttons;

    /** Opens the screen on a board and a page. */
    public static void open(int b, int p) {
        // An out-of-range board falls back to the first board, and a negative page to the first
        // page.
        board = b < 0 || b >= BOARD_TYPES.length ? 0 : b;
        page = p < 0 ? 0 : p;
        view = 0;
        button = -1;
        result = -1;
        laidOut = false;
        // The rows held are reused without a request only when they are already this board and
        // page and not past their re-rank time; for example open(3, 0) right after board 3 page 0
        // arrived sends nothing.
        if (shownBoard != board || shownPage != page || isStale(board)) {
            request();
        }
    }

    private static boolean isStale(int b) {
        // A time of 0 means none is known, so that board never counts as stale.
        return refreshAt[b] != 0L && GameStateMachine.getCurrentTime() >= refreshAt[b];
    }

    /** Every frame: a board shown when the server re-ranks it is requested again. */
    public static void tick() {
        // Runs only on this screen, with no request outstanding and a board already shown.
        if (GameStateMachine.getState() != 60 || requested || shownBoard < 0 || !isStale(shownBoard)) {
            return;
        }
        // Clearing the time first keeps a failed reply, which sets no new time, from starting a
        // request again every frame.
        refreshAt[shownBoard] = 0L;
        request();
    }

    /** Board request: short page. */
    private static void request() {
        requested = true;
        // Only the page goes in the body; the board is chosen by the message type
        // BOARD_TYPES[board].
        String key = "reqRanking";
        BinaryStore.createWriter(key);
        BinaryStore.writeShort2(key, (short) page);
        byte[] data = BinaryStore.toByteArray(key);
        BinaryStore.closeWriter(key);
        NetSender.send(BOARD_TYPES[board], data);
        // The waiting notice stays until readBoard calls Painter.hide.
        Painter.showWaiting(I18n.translate(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
    }

    // ===== replies: one per board =====

    public static void onRanking0(String key) { readBoard(key, 0); }
    public static void onRanking1(String key) { readBoard(key, 1); }
    public static void onRanking2(String key) { readBoard(key, 2); }
    public static void onRanking3(String key) { readBoard(key, 3); }
    public static void onRanking4(String key) { readBoard(key, 4); }
    public static void onRanking5(String key) { readBoard(key, 5); }
    public static void onRanking6(String key) { readBoard(key, 6); }
    public static void onRanking7(String key) { readBoard(key, 7); }
    public static void onRanking8(String key) { readBoard(key, 8); }
    public static void onRanking9(String key) { readBoard(key, 9); }
    public static void onRanking10(String key) { readBoard(key, 10); }
    public static void onRanking11(String key) { readBoard(key, 11); }

    /**
     * byte result, UTF text; then the board names, short page, short page count, int own rank
     * (-1 unranked), UTF own value, int seconds until the board is re-ranked and the rows (int rank,
     * long role id, UTF name, UTF value).
     */
    private static void readBoard(String key, int b) {
        // Cleared before the result is checked, so a failed reply also lets new requests through.
        requested = false;
        byte code = BinaryStore.readByte2(key);
        String text = BinaryStore.readUtf(key);
        Painter.hide();
        // update and press change board and page before requesting, so on failure they go back to
        // the page still shown and the tabs are rebuilt to match; with nothing shown yet they keep
        // the requested values.
        if (code != 0) {
            if (shownBoard >= 0) {
                board = shownBoard;
                page = shownPage;
                laidOut = false;
            }
            Painter.showMessage(text);
            return;
        }
        int n = BinaryStore.readByte2(key);
        boardNames = new String[n];
        for (int i = 0; i < n; i++) {
            boardNames[i] = BinaryStore.readUtf(key);
        }
        shownBoard = b;
        shownPage = BinaryStore.readShort2(key);
        pageCount = BinaryStore.readShort2(key);
        myRank = BinaryStore.readInt2(key);
        myValue = BinaryStore.readUtf(key);
        // Seconds become milliseconds in long arithmetic, so large values cannot overflow int; 90
        // seconds gives now + 90000.
        refreshAt[b] = GameStateMachine.getCurrentTime() + BinaryStore.readInt2(key) * 1000L;
        n = BinaryStore.readByte2(key);
        ranks = new int[n];
        roleIds = new long[n];
        roleNames = new String[n];
        values = new String[n];
        for (int i = 0; i < n; i++) {
            ranks[i] = BinaryStore.readInt2(key);
            roleIds[i] = BinaryStore.readLong2(key);
            roleNames[i] = BinaryStore.readUtf(key);
            values[i] = BinaryStore.readUtf(key);
        }
        board = b;
        // Follows the page the server sent, which may differ from the one asked for.
        page = shownPage;
        // Forces the list to be rebuilt with one item per new row.
        laidOut = false;
    }

    // ===== state 60 =====

    /** One frame; 0 when the screen is left. */
    public static int update() {
        if (view == 1) {
            // A result of 0 means the profile was closed.
            if (FiefService.update() == 0) {
                // the press that closed the profile is not the board's
                Input.consume();
                view = 0;
                result = -1;
            }
            return -1;
        }
        // While a dialog shows, the board takes no input; once the dialog has a result it is
        // dismissed.
        if (Painter.isDialogShown()) {
            if (Painter.getDialogResult() >= 0) {
                Painter.setDialogShown(false);
            }
            return -1;
        }
        // Rebuilding here, not in readBoard, keeps layout on the update path.
        if (!laidOut) {
            layout();
        }
        // t is the tab picked by the tabs this frame; only values of 0 or more count as a pick.
        int t = MenuLoader.handleInput(TABS, 2);
        // a read takes the press, so each key is read once
        boolean left = Input.isKeyPressed(4);
        boolean right = Input.isKeyPressed(8);
        if (button >= 0 && (left || right)) {
            // left/right walk the buttons while they have focus, else the boards
            button = (button + (left ? 2 : 1)) % 3;
            Input.consume();
        } else if (left && board > 0) {
            Input.consume();
            t = board - 1;
        } else if (right && board < BOARD_TYPES.length - 1) {
            Input.consume();
            t = board + 1;
        }
        // A new board starts at page 0. The early return keeps the list and buttons from acting on
        // old rows this frame.
        if (t >= 0 && t != board) {
            board = t;
            page = 0;
            MenuLoader.select(TABS, t);
            request();
            return -1;
        }
        int fired = -1;
        // Results of 10000 and up name a fired row as r - 10000; -100 and below give the focus
        // back to the list.
        int r = CityIndex.update(LIST, 2);
        if (r >= 10000) {
            fired = r - 10000;
        } else if (r <= -100) {
            button = -1;
        }
        for (int i = 0; i < 3; i++) {
            if (Input.isTapped(1, buttons[i][0], buttons[i][1], buttons[i][2], buttons[i][3])) {
                Input.consume();
                button = i;
                return press(i);
            }
        }
        // Key 262144, or top button 1 of the frame, acts as return.
        if (Input.isKeyPressed(262144) || DialogManager.pollTopButton() == 1) {
            Input.consume();
            return press(2);
        }
        // Up from the buttons returns focus to the list; otherwise it moves the selection up one
        // row.
        if (Input.isKeyPressed(1)) {
            Input.consume();
            if (button >= 0) {
                button = -1;
            } else {
                CityIndex.select(LIST, CityIndex.getSelected(LIST) - 1);
            }
        } else if (Input.isKeyPressed(2)) {
            Input.consume();
            // Down from the last row, or from any row when the page is empty, moves focus to the
            // next-page button.
            if (CityIndex.getSelected(LIST) >= ranks.length - 1) {
                button = 1;
            } else {
                CityIndex.select(LIST, CityIndex.getSelected(LIST) + 1);
            }
        } else if (Input.isKeyPressed(65536 | 131072)) {
            Input.consume();
            if (button >= 0) {
                return press(button);
            }
            fired = CityIndex.getSelected(LIST);
        }
        // The range check drops -1 and any index beyond the current rows.
        if (fired >= 0 && fired < ranks.length) {
            result = fired;
            FiefService.load(roleIds[fired], roleNames[fired]);
            FiefService.show(0);
            Painter.showWaiting(I18n.translate(158, "di_\u63d0\u793a\u73a9\u5bb6\u4fe1\u606f", null));
            // From the next frame on, update and draw go to FiefService until the profile closes.
            view = 1;
        }
        return -1;
    }

    private static int press(int b) {
        // Return removes the tabs and gives 0, which tells the caller the screen is left.
        if (b == 2) {
            MenuLoader.remove(TABS);
            return 0;
        }
        // Paging stops at both ends: with pageCount 5, next on page 4 does nothing.
        if (b == 0 && page > 0) {
            page--;
            request();
        } else if (b == 1 && page < pageCount - 1) {
            page++;
            request();
        }
        return -1;
    }

    private static void layout() {
        laidOut = true;
        short[] size = DialogManager.getPanelSize();
        // Centres the panel, then places the tabs 35 px below its top edge.
        int x = (DialogManager.width - size[0]) / 2;
        int y = (DialogManager.height - size[1]) / 2;
        int tabH = ConfigLoader.getFontHeight() + 4;
        MenuLoader.create(TABS);
        MenuLoader.setBounds(TABS, new short[]{(short) (x + 10), (short) (y + 35), (short) (size[0] - 20), (short) tabH});
        for (int i = 0; i < BOARD_TYPES.length; i++) {
            // One tab per board even when fewer names came in; the missing ones get empty labels.
            MenuLoader.addTab(TABS, null, i < boardNames.length ? boardNames[i] : "");
        }
        MenuLoader.select(TABS, board);
        int bh = Painter.getButtonHeight(8);
        // Three buttons with 10 px margins and gaps: a 340 px panel gives width 100 at x + 10, x +
        // 120 and x + 230.
        int bw = (size[0] - 40) / 3;
        // Centres the buttons vertically in the band at the panel's bottom.
        int by = y + size[1] - 38 + (DialogManager.buttonHeight + 9 - bh) / 2;
        buttons = new short[3][];
        for (int i = 0; i < 3; i++) {
            buttons[i] = new short[]{(short) (x + 10 + i * (bw + 10)), (short) by, (short) bw, (short) bh};
        }
        int fh = ConfigLoader.getFontHeight();
        CityIndex.create(LIST, new short[]{(short) (x + 15), (short) (y + 40 + tabH), (short) (size[0] - 30),
                (short) (size[1] - 90 - tabH - fh)});
        for (int i = 0; i < ranks.length; i++) {
            // Every row is one line plus 6 px, the same height draw uses.
            CityIndex.addItem(LIST, fh + 6);
        }
    }

    public static void draw() {
        if (view == 1) {
            FiefService.draw();
            return;
        }
        // Nothing is drawn before the first layout.
        if (!laidOut || buttons == null) {
            return;
        }
        DialogManager.setTitleText(board < boardNames.length ? boardNames[board] : "");
        MenuLoader.draw(TABS);
        short[] st = CityIndex.getBounds(LIST);
        int fh = ConfigLoader.getFontHeight();
        int[] clip = ConfigLoader.getClip();
        ConfigLoader.setClip(st[0], st[1], st[2], st[3]);
        for (int i = 0; i < ranks.length; i++) {
            // A row's screen y is the list top plus its item offset, shifted up by st[4].
            int ry = st[1] + CityIndex.getItemY(LIST, i) - st[4];
            // Rows wholly above or below the list box are skipped.
            if (ry + fh + 6 < st[1] || ry > st[1] + st[3]) {
                continue;
            }
            // The row highlight shows only while the list, not a button, has focus.
            boolean sel = i == CityIndex.getSelected(LIST) && button < 0;
            // The player's own row uses colors[0], the others colors[2].
            int color = roleIds[i] == PlayerInfo.id() ? DialogManager.colors[0] : DialogManager.colors[2];
            Painter.drawFrame(sel ? 3 : 5, st[0], ry, st[2] - 6, fh + 6);
            Painter.drawString("" + ranks[i], st[0] + 5, ry + 3, 0, color);
            Painter.drawClippedText(roleNames[i], st[0] + 40, ry + 3, st[2] / 2 - 40, color);
            Painter.drawClippedText(values[i], st[0] + st[2] / 2 + 5, ry + 3, st[2] / 2 - 16, color);
        }
        ConfigLoader.setClip(clip[0], clip[1], clip[2], clip[3]);
        CityIndex.drawScrollBar(LIST, st[0] + st[2] - 4, st[1], st[3]);
        // Shows "-" when unranked, and the page counts from 1; a page count below 1 shows as 1, so
        // page 0 of 0 reads "1/1".
        String own = (myRank < 0 ? "-" : "" + myRank) + "  " + myValue + "   " + (page + 1) + "/" + (pageCount < 1 ? 1 : pageCount);
        Painter.drawClippedText(own, st[0], st[1] + st[3] + 3, st[2], DialogManager.colors[2]);
        Painter.drawTextButton(buttons[0][0], buttons[0][1], 8, buttons[0][2], "<", button == 0);
        Painter.drawTextButton(buttons[1][0], buttons[1][1], 8, buttons[1][2], ">", button == 1);
        Painter.drawButton(buttons[2][0], buttons[2][1], 8, buttons[2][2], 2547, button == 2);
        DialogManager.drawFrameDecor();
    }
}
