package unnamed;

// The activity centre of state 22 (two tabs of server entries with their details, one of which leads to the daily activity menu) and the online-time reward the map screens offer once it is due.
public class BattleScreen {
    private static final String TABS = "menu";
    private static final String LIST = "activityList";

    /** Entry ids, names and details (null until requested) of the two tabs; entries is null until the list arrives. */
    public static long[][] entries;
    public static String[][] names;
    public static String[][] details;
    /** What an entry's "go" button opens: 0 nothing, 1 the daily activity menu. */
    private static byte[][] actions;
    private static String[] tabLabels = new String[]{"", ""};

    /**
     * 0 the list, 1 an entry's detail, 3 an entry's detail inside the companion guide. The daily
     * activity menu marks its requests here with 6 to 9 (make-up, sign-in, cumulative reward,
     * activity reward).
     */
    private static byte mode;
    private static int entryType;
    private static int entryIndex = -1;
    /** An entry to show once the lists arrive (open(id, text) before they are loaded), -1 for none. */
    private static long pendingEntry = -1L;
    private static boolean laidOut;
    private static int tab;
    /** 0 the list, 1 the buttons (0 go, 1 return). */
    private static int focus;
    private static int button;
    private static short[] window;
    private static short[] goRect;
    private static short[] returnRect;

    // online-time reward
    private static long rewardId = -1L;
    private static long rewardDue;
    /** 0 counting down, 1 due (the map sends the request when the network is free), 2 or 4 sent. */
    private static byte requestState;
    private static boolean requestSent;
    /** The player closed the offer: it is not made again until the server names another reward. */
    private static boolean declined;
    private static boolean claimSent;
    private static String rewardText = "";
    private static String resultText = "";
    /** 0 none, 1 the reward offer, 2 the claim's result. */
    private static int popupPhase;
    private static int popupButton;

    // ===== services =====

    /** Forgets the entries and the online reward (log-out). */
    public static void reset() {
        entries = null;
        names = null;
        details = null;
        actions = null;
        tabLabels = new String[]{"", ""};
        mode = 0;
        entryIndex = -1;
        pendingEntry = -1L;
        laidOut = false;
        rewardId = -1L;
        requestState = 0;
        requestSent = false;
        declined = false;
        claimSent = false;
        popupPhase = 0;
    }

    /** Every frame: the online reward becomes due when its time has come. */
    public static void tick() {
        if (rewardId == -1L || requestState != 0 || declined || popupPhase != 0) {
            return;
        }
        if (GameStateMachine.getCurrentTime() >= rewardDue) {
            requestState = 1;
            requestSent = false;
        }
    }

    /** The reward to request, while it is due or its request is under way; -1 otherwise. */
    public static long pendingRequestId() {
        return requestState != 0 ? rewardId : -1L;
    }

    public static void setRequestState(byte s) {
        requestState = s;
    }

    /** Sends the due reward's request once (4404). */
    public static void sendRequest() {
        if (requestSent || rewardId == -1L) {
            return;
        }
        requestSent = true;
        String key = "reqOnlineReward";
        BinaryStore.createWriter(key);
        BinaryStore.writeLong2(key, rewardId);
        send(4404, key);
    }

    private static void send(int type, String key) {
        byte[] data = BinaryStore.toByteArray(key);
        BinaryStore.closeWriter(key);
        NetSender.send((short) type, data);
    }

    public static byte getMode() {
        return mode;
    }

    public static void setMode(byte m) {
        mode = m;
    }

    // ===== replies =====

    /** Keep-alive block: long reward id (-1 none), int seconds until it is due. */
    public static void readOnlineReward(String key) {
        long id = BinaryStore.readLong2(key);
        int seconds = BinaryStore.readInt2(key);
        if (id != rewardId) {
            declined = false;
            requestState = 0;
            requestSent = false;
        }
        rewardId = id;
        rewardDue = GameStateMachine.getCurrentTime() + seconds * 1000L;
        if (id == -1L) {
            requestState = 0;
        }
    }

    /** Reply 0x8130 to 4400: per tab a label and its entries (id, name). */
    public static void onEntryList(String key) {
        if (!readResult(key)) {
            return;
        }
        entries = new long[2][];
        names = new String[2][];
        details = new String[2][];
        actions = new byte[2][];
        for (int t = 0; t < 2; t++) {
            tabLabels[t] = BinaryStore.readUtf(key);
            int n = BinaryStore.readShort2(key);
            entries[t] = new long[n];
            names[t] = new String[n];
            details[t] = new String[n];
            actions[t] = new byte[n];
            for (int i = 0; i < n; i++) {
                entries[t][i] = BinaryStore.readLong2(key);
                names[t][i] = BinaryStore.readUtf(key);
            }
        }
        laidOut = false;
        if (pendingEntry != -1L && GameStateMachine.getState() == 22) {
            showEntry(pendingEntry);
        }
        pendingEntry = -1L;
    }

    /** Reply 0x8132 to 4402: byte type, long id, UTF detail, byte action. */
    public static void onEntryDetail(String key) {
        if (!readResult(key)) {
            return;
        }
        byte type = BinaryStore.readByte2(key);
        long id = BinaryStore.readLong2(key);
        String text = BinaryStore.readUtf(key);
        byte action = BinaryStore.readByte2(key);
        int i = indexOfEntry(type, id);
        if (i < 0) {
            return;
        }
        details[type][i] = text;
        actions[type][i] = action;
        if (mode == 3 && type == entryType && i == entryIndex) {
            // the companion guide waited for this detail
            CompanionTourScreen.setMode((byte) 3);
        }
    }

    /** Reply 0x8134 to 4404: long reward id, UTF what it gives; the map then shows the offer. */
    public static void onRewardInfo(String key) {
        boolean ok = readResult(key);
        requestSent = false;
        if (!ok) {
            requestState = 0;
            declined = true;
            return;
        }
        rewardId = BinaryStore.readLong2(key);
        rewardText = BinaryStore.readUtf(key);
        int state = GameStateMachine.getState();
        if (state == 13) {
            FiefMapScreen.mode = 6;
        } else if (state == 9) {
            MapScreen.onMenuAction(12);
        } else {
            // not on a map: offered again from the map
            requestState = 1;
            return;
        }
        requestState = 0;
        popupPhase = 1;
        popupButton = 0;
        claimSent = false;
    }

    /** Reply 0x8136 to 4406: the bag changes, then the next reward (long id, int seconds). */
    public static void onRewardClaim(String key) {
        byte result = BinaryStore.readByte2(key);
        resultText = BinaryStore.readUtf(key);
        Painter.hide();
        claimSent = false;
        if (result == 0) {
            ExtraDataReader.read(key);
            rewardId = BinaryStore.readLong2(key);
            rewardDue = GameStateMachine.getCurrentTime() + BinaryStore.readInt2(key) * 1000L;
            requestState = 0;
            declined = false;
        }
        popupPhase = 2;
        if (FiefMapScreen.mode == 6) {
            FiefMapScreen.mode = 7;
        }
    }

    /** byte result, UTF text: ends the wait; a text is shown unless the result is 0. */
    private static boolean readResult(String key) {
        byte result = BinaryStore.readByte2(key);
        String text = BinaryStore.readUtf(key);
        Painter.hide();
        if (result != 0 && !text.equals("")) {
            Painter.showMessage(text);
        }
        return result == 0;
    }

    // ===== entries =====

    public static int indexOfEntry(byte type, long id) {
        for (int i = 0; entries != null && i < entries[type].length; i++) {
            if (entries[type][i] == id) {
                return i;
            }
        }
        return -1;
    }

    /** Makes an entry the one the detail shows. */
    public static void loadEntry(byte type, long id) {
        entryType = type;
        entryIndex = indexOfEntry(type, id);
    }

    /** Requests an entry's detail (4402). */
    public static void requestEntry(byte type, long id) {
        String key = "reqActivityEntry";
        BinaryStore.createWriter(key);
        BinaryStore.writeByte2(key, type);
        BinaryStore.writeLong2(key, id);
        send(4402, key);
    }

    /** Requests the entry lists (4400). */
    public static void refresh() {
        String key = "reqActivityList";
        BinaryStore.createWriter(key);
        send(4400, key);
        Painter.showWaiting(I18n.translate(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
    }

    // ===== state 22 =====

    public static void open() {
        mode = 0;
        focus = 0;
        button = 0;
        tab = 0;
        laidOut = false;
        layout();
        if (entries == null) {
            refresh();
        }
    }

    /** Opens the centre on the entry with this id (the daily activity's claim leads here), showing text if any. */
    public static void open(long id, String text) {
        if (GameStateMachine.getState() == 80) {
            GameStateMachine.setPreviousState(ActiveDegreeMenu.getStartTime());
        }
        GameStateMachine.setState(22);
        open();
        if (entries == null) {
            pendingEntry = id;
        } else {
            showEntry(id);
        }
        if (text != null) {
            Painter.showMessage(text);
        }
    }

    private static void showEntry(long id) {
        for (byte t = 0; t < 2; t++) {
            if (indexOfEntry(t, id) >= 0) {
                tab = t;
                laidOut = false;
                MenuLoader.select(TABS, t);
                openDetail(t, id);
                return;
            }
        }
    }

    private static void openDetail(byte type, long id) {
        loadEntry(type, id);
        mode = 1;
        focus = 1;
        button = 1;
        if (details[type][entryIndex] == null) {
            requestEntry(type, id);
            Painter.showWaiting(I18n.translate(55, "di_\u8054\u7f51\u83b7\u53d6\u4fe1\u606f", null));
        }
    }

    /** One frame of the centre (or of the reward offer, or of the detail inside the guide); 0 leaves the centre. */
    public static int update() {
        if (popupPhase == 1) {
            updateOffer();
            return -1;
        }
        if (popupPhase == 2) {
            updateResult();
            return -1;
        }
        if (Painter.isDialogShown()) {
            if (Painter.getDialogResult() >= 0) {
                Painter.setDialogShown(false);
            }
            return -1;
        }
        if (!laidOut) {
            layout();
        }
        if (mode == 3 || mode == 1) {
            return updateDetail();
        }
        int t = MenuLoader.handleInput(TABS, 2);
        if (Input.isKeyPressed(4) && tab > 0) {
            Input.consume();
            t = tab - 1;
        } else if (Input.isKeyPressed(8) && tab < 1) {
            Input.consume();
            t = tab + 1;
        }
        if (t >= 0 && t != tab) {
            tab = t;
            MenuLoader.select(TABS, t);
            laidOut = false;
            return -1;
        }
        int rows = entries == null ? 0 : entries[tab].length;
        int fired = -1;
        int r = CityIndex.update(LIST, 2);
        if (r >= 10000) {
            fired = r - 10000;
        }
        if (Input.isKeyPressed(262144) || DialogManager.pollTopButton() == 1
                || Input.isTapped(1, returnRect[0], returnRect[1], returnRect[2], returnRect[3])) {
            Input.consume();
            MenuLoader.remove(TABS);
            return 0;
        } else if (Input.isKeyPressed(1)) {
            Input.consume();
            CityIndex.select(LIST, CityIndex.getSelected(LIST) - 1);
        } else if (Input.isKeyPressed(2)) {
            Input.consume();
            CityIndex.select(LIST, CityIndex.getSelected(LIST) + 1);
        } else if (Input.isKeyPressed(65536 | 131072) && rows > 0) {
            Input.consume();
            fired = CityIndex.getSelected(LIST);
        }
        if (fired >= 0 && fired < rows) {
            openDetail((byte) tab, entries[tab][fired]);
        }
        return -1;
    }

    /** The detail: "go" opens what the entry leads to, return goes back to the list (or to the guide). */
    private static int updateDetail() {
        boolean canGo = entryIndex >= 0 && actions[entryType][entryIndex] != 0;
        int pressed = -1;
        if (Input.isTapped(1, returnRect[0], returnRect[1], returnRect[2], returnRect[3]) || Input.isKeyPressed(262144)) {
            pressed = 1;
        } else if (canGo && Input.isTapped(1, goRect[0], goRect[1], goRect[2], goRect[3])) {
            pressed = 0;
        } else if (Input.isKeyPressed(4 | 8) && canGo) {
            button = 1 - button;
        } else if (Input.isKeyPressed(65536 | 131072)) {
            pressed = canGo ? button : 1;
        }
        Input.consume();
        if (pressed == 1) {
            if (mode == 3) {
                CompanionTourScreen.setMode((byte) 1);
            }
            mode = 0;
        } else if (pressed == 0 && actions[entryType][entryIndex] == 1) {
            mode = 0;
            ActiveDegreeMenu.resetAndLoad(true);
        }
        return -1;
    }

    private static void layout() {
        laidOut = true;
        short[] size = DialogManager.getPanelSize();
        int x = (DialogManager.width - size[0]) / 2;
        int y = (DialogManager.height - size[1]) / 2;
        window = new short[]{(short) x, (short) y, size[0], size[1]};
        int tabH = ConfigLoader.getFontHeight() + 4;
        MenuLoader.create(TABS);
        MenuLoader.setBounds(TABS, new short[]{(short) (x + 10), (short) (y + 35), (short) (size[0] - 20), (short) tabH});
        MenuLoader.addTab(TABS, null, tabLabels[0]);
        MenuLoader.addTab(TABS, null, tabLabels[1]);
        MenuLoader.select(TABS, tab);
        int bh = Painter.getButtonHeight(8);
        int bw = DialogManager.buttonWidth > 0 ? DialogManager.buttonWidth : 60;
        int by = y + size[1] - 38 + (DialogManager.buttonHeight + 9 - bh) / 2;
        goRect = new short[]{(short) (x + 15), (short) by, (short) bw, (short) bh};
        returnRect = new short[]{(short) (x + size[0] - 15 - bw), (short) by, (short) bw, (short) bh};
        int keep = CityIndex.getSelected(LIST);
        CityIndex.create(LIST, new short[]{(short) (x + 15), (short) (y + 40 + tabH), (short) (size[0] - 30), (short) (size[1] - 85 - tabH)});
        for (int i = 0; entries != null && i < entries[tab].length; i++) {
            CityIndex.addItem(LIST, ConfigLoader.getFontHeight() + 8);
        }
        CityIndex.select(LIST, keep);
    }

    // ===== the online reward offer on the map screens =====

    private static void updateOffer() {
        if (claimSent) {
            return;
        }
        int[] box = popupBox(rewardText);
        int bw = popupButtonWidth(box);
        int by = box[1] + box[3] - 5 - Painter.getButtonHeight(8);
        int pressed = -1;
        if (Input.isTapped(1, box[0] + 10, by, bw, Painter.getButtonHeight(8))) {
            pressed = 0;
        } else if (Input.isTapped(1, box[0] + box[2] - 10 - bw, by, bw, Painter.getButtonHeight(8)) || Input.isKeyPressed(262144)) {
            pressed = 1;
        } else if (Input.isKeyPressed(4 | 8)) {
            popupButton = 1 - popupButton;
        } else if (Input.isKeyPressed(65536 | 131072)) {
            pressed = popupButton;
        }
        Input.consume();
        if (pressed == 0) {
            claimSent = true;
            String key = "reqOnlineRewardClaim";
            BinaryStore.createWriter(key);
            BinaryStore.writeLong2(key, rewardId);
            send(4406, key);
            Painter.showWaiting(I18n.translate(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
        } else if (pressed == 1) {
            declined = true;
            closePopup();
        }
    }

    /** One frame of the claim's result: any confirm or return closes it. */
    public static void updateResult() {
        int[] box = popupBox(resultText);
        int bw = popupButtonWidth(box);
        int by = box[1] + box[3] - 5 - Painter.getButtonHeight(8);
        if (Input.isTapped(1, box[0] + (box[2] - bw) / 2, by, bw, Painter.getButtonHeight(8))
                || Input.isKeyPressed(65536 | 131072 | 262144)) {
            Input.consume();
            closePopup();
        }
    }

    private static void closePopup() {
        popupPhase = 0;
        if (FiefMapScreen.mode == 6 || FiefMapScreen.mode == 7) {
            FiefMapScreen.mode = 0;
        }
        if (MapScreen.mode == 1 && MapScreen.menuAction == 12) {
            MapScreen.mode = 0;
        }
    }

    private static int[] popupBox(String text) {
        int w = Painter.width - 20;
        int h = 30 + Painter.wrappedHeight(text, w - 20) + Painter.getButtonHeight(8);
        return new int[]{(DialogManager.width - w) / 2, (DialogManager.height - h) / 2, w, h};
    }

    private static int popupButtonWidth(int[] box) {
        return DialogManager.buttonWidth > 0 ? DialogManager.buttonWidth : box[2] / 3;
    }

    private static void drawPopup(String text, boolean twoButtons) {
        int[] box = popupBox(text);
        Painter.drawFrame(1, box[0], box[1], box[2], box[3]);
        Painter.drawWrappedText(text, box[0] + 10, box[1] + 10, box[0] + 10, box[1] + 10, box[2] - 20,
                box[3] - 25 - Painter.getButtonHeight(8), DialogManager.colors[2], 0);
        int bw = popupButtonWidth(box);
        int by = box[1] + box[3] - 5 - Painter.getButtonHeight(8);
        if (twoButtons) {
            Painter.drawButton(box[0] + 10, by, 8, bw, 2570, popupButton == 0);
            Painter.drawButton(box[0] + box[2] - 10 - bw, by, 8, bw, 2547, popupButton == 1);
        } else {
            Painter.drawButton(box[0] + (box[2] - bw) / 2, by, 8, bw, 2547, true);
        }
    }

    public static void drawResult() {
        drawPopup(resultText, false);
    }

    // ===== drawing =====

    public static void render() {
        draw();
    }

    public static void draw() {
        if (popupPhase == 1) {
            drawPopup(rewardText, true);
            return;
        }
        if (popupPhase == 2) {
            drawResult();
            return;
        }
        if (window == null) {
            return;
        }
        int x = window[0];
        int y = window[1];
        boolean detail = mode == 1 || mode == 3;
        if (detail && entryIndex >= 0) {
            DialogManager.setTitleText(names[entryType][entryIndex]);
            String text = details[entryType][entryIndex];
            if (text != null) {
                Painter.drawFrame(5, x + 10, y + 40, window[2] - 20, window[3] - 85);
                Painter.drawWrappedText(text, x + 15, y + 45, x + 15, y + 45, window[2] - 30, window[3] - 95,
                        DialogManager.colors[2], 0);
            }
            if (actions[entryType][entryIndex] != 0) {
                Painter.drawButton(goRect[0], goRect[1], 8, goRect[2], 2570, button == 0);
            }
            Painter.drawButton(returnRect[0], returnRect[1], 8, returnRect[2], 2547, button == 1);
            return;
        }
        DialogManager.setTitleText(tabLabels[tab]);
        MenuLoader.draw(TABS);
        short[] st = CityIndex.getBounds(LIST);
        int[] clip = ConfigLoader.getClip();
        ConfigLoader.setClip(st[0], st[1], st[2], st[3]);
        int rowH = ConfigLoader.getFontHeight() + 8;
        for (int i = 0; entries != null && i < entries[tab].length; i++) {
            int ry = st[1] + CityIndex.getItemY(LIST, i) - st[4];
            if (ry + rowH < st[1] || ry > st[1] + st[3]) {
                continue;
            }
            Painter.drawFrame(i == CityIndex.getSelected(LIST) ? 3 : 5, st[0], ry, st[2] - 6, rowH);
            Painter.drawClippedText(names[tab][i], st[0] + 5, ry + 4, st[2] - 16, DialogManager.colors[2]);
        }
        ConfigLoader.setClip(clip[0], clip[1], clip[2], clip[3]);
        CityIndex.drawScrollBar(LIST, st[0] + st[2] - 4, st[1], st[3]);
        Painter.drawButton(returnRect[0], returnRect[1], 8, returnRect[2], 2547, false);
        DialogManager.drawFrameDecor();
    }
}
