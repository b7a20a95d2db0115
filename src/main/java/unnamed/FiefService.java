package unnamed;

/**
 * Another lord as the player meets him: looks him up by id or name (for a private chat or his
 * profile popup, with his status and fiefs - the Allies rows of the fief target list), sends
 * relation requests (friend, master, sworn brother) and fetches the relation list that the mail
 * receiver chooser shows.
 */
public class FiefService {

    /** Relation kinds, as ChatPanel's player menu and FlagLoader use them. */
    private static final int KIND_FRIEND = 0;

    /** Input results of handleInput/poll/update: closed, back asked, button fired, nothing. */
    private static final int CLOSED = 0;
    private static final int BACK = -1;
    private static final int FIRED = 1;
    private static final int IDLE = 2;

    // ---- the looked-up lord (profile popup) ----
    /** Popup page on screen (0 the profile), -1 when no popup is open. */
    private static int page = -1;
    /** The last lookup only finds the lord for a private chat; no popup follows it. */
    private static boolean lookupOnly;
    /** The profile of the last lookup has arrived. */
    private static boolean loaded;
    /** The last input result (getResult), consumed by goBack/handleConfirm. */
    private static int result = IDLE;
    /** Focused popup button: 0 add as friend, 1 return. */
    private static int focus;
    /** A relation request sent from the popup awaits its reply. */
    private static boolean requestPending;

    private static long playerId;
    private static String playerName = "";
    private static byte playerLevel;
    private static String playerCountry = "";
    private static String playerLegion = "";

    /** His status: 0 normal, 1 truce (免战), 2 newcomer protection. */
    public static byte status;
    /** His fiefs (Allies rows): id, name, level and the city each lies in. */
    public static long[] entries = new long[0];
    public static String[] names = new String[0];
    public static byte[] levels = new byte[0];
    public static String[] cityNames = new String[0];
    public static short[] cityXs = new short[0];
    public static short[] cityYs = new short[0];

    // ---- the relation list ----
    /** Relation kind the next list request asks for (setSelection). */
    private static int selection;
    /** Where the next relation list goes: 1 the mail receiver chooser, 0 kept here. */
    private static int pageType;
    private static String[] relationNames = new String[0];
    private static byte[] relationSexes = new byte[0];
    private static byte[] relationLevels = new byte[0];
    private static String[] relationTitles = new String[0];

    // ---- requests ----

    /**
     * Looks a lord up by id (id <= 0: by name). Without a following setPage the reply only starts
     * the private chat with him; setPage(0) turns it into his profile popup.
     */
    public static void requestPlayerInfo(long id, String name) {
        page = -1;
        lookupOnly = true;
        loaded = false;
        result = IDLE;
        requestPending = false;
        String key = "reqPlayerInfo";
        BinaryStore.createWriter(key);
        BinaryStore.writeByte2(key, (byte) 1);
        BinaryStore.writeLong2(key, id);
        BinaryStore.writeUtf(key, name == null ? "" : name);
        byte[] body = BinaryStore.toByteArray(key);
        BinaryStore.closeWriter(key);
        NetSender.send((short) 4384, body);
    }

    public static void open(long id, String name) {
        requestPlayerInfo(id, name);
    }

    public static void load(long id, String name) {
        requestPlayerInfo(id, name);
    }

    /** Opens the popup on a page; it shows once the profile has arrived. */
    public static void setPage(int p) {
        page = p;
        lookupOnly = false;
        focus = 0;
    }

    public static void show(int p) {
        setPage(p);
    }

    /** Asks for a relation: kind 0 friend, 1 master, 2 sworn brother; op 1 apply. */
    public static void sendFriendRequest(long id, String name, int relationKind, int op) {
        String key = "reqRelation";
        BinaryStore.createWriter(key);
        BinaryStore.writeLong2(key, id);
        BinaryStore.writeUtf(key, name == null ? "" : name);
        BinaryStore.writeByte2(key, (byte) relationKind);
        BinaryStore.writeByte2(key, (byte) op);
        byte[] body = BinaryStore.toByteArray(key);
        BinaryStore.closeWriter(key);
        NetSender.send((short) 6144, body);
    }

    /** Asks again for the relation list of a kind. */
    public static void refresh(int relationKind) {
        String key = "reqRelationList";
        BinaryStore.createWriter(key);
        BinaryStore.writeByte2(key, (byte) 0);
        BinaryStore.writeByte2(key, (byte) relationKind);
        byte[] body = BinaryStore.toByteArray(key);
        BinaryStore.closeWriter(key);
        NetSender.send((short) 4880, body);
    }

    public static void setSelection(int relationKind) {
        selection = relationKind;
    }

    /** Chooses where the relation list goes and asks for it (1: the mail receiver chooser). */
    public static void setPageType(int type) {
        pageType = type;
        refresh(selection);
    }

    // ---- replies ----

    /** 0x8120 with a mode other than 0: another lord's profile, or that he was not found. */
    public static void onPlayerInfo(String key) {
        byte found = BinaryStore.readByte2(key);
        if (found != 0) {
            String message = BinaryStore.readUtf(key);
            page = -1;
            lookupOnly = false;
            Painter.showMessage(message);
            return;
        }
        playerId = BinaryStore.readLong2(key);
        playerName = BinaryStore.readUtf(key);
        playerLevel = BinaryStore.readByte2(key);
        playerCountry = BinaryStore.readUtf(key);
        playerLegion = BinaryStore.readUtf(key);
        status = BinaryStore.readByte2(key);
        byte n = BinaryStore.readByte2(key);
        if (n < 0) {
            n = 0;
        }
        entries = new long[n];
        names = new String[n];
        levels = new byte[n];
        cityNames = new String[n];
        cityXs = new short[n];
        cityYs = new short[n];
        for (int i = 0; i < n; i++) {
            entries[i] = BinaryStore.readLong2(key);
            names[i] = BinaryStore.readUtf(key);
            levels[i] = BinaryStore.readByte2(key);
            cityNames[i] = BinaryStore.readUtf(key);
            cityXs[i] = BinaryStore.readShort2(key);
            cityYs[i] = BinaryStore.readShort2(key);
        }
        loaded = true;
        Painter.setWaiting(false);
        if (lookupOnly) {
            lookupOnly = false;
            ChatPanel.startPrivateChat();
        }
    }

    /** 0x8310 mode 0: the relation list of one kind. */
    public static void onRelationList(String key) {
        byte n = BinaryStore.readByte2(key);
        if (n < 0) {
            n = 0;
        }
        relationNames = new String[n];
        relationSexes = new byte[n];
        relationLevels = new byte[n];
        relationTitles = new String[n];
        for (int i = 0; i < n; i++) {
            BinaryStore.readLong2(key);
            relationNames[i] = BinaryStore.readUtf(key);
            relationSexes[i] = BinaryStore.readByte2(key);
            relationLevels[i] = BinaryStore.readByte2(key);
            relationTitles[i] = BinaryStore.readUtf(key);
        }
        if (pageType == 1) {
            pageType = 0;
            BattleFlow.setMailData(relationNames, relationSexes, relationLevels, relationTitles);
            BattleFlow.loaded = false;
            BattleFlow.openChooseMailer();
        }
    }

    /** The other replies of the service (relation request results ...): a result and the server's text. */
    public static void onReply(String key) {
        BinaryStore.readByte2(key);
        String message = BinaryStore.readUtf(key);
        requestPending = false;
        if (message.length() > 0) {
            Painter.showMessage(message);
        } else {
            Painter.setWaiting(false);
        }
    }

    // ---- the profile popup ----

    /** One frame of popup input: 0 closed, -1 back asked, 1 a button fired, 2 nothing. */
    public static int handleInput() {
        result = IDLE;
        if (page < 0) {
            result = CLOSED;
        } else if (!loaded) {
            // The wait was cancelled before the profile came.
            if (!Painter.isDialogShowing()) {
                page = -1;
                result = CLOSED;
            }
        } else if (Painter.isDialogShowing()) {
            // The server's text over the popup (a relation request's result) is answered here:
            // screens that hand the popup their frames (ranking, garrison) do not read dialogs.
            if (Painter.getDialogResult() >= 0) {
                Painter.setDialogShown(false);
            }
        } else {
            int[][] buttons = buttonRects();
            if (KeyInput.isKeyPressed(262144)) {
                result = BACK;
            } else if (KeyInput.isKeyPressed(4) || KeyInput.isKeyPressed(8)) {
                focus = 1 - focus;
            } else if (KeyInput.isKeyPressed(65536) || KeyInput.isKeyPressed(131072)) {
                result = FIRED;
            } else {
                for (int i = 0; i < buttons.length; i++) {
                    if (KeyInput.isTouched(1, buttons[i][0], buttons[i][1], buttons[i][2], buttons[i][3])) {
                        focus = i;
                        result = FIRED;
                    }
                }
            }
            if (result != IDLE) {
                KeyInput.clearKeys();
            }
        }
        return result;
    }

    public static int poll() {
        return handleInput();
    }

    /** The result of the last input frame. */
    public static int getResult() {
        return result;
    }

    /** Closes the popup. */
    public static void goBack() {
        page = -1;
        result = IDLE;
    }

    public static void close() {
        goBack();
    }

    public static void onCancel() {
        goBack();
    }

    /** Runs the focused button; 0 when the popup is closed, 1 while a request sent from it waits. */
    public static int handleConfirm() {
        result = IDLE;
        if (focus == 0 && !requestPending) {
            Painter.showWaiting(I18n.translate(168, "di_\u8054\u7f51\u597d\u53cb\u8bf7\u6c42", null));
            sendFriendRequest(playerId, playerName, KIND_FRIEND, 1);
            requestPending = true;
            return 1;
        }
        if (focus == 0) {
            return 1;
        }
        page = -1;
        return 0;
    }

    public static int pending() {
        return handleConfirm();
    }

    public static void onConfirm() {
        handleConfirm();
    }

    /** Input, back and confirm in one call: 0 when the popup is closed, else -1. */
    public static int update() {
        int r = handleInput();
        if (r == BACK) {
            goBack();
        } else if (r == FIRED) {
            handleConfirm();
        }
        return page < 0 ? 0 : -1;
    }

    /** Button rectangles {x, y, w, h} in the bottom band of the standard window. */
    private static int[][] buttonRects() {
        short[] size = DialogManager.getPanelSize();
        int x = (DialogManager.width - size[0]) / 2;
        int y = (DialogManager.height - size[1]) / 2;
        int w = (size[0] - 60) / 2;
        int h = Painter.metric(8);
        int by = y + size[1] - 38 + (DialogManager.buttonHeight + 9 - h) / 2;
        return new int[][]{{x + 20, by, w, h}, {x + size[0] - 20 - w, by, w, h}};
    }

    public static void draw() {
        if (page < 0 || !loaded) {
            return;
        }
        DialogManager.setTitleText(I18n.translate(162, "di_\u67e5\u770b\u8d44\u6599", null));
        short[] size = DialogManager.getPanelSize();
        int x = (DialogManager.width - size[0]) / 2 + 20;
        int y = (DialogManager.height - size[1]) / 2 + 45;
        int line = DialogManager.lineHeight + 6;
        int color = DialogManager.colors[2];
        Painter.drawString(I18n.translate(169, "di_\u540d\u5b57", null) + "\uff1a" + playerName, x, y, 0, color);
        Painter.drawString(I18n.translate(2267, "re_\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", "" + playerLevel}}),
                x, y + line, 0, color);
        Painter.drawString(I18n.translate(2093, "di_\u56fd\u5bb6", null) + "\uff1a" + playerCountry, x, y + 2 * line, 0, color);
        Painter.drawString(I18n.translate(146, "di_\u519b\u56e2", null) + "\uff1a" + playerLegion, x, y + 3 * line, 0, color);
        String state = I18n.translate(243, "di_\u6b63\u5e38", null);
        if (status == 1) {
            state = I18n.translate(244, "di_\u514d\u6218", null);
        } else if (status == 2) {
            state = I18n.translate(245, "di_\u65b0\u624b\u4fdd\u62a4", null);
        }
        Painter.drawString(I18n.translate(1978, "di_\u6807\u9898\u72b6\u6001", null) + ":" + state, x, y + 4 * line, 0, color);
        int[][] buttons = buttonRects();
        Painter.drawTextButton(buttons[0][0], buttons[0][1], 8, buttons[0][2],
                I18n.translate(1094, "di_\u8054\u7f51\u52a0\u4e3a\u597d\u53cb", null), focus == 0);
        Painter.drawTextButton(buttons[1][0], buttons[1][1], 8, buttons[1][2],
                I18n.translate(167, "di_\u6309\u94ae\u8fd4\u56de", null), focus == 1);
    }
}
