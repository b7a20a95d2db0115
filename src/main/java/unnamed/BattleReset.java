package unnamed;

/** March and attack dispatch: a fief's army panel (GSM state 15), the target search list (state 36) and the dispatch window other screens open, with the army orders (dispatch, recall, tactic, march speed-up) they send. */
public class BattleReset {
    // ---- shared with CityBuildMenu's garrison panel and lists, WarScreen and CompanionTourScreen ----
    /** 0 the garrison panel shows an own fief, 1 another player's city (set by CityBuildMenu.initLayout). */
    public static byte sourceType;
    /** The own fief troops leave from. */
    public static long activeTarget = -1L;
    /** The march an item is used on (the speed-up chooser). */
    public static long selectedMarch = -1L;
    /** Why a recall is sent: 2 a march or a general on it, 3 a detect or a garrison; 0 otherwise. */
    public static int recallType;
    /** What a target search is for (sent with it; the companion tour's two search items set 0 and 1). */
    public static int pendingKind;
    /** Set to 6 when a garrison general is recalled: the recall's answer then reloads the garrison. */
    public static int returnState = -1;

    // ---- the target list: a page of the fiefs in a city (reply 0x8300 mode 1) or of a relation list
    // (0x8310 mode 1); CityBuildMenu's list (category 0, source 4) draws the rows ----
    public static int page = 1;
    public static int pageCount = 1;
    public static long[] resultIds;
    public static short[] faces = new short[0];
    public static String[] titles = new String[0];
    public static String[] names = new String[0];
    public static short[] levels = new short[0];
    public static byte[] states = new byte[0];
    /** 0 while a page request is unanswered, 1 once the page is here. */
    private static int pageState = 1;
    /** Frames the unanswered page request has waited; the waiting notice blinks with it. */
    public static int pollCount;
    /** Which of the city's fief lists the search asks for. */
    private static int searchScope;

    /** The scene whose resources an attack leads into: LoadingScreen's fight scene (/data/fight.dat). */
    public static int resources = 1;

    /** The generals the open dispatch window can send (the source fief's). */
    public static long[] generalIds = new long[0];

    // ---- views ----
    private static final int VIEW_NONE = 0, VIEW_PANEL = 1, VIEW_TARGETS = 2, VIEW_DISPATCH = 3;
    /** Dispatch types: 5 to another city (a search target), 6 garrison an own fief, 14 reinforce an instance battle. */
    static final int TYPE_CITY = 5, TYPE_GARRISON = 6;
    private static int view;
    /** The view a dispatch returns to, VIEW_NONE when it was opened on its own. */
    private static int dispatchFrom;
    /** -1 while a view is open, then 0 (closed) or 1 (the fief's generals were asked for). */
    private static int status = 0;
    private static long panelFief = -1L;

    private static int dispatchType;
    private static long dispatchTarget = -1L;
    private static String dispatchName = "";
    /** The target's request when the target is an instance battle (PlatformSettings.buildRequest), else null. */
    private static byte[] dispatchRequest;
    private static boolean[] marked = new boolean[0];
    private static int tactic;
    /** 0 the general list, 1 the tactic row, 2 the button row. */
    private static int focus;
    private static boolean waiting;

    private static final String LIST = "dispatchList";
    private static final String PANEL_LIST = "armyList";
    private static final String BUTTONS = "dispatchCmd";
    private static final String TACTICS = "dispatchTactic";
    private static final String SEND = "dispatchSend";
    private static final String MARCH = "armyMarch";
    private static final String RECALL = "armyRecall";
    private static final String GENERALS = "armyGenerals";
    private static final String BACK = "dispatchBack";
    private static final String[] TACTIC_KEYS = {"dispatchStrong", "dispatchWeak", "dispatchWall"};
    /** Images of the three tactics, as WarScreen's tactic popup draws them. */
    private static final short[] TACTIC_IMAGES = {2964, 2987, 2956};
    private static short[] frame;
    private static short[] listRect;
    private static int rowHeight;

    /** Forgets the views and the search (GameState.reset, and before a companion-tour search). */
    public static void reset() {
        view = VIEW_NONE;
        status = 0;
        resultIds = null;
        faces = new short[0];
        titles = names = new String[0];
        levels = new short[0];
        states = new byte[0];
        page = pageCount = 1;
        pageState = 1;
        generalIds = new long[0];
        marked = new boolean[0];
        returnState = -1;
        waiting = false;
    }

    // =========================================================================================
    // Requests
    // =========================================================================================

    /**
     * Sends generals (5376): byte type, byte n, n x long general id, long target, byte tactic,
     * byte mode, byte order, long link (-1 none), short k, k bytes of the target's request (an
     * instance battle's; 0 otherwise). The answer goes to onDispatch.
     */
    public static void sendArmy(int type, long[] ids, long target, byte tacticValue, byte mode, byte order, long link) {
        sendArmy(type, ids, target, tacticValue, mode, order, link, null);
    }

    private static void sendArmy(int type, long[] ids, long target, byte tacticValue, byte mode, byte order, long link,
            byte[] request) {
        String key = "armyDispatch";
        BinaryStore.createWriter(key);
        BinaryStore.writeByte2(key, (byte) type);
        BinaryStore.writeByte2(key, (byte) ids.length);
        for (int i = 0; i < ids.length; i++) {
            BinaryStore.writeLong2(key, ids[i]);
        }
        BinaryStore.writeLong2(key, target);
        BinaryStore.writeByte2(key, tacticValue);
        BinaryStore.writeByte2(key, mode);
        BinaryStore.writeByte2(key, order);
        BinaryStore.writeLong2(key, link);
        BinaryStore.writeShort2(key, (short) (request == null ? 0 : request.length));
        if (request != null) {
            BinaryStore.writeBytes(key, request);
        }
        byte[] body = BinaryStore.toByteArray(key);
        BinaryStore.closeWriter(key);
        NetSender.send((short) 5376, body);
    }

    /**
     * Recalls (5378): byte kind (0 generals, 1 whole marches), byte recallType, byte n, n x long id.
     * The answer goes to onRecall.
     */
    public static void sendRecall(int kind, long[] ids) {
        String key = "armyRecall";
        BinaryStore.createWriter(key);
        BinaryStore.writeByte2(key, (byte) kind);
        BinaryStore.writeByte2(key, (byte) recallType);
        BinaryStore.writeByte2(key, (byte) ids.length);
        for (int i = 0; i < ids.length; i++) {
            BinaryStore.writeLong2(key, ids[i]);
        }
        byte[] body = BinaryStore.toByteArray(key);
        BinaryStore.closeWriter(key);
        NetSender.send((short) 5378, body);
    }

    /** The names GeneralPanel uses for a general's recall. */
    public static void recall(int kind, long[] ids) {
        sendRecall(kind, ids);
    }

    public static void startBattle(int kind, long[] ids) {
        sendRecall(kind, ids);
    }

    /** The attack mode of one general (kind 0) or a whole march (kind 1) (5392: byte kind, long id, byte mode 0..2). */
    public static void sendAttackOrder(int kind, long id, int mode) {
        String key = "armyTactic";
        BinaryStore.createWriter(key);
        BinaryStore.writeByte2(key, (byte) kind);
        BinaryStore.writeLong2(key, id);
        BinaryStore.writeByte2(key, (byte) mode);
        byte[] body = BinaryStore.toByteArray(key);
        BinaryStore.closeWriter(key);
        NetSender.send((short) 5392, body);
    }

    /** Uses a speed-up item on a march (5412: long march, short item), chosen in CityBuildMenu's item chooser. */
    public static void useMarchItem(long march, short item) {
        String key = "marchSpeedUp";
        BinaryStore.createWriter(key);
        BinaryStore.writeLong2(key, march);
        BinaryStore.writeShort2(key, item);
        byte[] body = BinaryStore.toByteArray(key);
        BinaryStore.closeWriter(key);
        NetSender.send((short) 5412, body);
    }

    /**
     * Asks for a page of the fiefs in a city as targets (4864, the city fief list, in mode 1: byte 1,
     * long city id, byte list, byte pendingKind, short page). The answer -32000 mode 1 goes to
     * onTargetPage.
     */
    public static void requestPage(long cityId, int pageNumber) {
        pageState = 0;
        pollCount = 0;
        String name = "targetFiefs";
        BinaryStore.createWriter(name);
        BinaryStore.writeByte2(name, (byte) 1);
        BinaryStore.writeLong2(name, cityId);
        BinaryStore.writeByte2(name, (byte) searchScope);
        BinaryStore.writeByte2(name, (byte) pendingKind);
        BinaryStore.writeShort2(name, (short) pageNumber);
        byte[] body = BinaryStore.toByteArray(name);
        BinaryStore.closeWriter(name);
        NetSender.send((short) 4864, body);
    }

    /**
     * Asks for a relation list (friends, master, sworn brothers: kind) as targets (4880, the
     * relation list, in mode 1: byte 1, byte kind). The answer -31984 mode 1 goes to onTargetPage.
     */
    public static void open(int kind) {
        pageState = 0;
        pollCount = 0;
        String name = "targetRelations";
        BinaryStore.createWriter(name);
        BinaryStore.writeByte2(name, (byte) 1);
        BinaryStore.writeByte2(name, (byte) kind);
        byte[] body = BinaryStore.toByteArray(name);
        BinaryStore.closeWriter(name);
        NetSender.send((short) 4880, body);
    }

    /** 0 marks the search page as asked for and not yet here. */
    public static void setState(int value) {
        pageState = value;
    }

    /**
     * Lists the fiefs of the city at a tile (list `scope` of the city) as targets; a chosen target
     * opens the dispatch window. Session.targetKey keeps the city for the list's paging.
     */
    public static void startBattle(int scope, int x, int y) {
        searchScope = scope;
        if (activeTarget < 0 || !isActive(activeTarget)) {
            activate();
        }
        resultIds = null;
        page = pageCount = 1;
        Session.targetKey = FiefNotifier.cityAt(x, y);
        requestPage(Session.targetKey, 1);
        view = VIEW_TARGETS;
        status = -1;
        CityBuildMenu.setupListMode(0, 4);
    }

    // =========================================================================================
    // Replies
    // =========================================================================================

    /** Reply 0x8500: byte code, UTF message; code 0 then byte n; n x (long general id, byte status). */
    public static void onDispatch(String key) {
        byte code = BinaryStore.readByte2(key);
        String message = BinaryStore.readUtf(key);
        if (code == 0) {
            readStatuses(key);
        }
        // Ends the wait of whichever screen sent the order (the window, WarScreen, the garrison popup).
        waiting = false;
        Painter.setDialogShown(false);
        if (code == 0) {
            if (view == VIEW_DISPATCH) {
                closeDispatch();
            }
            if (message.length() > 0) {
                Painter.showMessage(message);
            }
        } else {
            Painter.showMessage(message.length() > 0 ? message : I18n.translate(18, "di_\u63d0\u793a\u4e0d\u80fd\u6d3e\u9063", null));
        }
    }

    /**
     * Reply 0x8502: byte code, UTF message; code 0 then the statuses as onDispatch. A recall from
     * the garrison popup (returnState 6) reloads the garrison.
     */
    public static void onRecall(String key) {
        byte code = BinaryStore.readByte2(key);
        String message = BinaryStore.readUtf(key);
        if (code == 0) {
            readStatuses(key);
        }
        Painter.setDialogShown(false);
        if (message.length() > 0) {
            Painter.showMessage(message);
        } else if (code != 0) {
            Painter.showMessage(I18n.translate(recallType == 3 ? 25 : 832, recallType == 3 ? "di_\u63d0\u793a\u53d6\u6d88\u4fa6\u67e5"
                    : "di_\u63d0\u793a\u53ec\u56de\u5c06\u9886", null));
        }
        recallType = 0;
        if (code == 0 && returnState == 6) {
            if (GameStateMachine.getState() == 10) {
                PanelReset.request(0, PanelReset.cityId, null);
            } else {
                CityBuildMenu.setTab(6);
            }
        }
        returnState = -1;
    }

    private static void readStatuses(String key) {
        int n = BinaryStore.readByte2(key);
        for (int i = 0; i < n; i++) {
            long id = BinaryStore.readLong2(key);
            byte value = BinaryStore.readByte2(key);
            int slot = GeneralRegistry.indexOf(0, id);
            if (slot >= 0) {
                GeneralRegistry.setStatus(0, slot, value);
            }
        }
    }

    /** Reply 0x8510: byte code, UTF message (shown). */
    public static void onAttackOrder(String key) {
        BinaryStore.readByte2(key);
        String message = BinaryStore.readUtf(key);
        Painter.setDialogShown(false);
        if (message.length() > 0) {
            Painter.showMessage(message);
        }
    }

    /** Reply 0x8524: byte code, UTF message; code 0 then the items now held (ExtraDataReader.read). */
    public static void onSpeedUp(String key) {
        byte code = BinaryStore.readByte2(key);
        String message = BinaryStore.readUtf(key);
        if (code == 0) {
            ExtraDataReader.read(key);
        }
        Painter.setDialogShown(false);
        if (message.length() > 0) {
            Painter.showMessage(message);
        } else if (code != 0) {
            Painter.showMessage(I18n.translate(15, "di_\u63d0\u793a\u4e0d\u80fd\u52a0\u901f", null));
        }
    }

    /**
     * -32000 / -31984 in mode 1: long city id (-1 for a relation list), short page, short pages,
     * byte n; n x (long fief id, short face, UTF title, UTF lord name, short level, byte state: 0
     * normal, 1 truce, 2 newcomer protection).
     */
    public static void onTargetPage(String key) {
        BinaryStore.readLong2(key);
        page = BinaryStore.readShort2(key);
        pageCount = BinaryStore.readShort2(key);
        int n = BinaryStore.readByte2(key);
        if (n < 0) {
            n = 0;
        }
        resultIds = new long[n];
        faces = new short[n];
        titles = new String[n];
        names = new String[n];
        levels = new short[n];
        states = new byte[n];
        for (int i = 0; i < n; i++) {
            resultIds[i] = BinaryStore.readLong2(key);
            faces[i] = BinaryStore.readShort2(key);
            titles[i] = BinaryStore.readUtf(key);
            names[i] = BinaryStore.readUtf(key);
            levels[i] = BinaryStore.readShort2(key);
            states[i] = BinaryStore.readByte2(key);
        }
        pageState = 1;
        pollCount = 0;
        if (view == VIEW_TARGETS) {
            CityBuildMenu.setupListMode(0, 4);
        }
    }

    /**
     * The replies of army requests this client does not make (the server may still push them):
     * byte code, UTF text; the text is shown.
     */
    public static void onReply(String key) {
        BinaryStore.readByte2(key);
        String text = BinaryStore.readUtf(key);
        if (text.length() > 0) {
            Painter.showMessage(text);
        }
    }

    /** Whether a scene's resources are all downloaded. */
    public static boolean isReady(int scene) {
        return !LoadingScreen.checkNeedsDownload(scene);
    }

    /** Starts the background download of the fight scene's resources (WarScreen, before an attack). */
    public static void load() {
        LoadingScreen.startDownload(resources);
    }

    // =========================================================================================
    // Source fief
    // =========================================================================================

    /** Troops leave from this own fief. */
    public static void selectCity(long fiefId) {
        activeTarget = fiefId;
    }

    /** Whether the fief is still one of the player's. */
    public static boolean isActive(long fiefId) {
        return BuildingData.indexOf(fiefId) >= 0;
    }

    /** Troops leave from the first own fief. */
    public static void activate() {
        long[] fiefs = BuildingData.fiefIds();
        activeTarget = fiefs != null && fiefs.length > 0 ? fiefs[0] : -1L;
    }

    // =========================================================================================
    // The fief's army panel (state 15, FiefMapScreen, CityBuildMenu's generals tab)
    // =========================================================================================

    /** Opens the army panel of an own fief: its generals, with march, recall and generals buttons. */
    public static void open(long fiefId) {
        panelFief = fiefId;
        selectCity(fiefId);
        // the frame is drawn by another thread: the view shows once its list is built
        view = VIEW_NONE;
        status = -1;
        focus = 0;
        layout();
        long[] ids = GeneralRegistry.listGenerals(fiefId, 0);
        CityIndex.create(PANEL_LIST, listRect);
        for (int i = 0; i < ids.length; i++) {
            CityIndex.addItem(PANEL_LIST, rowHeight);
        }
        generalIds = ids;
        int buttonWidth = (frame[2] - 20 - 15) / 4;
        int y = frame[1] + frame[3] - 35 + 3;
        Button.define(MARCH, 8, -1, -1, I18n.translate(634, "di_\u884c\u519b", null), buttonWidth);
        Button.define(RECALL, 8, -1, -1, I18n.translate(64, "di_\u6309\u94ae\u53ec\u56de", null), buttonWidth);
        Button.define(GENERALS, 8, -1, -1, I18n.translate(710, "di_\u5c06\u9886", null), buttonWidth);
        Button.define(BACK, 8, 2547, 2547, "", buttonWidth);
        ChatModule.create(BUTTONS, true);
        ChatModule.addButton(BUTTONS, MARCH, frame[0] + 10, y);
        ChatModule.addButton(BUTTONS, RECALL, frame[0] + 15 + buttonWidth, y);
        ChatModule.addButton(BUTTONS, GENERALS, frame[0] + 20 + 2 * buttonWidth, y);
        ChatModule.addButton(BUTTONS, BACK, frame[0] + frame[2] - 10 - buttonWidth, y);
        view = VIEW_PANEL;
    }

    public static void start(long fiefId) {
        open(fiefId);
    }

    /** The fief whose generals the panel asked for (GSM opens its generals tab). */
    public static long getResult() {
        return panelFief;
    }

    private static void layout() {
        short[] size = DialogManager.getPanelSize();
        frame = new short[]{(short) ((ScreenUtil.getWidth() - size[0]) / 2), (short) ((ScreenUtil.getHeight() - size[1]) / 2),
                size[0], size[1]};
        listRect = new short[]{(short) (frame[0] + 10), (short) (frame[1] + 35), (short) (frame[2] - 20), (short) (frame[3] - 70)};
        rowHeight = 2 * (ConfigLoader.getFontHeight() + 2) + 6;
    }

    // =========================================================================================
    // The dispatch window
    // =========================================================================================

    /**
     * Opens the dispatch window: the source fief's generals (up to 5 can be marked; `preset` marks
     * some at once), a tactic, send and return. type and target go out with the order.
     */
    public static void openScreen(long[] preset, int type, long target, String name) {
        if (activeTarget < 0 || !isActive(activeTarget)) {
            activate();
        }
        dispatchFrom = view == VIEW_TARGETS ? VIEW_TARGETS : VIEW_NONE;
        dispatchType = type;
        dispatchTarget = target;
        dispatchName = name == null ? "" : name;
        dispatchRequest = null;
        // the frame is drawn by another thread: the window shows once it is built
        view = VIEW_NONE;
        status = -1;
        focus = 0;
        tactic = 0;
        layout();
        listRect[1] += Painter.getButtonHeight(7) + 5 + ConfigLoader.getFontHeight() + 4;
        listRect[3] -= Painter.getButtonHeight(7) + 5 + ConfigLoader.getFontHeight() + 4;
        fillGenerals(preset);
        int keyWidth = (frame[2] - 20 - 10) / 3;
        ChatModule.create(TACTICS, true);
        for (int i = 0; i < TACTIC_KEYS.length; i++) {
            Button.define(TACTIC_KEYS[i], 7, TACTIC_IMAGES[i], TACTIC_IMAGES[i], "", keyWidth);
            ChatModule.addButton(TACTICS, TACTIC_KEYS[i], frame[0] + 10 + i * (keyWidth + 5), frame[1] + 35 + ConfigLoader.getFontHeight() + 4);
        }
        int buttonWidth = 50 + 2 * (5 * ScreenUtil.getWidth() / 240);
        int y = frame[1] + frame[3] - 35 + 3;
        Button.define(SEND, 8, -1, -1, I18n.translate(2214, "di_\u6d3e\u9063", null), buttonWidth);
        Button.define(BACK, 8, 2547, 2547, "", buttonWidth);
        ChatModule.create(BUTTONS, true);
        ChatModule.addButton(BUTTONS, SEND, frame[0] + 10, y);
        ChatModule.addButton(BUTTONS, BACK, frame[0] + frame[2] - 10 - buttonWidth, y);
        view = VIEW_DISPATCH;
    }

    public static void openWindow(long[] preset, int type, long target, String name) {
        openScreen(preset, type, target, name);
    }

    /** The dispatch window for reinforcing an instance battle: the target is its request (type 14). */
    public static void openWindow(long[] preset, int type, byte[] request, String name) {
        openScreen(preset, type, -1L, name);
        dispatchRequest = request;
    }

    private static void fillGenerals(long[] preset) {
        generalIds = activeTarget < 0 ? new long[0] : GeneralRegistry.listGenerals(activeTarget, 0);
        boolean[] marks = new boolean[generalIds.length];
        CityIndex.create(LIST, listRect);
        for (int i = 0; i < generalIds.length; i++) {
            CityIndex.addItem(LIST, rowHeight);
            for (int j = 0; preset != null && j < preset.length; j++) {
                if (preset[j] == generalIds[i] && canMark(i)) {
                    marks[i] = true;
                }
            }
        }
        marked = marks;
    }

    /** A general can go when idle and leading troops. */
    private static boolean canMark(int index) {
        int slot = GeneralRegistry.indexOf(0, generalIds[index]);
        return slot >= 0 && GeneralRegistry.getStatus(0, slot) == 0 && DataTables.getType(generalIds[index]) >= 0
                && DataTables.getCount(generalIds[index]) > 0;
    }

    private static void toggle(int index) {
        if (marked[index]) {
            marked[index] = false;
            return;
        }
        if (!canMark(index)) {
            Painter.showMessage(I18n.translate(1301, "di_\u65e0\u6cd5\u914d\u5175", null));
            return;
        }
        int count = 0;
        for (int i = 0; i < marked.length; i++) {
            if (marked[i]) {
                count++;
            }
        }
        if (count < 5) {
            marked[index] = true;
        } else {
            Painter.showMessage(I18n.translate(630, "di_\u63d0\u793a\u540c\u65f65\u4e2a", null));
        }
    }

    private static void send() {
        int count = 0;
        for (int i = 0; i < marked.length; i++) {
            if (marked[i]) {
                count++;
            }
        }
        if (count == 0) {
            Painter.showMessage(I18n.translate(18, "di_\u63d0\u793a\u4e0d\u80fd\u6d3e\u9063", null));
            return;
        }
        long[] ids = new long[count];
        count = 0;
        for (int i = 0; i < marked.length; i++) {
            if (marked[i]) {
                ids[count++] = generalIds[i];
            }
        }
        waiting = true;
        Painter.showWaiting(I18n.translate(621, "di_\u8054\u7f51\u51fa\u5f81", null));
        sendArmy(dispatchType, ids, dispatchTarget, (byte) tactic, (byte) 0, (byte) 0, -1L, dispatchRequest);
    }

    private static void closeDispatch() {
        CityIndex.remove(LIST);
        ChatModule.clear(TACTICS);
        if (dispatchFrom == VIEW_TARGETS) {
            view = VIEW_TARGETS;
            CityBuildMenu.setupListMode(0, 4);
        } else {
            view = VIEW_NONE;
            status = 0;
        }
    }

    // =========================================================================================
    // Frame
    // =========================================================================================

    /** One frame of the open view: -1 while open, 0 once closed, 1 when the panel's generals button was pressed. */
    public static int update() {
        if (view == VIEW_NONE) {
            return status;
        }
        if (Painter.isDialogShown()) {
            if (Painter.getDialogResult() >= 0) {
                waiting = false;
                Painter.setDialogShown(false);
            }
            return -1;
        }
        if (view == VIEW_TARGETS) {
            if (pageState == 0) {
                pollCount++;
            }
            int result = CityBuildMenu.handleListInput();
            if (result == 0) {
                if (panelFief >= 0 && GameStateMachine.getState() != 36) {
                    open(panelFief);
                } else {
                    view = VIEW_NONE;
                    status = 0;
                }
            } else if (result == 1 && resultIds != null) {
                int row = CityBuildMenu.getSelectedRow();
                if (row >= 0 && row < resultIds.length) {
                    openScreen(null, TYPE_CITY, resultIds[row], names[row]);
                }
            }
            return view == VIEW_NONE ? status : -1;
        }
        if (view == VIEW_PANEL) {
            return updatePanel();
        }
        updateDispatch();
        return view == VIEW_NONE ? status : -1;
    }

    public static int getStatus() {
        return update();
    }

    private static int updatePanel() {
        String pressed = "";
        if (focus == 0 && generalIds.length > 0) {
            if (CityIndex.update(PANEL_LIST, 3) == generalIds.length) {
                focus = 1;
            }
        } else {
            String result = ChatModule.update(BUTTONS, 3);
            if (result.endsWith("2")) {
                pressed = result.substring(0, result.length() - 1);
            }
            if (Input.isKeyPressed(1) && generalIds.length > 0) {
                Input.consume();
                focus = 0;
            }
        }
        if (Input.isKeyPressed(262144)) {
            Input.consume();
            pressed = BACK;
        }
        if (pressed.equals(BACK)) {
            CityIndex.remove(PANEL_LIST);
            view = VIEW_NONE;
            status = 0;
            panelFief = -1L;
            return 0;
        } else if (pressed.equals(GENERALS)) {
            CityIndex.remove(PANEL_LIST);
            view = VIEW_NONE;
            status = 1;
            return 1;
        } else if (pressed.equals(RECALL)) {
            int row = CityIndex.getSelected(PANEL_LIST);
            if (row >= 0 && row < generalIds.length) {
                Painter.showWaiting(I18n.translate(1204, "di_\u8054\u7f51\u53ec\u56de\u5c06\u9886", null));
                sendRecall(0, new long[]{generalIds[row]});
            }
        } else if (pressed.equals(MARCH)) {
            // The search runs around the fief's city in the target list, state 36.
            int index = BuildingData.indexOf(panelFief);
            long city = index >= 0 ? BuildingData.getCityId(index) : -1L;
            long fief = panelFief;
            panelFief = -1L;
            GameStateMachine.setState(36);
            startBattle(1, FiefNotifier.getCityX(city), FiefNotifier.getCityY(city));
            selectCity(fief);
        }
        return -1;
    }

    private static void updateDispatch() {
        String pressed = "";
        if (focus == 0 && generalIds.length > 0) {
            int row = CityIndex.update(LIST, 3);
            if (row >= 10000) {
                toggle(row - 10000);
            } else if (row <= -100) {
                toggle(-row - 100);
            } else if (row == generalIds.length) {
                focus = 1;
            } else if (row == -1) {
                focus = 1;
            }
        } else if (focus == 1) {
            String result = ChatModule.update(TACTICS, 3);
            tactic = ChatModule.getSelected(TACTICS);
            if (Input.isKeyPressed(2)) {
                Input.consume();
                focus = 2;
            } else if (Input.isKeyPressed(1) && generalIds.length > 0) {
                Input.consume();
                focus = 0;
            }
            if (result.endsWith("2")) {
                focus = 2;
            }
        } else {
            String result = ChatModule.update(BUTTONS, 3);
            if (result.endsWith("2")) {
                pressed = result.substring(0, result.length() - 1);
            }
            if (Input.isKeyPressed(1)) {
                Input.consume();
                focus = 1;
            }
        }
        String touched = ChatModule.update(TACTICS, 2);
        if (touched.endsWith("1") || touched.endsWith("2")) {
            tactic = ChatModule.getSelected(TACTICS);
        }
        if (Input.isKeyPressed(262144)) {
            Input.consume();
            pressed = BACK;
        }
        if (pressed.equals(SEND)) {
            send();
        } else if (pressed.equals(BACK)) {
            closeDispatch();
        }
    }

    // =========================================================================================
    // Drawing
    // =========================================================================================

    public static void draw() {
        if (view == VIEW_TARGETS) {
            CityBuildMenu.drawItemList();
            if (pageState == 0 && pollCount / 10 % 2 == 0) {
                Painter.drawString(I18n.translate(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null), frame == null ? 10 : frame[0] + 10,
                        Painter.contentY + Painter.contentHeight - Painter.getButtonHeight(8) - ConfigLoader.getFontHeight() - 10, 0, 13421772);
            }
        } else if (view == VIEW_PANEL) {
            drawPanel();
        } else if (view == VIEW_DISPATCH) {
            drawDispatch();
        }
    }

    /** Dims what lies under a popup opened over the views. */
    public static void drawOverlay() {
        if (view != VIEW_NONE) {
            DialogManager.drawOverlay();
        }
    }

    private static void drawPanel() {
        int index = BuildingData.indexOf(panelFief);
        DialogManager.setTitleText(index >= 0 ? BuildingData.getName(index) : "");
        Painter.drawFrame(5, listRect[0], listRect[1], listRect[2], listRect[3]);
        if (generalIds.length == 0) {
            Painter.drawString(I18n.translate(1206, "di_\u5c01\u5730\u65e0\u5c06", null), listRect[0] + 5, listRect[1] + 5, 0, 13421772);
        } else {
            drawGenerals(PANEL_LIST, null);
        }
        ChatModule.draw(BUTTONS, focus == 1 || generalIds.length == 0, true);
    }

    private static void drawDispatch() {
        DialogManager.setTitleText(I18n.translate(2214, "di_\u6d3e\u9063", null));
        int x = frame[0] + 10;
        int y = frame[1] + 35;
        Painter.drawString(I18n.translate(27, "di_\u519b\u961f\u76ee\u6807", null) + ":" + dispatchName, x, y, 0, 16383799);
        ChatModule.draw(TACTICS, focus == 1, true);
        int keyWidth = (frame[2] - 20 - 10) / 3;
        Painter.drawFrame(3, x + tactic * (keyWidth + 5) - 2, y + ConfigLoader.getFontHeight() + 2,
                keyWidth + 4, Painter.getButtonHeight(7) + 4);
        Painter.drawFrame(5, listRect[0], listRect[1], listRect[2], listRect[3]);
        if (generalIds.length == 0) {
            Painter.drawString(I18n.translate(1206, "di_\u5c01\u5730\u65e0\u5c06", null), listRect[0] + 5, listRect[1] + 5, 0, 13421772);
        } else {
            drawGenerals(LIST, marked);
        }
        ChatModule.draw(BUTTONS, focus == 2, true);
    }

    /** Rows: name and level, troops led (count/capacity and type) or "no troops"; marked rows carry the mark image. */
    private static void drawGenerals(String list, boolean[] marks) {
        int[] clip = ConfigLoader.getClip();
        ConfigLoader.setClip(listRect[0], listRect[1], listRect[2], listRect[3]);
        short scroll = CityIndex.getBounds(list)[4];
        int line = ConfigLoader.getFontHeight() + 2;
        for (int i = 0; i < generalIds.length; i++) {
            int y = listRect[1] + CityIndex.getItemY(list, i) - scroll;
            if (y > listRect[1] + listRect[3] || y + rowHeight < listRect[1]) {
                continue;
            }
            int slot = GeneralRegistry.indexOf(0, generalIds[i]);
            boolean selected = focus == 0 && CityIndex.getSelected(list) == i;
            Painter.drawFrame(selected ? 3 : 5, listRect[0] + 2, y, listRect[2] - 12, rowHeight);
            int x = listRect[0] + 6;
            if (marks != null && marks[i]) {
                Fonts.drawImage(1640, x, y + 3, 0);
                x += Fonts.getImageWidth(1640, 0) + 3;
            }
            int color = slot >= 0 && GeneralRegistry.getStatus(0, slot) == 0 ? 8321219 : 13421772;
            String name = slot >= 0 ? GeneralRegistry.getName(0, slot) : "";
            int level = slot >= 0 ? GeneralRegistry.getLevel(0, slot) : 0;
            Painter.drawString(name + "(" + I18n.translate(2267, "re_\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", level + ""}}) + ")",
                    x, y + 3, 0, color);
            int type = DataTables.getType(generalIds[i]);
            String troops = type >= 0 && slot >= 0
                    ? DataTables.getCount(generalIds[i]) + "/" + GeneralRegistry.getTroopCapacity(0, slot) + "(" + TroopDefs.nameOf(type) + ")"
                    : I18n.translate(30, "di_\u672a\u914d\u5175", null);
            Painter.drawString(troops, x, y + 3 + line, 0, 6280918);
        }
        ConfigLoader.setClip(clip[0], clip[1], clip[2], clip[3]);
        CityIndex.drawScrollBar(list, listRect[0] + listRect[2] - 6, listRect[1], listRect[3]);
    }
}
