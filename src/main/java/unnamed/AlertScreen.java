package unnamed;

/** Country screen (GSM state 8: the countries, the own country's cities and members) and country choice after a country falls (state 52), plus the number-input popup and help/link page other screens open. */
public class AlertScreen {
    // ---- the country detail last received (reply to 4106 with category 1) ----
    public static long detailId = -1L;
    public static String countryKey = "";
    public static String countryName = "";
    public static String kingName = "";
    public static String scale = "";
    public static int efficiency;
    public static int rank;
    public static int techLevel;
    public static int cityCount;
    public static int memberCount;
    public static long merit;
    public static String description = "";

    /** Why a detail was asked for: 0 header refresh after a country switch, 1 login country chooser, 2 this screen. */
    static final int DETAIL_HEADER = 0, DETAIL_LOGIN = 1, DETAIL_SCREEN = 2;

    // ---- the countries (reply 0x8404) ----
    private static long[] countryIds = new long[0];
    private static String[] countryNames = new String[0];
    private static String[] countryKeys = new String[0];
    private static String[] kingNames = new String[0];
    private static byte[] countryLevels = new byte[0];
    private static short[] countryCities = new short[0];

    // ---- a page of the own country's cities (reply 0x8406) and members (reply 0x8408) ----
    private static long[] cityIds = new long[0];
    private static int cityPage = 1;
    private static int cityPageCount = 1;
    private static long[] memberIds = new long[0];
    private static String[] memberNames = new String[0];
    private static short[] memberLevels = new short[0];
    private static String[] memberOffices = new String[0];
    private static long[] memberMerits = new long[0];
    private static int memberPage = 1;
    private static int memberPageCount = 1;

    // ---- screen state ----
    private static final String TABS = "country";
    private static final String LIST = "countryList";
    private static final String BUTTONS = "countryCmd";
    private static final String PREV = "countryPrev";
    private static final String NEXT = "countryNext";
    private static final String BACK = "countryBack";
    private static final String JOIN = "countryJoin";
    /** Tabs: 0 the countries, 1 the own country's cities, 2 its members, 3 the own country. */
    private static final int TAB_COUNTRIES = 0, TAB_CITIES = 1, TAB_MEMBERS = 2, TAB_OWN = 3;
    private static int tab;
    /** The tab shown, -1 until the next frame shows (and requests) the selected one. */
    private static int shownTab = -1;
    /** 0 the tab's list, 1 a country's detail page. */
    private static int view;
    /** 0 the tab strip and list have the keys, 1 the button row. */
    private static int focus;
    private static int rowHeight;
    private static short[] frame;
    private static short[] body;
    private static boolean waiting;

    /** State 52: 0 choosing, 1 confirming, 2 waiting for the answer to 4107, 3 joined. */
    private static int joinState;
    private static long joinId = -1L;

    // ---- number input ----
    private static final String INPUT_KEY = "numberInput";
    private static boolean inputOpen;
    private static long inputMin;
    private static long inputMax;
    private static long inputValue;
    private static long inputResult = -1L;
    private static String inputText = "";
    private static String inputLabel = "";
    /** 0 the value, 1 confirm, 2 return. */
    private static int inputFocus;

    // ---- help / link page ----
    private static String helpText = "";
    private static short helpTitle = -1;

    /** Forgets everything a session brought (GameState.reset). */
    public static void reset() {
        detailId = -1L;
        countryKey = countryName = kingName = scale = description = "";
        efficiency = rank = techLevel = cityCount = memberCount = 0;
        merit = 0L;
        countryIds = new long[0];
        countryNames = countryKeys = kingNames = new String[0];
        countryLevels = new byte[0];
        countryCities = new short[0];
        cityIds = new long[0];
        memberIds = new long[0];
        memberNames = memberOffices = new String[0];
        memberLevels = new short[0];
        memberMerits = new long[0];
        cityPage = cityPageCount = memberPage = memberPageCount = 1;
        tab = 0;
        shownTab = -1;
        view = 0;
        joinState = 0;
        inputOpen = false;
    }

    // =========================================================================================
    // Requests
    // =========================================================================================

    /**
     * Asks for a country's detail (4106: long id, UTF name, byte mode). The reply -32758 carries
     * category 0 (the header of the player's own country, for GameConfig) or the detail, handed
     * to onCountryDetail with the mode.
     */
    public static void openDetail(long id, String name, int mode) {
        String key = "countryDetail";
        BinaryStore.createWriter(key);
        BinaryStore.writeLong2(key, id);
        BinaryStore.writeUtf(key, name == null ? "" : name);
        BinaryStore.writeByte2(key, (byte) mode);
        byte[] body = BinaryStore.toByteArray(key);
        BinaryStore.closeWriter(key);
        NetSender.send((short) 4106, body);
    }

    /** Asks for the countries (5124, empty body); the reply goes to onCountryList. */
    public static void refresh() {
        NetSender.send((short) 5124, new byte[0]);
    }

    /** Asks for a page of the own country's cities (5126: short page) or members (5128: short page). */
    private static void requestPage(int type, int page) {
        String key = "countryPage";
        BinaryStore.createWriter(key);
        BinaryStore.writeShort2(key, (short) page);
        byte[] body = BinaryStore.toByteArray(key);
        BinaryStore.closeWriter(key);
        NetSender.send((short) type, body);
    }

    /** Joins a country (4107: long id); the in-game answer -32757 goes to onJoinResult. */
    private static void requestJoin(long id) {
        String key = "chooseCountry";
        BinaryStore.createWriter(key);
        BinaryStore.writeLong2(key, id);
        byte[] body = BinaryStore.toByteArray(key);
        BinaryStore.closeWriter(key);
        NetSender.send((short) 4107, body);
    }

    // =========================================================================================
    // Replies
    // =========================================================================================

    /**
     * -32758 with a category other than 0: long id, UTF flag key, UTF name, UTF king, UTF scale,
     * byte efficiency %, int rank, short tech level, short cities, int members, long merit, UTF
     * description. Mode 1 shows it on the login screen's chooser, mode 2 on this screen.
     */
    public static void onCountryDetail(String key, int mode) {
        detailId = BinaryStore.readLong2(key);
        countryKey = BinaryStore.readUtf(key);
        countryName = BinaryStore.readUtf(key);
        kingName = BinaryStore.readUtf(key);
        scale = BinaryStore.readUtf(key);
        efficiency = BinaryStore.readByte2(key);
        rank = BinaryStore.readInt2(key);
        techLevel = BinaryStore.readShort2(key);
        cityCount = BinaryStore.readShort2(key);
        memberCount = BinaryStore.readInt2(key);
        merit = BinaryStore.readLong2(key);
        description = BinaryStore.readUtf(key);
        if (mode == DETAIL_LOGIN && GameStateMachine.getState() == 4) {
            LoginScreen.resetPage();
            Painter.hide();
            LoginScreen.showCountryDetail();
        } else if (mode == DETAIL_SCREEN) {
            endWait();
            if (GameStateMachine.getState() == 8) {
                view = 1;
                focus = 1;
                layoutButtons();
            }
        }
    }

    /** Reply 0x8404: byte n; n x (long id, UTF name, UTF flag key, UTF king, byte level, short cities). */
    public static void onCountryList(String key) {
        int n = BinaryStore.readByte2(key);
        if (n < 0) {
            n = 0;
        }
        countryIds = new long[n];
        countryNames = new String[n];
        countryKeys = new String[n];
        kingNames = new String[n];
        countryLevels = new byte[n];
        countryCities = new short[n];
        for (int i = 0; i < n; i++) {
            countryIds[i] = BinaryStore.readLong2(key);
            countryNames[i] = BinaryStore.readUtf(key);
            countryKeys[i] = BinaryStore.readUtf(key);
            kingNames[i] = BinaryStore.readUtf(key);
            countryLevels[i] = BinaryStore.readByte2(key);
            countryCities[i] = BinaryStore.readShort2(key);
        }
        endWait();
        // the list after a country switch (state 50) may come before the screen was ever laid out
        if (body != null && (GameStateMachine.getState() == 52 || tab == TAB_COUNTRIES)) {
            fillList();
        }
    }

    /** Reply 0x8406: short page, short pages, byte n; n cities as FiefNotifier.readCity reads them. */
    public static void onCityPage(String key) {
        cityPage = BinaryStore.readShort2(key);
        cityPageCount = BinaryStore.readShort2(key);
        int n = BinaryStore.readByte2(key);
        cityIds = new long[n < 0 ? 0 : n];
        for (int i = 0; i < cityIds.length; i++) {
            cityIds[i] = FiefNotifier.idAt(FiefNotifier.readCity(key));
        }
        endWait();
        if (tab == TAB_CITIES) {
            fillList();
        }
    }

    /** Reply 0x8408: short page, short pages, byte n; n x (long role id, UTF name, short level, UTF office, long merit). */
    public static void onMemberPage(String key) {
        memberPage = BinaryStore.readShort2(key);
        memberPageCount = BinaryStore.readShort2(key);
        int n = BinaryStore.readByte2(key);
        if (n < 0) {
            n = 0;
        }
        memberIds = new long[n];
        memberNames = new String[n];
        memberLevels = new short[n];
        memberOffices = new String[n];
        memberMerits = new long[n];
        for (int i = 0; i < n; i++) {
            memberIds[i] = BinaryStore.readLong2(key);
            memberNames[i] = BinaryStore.readUtf(key);
            memberLevels[i] = BinaryStore.readShort2(key);
            memberOffices[i] = BinaryStore.readUtf(key);
            memberMerits[i] = BinaryStore.readLong2(key);
        }
        endWait();
        if (tab == TAB_MEMBERS) {
            fillList();
        }
    }

    /** -32757 outside the login screens: byte result (0 joined), UTF message. */
    public static void onJoinResult(String key) {
        byte result = BinaryStore.readByte2(key);
        String message = BinaryStore.readUtf(key);
        endWait();
        if (result == 0) {
            joinState = 3;
        } else {
            joinState = 0;
            Painter.showMessage(message.length() > 0 ? message
                    : I18n.translate(1502, "di_\u63d0\u793a\u7533\u52a0\u5931\u8d25", null));
        }
    }

    /**
     * The replies of country requests this client does not make (the server may still push them):
     * byte code, UTF text; the text is shown, and code 0 refreshes the open tab.
     */
    public static void onReply(String key) {
        byte code = BinaryStore.readByte2(key);
        onNotice(key);
        if (code == 0 && GameStateMachine.getState() == 8) {
            shownTab = -1;
        }
    }

    /** A notice: UTF text, shown when not empty. */
    public static void onNotice(String key) {
        String text = BinaryStore.readUtf(key);
        if (text.length() > 0) {
            endWait();
            Painter.showMessage(text);
        }
    }

    private static void endWait() {
        if (waiting) {
            waiting = false;
            Painter.setDialogShown(false);
        }
    }

    private static void startWait(String text) {
        waiting = true;
        Painter.showWaiting(text);
    }

    // =========================================================================================
    // The country screen, state 8
    // =========================================================================================

    /** Opens the country screen (the caller has switched to state 8) on its first tab. */
    public static void open() {
        short[] size = DialogManager.getPanelSize();
        frame = new short[]{(short) ((ScreenUtil.getWidth() - size[0]) / 2), (short) ((ScreenUtil.getHeight() - size[1]) / 2),
                size[0], size[1]};
        int tabHeight = ConfigLoader.getFontHeight() + 4;
        body = new short[]{(short) (frame[0] + 10), (short) (frame[1] + 35 + tabHeight + 5), (short) (frame[2] - 20),
                (short) (frame[3] - 70 - tabHeight - 5)};
        rowHeight = 3 * ConfigLoader.getFontHeight() + 6;
        MenuLoader.create(TABS);
        MenuLoader.setBounds(TABS, new short[]{(short) (frame[0] + 10), (short) (frame[1] + 35), (short) (frame[2] - 20), (short) tabHeight});
        MenuLoader.setStyle(TABS, 6, 2);
        MenuLoader.addTab(TABS, null, I18n.translate(2093, "di_\u56fd\u5bb6", null));
        MenuLoader.addTab(TABS, null, I18n.translate(148, "di_\u57ce\u6c60", null));
        MenuLoader.addTab(TABS, null, I18n.translate(1895, "di_\u6807\u9898\u6210\u5458", null));
        MenuLoader.addTab(TABS, null, I18n.translate(333, "di_\u672c\u56fd", null));
        MenuLoader.select(TABS, 0);
        tab = 0;
        shownTab = -1;
        view = 0;
        focus = 0;
        joinState = 0;
        layoutButtons();
    }

    public static void start() {
        open();
    }

    /** Selects the country screen's tab; an open screen shows it on its next frame. */
    public static void setPage(int page) {
        MenuLoader.select(TABS, page);
        shownTab = -1;
    }

    private static boolean paged() {
        return view == 0 && (tab == TAB_CITIES || tab == TAB_MEMBERS);
    }

    private static void layoutButtons() {
        int buttonWidth = 40 + 2 * (5 * ScreenUtil.getWidth() / 240);
        int y = frame[1] + frame[3] - 35 + 3;
        Button.define(PREV, 8, 2612, 2612, "", buttonWidth);
        Button.define(NEXT, 8, 2617, 2617, "", buttonWidth);
        Button.define(BACK, 8, 2547, 2547, "", buttonWidth);
        Button.define(JOIN, 8, 2570, 2570, "", buttonWidth);
        ChatModule.create(BUTTONS, true);
        if (GameStateMachine.getState() == 52) {
            ChatModule.addButton(BUTTONS, JOIN, frame[0] + 10, y);
        } else if (paged()) {
            ChatModule.addButton(BUTTONS, PREV, frame[0] + 10, y);
            ChatModule.addButton(BUTTONS, NEXT, frame[0] + 15 + buttonWidth, y);
        }
        ChatModule.addButton(BUTTONS, BACK, frame[0] + frame[2] - 10 - buttonWidth, y);
        // The return button has the focus when the row takes the keys.
        ChatModule.select(BUTTONS, ChatModule.getButtonCount(BUTTONS) - 1);
    }

    /** Rebuilds the list rows for the tab (or the country list in state 52). */
    private static void fillList() {
        CityIndex.create(LIST, body);
        int n = 0;
        if (GameStateMachine.getState() == 52 || tab == TAB_COUNTRIES) {
            n = countryIds.length;
        } else if (tab == TAB_CITIES) {
            n = cityIds.length;
        } else if (tab == TAB_MEMBERS) {
            n = memberIds.length;
        }
        for (int i = 0; i < n; i++) {
            CityIndex.addItem(LIST, rowHeight);
        }
    }

    /** Shows a tab: its list and, the first time or after a change, a request for its data. */
    private static void showTab(int newTab) {
        tab = newTab;
        shownTab = newTab;
        view = 0;
        focus = 0;
        layoutButtons();
        fillList();
        if (tab == TAB_COUNTRIES) {
            startWait(I18n.translate(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
            refresh();
        } else if (tab == TAB_CITIES) {
            startWait(I18n.translate(850, "di_\u8054\u7f51\u57ce\u6c60\u5217\u8868", null));
            requestPage(5126, cityPage);
        } else if (tab == TAB_MEMBERS) {
            startWait(I18n.translate(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
            requestPage(5128, memberPage);
        } else if (tab == TAB_OWN) {
            startWait(I18n.translate(1462, "di_\u8054\u7f51\u56fd\u5bb6\u8be6\u7ec6", null));
            openDetail(GameConfig.getExpireTime(), null, DETAIL_SCREEN);
        }
    }

    /**
     * One frame. While the help page is open it reports the page (0 closed, as DialogManager);
     * in state 8 it runs the country screen and returns -1.
     */
    public static int update() {
        if (GameStateMachine.getState() != 8 || DialogManager.isVisible()) {
            return poll();
        }
        if (Painter.isDialogShown()) {
            if (Painter.getDialogResult() >= 0) {
                waiting = false;
                Painter.setDialogShown(false);
            }
            return -1;
        }
        if (frame == null) {
            open();
        }
        if (shownTab < 0) {
            // First frame, or a refresh: the tab selected on the strip (callers may select one after opening).
            showTab(MenuLoader.getSelected(TABS) < 0 ? 0 : MenuLoader.getSelected(TABS));
            return -1;
        }
        if (view == 0 && focus == 0) {
            int selected = MenuLoader.handleInput(TABS, 3);
            if (selected >= 0 && selected != tab) {
                showTab(selected);
                return -1;
            }
        }
        String pressed = "";
        if (view == 0 && focus == 0 && tab != TAB_OWN) {
            int row = CityIndex.update(LIST, 3);
            if (row >= 10000) {
                activateRow(row - 10000);
            } else if (row == CityIndex.getItemCount(LIST)) {
                focus = 1;
            }
        } else {
            String result = ChatModule.update(BUTTONS, focus == 1 ? 3 : 2);
            if (result.endsWith("2")) {
                pressed = result.substring(0, result.length() - 1);
            } else if (result.endsWith("1")) {
                focus = 1;
            }
            if (focus == 1 && view == 0 && tab != TAB_OWN && Input.isKeyPressed(1)) {
                Input.consume();
                focus = 0;
            }
        }
        if (Input.isKeyPressed(262144)) {
            Input.consume();
            pressed = BACK;
        }
        if (pressed.equals(BACK)) {
            if (view == 1) {
                view = 0;
                focus = 0;
                layoutButtons();
            } else {
                leave();
            }
        } else if (pressed.equals(PREV) || pressed.equals(NEXT)) {
            turnPage(pressed.equals(NEXT) ? 1 : -1);
        }
        return -1;
    }

    private static void turnPage(int step) {
        if (tab == TAB_CITIES && cityPage + step >= 1 && cityPage + step <= cityPageCount) {
            startWait(I18n.translate(386, "di_\u8054\u7f51\u7ffb\u9875\u4e2d", null));
            requestPage(5126, cityPage + step);
        } else if (tab == TAB_MEMBERS && memberPage + step >= 1 && memberPage + step <= memberPageCount) {
            startWait(I18n.translate(386, "di_\u8054\u7f51\u7ffb\u9875\u4e2d", null));
            requestPage(5128, memberPage + step);
        }
    }

    /** A chosen row: a country opens its detail, a city its city page (state 10). */
    private static void activateRow(int row) {
        if (tab == TAB_COUNTRIES && row < countryIds.length) {
            startWait(I18n.translate(1462, "di_\u8054\u7f51\u56fd\u5bb6\u8be6\u7ec6", null));
            openDetail(countryIds[row], null, DETAIL_SCREEN);
        } else if (tab == TAB_CITIES && row < cityIds.length) {
            PanelReset.visit(cityIds[row]);
        }
    }

    private static void leave() {
        MenuLoader.remove(TABS);
        CityIndex.remove(LIST);
        ChatModule.clear(BUTTONS);
        frame = null;
        GameStateMachine.returnToMenu();
    }

    /**
     * Draws what is open: in state 8 the country screen, then the number input or the help page
     * over it.
     */
    public static void draw() {
        if (GameStateMachine.getState() == 8 && frame != null) {
            drawScreen();
        }
        if (inputOpen) {
            drawInput();
        } else if (DialogManager.isVisible()) {
            DialogManager.draw();
        }
    }

    private static void drawScreen() {
        DialogManager.setTitleText(I18n.translate(2093, "di_\u56fd\u5bb6", null));
        MenuLoader.draw(TABS);
        if (view == 1 || tab == TAB_OWN) {
            drawDetail();
        } else {
            drawList();
        }
        ChatModule.draw(BUTTONS, focus == 1 || view == 1 || tab == TAB_OWN, true);
        if (paged()) {
            String pages = tab == TAB_CITIES ? cityPage + "/" + cityPageCount : memberPage + "/" + memberPageCount;
            Painter.drawString(pages, frame[0] + frame[2] / 2, frame[1] + frame[3] - 30, 0, DialogManager.colors[2]);
        }
        if (Painter.isDialogShown()) {
            Painter.drawDialog();
        }
    }

    private static void drawList() {
        Painter.drawFrame(5, body[0], body[1], body[2], body[3]);
        int count = CityIndex.getItemCount(LIST);
        if (count == 0) {
            Painter.drawString(I18n.translate(5, "di_\u5217\u8868\u4e3a\u7a7a", null), body[0] + 5, body[1] + 5, 0, 13421772);
            return;
        }
        int[] clip = ConfigLoader.getClip();
        ConfigLoader.setClip(body[0], body[1], body[2], body[3]);
        short scroll = CityIndex.getBounds(LIST)[4];
        int line = ConfigLoader.getFontHeight() + 2;
        boolean countries = GameStateMachine.getState() == 52 || tab == TAB_COUNTRIES;
        for (int i = 0; i < count; i++) {
            int y = body[1] + CityIndex.getItemY(LIST, i) - scroll;
            if (y > body[1] + body[3] || y + rowHeight < body[1]) {
                continue;
            }
            int x = body[0] + 5;
            boolean selected = i == CityIndex.getSelected(LIST) && focus == 0;
            Painter.drawFrame(selected ? 3 : 5, body[0] + 2, y, body[2] - 12, rowHeight);
            if (countries) {
                Painter.drawString(countryNames[i] + "(" + countryKeys[i] + ")", x, y + 3, 0, 8321219);
                Painter.drawString(I18n.translate(330, "di_\u56fd\u738b", null) + ":" + kingNames[i] + "("
                        + I18n.translate(2267, "re_\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", countryLevels[i] + ""}}) + ")",
                        x, y + 3 + line, 0, 3381657);
                Painter.drawString(I18n.translate(148, "di_\u57ce\u6c60", null) + ":" + countryCities[i], x, y + 3 + 2 * line, 0, 3381657);
            } else if (tab == TAB_CITIES) {
                long id = cityIds[i];
                Painter.drawString(FiefNotifier.getCityName(id) + "(" + FiefNotifier.regionPrefix(FiefNotifier.regionCode(id))
                        + FiefNotifier.getCityX(id) + "," + FiefNotifier.getCityY(id) + ")", x, y + 3, 0, 16383799);
                Painter.drawString(I18n.translate(190, "di_\u89c4\u6a21", null) + FiefNotifier.typeName(FiefNotifier.typeOf(id)),
                        x, y + 3 + line, 0, 6280918);
                Painter.drawString(I18n.translate(1969, "di_\u6807\u9898\u541b\u4e3b", null) + ":" + FiefNotifier.getOwnerName(id),
                        x, y + 3 + 2 * line, 0, 13421772);
            } else if (tab == TAB_MEMBERS) {
                Painter.drawString(memberNames[i] + "(" + I18n.translate(2267, "re_\u7b49\u7ea7",
                        new String[][]{{"\u7b49\u7ea7", memberLevels[i] + ""}}) + ")", x, y + 3, 0, 16383799);
                Painter.drawString(memberOffices[i], x, y + 3 + line, 0, 6280918);
                Painter.drawString(I18n.translate(1896, "di_\u6807\u9898\u6218\u529f", null) + ":" + memberMerits[i],
                        x, y + 3 + 2 * line, 0, 13421772);
            }
        }
        ConfigLoader.setClip(clip[0], clip[1], clip[2], clip[3]);
        CityIndex.drawScrollBar(LIST, body[0] + body[2] - 6, body[1], body[3]);
    }

    /** The country detail fields, as the login chooser shows them. */
    private static void drawDetail() {
        Painter.drawFrame(5, body[0], body[1], body[2], body[3]);
        if (detailId < 0) {
            Painter.drawString(I18n.translate(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null), body[0] + 5, body[1] + 5, 0, 13421772);
            return;
        }
        int x = body[0] + 5;
        int y = body[1] + 5;
        int line = ConfigLoader.getFontHeight() + 2;
        Painter.drawString(countryName + "(" + countryKey + ")", x, y, 0, 16383799);
        Painter.drawString(I18n.translate(330, "di_\u56fd\u738b", null) + ":" + kingName, x, y += line, 0, 13421772);
        String[] labels = {I18n.translate(190, "di_\u89c4\u6a21", null), I18n.translate(331, "di_\u6548\u7387", null),
                I18n.translate(332, "di_\u6392\u540d", null), I18n.translate(1892, "di_\u6807\u9898\u79d1\u6280", null) + ":",
                I18n.translate(1891, "di_\u6807\u9898\u57ce\u6c60\u6570", null) + ":",
                I18n.translate(1895, "di_\u6807\u9898\u6210\u5458", null) + ":",
                I18n.translate(1896, "di_\u6807\u9898\u6218\u529f", null) + ":"};
        String[] values = {scale, efficiency + "%", rank + "",
                I18n.translate(2267, "re_\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", techLevel + ""}}),
                cityCount + "", memberCount + "", merit + ""};
        for (int i = 0; i < labels.length; i++) {
            y += line;
            Painter.drawString(labels[i], x, y, 0, 3381657);
            Painter.drawString(values[i], x + ConfigLoader.stringWidth(labels[i]), y, 0, 8321219);
        }
        y += line;
        Painter.drawWrappedText(description, x, y, x, y, body[2] - 10, body[1] + body[3] - y - 5, 3328089, 0);
    }

    // =========================================================================================
    // Country choice after the own country fell, state 52
    // =========================================================================================

    /** Opens the choice and asks for the countries. */
    public static void openSelection() {
        open();
        joinState = 0;
        layoutButtons();
        fillList();
        startWait(I18n.translate(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
        refresh();
    }

    /** GameConfig's header after a country switch: the detail of the new country, mode 0. */
    public static void load(long id, String name, int mode) {
        openDetail(id, name, mode);
    }

    /** One frame of the choice: -1 while choosing, 0 once a country has been joined. */
    public static int updateSelection() {
        if (joinState == 3) {
            joinState = 0;
            return 0;
        }
        if (joinState == 1) {
            int answer = Painter.getDialogResult();
            if (answer == 0) {
                Painter.setDialogShown(false);
                joinState = 2;
                startWait(I18n.translate(1501, "di_\u63d0\u793a\u52a0\u56fd\u5bb6\u4e2d", null));
                requestJoin(joinId);
            } else if (answer > 0) {
                Painter.setDialogShown(false);
                joinState = 0;
            }
            return -1;
        }
        if (Painter.isDialogShown()) {
            // A message is closed by its answer; a wait the user cancels ends without the reply.
            if (Painter.getDialogResult() >= 0) {
                waiting = false;
                Painter.setDialogShown(false);
                if (joinState == 2) {
                    joinState = 0;
                }
            }
            return -1;
        }
        int row = focus == 0 ? CityIndex.update(LIST, 3) : CityIndex.update(LIST, 2);
        boolean chosen = false;
        if (row >= 10000) {
            chosen = true;
        } else if (row <= -100) {
            focus = 0;
        } else if (row == CityIndex.getItemCount(LIST)) {
            focus = 1;
        }
        String pressed = ChatModule.update(BUTTONS, focus == 1 ? 3 : 2);
        if (pressed.endsWith("2") && pressed.startsWith(JOIN)) {
            chosen = true;
        } else if (pressed.endsWith("2") && pressed.startsWith(BACK) || Input.isKeyPressed(262144)) {
            Input.consume();
            refresh();
            startWait(I18n.translate(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
        } else if (focus == 1 && Input.isKeyPressed(1)) {
            Input.consume();
            focus = 0;
        }
        int selected = CityIndex.getSelected(LIST);
        if (chosen && selected >= 0 && selected < countryIds.length) {
            joinId = countryIds[selected];
            joinState = 1;
            Painter.showMessage(I18n.translate(1500, "di_\u63d0\u793a\u5f53\u524d\u9009\u56fd", null) + countryNames[selected], 0);
        }
        return -1;
    }

    public static void drawSelection() {
        if (frame == null) {
            return;
        }
        DialogManager.setTitleText(I18n.translate(175, "di_\u63d0\u793a\u6ca1\u6709\u56fd\u5bb6", null));
        drawList();
        ChatModule.draw(BUTTONS, focus == 1, true);
        if (Painter.isDialogShown()) {
            Painter.drawDialog();
        }
    }

    // =========================================================================================
    // Number input popup
    // =========================================================================================

    /**
     * Opens the popup: text above, the value (min..max, starting at min) with its label, confirm
     * and return. pollInput gives the value once confirmed, -100 on return, -1 while open.
     */
    public static void showNumberInput(long min, long max, String text, String label) {
        inputMin = min;
        inputMax = max;
        inputValue = clamp(min);
        inputText = text == null ? "" : text;
        inputLabel = label == null ? "" : label;
        inputResult = -1L;
        inputFocus = 0;
        inputOpen = true;
        Input.clearText(INPUT_KEY);
    }

    public static void show(long min, long max, String text, String label) {
        showNumberInput(min, max, text, label);
    }

    /** Sets the value shown (kept within the bounds). */
    public static void setValue(long value) {
        inputValue = clamp(value);
    }

    private static long clamp(long value) {
        if (value > inputMax) {
            value = inputMax;
        }
        if (value < inputMin && inputMax >= inputMin) {
            value = inputMin;
        }
        return value;
    }

    /** popup rect: x, y, w, h, value box y, button y */
    private static int[] inputRect() {
        int w = ScreenUtil.getWidth() - 20;
        if (w > 220) {
            w = 220;
        }
        int textHeight = Painter.wrappedHeight(inputText, w - 20);
        int boxHeight = Painter.getButtonHeight(11);
        int buttonHeight = Painter.getButtonHeight(8);
        int h = 10 + textHeight + 10 + boxHeight + 10 + buttonHeight + 10;
        int x = (ScreenUtil.getWidth() - w) / 2;
        int y = (ScreenUtil.getHeight() - h) / 2;
        return new int[]{x, y, w, h, y + 10 + textHeight + 10, y + h - 10 - buttonHeight, textHeight};
    }

    /** -1 while the popup is open, then the value (>= 0) or -100 for return; reading takes this frame's input. */
    public static long pollInput() {
        if (!inputOpen) {
            return inputResult;
        }
        String typed = Input.getText(INPUT_KEY);
        if (typed.length() > 0) {
            Input.clearText(INPUT_KEY);
            if (ScreenUtil.isNumeric(typed)) {
                inputValue = clamp(ScreenUtil.parseLong(typed));
            }
        }
        int[] r = inputRect();
        int buttonWidth = (r[2] - 30) / 2;
        int boxX = r[0] + 10 + ConfigLoader.stringWidth(inputLabel + ":");
        int boxWidth = r[0] + r[2] - 10 - boxX;
        int buttonHeight = Painter.getButtonHeight(8);
        if (Input.isTapped(1, boxX, r[4], boxWidth, Painter.getButtonHeight(11))) {
            Input.consume();
            inputFocus = 0;
            openTyping();
        } else if (Input.isTapped(1, r[0] + 10, r[5], buttonWidth, buttonHeight) || Input.isKeyPressed(131072)) {
            Input.consume();
            closeInput(inputValue);
        } else if (Input.isTapped(1, r[0] + 20 + buttonWidth, r[5], buttonWidth, buttonHeight) || Input.isKeyPressed(262144)) {
            Input.consume();
            closeInput(-100L);
        } else if (Input.isKeyPressed(1)) {
            Input.consume();
            inputFocus = 0;
        } else if (Input.isKeyPressed(2)) {
            Input.consume();
            if (inputFocus == 0) {
                inputFocus = 1;
            }
        } else if (Input.isKeyPressed(4)) {
            Input.consume();
            if (inputFocus == 0) {
                inputValue = clamp(inputValue - 1);
            } else {
                inputFocus = 1;
            }
        } else if (Input.isKeyPressed(8)) {
            Input.consume();
            if (inputFocus == 0) {
                inputValue = clamp(inputValue + 1);
            } else {
                inputFocus = 2;
            }
        } else if (Input.isKeyPressed(65536)) {
            Input.consume();
            if (inputFocus == 0) {
                openTyping();
            } else {
                closeInput(inputFocus == 1 ? inputValue : -100L);
            }
        }
        return inputOpen ? -1L : inputResult;
    }

    public static long result() {
        return pollInput();
    }

    public static long pollValue() {
        return pollInput();
    }

    private static void openTyping() {
        Input.openTextInput(INPUT_KEY, inputLabel, inputValue + "", 0, 1, (inputMax + "").length(), 1, false);
    }

    private static void closeInput(long value) {
        inputOpen = false;
        inputResult = value;
        DialogManager.needsRedraw = true;
    }

    private static void drawInput() {
        int[] r = inputRect();
        DialogManager.drawOverlay();
        Painter.drawFrame(4, r[0], r[1], r[2], r[3]);
        Painter.drawWrappedText(inputText, r[0] + 10, r[1] + 10, r[0] + 10, r[1] + 10, r[2] - 20, r[6], DialogManager.colors[2], 0);
        int boxHeight = Painter.getButtonHeight(11);
        Painter.drawString(inputLabel + ":", r[0] + 10, r[4] + (boxHeight - ConfigLoader.getFontHeight()) / 2, 0, 16383799);
        int boxX = r[0] + 10 + ConfigLoader.stringWidth(inputLabel + ":");
        Painter.drawInputBox(boxX, r[4], r[0] + r[2] - 10 - boxX, boxHeight, inputValue + "", inputFocus == 0);
        int buttonWidth = (r[2] - 30) / 2;
        Painter.drawButton(r[0] + 10, r[5], 8, buttonWidth, 2570, inputFocus == 1);
        Painter.drawButton(r[0] + 20 + buttonWidth, r[5], 8, buttonWidth, 2547, inputFocus == 2);
    }

    // =========================================================================================
    // Help text and link page (DialogManager's text page)
    // =========================================================================================

    /** Opens the help page with the text. */
    public static void show(String text) {
        helpText = text == null ? "" : text;
        helpTitle = -1;
        DialogManager.show(helpText, helpTitle, null, 0);
    }

    /** Opens the page for a link: the address, opened in the browser on confirm. */
    public static void openLink(String url) {
        helpText = url == null ? "" : url;
        helpTitle = -1;
        DialogManager.show(helpText, helpTitle, url, 1);
    }

    public static void start(String url) {
        openLink(url);
    }

    /** -1 while the page is open, then 0 (back) or 1 (confirmed). */
    public static int poll() {
        return DialogManager.update();
    }

    public static int isDone() {
        return poll();
    }

    /** Draws the help page under a title image (text null keeps the page's text). */
    public static void draw(String text, short title) {
        if (!DialogManager.isVisible()) {
            return;
        }
        if (title != helpTitle || text != null && !text.equals(helpText)) {
            helpTitle = title;
            if (text != null) {
                helpText = text;
            }
            DialogManager.show(helpText, helpTitle, null, 0);
        }
        DialogManager.draw();
    }

    /** The draw of the help page under the name GeneralPanel uses. */
    public static void show(String text, short title) {
        draw(text, title);
    }
}
