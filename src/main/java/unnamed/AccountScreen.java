package unnamed;

/**
 * The account screen of the account UI (GameScriptManager mode 1, GameStateMachine state 71): a
 * two-field form (login, register, change password, find password, and the identity form of the
 * anti-addiction check), the passport calls 50-59 (the account UI's twins of LoginScreen's 0-9),
 * the server list with its version gate, the character list of a server move, and the game login
 * by passport session (4099). New roles, the country choice and activation codes are LoginScreen's
 * screens, which this screen hands the login reply to.
 */
public class AccountScreen {

    /** 0 form, 1 waiting, 2 server list, 3 character list, 4 instruction page, 5 session ended, 6 moved, 7 text page. */
    public static byte page;
    /** The form: 1 identity (name, ID number), 2 register, 3 login, 4 change password, 5 find password. */
    private static byte mode = 3;
    /** The two form fields. */
    public static String[] inputs = {"", ""};
    /** The signed-in passport account (the identity form sends it too). */
    public static String account = "";
    /** The last passport login reply; null until signed in (logout clears it). */
    public static String loginData;
    /** The area key of the chosen server. */
    public static String areaKey = "";

    private static String password = "";
    private static boolean remember = true;
    /** 0: the account screen verifies the identity itself, 1: the game's identity dialog does. */
    private static int verifyType;

    private static String[] serverNames = new String[0];
    private static String[] serverKeys = new String[0];
    private static String[] serverHints = new String[0];
    private static String[] serverAreas = new String[0];
    private static int[] minVersions = new int[0];
    private static int[] latestVersions = new int[0];
    private static byte[] serverStates = new byte[0];
    /** Server tabs from the login reply: the type ids asked with 59 ("" = the login reply's own list). */
    private static String[] tabIds = {""};
    private static String[] tabLabels = {"\u5168\u90e8"};
    private static int tab;
    private static int selected;

    private static long[] charIds = new long[0];
    private static String[] charNames = new String[0];
    private static int[] charLevels = new int[0];
    private static String[] charServers = new String[0];
    private static String moveHint = "";

    private static String[] bulletinIds = new String[0];
    /** What the open option dialog is: 1 account menu, 2 bulletin list. */
    private static int optionMenu;

    private static final String FORM = "accountForm";
    private static final String[] FORM_KEYS = {"accountForm_0", "accountForm_1", "accountForm_ok", "accountForm_back"};
    private static final String[] MENU_LABELS = {"\u6ce8\u518c", "\u4fee\u6539\u5bc6\u7801", "\u7ed1\u5b9a\u8d26\u53f7", "\u627e\u56de\u5bc6\u7801", "\u516c\u544a", "\u8fd4\u56de"};

    // ===== start-up and opening =====

    /** At the splash: the login remembered on the phone fills the login form. */
    public static void prepare() {
        String[] saved = AccountStore.load();
        if (saved != null) {
            inputs[0] = saved[0];
            inputs[1] = saved[1];
            areaKey = saved[2];
            remember = saved[3].equals("1");
        }
    }

    /** After the splash: opens the screen and signs in at once with a remembered password. */
    public static void start() {
        open();
        if (page == 0 && !inputs[0].equals("") && !inputs[1].equals("")) {
            submitLogin();
        }
    }

    /** Opens the screen: the server list while signed in, the login form otherwise. */
    public static void open() {
        Input.clear();
        if (loginData != null) {
            page = 2;
        } else {
            page = 0;
            setMode((byte) 3);
        }
    }

    /** Back to the start of the sign-in: the login form, signed out of the passport. */
    public static void reset() {
        GameStateMachine.setState(71);
        loginData = null;
        page = 0;
        setMode((byte) 3);
    }

    /**
     * Signs in to the passport again with the session of the user (after a channel sign-in, or when
     * a role could not be entered): the server list comes anew.
     */
    public static void relogin(String userName, String session, String channelId) {
        GameStateMachine.setState(71);
        account = userName;
        requestServerList(session, userName, "", channelId);
    }

    // ===== the form =====

    public static void setMode(byte formMode) {
        mode = formMode;
        if (mode == 1) {
            account = RequestQueue.getUserName();
        }
        int width = ScreenUtil.getScreenWidth();
        int fontHeight = ConfigLoader.getFontHeight();
        int rowHeight = Painter.getButtonHeight(11);
        int buttonWidth = 40 + 10 * width / 240;
        int fieldX = 20 + ConfigLoader.stringWidth("\u8eab\u4efd\u8bc1\u53f7\uff1a");
        int fieldWidth = width - 20 - fieldX;
        int top = formTop();
        ChatModule.create(FORM, true);
        int fields = mode == 5 ? 1 : 2;
        for (int i = 0; i < fields; i++) {
            Button.setSize(FORM_KEYS[i], fieldWidth, rowHeight);
            ChatModule.addButton(FORM, FORM_KEYS[i], fieldX, top + 10 + fontHeight + i * (rowHeight + 10));
        }
        int buttonY = top + 20 + fontHeight + 2 * (rowHeight + 10);
        Button.define(FORM_KEYS[2], 8, 2570, 2570, "\u786e\u5b9a", buttonWidth);
        ChatModule.addButton(FORM, FORM_KEYS[2], 20, buttonY);
        Button.define(FORM_KEYS[3], 8, 2547, 2547, "\u8fd4\u56de", buttonWidth);
        ChatModule.addButton(FORM, FORM_KEYS[3], width - 20 - buttonWidth, buttonY);
    }

    public static void clearInputs() {
        inputs[0] = "";
        inputs[1] = "";
        Input.clearText(FORM_KEYS[0]);
        Input.clearText(FORM_KEYS[1]);
    }

    /**
     * One frame of the form: a chosen field opens the phone's text box. Returns 2 when the form is
     * submitted (confirm button or left soft key), 3 when it is cancelled (back button or right soft
     * key), -1 otherwise.
     */
    public static int getAction() {
        for (int i = 0; i < 2; i++) {
            String text = Input.getText(FORM_KEYS[i]);
            if (!text.equals("")) {
                inputs[i] = text;
                Input.clearText(FORM_KEYS[i]);
            }
        }
        if (Input.isKeyPressed(131072)) {
            Input.clear();
            return 2;
        }
        if (Input.isKeyPressed(262144)) {
            Input.clear();
            return 3;
        }
        String result = ChatModule.update(FORM, 3);
        if (result.endsWith("2")) {
            String name = result.substring(0, result.length() - 1);
            if (name.equals(FORM_KEYS[2])) {
                return 2;
            }
            if (name.equals(FORM_KEYS[3])) {
                return 3;
            }
            int field = name.equals(FORM_KEYS[0]) ? 0 : 1;
            // The ID number is 18 characters, names up to 20, accounts 3-16 and passwords 6-12.
            int maxLength = mode == 1 ? (field == 0 ? 20 : 18) : (field == 0 && mode != 4 ? 16 : 12);
            Input.openTextInput(FORM_KEYS[field], fieldLabel(field), inputs[field], 0, 0, maxLength, 0,
                    field == 1 && mode != 1);
        }
        return -1;
    }

    private static String fieldLabel(int field) {
        if (mode == 1) {
            return field == 0 ? "\u59d3\u540d" : "\u8eab\u4efd\u8bc1\u53f7";
        }
        if (mode == 4) {
            return field == 0 ? "\u539f\u5bc6\u7801" : "\u65b0\u5bc6\u7801";
        }
        return field == 0 ? I18n.translate(1366, "di_\u8d26\u53f7", null) : I18n.translate(1367, "di_\u5bc6\u7801", null);
    }

    private static String formTitle() {
        String[] titles = {"", "\u8eab\u4efd\u8ba4\u8bc1", I18n.translate(1458, "di_\u8054\u7f51\u8d26\u53f7\u6ce8\u518c", null), "\u767b\u5f55",
            MENU_LABELS[1], MENU_LABELS[3]};
        return titles[mode];
    }

    private static int formTop() {
        return ScreenUtil.getScreenHeight() / 4;
    }

    /** The form panel: title, labelled fields (passwords masked) and the two buttons. */
    public static void drawForm() {
        int width = ScreenUtil.getScreenWidth();
        int fontHeight = ConfigLoader.getFontHeight();
        int top = formTop();
        int fields = mode == 5 ? 1 : 2;
        int height = 30 + fontHeight + 3 * (Painter.getButtonHeight(11) + 10);
        Painter.drawFrame(1, 10, top, width - 20, height);
        ConfigLoader.setColor(0xffffff);
        ConfigLoader.drawString(formTitle(), 20, top + 5, 0);
        byte focus = ChatModule.getSelected(FORM);
        for (int i = 0; i < fields; i++) {
            int x = ChatModule.getX(FORM, FORM_KEYS[i]);
            int y = ChatModule.getY(FORM, FORM_KEYS[i]);
            ConfigLoader.setColor(8321219);
            ConfigLoader.drawString(fieldLabel(i) + "\uff1a", 20, y + (Button.getHeight(FORM_KEYS[i]) - fontHeight) / 2, 0);
            String text = inputs[i];
            if (i == 1 && mode != 1) {
                StringBuffer masked = new StringBuffer();
                for (int c = 0; c < text.length(); c++) {
                    masked.append('*');
                }
                text = masked.toString();
            }
            Painter.drawInputBox(x, y, Button.getWidth(FORM_KEYS[i]), Button.getHeight(FORM_KEYS[i]), text, focus == i);
        }
        ChatModule.drawButton(FORM, FORM_KEYS[2], true, true);
        ChatModule.drawButton(FORM, FORM_KEYS[3], true, true);
    }

    // ===== the screen =====

    public static void update() {
        // A game login accepted by the server enters the game.
        if (LoginScreen.consumeLoginPending()) {
            LoginScreen.enterGame();
            return;
        }
        if (Painter.isDialogShown()) {
            int result = Painter.getDialogResult();
            if (result >= 0) {
                Painter.hide();
                onDialogClosed(result);
            }
            return;
        }
        if (page == 0) {
            updateForm();
        } else if (page == 2) {
            updateServers();
        } else if (page == 3) {
            updateCharacters();
        } else if (page == 4 || page == 7) {
            if (DialogManager.update() != -1) {
                page = page == 4 ? (byte) 3 : (loginData != null ? (byte) 2 : (byte) 0);
            }
        } else if (page == 5) {
            page = 0;
            setMode((byte) 3);
        } else if (page == 6) {
            // After a server move the server list is fetched again, with the moved character on it.
            relogin(RequestQueue.getUserName(), RequestQueue.getSession(), PlatformInfo.getChannelId());
        }
    }

    private static void onDialogClosed(int result) {
        int menu = optionMenu;
        optionMenu = 0;
        if (menu == 1) {
            if (result == 0) {
                setMode((byte) 2);
                clearInputs();
            } else if (result == 1 || result == 3) {
                // The account typed in the login form is the one whose password changes.
                if (!inputs[0].equals("")) {
                    account = inputs[0];
                }
                setMode(result == 1 ? (byte) 4 : (byte) 5);
                clearInputs();
            } else if (result == 2) {
                requestBind();
            } else if (result == 4) {
                requestBulletins();
            }
        } else if (menu == 2 && result < bulletinIds.length) {
            requestPassport(58, new StringBuffer().append("common/bulletin/read.action?session=").append(RequestQueue.getSession())
                    .append("&bulletinId=").append(bulletinIds[result]).append("&target=1,6,91").toString());
        } else if (page == 1) {
            // A passport wait that was cancelled or timed out.
            page = loginData != null ? (byte) 2 : (byte) 0;
        }
    }

    private static void updateForm() {
        if (Input.isKeyPressed(16384) && mode == 3) {
            // The star key opens the account menu.
            Input.clear();
            optionMenu = 1;
            Painter.showOptions(I18n.translate(1366, "di_\u8d26\u53f7", null), new short[]{-1, -1, -1, -1, -1, -1}, MENU_LABELS);
            return;
        }
        int action = getAction();
        if (action == 3) {
            if (mode == 3) {
                // Back from the login form leaves the game through the splash screen's exit.
                GameStateMachine.setState(0);
                SplashScreen.enter(1);
            } else {
                // The identity form of a signed-in player goes back to the server list.
                boolean toServers = mode == 1 && loginData != null;
                setMode((byte) 3);
                if (toServers) {
                    page = 2;
                }
            }
        } else if (action == 2) {
            submitForm();
        }
    }

    private static void submitForm() {
        if (mode == 3) {
            submitLogin();
        } else if (mode == 2) {
            if (inputs[0].length() < 3 || inputs[0].length() > 16 || inputs[1].length() < 6 || inputs[1].length() > 12) {
                Painter.showMessage("\u8d26\u53f73-16\u4f4d\uff0c\u5bc6\u78016-12\u4f4d");
                return;
            }
            requestPassport(51, new StringBuffer().append("system/user/register.action?username=").append(ScreenUtil.encode(inputs[0]))
                    .append("&password=").append(ScreenUtil.encode(inputs[1])).append("&repeatPassword=").append(ScreenUtil.encode(inputs[1])).append("&channelId=")
                    .append(PlatformInfo.getChannelId()).append("&source=").append(gameKey()).append("&quick=0&cType=")
                    .append(ChannelInfo.getClientType()).append("&target=1,3,91").toString());
        } else if (mode == 4) {
            if (inputs[1].length() < 6 || inputs[1].length() > 12) {
                Painter.showMessage("\u5bc6\u78016-12\u4f4d");
                return;
            }
            requestPassport(52, new StringBuffer().append("system/user/password.action?username=").append(ScreenUtil.encode(account))
                    .append("&oldPassword=").append(ScreenUtil.encode(inputs[0])).append("&newPassword=").append(ScreenUtil.encode(inputs[1]))
                    .append("&repeatPassword=").append(ScreenUtil.encode(inputs[1])).toString());
        } else if (mode == 5) {
            requestPassport(56, new StringBuffer().append("system/user/reset-password.action?channelId=").append(PlatformInfo.getChannelId())
                    .append("&username=").append(ScreenUtil.encode(inputs[0])).toString());
        } else if (mode == 1) {
            // The identity form of the account screen: the passport's real-name check (its answer
            // is LoginScreen.onAntiAddictionResult's).
            if (inputs[0].equals("") || inputs[1].length() != 18) {
                Painter.showMessage("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u8eab\u4efd\u4fe1\u606f\uff01");
                return;
            }
            RequestQueue.send(10, new StringBuffer().append("/system/user/indulge-in-validate.action?email=").append(account)
                    .append("@gamebox&realName=").append(ScreenUtil.encode(inputs[0])).append("&IdCard=").append(inputs[1])
                    .append("&isRealName=1").toString());
            Painter.showWaiting(I18n.translate(2316, "di_\u8054\u7f51\u5b9e\u540d\u8ba4\u8bc1", null));
            page = 2;
        }
    }

    private static void submitLogin() {
        if (inputs[0].equals("") || inputs[1].equals("")) {
            Painter.showMessage(I18n.translate(1470, "di_\u63d0\u793a\u8d26\u5bc6\u4e0d\u7a7a", null));
            return;
        }
        account = inputs[0];
        password = inputs[1];
        requestServerList("", account, password, PlatformInfo.getChannelId());
    }

    // ===== passport requests and replies =====

    private static String gameKey() {
        String key = PlatformInfo.getGameKey();
        return key == null || key.equals("") ? "diwang.sanguo" : key;
    }

    private static void requestPassport(int type, String path) {
        RequestQueue.send(type, path);
        Painter.showWaiting(I18n.translate(1505, "di_\u63d0\u793a\u901a\u884c\u8bc1\u767b", null));
        // Each passport base gets its 30 s, so the wait allows for all of them.
        Painter.setTimeout((ChannelInfo.backupUrls.length + 1) * 30000);
    }

    /** 50: the passport login, by password or by session; the answer is the server list. */
    private static void requestServerList(String session, String userName, String userPassword, String channelId) {
        StringBuffer path = new StringBuffer().append("common/area/list.action?");
        if (!session.equals("")) {
            path.append("session=").append(session).append("&");
        }
        path.append("username=").append(ScreenUtil.encode(userName)).append("&password=").append(ScreenUtil.encode(userPassword)).append("&channelId=").append(channelId)
                .append("&source=").append(gameKey()).append("&cType=").append(ChannelInfo.getClientType()).append("&cVersion=")
                .append(ChannelInfo.getVersion()).append("&gameKey=").append(gameKey()).append("&pageSize=")
                .append(PlatformInfo.getPagingMode() == 1 ? 80 : 24).append("&currentPage=1&target=1,2,3,32,91");
        page = 1;
        requestPassport(50, path.toString());
    }

    /** `-N`message` when the passport refused; the message is shown. */
    private static boolean isError(String text) {
        String[] fields = StringSplitter.split(text, "`", true);
        if (fields[0].startsWith("-") && ScreenUtil.parseInt(fields[0]) < 0) {
            Painter.showMessage(fields.length > 1 ? fields[1] : I18n.translate(1527, "di_\u63d0\u793a\u767b\u9646\u5931\u8d25", null));
            return true;
        }
        return false;
    }

    /**
     * Login reply: row 0 `session`userName`bindInfo`notice`n4`verified`verifyType`, server tab rows
     * `typeId:label`…, 12-field server rows, last row a number.
     */
    public static void onResponseType50(String text) {
        Painter.hide();
        if (isError(text)) {
            page = loginData != null ? (byte) 2 : (byte) 0;
            return;
        }
        loginData = text;
        String[] rows = StringSplitter.split(text, "\n", false);
        String[] info = StringSplitter.split(rows[0], "`", false);
        RequestQueue.setUserId(info[0]);
        RequestQueue.setUserName(info[1]);
        account = info[1];
        verifyType = info.length > 6 && ScreenUtil.isNumeric(info[6]) ? ScreenUtil.parseInt(info[6]) : 0;
        if (!password.equals("")) {
            AccountStore.save(account, remember ? password : "", areaKey, remember);
        }
        tabIds = new String[]{""};
        tabLabels = new String[]{"\u5168\u90e8"};
        // Row 1 holds the server tabs `typeId:label`…; a one-character first field means none.
        String[] tabs = rows.length > 1 && !rows[1].equals("") ? StringSplitter.split(rows[1], "`", false) : new String[0];
        if (tabs.length > 0 && tabs[0].length() != 1 && tabs[0].indexOf(':') > 0) {
            tabIds = new String[tabs.length + 1];
            tabLabels = new String[tabs.length + 1];
            tabIds[0] = "";
            tabLabels[0] = "\u5168\u90e8";
            for (int t = 0; t < tabs.length; t++) {
                String[] parts = StringSplitter.split(tabs[t], ":", true);
                tabIds[t + 1] = parts[0];
                tabLabels[t + 1] = parts.length > 1 ? parts[1] : parts[0];
            }
        }
        tab = 0;
        readServers(rows);
        page = 2;
        if (info.length > 3 && !info[3].equals("")) {
            Painter.showMessage(info[3]);
        }
    }

    /** The 12-field rows `tab`name`f2`serverKey`hint`count`minVersion`b`detail`state`latestVersion`areaKey`. */
    private static void readServers(String[] rows) {
        int count = 0;
        for (int r = 0; r < rows.length; r++) {
            if (StringSplitter.split(rows[r], "`", false).length >= 12) {
                count++;
            }
        }
        serverNames = new String[count];
        serverKeys = new String[count];
        serverHints = new String[count];
        serverAreas = new String[count];
        minVersions = new int[count];
        latestVersions = new int[count];
        serverStates = new byte[count];
        int i = 0;
        for (int r = 0; r < rows.length; r++) {
            String[] f = StringSplitter.split(rows[r], "`", false);
            if (f.length >= 12) {
                serverNames[i] = f[1];
                serverKeys[i] = f[3];
                serverHints[i] = f[4];
                minVersions[i] = ScreenUtil.parseInt(f[6]);
                serverStates[i] = (byte) ScreenUtil.parseInt(f[9]);
                latestVersions[i] = ScreenUtil.parseInt(f[10]);
                serverAreas[i] = f[11];
                i++;
            }
        }
        selected = 0;
    }

    /** Register reply: `session`account[`password]` on success; the new account signs in. */
    public static void onResponseType51(String text) {
        Painter.hide();
        if (isError(text)) {
            return;
        }
        String[] fields = StringSplitter.split(text, "`", true);
        if (fields.length < 2) {
            Painter.showMessage(I18n.translate(1527, "di_\u63d0\u793a\u767b\u9646\u5931\u8d25", null));
            return;
        }
        setMode((byte) 3);
        submitLogin();
    }

    /** Change-password reply: "1" changed. */
    public static void onResponseType52(String text) {
        Painter.hide();
        setMode((byte) 3);
        if (text.equals("1")) {
            password = inputs[1];
            Painter.showMessage(I18n.translate(1524, "di_\u63d0\u793a\u4fee\u5bc6\u6210\u529f", null));
        } else {
            Painter.showMessage(I18n.translate(1525, "di_\u63d0\u793a\u4fee\u5bc6\u5931\u8d25", null));
        }
    }

    private static void requestBind() {
        requestPassport(55, new StringBuffer().append("system/user/bind.action?channelId=").append(PlatformInfo.getChannelId())
                .append("&session=").append(RequestQueue.getSession()).toString());
    }

    /** Bind reply: "-1" failed, otherwise the binding page's text. */
    public static void onResponseType55(String text) {
        showPassportPage(text, I18n.translate(1526, "di_\u63d0\u793a\u83b7\u53d6\u5931\u8d25", null));
    }

    /** Find-password reply: "-1" failed, otherwise the instructions. */
    public static void onResponseType56(String text) {
        setMode((byte) 3);
        showPassportPage(text, I18n.translate(1406, "di_\u5185\u5bb9\u53d6\u5931\u8d25", null));
    }

    private static void showPassportPage(String text, String failure) {
        Painter.hide();
        if (text.equals("-1")) {
            Painter.showMessage(failure);
        } else {
            DialogManager.show(text, (short) -1, null, 0);
            page = 7;
        }
    }

    private static void requestBulletins() {
        requestPassport(57, new StringBuffer().append("common/bulletin/list.action?session=").append(RequestQueue.getSession())
                .append("&currentPage=1&target=1,2,3,4,5,7,8,9,10,11,91").toString());
    }

    /**
     * Bulletin list reply (LoginScreen.onCharacterListReceived's layout): rows `id`n`start`end`title`flag`,
     * last row a summary; the titles are offered and the chosen one is read (58).
     */
    public static void onResponseType57(String text) {
        Painter.hide();
        if (isError(text)) {
            return;
        }
        String[] rows = StringSplitter.split(text, "\n", true);
        String[] titles = new String[rows.length];
        short[] images = new short[rows.length];
        bulletinIds = new String[rows.length - 1];
        for (int r = 0; r < rows.length - 1; r++) {
            String[] f = StringSplitter.split(rows[r], "`", true);
            titles[r] = f.length > 4 ? f[4] : f[0];
            bulletinIds[r] = f[0];
            images[r] = -1;
        }
        titles[rows.length - 1] = "\u8fd4\u56de";
        images[rows.length - 1] = -1;
        optionMenu = 2;
        Painter.showOptions(MENU_LABELS[4], images, titles);
    }

    /** Bulletin reply (LoginScreen.onRoleInfoReceived's layout): `id`text`, the text shown as a page. */
    public static void onResponseType58(String text) {
        Painter.hide();
        if (isError(text)) {
            return;
        }
        String[] f = StringSplitter.split(text, "`", true);
        DialogManager.show(f.length > 1 ? f[1] : f[0], (short) -1, null, 0);
        page = 7;
    }

    /** Server tab reply: "-1"/"-2"/"-3" none, otherwise 12-field server rows. */
    public static void onResponseType59(String text) {
        Painter.hide();
        if (text.startsWith("-")) {
            serverNames = new String[0];
            return;
        }
        readServers(StringSplitter.split(text, "\n", false));
    }

    /**
     * Character-info reply of a server move: `1`n`(id`name`class`level)×n`m`server×m`hint`; other
     * answers are the failure text.
     */
    public static void onResponseType101(String text) {
        Painter.hide();
        String[] f = StringSplitter.split(text, "`", true);
        if (!f[0].equals("1")) {
            Painter.showMessage(f.length > 1 ? f[1] : I18n.translate(1530, "di_\u63d0\u793a\u8f6c\u670d\u5931\u8d25", null));
            return;
        }
        int index = 1;
        int count = ScreenUtil.parseInt(f[index++]);
        charIds = new long[count];
        charNames = new String[count];
        charLevels = new int[count];
        for (int i = 0; i < count; i++) {
            charIds[i] = ScreenUtil.parseLong(f[index++]);
            charNames[i] = f[index++];
            index++;
            charLevels[i] = ScreenUtil.parseInt(f[index++]);
        }
        int servers = ScreenUtil.parseInt(f[index++]);
        charServers = new String[servers];
        for (int i = 0; i < servers; i++) {
            charServers[i] = f[index++];
        }
        moveHint = index < f.length ? f[index] : "";
        selected = 0;
        page = 3;
    }

    // ===== server list =====

    private static void updateServers() {
        if (Input.isKeyPressed(262144)) {
            // Back signs out of the passport.
            Input.clear();
            loginData = null;
            page = 0;
            setMode((byte) 3);
            return;
        }
        boolean right = Input.isKeyPressed(8);
        if ((right || Input.isKeyPressed(4)) && tabIds.length > 1) {
            tab = (tab + (right ? 1 : tabIds.length - 1)) % tabIds.length;
            Input.clear();
            if (tab == 0) {
                readServers(StringSplitter.split(loginData, "\n", false));
            } else {
                requestPassport(59, new StringBuffer().append("common/area/type.action?session=").append(RequestQueue.getSession())
                        .append("&channelId=").append(PlatformInfo.getChannelId()).append("&gameKey=").append(gameKey())
                        .append("&typeId=").append(tabIds[tab]).append("&target=11,91").toString());
            }
            return;
        }
        int chosen = updateList(serverNames.length);
        if (chosen >= 0) {
            enterServer(chosen);
        }
    }

    /** Up/down/fire and taps on a list of `count` rows; returns the chosen row or -1. */
    private static int updateList(int count) {
        if (Input.isKeyPressed(1) && selected > 0) {
            Input.clear();
            selected--;
        } else if (Input.isKeyPressed(2) && selected < count - 1) {
            Input.clear();
            selected++;
        } else if (Input.isKeyPressed(65536 | 131072) && count > 0) {
            Input.clear();
            return selected;
        } else {
            for (int i = 0; i < count; i++) {
                if (Input.isTapped(1, listX(), rowY(i), listWidth(), rowHeight())) {
                    Input.clear();
                    selected = i;
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * A server row: too old a client stops here; state 0 is a move target (the characters to move
     * are asked for), states 1 and 2 cannot be entered, others are logged in by session (4099).
     */
    private static void enterServer(int index) {
        ChannelInfo.serverHint = serverHints[index];
        if (minVersions[index] > ChannelInfo.getVersion()) {
            Painter.showMessage("\u5ba2\u6237\u7aef\u7248\u672c\u8fc7\u4f4e\uff0c\u8bf7\u66f4\u65b0\u540e\u518d\u8fdb\u5165\u6b64\u670d\u52a1\u5668");
            return;
        }
        if (serverStates[index] == 0) {
            ChannelInfo.serverKey = serverKeys[index];
            requestPassport(101, new StringBuffer().append("/getCharacterInfo?session=").append(RequestQueue.getSession())
                    .append("&channel=").append(PlatformInfo.getChannelId()).append("&serverKey=").append(serverKeys[index]).toString());
            return;
        }
        if (serverStates[index] == 1 || serverStates[index] == 2) {
            Painter.showMessage(serverHints[index]);
            return;
        }
        areaKey = serverAreas[index];
        LoginScreen.selectedServer = areaKey;
        ChannelInfo.selectServer(serverKeys[index]);
        ChannelInfo.setServerVersion(latestVersions[index]);
        if (!password.equals("")) {
            AccountStore.save(account, remember ? password : "", areaKey, remember);
        }
        // the server's resource pack, loaded as the login screen loads it before its game login
        String[] hint = StringSplitter.split(serverHints[index], "Y", true);
        Fonts.load(ChannelInfo.getRootPath(), hint.length > 1 ? hint[1] : "/game/" + PlatformInfo.getGameId() + "/res/", 5120);
        String key = "sessionLogin";
        BinaryStore.createWriter(key);
        BinaryStore.writeUtf(key, RequestQueue.getUserName());
        BinaryStore.writeUtf(key, RequestQueue.getSession());
        BinaryStore.writeUtf(key, PlatformInfo.getChannelId());
        byte[] data = BinaryStore.toByteArray(key);
        BinaryStore.closeWriter(key);
        NetSender.send((short) 4099, data);
        Painter.showWaiting(I18n.translate(1505, "di_\u63d0\u793a\u901a\u884c\u8bc1\u767b", null));
    }

    // ===== character list of a server move =====

    private static void updateCharacters() {
        if (Input.isKeyPressed(262144)) {
            Input.clear();
            selected = 0;
            page = 2;
            return;
        }
        if (Input.isKeyPressed(16384)) {
            // The star key shows the instructions of a server move.
            Input.clear();
            LoginScreen.requestInstruction();
            Painter.showWaiting(I18n.translate(1505, "di_\u63d0\u793a\u901a\u884c\u8bc1\u767b", null));
            return;
        }
        int chosen = updateList(charIds.length);
        if (chosen >= 0) {
            // The character moves from its server (listed in the same order) to the chosen one.
            String source = chosen < charServers.length ? charServers[chosen] : "";
            LoginScreen.requestMoveData(source, charIds[chosen], ChannelInfo.serverKey);
            Painter.showWaiting(I18n.translate(1465, "di_\u8054\u7f51\u8f6c\u670d\u89d2\u8272", null));
        }
    }

    // ===== game server replies =====

    public static void onAccountLoginResponse(byte[] data) {
        String key = "accountLogin";
        BinaryStore.loadBytes(data, key);
        onLoginReply(key, data);
        BinaryStore.closeReader(key);
    }

    /** Reply to the session login 4099: the same layout as the account login reply. */
    public static void onSessionLoginResponse(String key) {
        onAccountLoginResponse(BinaryStore.readAllBytes(key));
    }

    /**
     * byte code, long serverTime, then by code: 0 logs the role in (4100); 1 (new role), 2 (country
     * choice) and 8 (activation code) go to LoginScreen's screens with the whole reply; 6 UTF
     * message; -1 server full; -100 too many logins from the address; others failed.
     */
    private static void onLoginReply(String key, byte[] data) {
        byte code = BinaryStore.readByte2(key);
        BinaryStore.readLong2(key);
        Painter.hide();
        if (code == -1) {
            NetSender.handleError(-2);
        } else if (code == 0) {
            String body = "gameLogin";
            BinaryStore.createWriter(body);
            BinaryStore.writeLong2(body, -1L);
            byte[] login = BinaryStore.toByteArray(body);
            BinaryStore.closeWriter(body);
            NetSender.send((short) 4100, login);
        } else if (code == 1 || code == 2 || code == 8) {
            GameStateMachine.setState(4);
            // the login screen's layout, which its role, country and code screens are placed in
            LoginScreen.open();
            LoginScreen.account = account;
            LoginScreen.onAccountLoginResponse(data);
        } else if (code == 6) {
            Painter.showMessage(BinaryStore.readUtf(key));
        } else if (code == -100) {
            Painter.showMessage("IP\u8fbe\u5230\u6700\u5927\u767b\u5f55\u6570\uff0c\u767b\u5f55\u5931\u8d25\uff01");
        } else {
            Painter.showMessage(I18n.translate(1527, "di_\u63d0\u793a\u767b\u9646\u5931\u8d25", null));
        }
    }

    /** Create-role reply (4102): LoginScreen's role screen shows it. */
    public static void onCreateRoleResponse(byte[] data) {
        LoginScreen.handleCreatePlayerResult(data);
    }

    /** Country-choice reply (4107): LoginScreen's country screen goes on with it. */
    public static void onCountryReply(String key) {
        LoginScreen.handleServerReply(key);
    }

    /** Country data (4106) while this screen shows: the country screen keeps it as in the other states. */
    public static void onCountryData(String key, byte dataMode) {
        AlertScreen.onCountryDetail(key, dataMode);
    }

    /** Country update (5158) while this screen shows: the country screen keeps it as in the other states. */
    public static void onCountryUpdate(String key) {
        AlertScreen.onReply(key);
    }

    // ===== identity check of the account UI =====

    public static int getVerifyType() {
        return verifyType;
    }

    /** The identity form on the account screen (name and ID number, sent as a real-name check). */
    public static void openVerifyPage() {
        GameStateMachine.setState(71);
        page = 0;
        setMode((byte) 1);
        clearInputs();
    }

    // ===== drawing =====

    public static void draw() {
        ConfigLoader.setColor(DialogManager.colors[1]);
        ConfigLoader.fillRect(0, 0, ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
        if (page == 4 || page == 7) {
            DialogManager.draw();
            return;
        }
        if (page == 0 || page == 1 || page == 5) {
            drawForm();
        } else if (page == 2) {
            DialogManager.setTitleText(tabLabels[tab]);
            for (int i = 0; i < serverNames.length && rowY(i) + rowHeight() <= Painter.panelY + Painter.panelHeight; i++) {
                drawRow(i, serverNames[i], serverHints[i]);
            }
        } else if (page == 3) {
            DialogManager.setTitleText(moveHint);
            for (int i = 0; i < charIds.length && rowY(i) + rowHeight() <= Painter.panelY + Painter.panelHeight; i++) {
                drawRow(i, charNames[i], "Lv" + charLevels[i]);
            }
        }
        Painter.drawDialog();
    }

    private static void drawRow(int row, String name, String note) {
        int y = rowY(row);
        int fontHeight = ConfigLoader.getFontHeight();
        Painter.drawFrame(row == selected ? 3 : 5, listX(), y, listWidth(), rowHeight());
        Painter.drawClippedText(name, listX() + 5, y + (rowHeight() - fontHeight) / 2, listWidth() / 2, 8321219);
        Painter.drawClippedText(note, listX() + listWidth() / 2, y + (rowHeight() - fontHeight) / 2, listWidth() / 2 - 5, 13421772);
    }

    private static int listX() {
        return Painter.panelX + 10;
    }

    private static int listWidth() {
        return Painter.panelWidth - 20;
    }

    private static int rowHeight() {
        return 2 * ConfigLoader.getFontHeight();
    }

    private static int rowY(int row) {
        return Painter.bodyY + 10 + row * (rowHeight() + 4);
    }
}
