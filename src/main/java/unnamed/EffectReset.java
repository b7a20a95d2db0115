package unnamed;

// The role (lord) screen of state 42 - server pages, fief occupants and timed statuses on the "role" tabs - and the info popup other screens open over themselves.
public class EffectReset {
    /** Tabs of the "role" strip: two server pages, the fiefs and the statuses. */
    static final int TAB_PAGE = 0, TAB_PAGE2 = 1, TAB_FIEFS = 2, TAB_STATUS = 3;
    private static final String TABS = "role";
    private static final String LIST = "roleList";
    private static final String STATUS_LIST = "roleStatusList";

    /** Page of the server pages (tabs 0 and 1), its section and sub-page; page 4 with a sub-page shows the fief's building menu. */
    public static int page;
    public static int section;
    public static int subPage;
    /** The row selected when the screen (re)opens. */
    public static int selection;
    /** True while the screen is open. */
    public static boolean active;
    /** Set when the screen was opened over the general panel; the general panel clears it when it comes back. */
    public static boolean pending;
    /** The state the screen goes back to when closed (-1: the game state machine's return). */
    public static int returnState = -1;

    /** The role the statuses belong to, the fixed statuses (always listed first) and the timed ones. */
    public static long roleId;
    public static short[] fixedStatusIds = new short[0];
    public static long[] statusIds = new long[0];
    /** The occupant to expel and the index of his fief in PanelReset.fiefIds. */
    public static long targetRole = -1L;
    public static int fiefIndex = -1;

    // server page
    private static String[] tabLabels = new String[0];
    private static String title = "";
    private static String[] rowLabels = new String[0];
    private static String[] rowValues = new String[0];
    private static long[] rowActions = new long[0];
    // statuses
    private static String[] fixedNames = new String[0];
    private static String[] fixedTexts = new String[0];
    private static String[] statusNames = new String[0];
    private static String[] statusTexts = new String[0];
    private static long[] statusEnds = new long[0];
    private static short[] statusItems = new short[0];
    // fiefs
    private static long[] fiefIds = new long[0];
    private static String[] fiefNames = new String[0];
    private static long[] occupantIds = new long[0];
    private static String[] occupantNames = new String[0];
    private static short[] expelItems = new short[0];

    /** 0 the tabs, 1 the item chooser (statuses, expel), 2 the fief's building menu. */
    private static int view;
    private static boolean closed;
    private static boolean laidOut;
    /** Tabs whose content is to be requested when shown. */
    private static boolean[] stale = new boolean[]{true, true, true, true};
    private static int tab;
    /** 0 the list, 1 the buttons; button 0 acts on the selected row, button 1 returns. */
    private static int focus;
    private static int button;
    private static short[] window;
    private static short[] listRect;
    private static short[] actionRect;
    private static short[] returnRect;

    // ===== the info popup =====

    private static boolean popupOpen;
    private static boolean popupDim;
    /** Choice reported for each button of the popup: 1 confirm, 0 back, 2 + i the extra buttons. */
    private static int[] popupChoices = new int[0];

    /**
     * Opens the popup: text with a confirm button (image confirmImage, 0 for none), the extra
     * buttons (names/images, may be null) and a back button (image backImage); dim darkens the
     * screen behind it.
     */
    public static void show(String text, short confirmImage, String[] names, short[] images, short backImage, boolean dim) {
        int extra = names == null ? 0 : names.length;
        int n = (confirmImage != 0 ? 1 : 0) + extra + 1;
        String[] keys = new String[n];
        short[] icons = new short[n];
        popupChoices = new int[n];
        int i = 0;
        if (confirmImage != 0) {
            keys[i] = "rolePopupOk";
            icons[i] = confirmImage;
            popupChoices[i++] = 1;
        }
        for (int k = 0; k < extra; k++) {
            keys[i] = names[k];
            icons[i] = images != null && k < images.length ? images[k] : -1;
            popupChoices[i++] = 2 + k;
        }
        keys[i] = "rolePopupBack";
        icons[i] = backImage;
        popupChoices[i] = 0;
        popupDim = dim;
        popupOpen = true;
        Painter.showOptions(text, keys, icons, null, 0);
    }

    /** -1 while the popup is open (or none is), then once the choice: 1 confirm, 0 back, 2 + i an extra button. */
    public static int pollChoice() {
        if (!popupOpen) {
            return -1;
        }
        int r = Painter.getDialogResult();
        if (r < 0) {
            return -1;
        }
        popupOpen = false;
        Painter.setDialogShown(false);
        return r < popupChoices.length ? popupChoices[r] : 0;
    }

    public static void drawDialog() {
        if (popupOpen) {
            if (popupDim) {
                DialogManager.drawOverlay();
            }
            Painter.drawDialog();
        }
    }

    // the names MallScreen uses for the popup and the tab
    public static void showMessage(String text, short confirmImage, String[] names, short[] images, short backImage, boolean dim) {
        show(text, confirmImage, names, images, backImage, dim);
    }

    public static int pollMessage() { return pollChoice(); }

    public static void drawMessage() { drawDialog(); }

    public static void setState(int t) { setTab(t); }

    // ===== opening =====

    /** Forgets the role data and puts the screen back to its first tab and page 0. */
    public static void reset() {
        page = 0;
        section = 0;
        subPage = 0;
        selection = 0;
        view = 0;
        tab = 0;
        closed = false;
        laidOut = false;
        returnState = -1;
        targetRole = -1L;
        fiefIndex = -1;
        for (int i = 0; i < stale.length; i++) {
            stale[i] = true;
        }
        tabLabels = new String[0];
        title = "";
        rowLabels = new String[0];
        rowValues = new String[0];
        rowActions = new long[0];
        fixedStatusIds = new short[0];
        statusIds = new long[0];
        fiefIds = new long[0];
    }

    /** Opens the screen on its first tab (the caller may then select another), keeping the page set by the caller. */
    public static void open() {
        popupOpen = false;
        view = 0;
        closed = false;
        active = true;
        focus = 0;
        tab = 0;
        stale[tab] = true;
        layout();
    }

    /** Opens the screen on a page over the calling screen, which it goes back to when closed. */
    public static void open(int p) {
        open();
        page = p;
        pending = true;
        returnState = GameStateMachine.getState();
    }

    public static void setPage(int p) {
        page = p;
        stale[TAB_PAGE] = stale[TAB_PAGE2] = true;
    }

    /** Shows another tab: its list is laid out again (the list of tab 3 is another than the others'). */
    public static void setTab(int t) {
        tab = t;
        stale[t] = true;
        laidOut = false;
    }

    /** Closes what the screen shows over itself and opens it afresh on its first tab. */
    public static void close() {
        if (popupOpen) {
            popupOpen = false;
            Painter.hide();
        }
        open();
    }

    /** Requests the shown tab again. */
    public static void refresh() {
        stale[tab] = true;
    }

    /** Marks a tab's content out of date (requested again when it shows). */
    public static void refresh(int t) {
        if (t >= 0 && t < stale.length) {
            stale[t] = true;
        }
    }

    // ===== requests =====

    private static void requestTab(int t) {
        stale[t] = false;
        String key = "reqRolePage";
        BinaryStore.createWriter(key);
        if (t == TAB_STATUS) {
            NetSender.send((short) 4424, toBytes(key));
        } else if (t == TAB_FIEFS) {
            // -1: the role's own fiefs (a city id would list that city's, as the city page last shown)
            BinaryStore.writeLong2(key, -1L);
            NetSender.send((short) 4448, toBytes(key));
        } else {
            BinaryStore.writeByte2(key, (byte) t);
            BinaryStore.writeByte2(key, (byte) page);
            BinaryStore.writeByte2(key, (byte) section);
            BinaryStore.writeByte2(key, (byte) subPage);
            NetSender.send((short) 4416, toBytes(key));
        }
        Painter.showWaiting(I18n.translate(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
    }

    private static byte[] toBytes(String key) {
        byte[] data = BinaryStore.toByteArray(key);
        BinaryStore.closeWriter(key);
        return data;
    }

    /** Opens a timed status with an item (4418). */
    public static void requestStatusUse(int statusId, short itemId, long role) {
        String key = "reqRoleStatus";
        BinaryStore.createWriter(key);
        BinaryStore.writeLong2(key, role);
        BinaryStore.writeInt2(key, statusId);
        BinaryStore.writeShort2(key, itemId);
        NetSender.send((short) 4418, toBytes(key));
    }

    /** Opens a material pack item (4420). */
    public static void useMaterialPack(short itemId) {
        String key = "reqMaterialPack";
        BinaryStore.createWriter(key);
        BinaryStore.writeShort2(key, itemId);
        NetSender.send((short) 4420, toBytes(key));
    }

    /** Carries out the action of a server page row (4355). */
    private static void requestRowAction(long action) {
        String key = "reqRoleAction";
        BinaryStore.createWriter(key);
        BinaryStore.writeByte2(key, (byte) tab);
        BinaryStore.writeByte2(key, (byte) page);
        BinaryStore.writeLong2(key, action);
        NetSender.send((short) 4355, toBytes(key));
        Painter.showWaiting(I18n.translate(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
    }

    // ===== replies =====

    /** Reply 0x8140 to 4416: a server page. */
    public static void onPage(String key) {
        if (!readResult(key)) {
            return;
        }
        int n = BinaryStore.readByte2(key);
        tabLabels = new String[n];
        for (int i = 0; i < n; i++) {
            tabLabels[i] = BinaryStore.readUtf(key);
        }
        title = BinaryStore.readUtf(key);
        n = BinaryStore.readByte2(key);
        rowLabels = new String[n];
        rowValues = new String[n];
        rowActions = new long[n];
        for (int i = 0; i < n; i++) {
            rowLabels[i] = BinaryStore.readUtf(key);
            rowValues[i] = BinaryStore.readUtf(key);
            rowActions[i] = BinaryStore.readLong2(key);
        }
        laidOut = false;
    }

    /** Reply 0x8103 to 4355: the result of a page row's action; the page is then requested again. */
    public static void onRowAction(String key) {
        if (readResult(key)) {
            stale[tab] = true;
        }
    }

    /** Reply 0x8148 to 4424: the role's statuses and the items that open them. */
    public static void onStatusList(String key) {
        if (!readResult(key)) {
            return;
        }
        roleId = BinaryStore.readLong2(key);
        int n = BinaryStore.readByte2(key);
        fixedStatusIds = new short[n];
        fixedNames = new String[n];
        fixedTexts = new String[n];
        for (int i = 0; i < n; i++) {
            fixedStatusIds[i] = BinaryStore.readShort2(key);
            fixedNames[i] = BinaryStore.readUtf(key);
            fixedTexts[i] = BinaryStore.readUtf(key);
        }
        n = BinaryStore.readByte2(key);
        statusIds = new long[n];
        statusNames = new String[n];
        statusTexts = new String[n];
        statusEnds = new long[n];
        for (int i = 0; i < n; i++) {
            statusIds[i] = BinaryStore.readLong2(key);
            statusNames[i] = BinaryStore.readUtf(key);
            statusTexts[i] = BinaryStore.readUtf(key);
            statusEnds[i] = GameStateMachine.getCurrentTime() + BinaryStore.readInt2(key) * 1000L;
        }
        statusItems = readItems(key);
        laidOut = false;
    }

    /** Reply 0x8142 to 4418: the status opened; the bag changes follow and the statuses are requested again. */
    public static void onStatusUse(String key) {
        if (readResult(key)) {
            ExtraDataReader.read(key);
            stale[TAB_STATUS] = true;
        }
    }

    /** Reply 0x8144 to 4420: the material pack opened; the bag changes follow. */
    public static void onMaterialPack(String key) {
        if (readResult(key)) {
            ExtraDataReader.read(key);
        }
    }

    /** Reply 0x8160 to 4448: the fiefs of the city with their occupants, and the items that expel one. */
    public static void onFiefList(String key) {
        if (!readResult(key)) {
            return;
        }
        expelItems = readItems(key);
        int n = BinaryStore.readByte2(key);
        fiefIds = new long[n];
        fiefNames = new String[n];
        occupantIds = new long[n];
        occupantNames = new String[n];
        for (int i = 0; i < n; i++) {
            fiefIds[i] = BinaryStore.readLong2(key);
            fiefNames[i] = BinaryStore.readUtf(key);
            occupantIds[i] = BinaryStore.readLong2(key);
            occupantNames[i] = BinaryStore.readUtf(key);
        }
        laidOut = false;
    }

    /** byte result, UTF text: ends the wait, shows the text; true for result 0. */
    private static boolean readResult(String key) {
        byte result = BinaryStore.readByte2(key);
        String text = BinaryStore.readUtf(key);
        Painter.setDialogShown(false);
        if (!text.equals("")) {
            Painter.showMessage(text);
        }
        return result == 0;
    }

    private static short[] readItems(String key) {
        short[] items = new short[BinaryStore.readByte2(key)];
        for (int i = 0; i < items.length; i++) {
            items[i] = BinaryStore.readShort2(key);
        }
        return items;
    }

    // ===== state 42 =====

    /** Screen closed: 0 once it has been closed (the general panel waits for this), else one frame of the screen. */
    public static int poll() {
        if (closed) {
            return 0;
        }
        return update();
    }

    /** One frame; 0 when the screen closes to the state machine's return, -1 to stay. */
    public static int update() {
        if (view == 2) {
            if (CityBuildMenu.updateBuildPanel() == 0) {
                subPage = 0;
                view = 0;
                stale[tab] = true;
            }
            return -1;
        }
        if (view == 1) {
            if (CityBuildMenu.updateItemMenu() >= 0) {
                view = 0;
            }
            return -1;
        }
        if (Painter.isDialogShown()) {
            if (!popupOpen && Painter.getDialogResult() >= 0) {
                Painter.setDialogShown(false);
            }
            return -1;
        }
        if (page == 4 && subPage != 0) {
            // the opener has set up the fief's building menu (menuState, slot) for this page
            view = 2;
            return -1;
        }
        if (!laidOut) {
            layout();
        }
        int t = MenuLoader.handleInput(TABS, 2);
        if (focus == 1 && Input.isKeyPressed(4 | 8)) {
            // left/right walk the two buttons while they have focus, else the tabs
            Input.consume();
            button = 1 - button;
        } else if (Input.isKeyPressed(4) && tab > 0) {
            Input.consume();
            t = tab - 1;
        } else if (Input.isKeyPressed(8) && tab < 3) {
            Input.consume();
            t = tab + 1;
        }
        if (t >= 0 && t != tab) {
            MenuLoader.select(TABS, t);
            tab = t;
            laidOut = false;
            if (tab == TAB_PAGE || tab == TAB_PAGE2 || rowCount() == 0) {
                stale[tab] = true;
            }
            return -1;
        }
        if (stale[tab]) {
            requestTab(tab);
            return -1;
        }
        int fired = -1;
        String list = listName();
        int r = CityIndex.update(list, 2);
        if (r >= 10000) {
            fired = r - 10000;
        } else if (r <= -100) {
            focus = 0;
        }
        if (Input.isTapped(1, returnRect[0], returnRect[1], returnRect[2], returnRect[3])
                || Input.isKeyPressed(262144) || DialogManager.pollTopButton() == 1) {
            Input.consume();
            return leave();
        }
        if (Input.isTapped(1, actionRect[0], actionRect[1], actionRect[2], actionRect[3])) {
            Input.consume();
            fired = CityIndex.getSelected(list);
        } else if (Input.isKeyPressed(1)) {
            Input.consume();
            if (focus == 1) {
                focus = 0;
            } else {
                CityIndex.select(list, CityIndex.getSelected(list) - 1);
            }
        } else if (Input.isKeyPressed(2)) {
            Input.consume();
            if (CityIndex.getSelected(list) >= rowCount() - 1) {
                focus = 1;
            } else {
                CityIndex.select(list, CityIndex.getSelected(list) + 1);
            }
        } else if (Input.isKeyPressed(65536 | 131072)) {
            Input.consume();
            if (focus == 1 && button == 1) {
                return leave();
            }
            fired = CityIndex.getSelected(list);
        }
        if (fired >= 0 && fired < rowCount()) {
            act(fired);
        }
        return -1;
    }

    /** Closes the screen: back to the state that opened it over itself, or 0 for the state machine. */
    private static int leave() {
        active = false;
        closed = true;
        MenuLoader.remove(TABS);
        if (returnState >= 0) {
            GameStateMachine.setState(returnState);
            returnState = -1;
            return -1;
        }
        return 0;
    }

    /** The action on a row: a page row's server action, a status's item, an occupant's expulsion. */
    private static void act(int row) {
        if (tab == TAB_STATUS) {
            int timed = row - fixedStatusIds.length;
            if (timed >= 0 && statusItems.length > 0) {
                CityBuildMenu.openWithChoices(statusItems, 4418);
                view = 1;
            }
        } else if (tab == TAB_FIEFS) {
            fiefIndex = indexOf(PanelReset.fiefIds, fiefIds[row]);
            if (occupantIds[row] != -1L && fiefIndex >= 0 && expelItems.length > 0) {
                targetRole = occupantIds[row];
                CityBuildMenu.openWithChoices(expelItems, 4896);
                view = 1;
            }
        } else if (rowActions[row] != -1L) {
            requestRowAction(rowActions[row]);
        }
    }

    private static int indexOf(long[] ids, long id) {
        for (int i = 0; ids != null && i < ids.length; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        return -1;
    }

    private static String listName() {
        return tab == TAB_STATUS ? STATUS_LIST : LIST;
    }

    private static int rowCount() {
        if (tab == TAB_STATUS) {
            return fixedStatusIds.length + statusIds.length;
        }
        if (tab == TAB_FIEFS) {
            return fiefIds.length;
        }
        return rowLabels.length;
    }

    private static int rowHeight() {
        return 2 * ConfigLoader.getFontHeight() + 6;
    }

    /** The window, the tab strip, the list of the shown tab and the two buttons. */
    private static void layout() {
        laidOut = true;
        short[] size = DialogManager.getPanelSize();
        int x = (DialogManager.width - size[0]) / 2;
        int y = (DialogManager.height - size[1]) / 2;
        window = new short[]{(short) x, (short) y, size[0], size[1]};
        int tabH = ConfigLoader.getFontHeight() + 4;
        MenuLoader.create(TABS);
        MenuLoader.setBounds(TABS, new short[]{(short) (x + 10), (short) (y + 35), (short) (size[0] - 20), (short) tabH});
        for (int i = 0; i < 4; i++) {
            MenuLoader.addTab(TABS, null, i < tabLabels.length ? tabLabels[i] : "");
        }
        MenuLoader.select(TABS, tab);
        int bh = Painter.getButtonHeight(8);
        int bw = DialogManager.buttonWidth > 0 ? DialogManager.buttonWidth : 60;
        int by = y + size[1] - 38 + (DialogManager.buttonHeight + 9 - bh) / 2;
        actionRect = new short[]{(short) (x + 15), (short) by, (short) bw, (short) bh};
        returnRect = new short[]{(short) (x + size[0] - 15 - bw), (short) by, (short) bw, (short) bh};
        listRect = new short[]{(short) (x + 15), (short) (y + 40 + tabH), (short) (size[0] - 30), (short) (size[1] - 85 - tabH)};
        String list = listName();
        int keep = CityIndex.getSelected(list);
        CityIndex.create(list, listRect);
        for (int i = 0; i < rowCount(); i++) {
            CityIndex.addItem(list, rowHeight());
        }
        CityIndex.select(list, selection > 0 ? selection : keep);
        selection = 0;
        button = 0;
    }

    // ===== drawing =====

    public static void render() {
        draw();
    }

    public static void draw() {
        if (view == 2) {
            CityBuildMenu.renderBuildMenu();
            return;
        }
        if (view == 1) {
            CityBuildMenu.drawItemMenu();
            return;
        }
        if (!laidOut || window == null) {
            return;
        }
        DialogManager.setTitleText(tab == TAB_PAGE || tab == TAB_PAGE2 ? title : (tab < tabLabels.length ? tabLabels[tab] : ""));
        MenuLoader.draw(TABS);
        String list = listName();
        short[] st = CityIndex.getBounds(list);
        int[] clip = ConfigLoader.getClip();
        ConfigLoader.setClip(st[0], st[1], st[2], st[3]);
        int fh = ConfigLoader.getFontHeight();
        long now = GameStateMachine.getCurrentTime();
        for (int i = 0; i < rowCount(); i++) {
            int ry = st[1] + CityIndex.getItemY(list, i) - st[4];
            if (ry + rowHeight() < st[1] || ry > st[1] + st[3]) {
                continue;
            }
            boolean sel = i == CityIndex.getSelected(list) && focus == 0;
            Painter.drawFrame(sel ? 3 : 5, st[0], ry, st[2] - 6, rowHeight());
            String first;
            String second;
            if (tab == TAB_STATUS) {
                int timed = i - fixedStatusIds.length;
                if (timed < 0) {
                    first = fixedNames[i];
                    second = fixedTexts[i];
                } else {
                    long left = (statusEnds[timed] - now) / 1000L;
                    first = statusNames[timed] + (left > 0 ? " " + Painter.formatTime(left) : "");
                    second = statusTexts[timed];
                }
            } else if (tab == TAB_FIEFS) {
                first = fiefNames[i];
                second = occupantNames[i];
            } else {
                first = rowLabels[i];
                second = rowValues[i];
            }
            Painter.drawString(first, st[0] + 5, ry + 3, 0, DialogManager.colors[2]);
            Painter.drawClippedText(second, st[0] + 5, ry + 3 + fh, st[2] - 16, DialogManager.colors[0]);
        }
        ConfigLoader.setClip(clip[0], clip[1], clip[2], clip[3]);
        CityIndex.drawScrollBar(list, st[0] + st[2] - 4, st[1], st[3]);
        Painter.drawButton(actionRect[0], actionRect[1], 8, actionRect[2], 2570, focus == 1 && button == 0);
        Painter.drawButton(returnRect[0], returnRect[1], 8, returnRect[2], 2547, focus == 1 && button == 1);
        DialogManager.drawFrameDecor();
    }
}
