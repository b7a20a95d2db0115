package unnamed;

import main.MainCanvas;

// The main city screen (GameStateMachine state 6: the player's fiefs and the function menu) and the HUD it lends to the fief map screens (status and function bars, notice ticker, soft keys, side menu, march list, sync icon, building tooltip).
public class Battle {

    // ===== layout =====

    private static int screenWidth;
    private static int screenHeight;
    /** Soft keys (style-14 buttons): {left x, y, width, height, right x, x of the extra button between them}. */
    private static int[] buttonRects;
    /** Height of the status line at the top of the screen. */
    private static int statusHeight;
    /** The function bar lies below the status line. */
    private static int barY;
    private static int barHeight;
    /** Line of the notice ticker, below the function bar. */
    private static int noticeY;

    // ===== host =====

    /** Index of the last function the host screen handles (0 troops, 1 fiefs, 2 world, 3 mansion, 4 ranking). */
    private static int lastFunction = 4;
    /** True while the HUD belongs to the main screen, false while a fief map screen borrows it. */
    private static boolean mainScreen;

    // ===== functions and side menu =====

    private static final String BAR = "hudBar";
    private static final String SIDE = "hudSide";
    private static final String[] FUNCTION_LABELS = {"\u90e8\u961f", "\u5c01\u5730", "\u4e16\u754c", "\u5e9c\u90b8", "\u6392\u884c"};
    /**
     * Side-menu entries after the functions: screens that only a menu opens (messages 22, army
     * situation 16, mall 28, VIP 83, arena 84, activity 80, companion guide 70), logging out and
     * the mail centre (24).
     */
    private static final String[] SCREEN_LABELS = {"\u6d88\u606f", "\u519b\u60c5", "\u5546\u57ce", "VIP", "\u7ade\u6280",
            "\u6d3b\u8dc3", "\u4f34\u6e38", "\u6ce8\u9500", "\u90ae\u4ef6"};
    /** A function picked on the bar or in the side menu, -1 for none; pollMenuAction hands it out once. */
    private static int menuAction = -1;
    private static boolean sideOpen;

    // ===== status line =====

    private static String statusName = "";
    private static String statusValues = "";
    private static long statusTime = -1L;

    // ===== notice ticker =====

    /** The broadcast text the keep-alive reply carries, shown for NOTICE_TIME ms. */
    private static String notice;
    private static long noticeTime;
    private static final long NOTICE_TIME = 30000L;
    private static final String NOTICE_KEY = "hudNotice";
    /** Set when the HUD drew the ticker this frame, so drawTopLayer does not draw it again. */
    private static boolean noticeDrawn;
    /** drawTopLayer draws the ticker over other screens while this is set (StatusBar turns it off). */
    private static boolean topLayerShown = true;

    // ===== march list and tooltip =====

    private static boolean taskOpen;

    private static String tipText;
    private static int tipX;
    private static int tipY;
    private static long tipTime;
    /** A building tooltip stays at most this long. */
    private static final long TIP_TIME = 3000L;
    /** Names of the ten fixed buildings of the fief map (mansion, smithy, tavern, generals, messages, prison, wounded, idle soldiers, warehouse, academy). */
    private static final String[] FIXED_BUILDINGS = {"\u5e9c\u90b8", "\u94c1\u5320\u94fa", "\u9152\u9986",
            "\u5c06\u9886", "\u6d88\u606f", "\u7262\u623f", "\u4f24\u5175\u8425", "\u6821\u573a", "\u4ed3\u5e93", "\u4e66\u9662"};

    // ===== main screen =====

    /** The last world position enterMap was asked for (world pixels), for the world screen to centre on. */
    public static int focusX;
    public static int focusY;
    /** The world view's top-left (world pixels) around that point, as the game login sets it (MapView.scrollTo). */
    public static int viewLeft;
    public static int viewTop;

    private static final String FIEFS = "mainFiefs";
    /** Set when the fief list must be built again (a fief was lost, or the player changed). */
    private static boolean fiefsDirty = true;
    /** One image serves as every country's flag; the callers write the country's name and key beside it. */
    private static final short FLAG_ICON = 3137;

    static {
        layout();
    }

    /** Places the bars and soft keys for the screen size. */
    private static void layout() {
        screenWidth = ScreenUtil.getWidth();
        screenHeight = ScreenUtil.getHeight();
        int softHeight = Painter.metric(14);
        int softWidth = 40 + 10 * screenWidth / 240;
        buttonRects = new int[]{0, screenHeight - softHeight, softWidth, softHeight, screenWidth - softWidth,
                (screenWidth - softWidth) / 2};
        statusHeight = ConfigLoader.getFontHeight() + 4;
        barY = statusHeight;
        barHeight = Painter.metric(7);
        noticeY = barY + barHeight + 2;
    }

    // ===== main screen (state 6) =====

    /** Opens the main screen: the HUD for it, the fief list, no menu open, fresh status. */
    public static void open() {
        init();
        reset();
        refresh();
        Input.clear();
    }

    public static void start() {
        open();
    }

    /** Sets the HUD up for the main screen (all five functions, the fief list as its body). */
    public static void init() {
        init(4, true);
    }

    /**
     * Sets the HUD up for a host: last is the index of the last function the host handles, main
     * true for the main screen (its side menu also leads to the other screens), false for a fief
     * map screen that draws its own map.
     */
    public static void init(int last, boolean main) {
        lastFunction = last;
        mainScreen = main;
        topLayerShown = true;
        loadResources();
        buildBar();
    }

    /** One bar button per function the host handles, side by side under the status line. */
    private static void buildBar() {
        ChatModule.create(BAR, true);
        int width = screenWidth / (lastFunction + 1);
        for (int i = 0; i <= lastFunction; i++) {
            Button.define(BAR + i, 7, -1, -1, FUNCTION_LABELS[i], width);
            ChatModule.addButton(BAR, BAR + i, i * width, barY);
        }
    }

    /** Lays the HUD out again and measures its images (the panel strip, the busy icon). */
    public static void loadResources() {
        layout();
    }

    /** Closes the side menu and the march list, drops a pending pick and the tooltip; the fief list is built again. */
    public static void reset() {
        resetMenu();
        taskOpen = false;
        tipText = null;
        fiefsDirty = true;
    }

    /** Closes the side menu and forgets a pick not yet handed out. */
    public static void resetMenu() {
        sideOpen = false;
        menuAction = -1;
    }

    /** Reads the status values again at once (the fief or the player's values changed). */
    public static void refresh() {
        statusTime = -1L;
        updateButtons();
    }

    /** Back to the fief map screen (state 9) that opened the current screen, its view kept; mapId -1 stays on its map. */
    public static void openAt(int mapId, int selection) {
        if (mapId >= 0 && mapId != MapScreen.getMapId()) {
            LoadingScreen.setPendingSceneId(mapId);
            LoadingScreen.enterScene(0);
            return;
        }
        GameStateMachine.setState(9);
        MapScreen.mode = 0;
        MapScreen.selectedIndex = (byte) selection;
        resetMenu();
    }

    /** The world screen (state 8) at the world pixel position x, y (tile coordinates times 64). */
    public static void enterMap(int x, int y) {
        focusX = x;
        focusY = y;
        GameStateMachine.setPreviousState(GameStateMachine.getState());
        GameStateMachine.setState(8);
        AlertScreen.open();
    }

    public static void update() {
        if (!mainScreen) {
            init();
        }
        if (Painter.isDialogShown()) {
            if (Painter.getDialogResult() >= 0) {
                Painter.setDialogShown(false);
            }
            return;
        }
        if (sideOpen) {
            updateMenu();
            return;
        }
        if (fiefsDirty) {
            buildFiefList();
        }
        if (ChatPanel.updateChat() != 0) {
            return;
        }
        updateButtons();
        update(0);
        updateNotices();
        updateExtras();
        int action = pollMenuAction();
        if (action >= 100) {
            openFunction(action - 100);
            return;
        }
        if (getBlockingState() == 1) {
            return;
        }
        String result = ChatModule.update(FIEFS, 3);
        int[] r = buttonRects;
        if (result.endsWith("2")) {
            Input.consume();
            openFief(ChatModule.getSelected(FIEFS));
        } else if (Input.isKeyPressed(MainCanvas.KEY_LEFT_SOFT) || Input.isTouchIn(1, r[0], r[1], r[2], r[3])) {
            Input.consume();
            openMenu();
        } else if (Input.isKeyPressed(MainCanvas.KEY_RIGHT_SOFT) || Input.isTouchIn(1, r[4], r[1], r[2], r[3])) {
            Input.consume();
            openFunction(1);
        }
    }

    public static void draw() {
        if (!mainScreen) {
            init();
        }
        if (fiefsDirty) {
            buildFiefList();
        }
        DialogManager.beginDraw();
        ConfigLoader.setColor(DialogManager.colors[1]);
        ConfigLoader.fillRect(0, 0, screenWidth, screenHeight);
        Painter.drawFrame(1, Painter.panelX, Painter.panelY, Painter.panelWidth, Painter.panelHeight);
        if (ChatModule.getButtonCount(FIEFS) == 0) {
            Painter.drawString(I18n.translate(5, "di_\u5217\u8868\u4e3a\u7a7a", null), Painter.panelX + 10, Painter.panelY + 10, 0,
                    DialogManager.colors[2]);
        } else {
            ChatModule.draw(FIEFS, !sideOpen, true);
        }
        drawBar(0);
        drawActions();
        drawNotices();
        drawButtons();
        drawExtraButton();
        drawSoftKeys(2998, 1762, true);
        drawOverlay();
        if (sideOpen) {
            drawMenu();
        }
        ChatPanel.drawChat();
    }

    /** Over every in-game screen: the notice ticker, where the HUD did not draw it this frame. */
    public static void drawTopLayer() {
        if (!noticeDrawn && topLayerShown && hasNotice()) {
            drawNoticeLine(0);
        }
        noticeDrawn = false;
    }

    /** Shows or hides a layer drawTopLayer puts over other screens (0: the notice ticker). */
    public static void showTopLayer(int layer, boolean shown) {
        if (layer == 0) {
            topLayerShown = shown;
        }
    }

    /** One entry per own fief: name and level. */
    private static void buildFiefList() {
        fiefsDirty = false;
        ChatModule.create(FIEFS, true);
        long[] ids = BuildingData.fiefIds();
        int count = ids == null ? 0 : ids.length;
        int width = Painter.panelWidth - 20;
        for (int f = 0; f < count; f++) {
            String label = new StringBuffer().append(BuildingData.getName(f)).append("  Lv.").append(BuildingData.getLevel(f))
                    .toString();
            Button.define(FIEFS + f, 12, -1, -1, label, width);
            ChatModule.addButton(FIEFS, FIEFS + f, Painter.panelX + 10, Painter.panelY + 10 + f * (Painter.metric(12) + 4));
        }
    }

    private static long selectedFief() {
        long[] ids = BuildingData.fiefIds();
        int f = ChatModule.getSelected(FIEFS);
        return f < ids.length ? ids[f] : ids[0];
    }

    /** Fief management (state 12) of fief f, coming back here. */
    private static void openFief(int f) {
        long[] ids = BuildingData.fiefIds();
        if (f < 0 || f >= ids.length) {
            return;
        }
        GameStateMachine.setPreviousState(GameStateMachine.getState());
        CityBuildMenu.reset2();
        CityBuildMenu.setSeed(ids[f]);
        GameStateMachine.setState(12);
        CityBuildMenu.setTab(0);
    }

    /** The main screen's answer to a function pick, as the fief map screens answer theirs, for the selected fief. */
    private static void openFunction(int action) {
        if (BuildingData.fiefIds() == null || BuildingData.fiefIds().length == 0) {
            if (action == 0 || action == 1) {
                return;
            }
        }
        if (action == 0) {
            GameStateMachine.setPreviousState(GameStateMachine.getState());
            GameStateMachine.setState(15);
            BattleReset.open(selectedFief());
        } else if (action == 1) {
            LoadingScreen.setPendingSceneId(selectedFief());
            LoadingScreen.enterScene(0);
        } else if (action == 2) {
            GameStateMachine.setPreviousState(GameStateMachine.getState());
            GameStateMachine.setState(8);
            AlertScreen.open();
        } else if (action == 3) {
            GameStateMachine.setPreviousState(GameStateMachine.getState());
            GameStateMachine.setState(42);
            EffectReset.reset();
            EffectReset.setPage(3);
        } else if (action == 4) {
            GameStateMachine.setPreviousState(GameStateMachine.getState());
            GameStateMachine.setState(60);
            CampScreen.open(0, 0);
        }
    }

    /** The side-menu entries past the functions open their screens themselves, returning to the current one. */
    private static void openScreen(int entry) {
        int current = GameStateMachine.getState();
        if (entry == 0) {
            GameStateMachine.setPreviousState(current);
            GameStateMachine.setState(22);
            BattleScreen.open();
        } else if (entry == 1) {
            GameStateMachine.setPreviousState(current);
            GameStateMachine.setState(16);
            WarScreen.initialize();
        } else if (entry == 2) {
            GameStateMachine.setPreviousState(current);
            GameStateMachine.setState(28);
            MallScreen.open();
        } else if (entry == 3) {
            VipMenu.startFetch(0);
        } else if (entry == 4) {
            ArenaMenu.requestMain();
        } else if (entry == 5) {
            // the panel returns to the state before its opener's (ActiveDegreeMenu.startTime)
            GameStateMachine.setPreviousState(current);
            ActiveDegreeMenu.resetAndLoad(true);
        } else if (entry == 6) {
            CompanionTourScreen.requestNetworkData();
        } else if (entry == 7) {
            GameStateMachine.logout();
        } else if (entry == 8) {
            GameStateMachine.setPreviousState(current);
            GameStateMachine.setState(24);
            Warehouse.open();
        }
    }

    // ===== status line (updateButtons / drawActions) =====

    /** Reads nickname, lord level (rank), copper, food and gold into the status texts, at most once a second. */
    public static void updateButtons() {
        long now = GameStateMachine.getCurrentTime();
        if (statusTime >= 0L && now - statusTime < 1000L) {
            return;
        }
        statusTime = now;
        statusName = new StringBuffer().append(GameState.getNickname()).append(" Lv.").append(GameState.getRank()).toString();
        statusValues = new StringBuffer().append("\u94dc").append(GameState.getCoins()).append(" \u7cae")
                .append(GameState.getCredits()).append(" \u91d1").append(GoldStats.getGold()).toString();
    }

    public static void drawActions() {
        DialogManager.fillTranslucent(0, 60, 0, 0, screenWidth, statusHeight);
        Painter.drawString(statusName, 2, 2, 0, DialogManager.colors[2]);
        Painter.drawString(statusValues, screenWidth - 2 - ConfigLoader.stringWidth(statusValues), 2, 0, DialogManager.colors[2]);
    }

    // ===== function bar (update(int) / drawBar(int)) =====

    /**
     * Taps on the function bar; a tapped function waits in menuAction for pollMenuAction. The bar
     * takes taps only in every scene (0 main screen, 1 over a map): keys belong to the host.
     */
    public static void update(int scene) {
        if (ChatModule.getButtonCount(BAR) == 0) {
            buildBar();
        }
        String result = ChatModule.update(BAR, 2);
        if (result.endsWith("1") || result.endsWith("2")) {
            Input.consume();
            menuAction = ChatModule.getSelected(BAR);
        }
    }

    /** The function bar; over a map (scene 1) its band is see-through. */
    public static void drawBar(int scene) {
        if (ChatModule.getButtonCount(BAR) == 0) {
            buildBar();
        }
        if (scene == 1) {
            DialogManager.fillTranslucent(0, 40, 0, barY, screenWidth, barHeight);
        } else {
            Painter.drawFrame(6, 0, barY, screenWidth, barHeight);
        }
        ChatModule.draw(BAR, false, true);
    }

    /** 100 plus the function picked on the bar or in the side menu, once; -1 when none is waiting. */
    public static int pollMenuAction() {
        int action = menuAction;
        menuAction = -1;
        return action < 0 ? -1 : 100 + action;
    }

    // ===== side menu (openMenu / updateMenu / drawMenu) =====

    public static void openMenu() {
        sideOpen = true;
        int rowHeight = Painter.metric(7);
        int count = lastFunction + 1 + (mainScreen ? SCREEN_LABELS.length : 0);
        int width = screenWidth / 2;
        int height = count * (rowHeight + 2) + 6;
        int top = buttonRects[1] - height;
        if (top < 0) {
            top = 0;
        }
        ChatModule.create(SIDE, true);
        ChatModule.create(SIDE, 0, top, width, height);
        for (int i = 0; i < count; i++) {
            String label = i <= lastFunction ? FUNCTION_LABELS[i] : SCREEN_LABELS[i - lastFunction - 1];
            Button.define(SIDE + i, 7, -1, -1, label, width - 10);
            ChatModule.addButton(SIDE, SIDE + i);
        }
        ChatModule.select(SIDE, 0);
    }

    /**
     * One frame of the side menu: 0 while it is open, -1 once it closed (right soft key, a tap
     * beside it, or a pick). A function pick waits for pollMenuAction; other entries open their
     * screen at once.
     */
    public static int updateMenu() {
        if (!sideOpen) {
            return -1;
        }
        String result = ChatModule.update(SIDE, 3);
        short[] b = ChatModule.getBounds(SIDE);
        if (result.endsWith("2")) {
            Input.consume();
            sideOpen = false;
            int entry = ChatModule.getSelected(SIDE);
            if (entry <= lastFunction) {
                menuAction = entry;
            } else {
                openScreen(entry - lastFunction - 1);
            }
            return -1;
        }
        if (Input.isKeyPressed(MainCanvas.KEY_RIGHT_SOFT) || Input.isKeyPressed(MainCanvas.KEY_LEFT_SOFT)
                || Input.isTouchIn(1, 0, 0, screenWidth, screenHeight) && !Input.isTouchIn(1, b[0], b[1], b[2], b[3])) {
            Input.consume();
            sideOpen = false;
            return -1;
        }
        return 0;
    }

    public static void drawMenu() {
        if (!sideOpen) {
            return;
        }
        short[] b = ChatModule.getBounds(SIDE);
        Painter.drawFrame(4, b[0], b[1], b[2], b[3]);
        ChatModule.draw(SIDE, true, true);
    }

    /** Dims the screen under an open side menu or march list. */
    public static void drawOverlay() {
        if (sideOpen || taskOpen) {
            DialogManager.fillTranslucent(0, 40, 0, 0, screenWidth, screenHeight);
        }
    }

    // ===== notice ticker =====

    /** The broadcast text of the keep-alive reply; an empty text leaves the current one. */
    public static void setNotice(String text) {
        if (text != null && text.length() > 0) {
            if (!text.equals(notice)) {
                CacheCleaner.clear();
            }
            notice = text;
            noticeTime = GameStateMachine.getCurrentTime();
        }
    }

    private static boolean hasNotice() {
        if (notice != null && GameStateMachine.getCurrentTime() - noticeTime >= NOTICE_TIME) {
            notice = null;
        }
        return notice != null;
    }

    /** Drops the notice once it has been shown NOTICE_TIME ms. */
    public static void updateNotices() {
        hasNotice();
    }

    public static void drawNotices() {
        if (hasNotice()) {
            drawNoticeLine(noticeY);
            noticeDrawn = true;
        }
    }

    private static void drawNoticeLine(int y) {
        DialogManager.fillTranslucent(0, 50, 0, y, screenWidth, ConfigLoader.getFontHeight() + 2);
        CacheCleaner.drawScrolling(NOTICE_KEY, notice, 2, y + 1, screenWidth - 4, true, 0xffff00);
    }

    // ===== bottom band, help button, soft keys =====

    public static void drawButtons() {
        Painter.drawFrame(6, 0, buttonRects[1], screenWidth, buttonRects[3]);
    }

    /** A tap on the help button (between the soft keys) shows how the map is used. */
    public static void updateExtras() {
        int[] r = buttonRects;
        if (Input.isTouchIn(1, r[5], r[1], r[2], r[3])) {
            Input.consume();
            Painter.showMessage(I18n.translate(1547, "di_\u8bf4\u660e\u5730\u56fe\u64cd\u4f5c", null));
        }
    }

    public static void drawExtraButton() {
        int[] r = buttonRects;
        Painter.drawTextButton(r[5], r[1], 14, r[2], "?", Input.isTouchIn(1, r[5], r[1], r[2], r[3]));
    }

    /** The soft keys with images left and right (-1: none); with pressFeedback a held key is drawn pressed. */
    public static void drawSoftKeys(int left, int right, boolean pressFeedback) {
        int[] r = buttonRects;
        if (left >= 0) {
            Painter.drawButton(r[0], r[1], 14, r[2], left, pressFeedback && Input.isTouchIn(1, r[0], r[1], r[2], r[3]));
        }
        if (right >= 0) {
            Painter.drawButton(r[4], r[1], 14, r[2], right, pressFeedback && Input.isTouchIn(1, r[4], r[1], r[2], r[3]));
        }
    }

    public static void drawTitle(int left, int right, boolean pressFeedback) {
        drawSoftKeys(left, right, pressFeedback);
    }

    /** {left x, y, width, height, right x, x of the button between them}. */
    public static int[] getButtonRects() {
        return buttonRects;
    }

    /** 1 while a building tooltip holds the HUD (the host then takes no input), else 0. */
    public static int getBlockingState() {
        return isTipShown() ? 1 : 0;
    }

    // ===== sync indicator =====

    /** 1 when no packet waits to go out, so a deferred request can be sent now; else 0. */
    public static int pollNetworkState() {
        return NetSender.pendingCount == 0 ? 1 : 0;
    }

    /** The busy icon at the right, under the bars, while a request is pending. */
    public static void drawNetworkIcon() {
        Fonts.drawImage(3030, screenWidth - Fonts.getWidth(3030, 0) - 2, noticeY + ConfigLoader.getFontHeight() + 4, 0);
    }

    // ===== panel strip =====

    /** The popup strip (image 1919) from x, y over width w. */
    public static void drawPanel(int x, int y, int w) {
        int step = Fonts.getWidth(1919, 0);
        int[] clip = ConfigLoader.getClip();
        ConfigLoader.setClip(x, y, w, Fonts.getHeight(1919, 0));
        int i = 0;
        do {
            Fonts.drawImage(1919, x + i, y, 0);
            i += step;
        } while (step > 0 && i < w);
        ConfigLoader.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    public static short getFlagIcon(String countryKey) {
        return FLAG_ICON;
    }

    // ===== march list (task dialog) =====

    /** A page with the player's marches: name and time left of each. */
    public static void openTaskDialog() {
        taskOpen = true;
        StringBuffer text = new StringBuffer();
        long[] keys = WorldState.getPrimaryKeys();
        for (int i = 0; keys != null && i < keys.length; i++) {
            text.append(WorldState.getPrimaryName(i)).append("  ").append(Painter.formatTime(WorldState.getPrimaryRemaining(i) / 1000L))
                    .append("\n");
        }
        if (text.length() == 0) {
            text.append(I18n.translate(5, "di_\u5217\u8868\u4e3a\u7a7a", null));
        }
        DialogManager.show(text.toString(), (short) -1, null, 0);
    }

    /** -1 while the page is open, 4 once it is closed. */
    public static int updateTaskDialog() {
        if (!taskOpen) {
            return 4;
        }
        if (DialogManager.update() != -1) {
            taskOpen = false;
            return 4;
        }
        return -1;
    }

    public static void drawTaskDialog() {
        DialogManager.draw();
    }

    // ===== building tooltip =====

    /**
     * Shows the tooltip of a building: kind 1 one of the ten fixed buildings (id 0..9), kind 0 a
     * building of type id with info "status`level`mapId". At x, y, or beside the pointer for -1.
     * False when there is nothing to show.
     */
    public static boolean showTip(int kind, int id, String info, int x, int y) {
        String text;
        if (kind == 1) {
            text = id >= 0 && id < FIXED_BUILDINGS.length ? FIXED_BUILDINGS[id] : "";
        } else {
            text = BuildingData.getBuildingName(id);
            if (text != null && text.length() > 0 && info != null) {
                int first = info.indexOf('`');
                int second = first < 0 ? -1 : info.indexOf('`', first + 1);
                if (first > 0 && second > first) {
                    int status = Integer.parseInt(info.substring(0, first));
                    text = new StringBuffer().append(text).append(" Lv.").append(info.substring(first + 1, second)).toString();
                    if (status == 2) {
                        text = text + " " + I18n.translate(734, "di_\u5347\u7ea7\u4e2d", null);
                    } else if (status == 3) {
                        text = text + " " + I18n.translate(735, "di_\u62c6\u9664\u4e2d", null);
                    }
                }
            }
        }
        if (text == null || text.length() == 0) {
            return false;
        }
        tipText = text;
        tipX = x >= 0 ? x : Input.touchX();
        tipY = y >= 0 ? y : Input.touchY() - ConfigLoader.getFontHeight() - 12;
        tipTime = GameStateMachine.getCurrentTime();
        return true;
    }

    public static void hideTip() {
        tipText = null;
    }

    public static boolean isTipShown() {
        return tipText != null;
    }

    /** Whether the pointer is held at x, y (-1, -1: anywhere on the screen). */
    public static boolean isHoveringTip(int x, int y) {
        if (x < 0 || y < 0) {
            return Input.isTouchIn(1, 0, 0, screenWidth, screenHeight);
        }
        return Input.isTouchIn(1, x - 8, y - 8, 16, 16);
    }

    /** The tooltip goes after TIP_TIME ms. */
    public static void updateTip() {
        if (tipText != null && GameStateMachine.getCurrentTime() - tipTime >= TIP_TIME) {
            tipText = null;
        }
    }

    public static void drawTip() {
        if (tipText == null) {
            return;
        }
        int w = ConfigLoader.stringWidth(tipText) + 8;
        int h = ConfigLoader.getFontHeight() + 6;
        int x = tipX - w / 2;
        if (x + w > screenWidth) {
            x = screenWidth - w;
        }
        if (x < 0) {
            x = 0;
        }
        int y = tipY < 0 ? 0 : tipY;
        Painter.drawFrame(5, x, y, w, h);
        Painter.drawString(tipText, x + 4, y + 3, 0, DialogManager.colors[2]);
    }

    // ===== replies =====

    /** Replies whose body starts with a result byte: a non-zero result shows that the operation failed. */
    public static void onResultReply(String key) {
        showResult(BinaryStore.readByte2(key));
    }

    public static void onResultReply(byte[] data) {
        showResult(data != null && data.length > 0 ? data[0] : 0);
    }

    private static void showResult(byte result) {
        if (result != 0) {
            Painter.showMessage(I18n.translate(558, "di_\u63d0\u793a\u64cd\u4f5c\u5931\u8d25", null));
        }
    }
}
