package unnamed;

/**
 * 登录流程相关的网络请求与服务端响应处理。
 */
public final class LoginScreen {

    // 当前所处的界面状态
    public static int stage;
    private static final int screenHeight = ScreenUtil.getScreenHeight();
    private static final int flagOne = Painter.getFlag(1);
    private static final int flagTwo = Painter.getFlag(2);
    public static int panelX;
    private static int vSBarPos;
    private static int hSBarPos;
    private static boolean busy = false;
    private static byte bindState = -100;
    private static byte mode = -1;
    private static byte flagByte = 0;
    private static boolean alreadyVerified = false;
    private static int helpOpSelected;
    private static int activityCount;
    private static String activityDetailText;   //活动详细信息
    static String[] connectionLabels;
    private static int currentPage2;
    private static String redirectUrl;
    public static String channelName2;
    private static byte challengeState;
    private static long challengeTimeout;
    private static String challengeAccount;
    private static String challengeServer;
    private static String challengeHint;
    private static int[] roleSlots;
    static String[][] countryNameTable;
    static String[][] cityNameTable;
    static byte[] buffer;
    static byte[][] serverFlags2;
    static int[][] serverPorts;
    static int[][] serverIds2;
    static String[][] serverNames2;
    static byte[][] serverExtras;
    static String[][] serverUrls2;
    static String[][][] excludeTable;
    static int[][] maskTable;
    public static String selectedServer;
    static String[] gradeLabels;
    private static String bindToken;
    private static byte bindFlag;     //绑定标志
    private static String contentText;
    public static String[] friendNames;
    private static int[] friendIds;
    public static String[] guildNames;
    public static String[] endTimes;
    public static String[] annoTitles;
    private static byte[] mapFlags;
    public static String[] annoDates;
    private static int bonusA;
    private static int bonusB;
    private static int bonusC;
    private static long[] charIds;
    private static String[] charNames;
    private static int[] charLevels;
    private static byte[] charClasses;
    private static String[] charServers;
    private static String[] charExtras;
    private static String instructionUrl;
    private static String extraInfo;
    private static boolean channelActivated;
    // 待上报标志：1 加载，2 激活，4 角色
    private static int activateFlags;
    private static String channelName;
    private static boolean loadRequested;
    public static boolean ready;
    private static String enterRole;

    public static void onPasswordChanged(String text) {
        if (text.equals("1")) {
            ScreenUtil.log("修改密码成功");
            Painter.showTip(Strings.get(1524, "di_提示修密成功", null));
        } else {
            ScreenUtil.log("修改密码失败");
            Painter.showTip(Strings.get(1525, "di_提示修密失败", null));
        }
    }

    public static void onPasswordVerified(String text) {
        text.equals("1");
    }

    static void reportActivitySave() {
        String gamecode = null;

        if (PlatformInfo.getGameKey() == null || PlatformInfo.getGameKey().equals("")) {
            gamecode = "diwang.sanguo";
        } else {
            gamecode = PlatformInfo.getGameKey();
        }
        Network.request(25, new StringBuffer().append("operation/activity/save.action?channelCode=").append(PlatformInfo.getChannelId()).append("&clientType=")
                .append(AppConfig.getClientType()).append("&gameCode=").append(gamecode).append("&clientVersion=").append(AppConfig.getClientVersion())
                .toString());
    }

    public static void handleActivityMessage(String text) {
        if (text.indexOf("10000") > 0) {
            String k = "activite_msg";
            PacketBuilder.openRecord("activite_msg");
            PacketBuilder.setRecord(k, 1, new byte[]{0});
            PacketBuilder.closeRecord(k);
        }
    }

    public static void onFlagReceived(String text) {
        text.equals("1");
    }

    private static String buildAreaListUrl(String session, String account, String passwd, String channelCode, String channelId, String gameCode,
                                           int pageSize, int currentPage, int pageTarget, String queueId) {
        String s = "common/area/list.action?";

        if (session != null && !session.equals(""))
            s += "session=" + session + "&";

        s += "username=" + account;
        s += "&password=" + passwd;
        s += "&channelId=" + channelCode;
        s += "&source=" + channelId;
        if (gameCode != null) {
            if (!gameCode.startsWith("&"))
                gameCode = "&" + gameCode;
            s += gameCode;
        }

        String gamecode = null;
        if (PlatformInfo.getGameKey() == null || PlatformInfo.getGameKey().equals("")) {
            gamecode = "&gameKey=diwang.sanguo";
            s += gamecode;
        } else {
            gamecode = "&gameKey=" + PlatformInfo.getGameKey();
            s += gamecode;
        }

        s += "&pageSize=" + pageSize;
        s += "&currentPage=" + currentPage;
        if (pageTarget != -1)
            s += "&pageTarget=" + pageTarget;
        s += "&target=" + queueId;
        return s;
    }

    private static void requestUserBind() {
        bindFlag = (byte) stage;
        Network.request(5, new StringBuffer().append("system/user/bind.action?channelId=").append(PlatformInfo.getChannelId()).toString());
    }

    public static void onSessionTokenReceived(String text) {
        if (text.equals("-1")) {
            Painter.showTip(Strings.get(1526, "di_提示获取失败", null));
        } else {
            bindToken = text;
            Painter.setWaiting(false);
            stage = 59;
            Screen.showPage(bindToken, (short) -1, "", 0);
        }
    }

    public static void onContentReceived(String text) {
        if (text.equals("-1")) {
            Painter.showTip(Strings.get(1406, "di_内容取失败", null));
        } else {
            contentText = text;
            Screen.showPage(text, (short) 5977, null, 0);
            stage = 60;
            Painter.setWaiting(false);
        }
    }

    public static void requestBulletinList(int type) {
        Network.request(7, new StringBuffer().append("common/bulletin/list.action?session=").append(Network.getSession()).append("&currentPage=").append(type)
                .append("&target=1,2,3,4,5,7,8,9,10,11,91").toString());
    }

    public static void onCharacterListReceived(String text) {
        String[] splits = null;
        String delimiter = "`";

        String[] parts = StringSplitter.split(text, delimiter, true);
        if (parts[0].startsWith("-")) {
            if (ScreenUtil.parseInt(parts[0]) < 0) {
                Painter.showTip(parts[1]);
                return;
            }
        }

        String delimiter2 = "\n";

        String[] s = StringSplitter.split(text, delimiter2, true);
        activityCount = s.length - 1;
        friendNames = new String[activityCount];
        friendIds = new int[activityCount];
        guildNames = new String[activityCount];
        endTimes = new String[activityCount];
        annoTitles = new String[activityCount];
        annoDates = new String[activityCount];
        mapFlags = new byte[activityCount];
        for (int q = 0; q < activityCount; q++) {
            String s2 = s[q];
            String delimiter3 = "`";

            splits = StringSplitter.split(s2, delimiter3, true);
            if (splits.length > 0) {
                friendNames[q] = splits[0];
                if (ScreenUtil.isNumeric(splits[1]))
                    friendIds[q] = ScreenUtil.parseInt(splits[1]);
                guildNames[q] = splits[2];
                endTimes[q] = splits[3];
                annoTitles[q] = splits[4];
                if (ScreenUtil.isNumeric(splits[5]))
                    mapFlags[q] = (byte) ScreenUtil.parseInt(splits[5]);
            } else {
                friendNames[q] = "";
                friendIds[q] = 0;
                guildNames[q] = "";
                endTimes[q] = "";
                annoTitles[q] = "";
                mapFlags[q] = 0;
            }
        }
        String str = s[activityCount];
        String string3 = "`";

        splits = StringSplitter.split(str, string3, true);
        if (ScreenUtil.isNumeric(splits[0]))
            ScreenUtil.parseInt(splits[0]);
        if (ScreenUtil.isNumeric(splits[1]))
            bonusA = ScreenUtil.parseInt(splits[1]);
        if (ScreenUtil.isNumeric(splits[2]))
            bonusC = ScreenUtil.parseInt(splits[2]);
        if (ScreenUtil.isNumeric(splits[3]))
            bonusB = ScreenUtil.parseInt(splits[3]);
        if (Clock.mode == 24)
            DetectPanel.showList();
        else
            refreshListItems();
    }

    public static int indexOf2(String[] items, String target) {
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null && items[i].equals(target)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static void requestBulletinDetail(String text) {
        Network.request(8, new StringBuffer().append("common/bulletin/read.action?session=").append(Network.getSession()).append("&bulletinId=").append(text)
                .append("&target=1,6,91").toString());
    }

    public static void onRoleInfoReceived(String text) {
        String[] splits = null;
        String delimiter = "`";

        String[] parts = StringSplitter.split(text, delimiter, true);
        if (parts[0].startsWith("-")) {
            if (ScreenUtil.parseInt(parts[0]) < 0) {
                Painter.showTip(parts[1]);
                return;
            }
        }

        String delimiter2 = "`";

        splits = StringSplitter.split(text, delimiter2, true);
        String s2 = splits[0];
        int index = indexOf2(friendNames, s2);
        annoDates[index] = splits[1];
        activityDetailText = annoDates[index];
        stage = 52;
        if (Clock.mode == 24)
            DetectPanel.showDetail();
        else
            showDetail(activityDetailText);
        Painter.setWaiting(false);
    }

    public static void onCharacterTableReceived(String text) {
        byte color = PacketBuilder.readByte(text);
        currentPage2 = -1;
        if (color == 0) {
            byte count = PacketBuilder.readByte(text);
            charIds = new long[count];
            charNames = new String[count];
            charLevels = new int[count];
            charClasses = new byte[count];
            charServers = new String[count];
            charExtras = new String[count];
            for (int i = 0; i < count; ++i) {
                charIds[i] = PacketBuilder.readLong(text);
                charNames[i] = PacketBuilder.readString(text);
                charLevels[i] = PacketBuilder.readInt(text);
                charClasses[i] = PacketBuilder.readByte(text);
                charServers[i] = PacketBuilder.readString(text);
                charExtras[i] = PacketBuilder.readString(text);
            }
            openCharatorList();
            stage = 54;
            return;
        }
        Painter.showTip(Strings.get(1528, "di_提示角色表败", null));
    }

    public static void requestSelectCharacter(long id) {
        String key = "reqSelCharater";
        PacketBuilder.begin(key);
        PacketBuilder.writeLong(key, id);
        byte[] data = PacketBuilder.toBytes(key);
        PacketBuilder.end(key);
        NetSender.send((short) 4118, data);
    }

    public static void onLoginResultReceived(String text) {
        byte code = PacketBuilder.readByte(text);
        String msg = PacketBuilder.readString(text);

        if (ClientState.getUiType() == 1) {
            if (code == 0)
                Painter.setWaiting(false);
            else if (code == -1) {
                AccountState.relogin(Network.getUserName(), Network.getSession(), PlatformInfo.getChannelId());
                Painter.showDialog((byte) 1, new StringBuffer().append(msg).append("\n").append(Strings.get(1451, "di_重求角色", null)).toString(), (byte) 0);
            } else
                Painter.showDialog((byte) 0, msg, (byte) 0);
        } else {
            currentPage2 = -1;
            if (code == 0)
                Painter.setWaiting(false);
            else {
                Painter.showTip(msg);
            }
        }
    }

    public static void requestUpdateAddress() {
        Network.request(92, new StringBuffer().append("resource/client.action?channel=").append(PlatformInfo.getChannelId()).append("&client=").append(PlatformInfo.getClientVendor())
                .append("%2f").append(PlatformInfo.getClientModel()).append("&name=").append(".jad").toString());
        if (ClientState.getUiType() == 1)
            Painter.showDialog((byte) 1, Strings.get(1467, "di_联网更新地址", null), (byte) 0);
        else
            Painter.showNotice(Strings.get(1467, "di_联网更新地址", null));
    }

    public static void onUpdateAddressReceived(String text) {
        if (text.equals("-1")) {
            if (ClientState.getUiType() == 1)
                Painter.showDialog((byte) 0, Strings.get(1529, "di_提示更址失败", null), (byte) 0);
            else
                Painter.showTip(Strings.get(1529, "di_提示更址失败", null));
        } else {
            redirectUrl = text;
            if (!text.equals("")) {
                ScreenUtil.openUrl(redirectUrl);
                ScreenUtil.exit();
            }
        }
    }

    private static void requestCharacterInfo(String message) {
        challengeAccount = message;
        Network.request(101, new StringBuffer().append("/getCharacterInfo?session=").append(Network.getSession()).append("&channel=").append(PlatformInfo.getChannelId())
                .append("&serverKey=").append(message).toString());
    }

    public static void onServerListReceived(String text) {
        String[] splits = null;
        String delimiter = "`";

        splits = StringSplitter.split(text, delimiter, true);
        if (splits != null && splits.length > 0) {
            if (splits[0].equals("1")) {
                int index = 1;
                int count = ScreenUtil.parseInt(splits[index++]);
                charIds = new long[count];
                charNames = new String[count];
                charLevels = new int[count];
                charClasses = new byte[count];
                charServers = new String[count];
                charExtras = new String[count];
                for (int i = 0; i < count; ++i) {
                    charIds[i] = ScreenUtil.parseLong(splits[index++]);
                    charNames[i] = splits[index++];
                    charClasses[i] = (byte) ScreenUtil.parseInt(splits[index++]);
                    charLevels[i] = ScreenUtil.parseInt(splits[index++]);
                    charServers[i] = null;
                    charExtras[i] = null;
                }
                int count2 = ScreenUtil.parseInt(splits[index++]);
                int validCount = 0;
                String[] tmpNames = new String[count2];
                for (int i = 0; i < count2; ++i) {
                    String name = splits[index++];
                    tmpNames[i] = name;
                    for (int j = 0; j < countryNameTable[2].length; j++) {
                        if (name.equals(countryNameTable[2][j])) {
                            validCount++;
                            break;
                        }
                    }
                }

                // 只保存能在表中找到的服务器下标
                roleSlots = new int[validCount];
                int slot = 0;
                for (int i = 0; i < count2; ++i) {
                    for (int j = 0; j < countryNameTable[2].length; j++) {
                        if (tmpNames[i].equals(countryNameTable[2][j])) {
                            roleSlots[slot++] = j;
                            break;
                        }
                    }
                }

                challengeHint = splits[index];
                stage = 58;
                challengeState = 1;
                openCharatorList();
                challengeTimeout = -1;
                challengeServer = null;
                Painter.setWaiting(false);
                return;
            } else if (splits.length == 1)
                Painter.showTip(Strings.get(1530, "di_提示转服失败", null));
            else
                Painter.showTip(splits[1]);
        } else
            Painter.showTip(Strings.get(1530, "di_提示转服失败", null));
    }

    static void requestMoveData(String srcServer, long playerId, String dstServer) {
        Network.request(102, new StringBuffer().append("/moveData?session=").append(Network.getSession()).append("&channel=").append(PlatformInfo.getChannelId())
                .append("&serverKey=").append(srcServer).append("&characterID=").append(playerId).append("&destServerKey=").append(dstServer)
                .toString());
    }

    public static void onTransferResult(String text) {
        if (ClientState.getUiType() == 1) {
            String[] splits = null;
            String delimiter = "`";

            splits = StringSplitter.split(text, delimiter, true);
            if (splits != null && splits.length > 0)
                if (splits.length == 1) {
                    if (splits[0].equals("1")) {
                        Painter.showDialog((byte) 2, Strings.get(1531, "di_提示转服成功", null), (byte) 0);
                        Painter.setWaiting(false);
                        AccountState.page = 6;
                    } else
                        Painter.showDialog((byte) 0, Strings.get(1530, "di_提示转服失败", null), (byte) 0);
                } else {
                    String result = splits[1].trim();
                    if (!splits[0].equals("1"))
                        Painter.showDialog((byte) 0, result, (byte) 0);
                    else {
                        Painter.showDialog((byte) 2, new StringBuffer().append(result).append("\n").append(Strings.get(1452, "di_直接登录", null)).toString(),
                                (byte) 0);
                        Painter.setWaiting(false);
                        AccountState.page = 6;
                    }
                }
            else
                Painter.showDialog((byte) 0, Strings.get(2197, "di_转服请求失败", null), (byte) 0);
        } else {
            String delimiter3 = "`";

            String[] splits2 = StringSplitter.split(text, delimiter3, true);
            if (splits2 != null && splits2.length > 0) {
                if (splits2.length == 1) {
                    if (splits2[0].equals("1"))
                        showMessage(Strings.get(1531, "di_提示转服成功", null));
                    else
                        Painter.showTip(Strings.get(1530, "di_提示转服失败", null));
                } else {
                    String str5 = splits2[1].trim();
                    if (splits2[0].equals("1"))
                        showMessage(new StringBuffer().append(str5).append("\n").append(Strings.get(1452, "di_直接登录", null)).toString());
                    else
                        Painter.showTip(str5);
                }
            } else
                Painter.showTip(Strings.get(2197, "di_转服请求失败", null));
        }
    }

    public static void requestInstruction() {
        Network.request(103, "/instruction");
    }

    public static void onResourceUrlReceived(String text) {
        if (ClientState.getUiType() == 1) {
            if (text != null) {
                instructionUrl = text;
                Screen.showLink(instructionUrl, 0);
                AccountState.page = 4;
            }
        } else {
            if (text != null) {
                instructionUrl = text;
                challengeState = 2;
                Downloader.start(instructionUrl);
            }
        }
        Painter.setWaiting(false);
    }

    public static void requestDataSave(String account, boolean remember) {
        String key = "data";
        PacketBuilder.begin(key);
        PacketBuilder.writeString(key, Network.getUserName());
        PacketBuilder.writeString(key, Network.getSession());
        PacketBuilder.writeString(key, PlatformInfo.getChannelId());
        PacketBuilder.writeString(key, account);
        PacketBuilder.writeBoolean(key, remember);
        byte[] data = PacketBuilder.toBytes(key);
        PacketBuilder.end(key);
        NetSender.send((short) 4101, data);
    }

    public static void onActivationResult(String text) {
        byte c = PacketBuilder.readByte(text);
        if (ClientState.getUiType() == 1) {
            if (c == 0) {
                AccountState.relogin(Network.getUserName(), Network.getSession(), PlatformInfo.getChannelId());
                Painter.showDialog((byte) 1, Strings.get(1611, "di_联网加国失败", null), (byte) 0);
            } else {
                AccountState.reset();
                Painter.showDialog((byte) 0, Strings.get(1532, "di_提示无法激活", null), (byte) 0);
            }
        } else if (c != 1) {
            stage = 61;
            initActivationLayout();
            Painter.showTip(Strings.get(1532, "di_提示无法激活", null));
        }
    }

    public static void setExtraInfo(String text) {
        extraInfo = text;
    }

    public static void onAntiAddictionResult(String r) {
        Painter.setWaiting(false);
        if (ScreenUtil.isNumeric(r)) {
            int k = ScreenUtil.parseInt(r);
            if (k == 0) {
                if (AccountState.getVerifyType() == 0) {
                    AccountState.openVerifyPage();
                } else if (AccountState.getVerifyType() == 1) {
                    Painter.showNotice(Strings.get(1534, "di_提示沉迷成功", null));
                }
            } else if (k == 1) {
                Painter.showTip(Strings.get(2317, "di_通过实名认证", null));
            } else {
                if (AccountState.getVerifyType() == 0) {
                    AccountState.openVerifyPage();
                } else if (AccountState.getVerifyType() == 1) {
                    short[] op = {-1, -1};
                    String[] label = {"认证", "关闭"};
                    Painter.showOptions(Strings.get(1535, "di_提示迷未认证", null), op, label);
                    Clock.verifyState = 3;
                }
            }
        } else {
            if (alreadyVerified) {
                Painter.showTip(Strings.get(2323, "di_已验证", null));
            } else if (AccountState.getVerifyType() == 0) {
                AccountState.openVerifyPage();
            } else {
                Painter.showTip(Strings.get(1533, "di_提示身份失败", null));
            }
        }
        alreadyVerified = false;
    }

    public static void requestFcmVerify(String idCard, String name, String gmlogin, String phone) {
        String s = new StringBuffer().append(idCard).append("@gamebox").toString();
        String key = "reqFCMVerify";
        PacketBuilder.begin(key);
        PacketBuilder.writeString(key, phone);
        PacketBuilder.writeString(key, s);
        PacketBuilder.writeString(key, name);
        PacketBuilder.writeString(key, gmlogin);
        PacketBuilder.writeByte(key, (byte) 1);
        byte[] data = PacketBuilder.toBytes(key);
        PacketBuilder.end(key);
        NetSender.send((short) 4132, data);
    }

    public static void onAntiAddictionCheck(String text) {
        byte c = PacketBuilder.readByte(text);
        if (c == 0) {
            Painter.showTip(Strings.get(2140, "di_通过防沉迷", null));
            Clock.verifyState = 4;
        } else {
            short[] op = new short[2];
            op[0] = -1;
            op[1] = -1;
            String[] label = {"认证", "关闭"};
            Painter.showOptions(Strings.get(1535, "di_提示迷未认证", null), op, label);
            Clock.verifyState = 3;
        }
    }

    private static void dispatchPendingLoad() {
        if ((activateFlags & 1) == 1) {
            if (!channelActivated || loadRequested) {
                return;
            }
            if (Network.getAccount() == null || Network.getAccount().equals("")) {
                activateFlags |= 1;
                return;
            }
            activateFlags &= -2;
            Network.request(112, new StringBuffer().append("data/game/loading.action?channel=").append(PlatformInfo.getChannelId()).append("&account=")
                    .append(Network.getAccount()).append("&time=").append(Painter.formatTime(ScreenUtil.currentTime())).toString());
            loadRequested = true;
        } else if ((activateFlags & 2) == 2) {
            requestActivateData();//发起激活请求
        } else {
            if ((activateFlags & 4) == 4) {
                String name = channelName;
                if (!channelActivated) {
                    return;
                }
                channelName = name;
                if (Network.getAccount() == null || Network.getAccount().equals("")) {
                    activateFlags |= 4;
                    return;
                }
                activateFlags &= -5;
                Network.request(111, new StringBuffer().append("data/game/role.action?channel=").append(PlatformInfo.getChannelId()).append("&account=")
                        .append(Network.getAccount()).append("&role=").append(name).append("&time=").append(Painter.formatTime(ScreenUtil.currentTime())).toString());
                enterRole = selectedServer;
                if (ClientState.loginType == 1) {
                    enterRole = AccountState.areaKey;
                }
            }
        }
    }

    public static void onRequestResultReceived(String text) {
        ScreenUtil.log(new StringBuffer().append("dev========>请求结果:").append(text).toString());
        if (!text.equals("-1")) {
            String delimiter = "`";

            String[] splits = StringSplitter.split(text, delimiter, true);
            if (splits.length >= 2) {
                Network.setToken(splits[1]);
            }
            dispatchPendingLoad();
        }
    }

    public static void clearCallback() {
    }

    public static void setBaseUrl(String baseUrl) {
        // 必须以 http 开头
        if (baseUrl.startsWith("http")) {
            if (!baseUrl.endsWith("/")) {
                baseUrl += "/";
            }
            AppConfig.baseUrl = baseUrl;
        }
    }

    public static void triggerActivate() {
        requestActivateData();
    }

    public static void clearRoleName() {
        channelName = null;
    }

    public static void retryPending() {
        dispatchPendingLoad();
    }

    private static void requestActivateData() {

        if (!channelActivated) {
            return;
        }
        if (!ready)
            return;
        Network.request(113, new StringBuffer().append("data/game/activate.action?channel=").append(PlatformInfo.getChannelId()).append("&time=")
                .append(Painter.formatTime(ScreenUtil.currentTime())).toString());
    }

    public static void continuePending() {
        dispatchPendingLoad();
    }

    public static void onArrivalResult(String text) {
        if (text.indexOf("\"result\":1") >= 0) {
            channelActivated = true;
            Network.request(110, new StringBuffer().append("data/game/arrival.action?channel=").append(PlatformInfo.getChannelId()).append("&time=")
                    .append(Painter.formatTime(ScreenUtil.currentTime())).toString());
        }
    }

    public static void requestEnterGame() {
        String serverKey = selectedServer;
        if (ClientState.loginType == 1) {
            serverKey = AccountState.areaKey;
        }

        if (enterRole != null) {
            if (enterRole.equals(serverKey)) {
                if (channelActivated) {
                    Network.request(116, new StringBuffer().append("data/game/enter.action?channelCode=").append(PlatformInfo.getChannelId()).append("&account=")
                            .append(Network.getAccount()).append("&role=").append(PlayerInfo.getRoleName()).append("&areaKey=").append(enterRole).append("&time=")
                            .append(Painter.formatTime(ScreenUtil.currentTime())).toString());
                }
            }
        }
        Messages.update();
    }
}
