package unnamed;

/**
 * Client side of the city build, recruit, research, garrison and prisoner screens. It builds
 * outgoing requests through BinaryStore and NetSender, and decodes the replies into the static
 * fields below.
 */
public final class CityBuildMenu {

    public static int mode;

    private static int fontHeight2 = FontInfo.getHeight();
    static int panelWidth = 0;
    static int panelHeight = 0;
    static int listHeight2 = 0;
    private static int buttonHeight = Painter.scale(8);
    static long targetId = -1L;

    static short[] cityBounds;
    private static short[][] cityGrid;

    static int menuState;
    private static byte autoReturn;
    private static byte recruitStep;
    private static byte cancelState;
    static short rowAreaHeight;

    static int employStateOne = 1;
    static long[] fiefTimeStamps;
    static long[] fiefStamps;
    static long[] fiefTimesB;
    static long[] itemIds2;
    static int pendingAction = 0;
    static boolean dirty = false;
    static int activeTab = 0;
    static int contentWidth;
    static int pendingCommand;

    static int countD;
    static int countE;

    private static int[][] costTable;

    public static long amountFirst;
    public static long amountSecond;

    private static String pendingName;
    public static int cityFood;
    public static int cityPopulation;
    public static int cityTroops;
    public static int cityBuildings;
    public static int currentPage;

    /**
     * The arrays from cachedList through garrisonOwners run in parallel. parseGarrisonList sizes
     * all of them from one count byte and fills them at the same index, so they always have equal
     * length.
     */
    public static long[] cachedList;
    public static int[] cityCounts;
    public static String[] garrisonNames;
    public static byte[] garrisonTypes;
    public static byte[] garrisonStates;

    public static int[] fiefLevels;
    public static long[] fiefEndTimes;
    public static String[] commanderNames;
    public static byte[] garrisonMarks;

    public static String[] garrisonOwners;
    private static short itemBarLeft;
    private static short itemBarTop;

    private static void loadTables(String data) {
        long id;
        int slot;
        // The rest of the record is read only when the building id is already known. The two
        // blocks have the same shape: a signed count byte, so at most 127 entries, then that many
        // byte/int pairs.
        if ((slot = BuildingData.indexOf(id = BinaryStore.readLong(data))) >= 0) {
            byte count;
            byte[] bytes = new byte[count = BinaryStore.readByte(data)];
            int[] ints = new int[count];
            for (int idx = 0; idx < count; idx++) {
                bytes[idx] = BinaryStore.readByte(data);
                ints[idx] = BinaryStore.readInt(data);
            }
            BuildingData.setPrimaryTypes(slot, bytes);
            BuildingData.setPrimaryCounts(slot, ints);
            byte count2;
            byte[] bytes2 = new byte[count2 = BinaryStore.readByte(data)];
            int[] ints2 = new int[count2];
            for (int idx = 0; idx < count2; idx++) {
                bytes2[idx] = BinaryStore.readByte(data);
                ints2[idx] = BinaryStore.readInt(data);
            }
            BuildingData.setSecondaryTypes(slot, bytes2);
            BuildingData.setSecondaryCounts(slot, ints2);
        }
    }

    /**
     * The write order and widths (long id, byte kind, short count) are the wire layout for opcode
     * 4658. Casts keep only the low bits, so a count of 40000 goes out as -25536.
     */
    private static void sendGeneralWithSoldier(long id, int kind, int count) {
        Object unused = null;
        String key = "generalWithSoldier";
        BinaryStore.begin("generalWithSoldier");
        BinaryStore.write(key, id);
        BinaryStore.write(key, (byte) kind);
        BinaryStore.write(key, (short) count);
        byte[] payload = BinaryStore.getBytes(key);
        BinaryStore.end(key);
        NetSender.send((short) 4658, payload);
    }

    public static void applyFiefTables(String data) {
        byte code;
        // Only reply code 0 carries tables. The waiting state is cleared and the wound list
        // refreshed on every code.
        if ((code = BinaryStore.readByte(data)) == 0) {
            loadTables(data);
        }
        Painter.setWaiting(false);
        refreshWoundList();
    }

    static void sendPrisonerCtrlRequest(int kind, long id) {
        Object unused = null;
        String key = "reqPrisonerCtrlInfo";
        BinaryStore.begin("reqPrisonerCtrlInfo");
        BinaryStore.write(key, (byte) kind);
        BinaryStore.write(key, id);
        byte[] payload = BinaryStore.getBytes(key);
        BinaryStore.end(key);
        NetSender.send((short) 4659, payload);
    }

    public static void handlePrisonerPersuade(String data) {
        byte code = BinaryStore.readByte(data);
        // A second byte of 1 shows a notice and returns before the waiting state is cleared or any
        // amounts are read.
        if (BinaryStore.readByte(data) == 1) {
            Painter.showMessage(I18n.translate(930, "di_\u63d0\u793a\u4fd8\u864f\u4e0d\u5728", null));
            return;
        }
        Painter.setWaiting(false);
        // Code 0 names the general from registry list 1 and sets cursor style 4. Code 1 uses list
        // 0 and style 2. Any other code reads nothing further.
        if (code == 0) {
            amountFirst = BinaryStore.readLong(data);
            amountSecond = BinaryStore.readLong(data);
            int slot = GeneralRegistry.indexOf(1, GeneralPanel.generalId);
            GeneralPanel.showPrompt(I18n.translate(931, "re_\u63d0\u793a\u529d\u964d\u4fd8\u864f",
                new String[][]{
                    {"\u5c06\u9886\u540d", GeneralRegistry.nameAt(1, slot)},
                    {"\u6570\u91cf", new StringBuffer().append(amountFirst).append("").toString()},
                    {"\u6570\u91cf1", new StringBuffer().append(amountSecond).append("").toString()}
                }));
            GeneralPanel.cursorStyle = 4;
        } else if (code == 1) {
            amountFirst = BinaryStore.readLong(data);
            amountSecond = BinaryStore.readLong(data);
            int slot = GeneralRegistry.indexOf(0, GeneralPanel.generalId);
            GeneralPanel.showPrompt(I18n.translate(932, "re_\u63d0\u793a\u8425\u6551\u88ab\u4fd8",
                new String[][]{
                    {"\u5c06\u9886\u540d", GeneralRegistry.nameAt(0, slot)},
                    {"\u6570\u91cf", new StringBuffer().append(amountFirst).append("").toString()},
                    {"\u6570\u91cf1", new StringBuffer().append(amountSecond).append("").toString()}
                }));
            GeneralPanel.cursorStyle = 2;
        }
    }

    /**
     * The opcode comes from the caller, so this one layout serves every request that sends id,
     * target and a byte count.
     */
    static void sendPrisonerLure(int opType, long id, long target, int count) {
        Object unused = null;
        String key = "prisonerLure";
        BinaryStore.begin("prisonerLure");
        BinaryStore.write(key, id);
        BinaryStore.write(key, target);
        BinaryStore.write(key, (byte) count);
        byte[] payload = BinaryStore.getBytes(key);
        BinaryStore.end(key);
        NetSender.send((short) opType, payload);
    }

    public static void handleGeneralResult(String data) {
        byte code = BinaryStore.readByte(data);
        String text = BinaryStore.readString(data);
        // Code 0 carries list 0 followed by list 1, and other codes carry only list 1. The parse
        // order has to follow the stream.
        if (code == 0) {
            GeneralRegistry.parseList(0, data);
            GeneralRegistry.parseList(1, data);
            pendingName = ShareDialog.shareSms;
        } else {
            GeneralRegistry.parseList(1, data);
        }
        // Text from the server wins. A local message is picked only when the text is empty and the
        // code is not 1, 0 or -1. Codes outside -2..-11 keep the empty text.
        if (code != 1 && text.equals("") && code != 0 && code != -1) {
            if (code == -2) {
                text = I18n.translate(1233, "di_\u63d0\u793a\u5c06\u9886\u4e0a\u9650", null);
            } else if (code == -3) {
                text = I18n.translate(2275, "di_\u63d0\u793a\u529d\u964d\u9891\u7387\u8fc7\u5feb", null);
            } else if (code == -4) {
                text = I18n.translate(2276, "di_\u63d0\u793a\u8425\u6551\u9891\u7387\u8fc7\u5feb", null);
            } else if (code == -5) {
                text = I18n.translate(201, "di_\u63d0\u793a\u94dc\u94b1\u4e0d\u8db3", null);
            } else if (code == -6) {
                text = I18n.translate(2098, "di_\u9ec4\u91d1\u4e0d\u8db3", null);
            } else if (code == -7) {
                text = I18n.translate(2277, "di_\u63d0\u793a\u529d\u964d\u5931\u8d25\u5c06\u9886\u6ca1\u9003", null);
            } else if (code == -8) {
                text = I18n.translate(2278, "di_\u63d0\u793a\u529d\u964d\u5931\u8d25\u5c06\u9886\u9003\u8dd1", null);
            } else if (code == -9) {
                text = I18n.translate(2279, "di_\u63d0\u793a\u8425\u6551\u5931\u8d25\u6ca1\u6709\u7a81\u56f4", null);
            } else if (code == -10) {
                text = I18n.translate(2280, "di_\u63d0\u793a\u8425\u6551\u5931\u8d25\u7a81\u56f4\u5931\u8d25", null);
            } else if (code == -11) {
                text = I18n.translate(2281, "di_\u63d0\u793a\u529d\u964d\u8d85\u65f6", null);
            }
        }
        Painter.showTip(text, 1);
        // mode is reset before loadPrisonList so the reload runs in mode 0.
        mode = 0;
        loadPrisonList();
        GeneralPanel.refresh((byte) 0);
    }

    public static void handlePrisonerRelease(String data) {
        byte code;
        if ((code = BinaryStore.readByte(data)) == 0) {
            GeneralRegistry.parseList(1, data);
        }
        Painter.setWaiting(false);
        if (code != 0) {
            Painter.showMessage(I18n.translate(933, "di_\u63d0\u793a\u91ca\u653e\u5931\u8d25", null));
        } else {
            Painter.showMessage(I18n.translate(934, "di_\u63d0\u793a\u91ca\u653e\u6210\u529f", null));
        }
        mode = 0;
        loadPrisonList();
    }

    public static void handlePrisonerRescue(String data) {
        byte code = BinaryStore.readByte(data);
        // The flag picks between a full list 0 and a single entry, and one of them is always
        // consumed before the code is acted on.
        if (BinaryStore.readBoolean(data)) {
            GeneralRegistry.parseList(0, data);
        } else {
            GeneralRegistry.parseEntry(0, data);
        }
        Painter.setWaiting(false);
        // Code 1 shows no message. Code -20 and other failures clear pendingName, and success sets
        // it.
        if (code != 1) {
            if (code == -20) {
                Painter.showMessage(I18n.translate(935, "di_\u63d0\u793a\u5df2\u88ab\u529d\u964d", null));
                pendingName = "";
            } else if (code == 0) {
                Painter.showMessage(I18n.translate(936, "di_\u63d0\u793a\u8425\u6551\u6210\u529f", null));
                pendingName = ShareDialog.shareImage;
            } else {
                Painter.showMessage(I18n.translate(937, "di_\u63d0\u793a\u8425\u6551\u5931\u8d25", null));
                pendingName = "";
            }
        }
        mode = 0;
        GeneralPanel.refresh((byte) 0);
    }

    public static void handleGiveUp(String data) {
        byte code;
        if ((code = BinaryStore.readByte(data)) == 0) {
            GeneralRegistry.parseList(0, data);
        }
        Painter.setWaiting(false);
        if (code != 0) {
            Painter.showMessage(I18n.translate(702, "di_\u63d0\u793a\u653e\u5f03\u5931\u8d25", null));
        } else {
            Painter.showMessage(I18n.translate(938, "di_\u63d0\u793a\u653e\u5f03\u6210\u529f", null));
        }
        mode = 0;
        GeneralPanel.refresh((byte) 0);
    }

    private static void sendSoldierRecruit(long id, int kind, int type, int count, int extra) {
        Object unused = null;
        String key = "soldierRecruit";
        BinaryStore.begin("soldierRecruit");
        BinaryStore.write(key, id);
        BinaryStore.write(key, (byte) kind);
        BinaryStore.write(key, (short) type);
        BinaryStore.write(key, count);
        BinaryStore.write(key, (byte) extra);
        byte[] payload = BinaryStore.getBytes(key);
        BinaryStore.end(key);
        NetSender.send((short) 4669, payload);
    }

    public static void handleSoldierRecruit(String data) {
        byte code = BinaryStore.readByte(data);
        // Every field (skipped long, queue items, copper, gold) is read before the code is tested,
        // so the balances update even when recruiting fails.
        BinaryStore.readLong(data);
        int total = BinaryStore.readInt(data);
        for (int idx = 0; idx < total; idx++) {
            BuildingData.parseQueueItem(data);
        }
        GameState.setCopper(BinaryStore.readLong(data));
        GameState.setGold(BinaryStore.readLong(data));
        if (code == 0) {
            // The field is set directly here rather than through setWaiting.
            Painter.waiting = false;
            return;
        }
        Object unused = null;
        String text;
        if (code == 1) {
            text = I18n.translate(939, "di_\u63d0\u793a\u8d44\u6e90\u4e0d\u8db3", null);
        } else if (code == 2) {
            text = I18n.translate(940, "di_\u63d0\u793a\u961f\u5217\u5df2\u6ee11", null);
        } else if (code == 3) {
            text = I18n.translate(941, "di_\u63d0\u793a\u5175\u8425\u5df2\u6ee1", null);
        } else if (code == 4) {
            text = I18n.translate(942, "di_\u63d0\u793a\u8d85\u65f6", null);
        } else {
            text = I18n.translate(943, "di_\u63d0\u793a\u62db\u52df\u5931\u8d25", null);
        }
        Painter.showMessage(text);
    }

    private static void sendSoldierAverageRecruit(long id, int amount1, int amount2, int amount3, int amount4) {
        String key = "soldierAverageRecuit";
        BinaryStore.begin("soldierAverageRecuit");
        BinaryStore.write(key, id);
        BinaryStore.write(key, amount1);
        BinaryStore.write(key, amount2);
        BinaryStore.write(key, amount3);
        BinaryStore.write(key, amount4);
        byte[] payload = BinaryStore.getBytes(key);
        BinaryStore.end(key);
        NetSender.send((short) 4680, payload);
    }

    public static void handleSoldierRecruitCount(String data) {
        int total = BinaryStore.readInt(data);
        String text = BinaryStore.readString(data);
        // A zero total ends the wait and moves recruitStep to 9. A non-zero total keeps the client
        // waiting and shows the tip in style 1.
        if (total == 0) {
            Painter.setWaiting(false);
            Painter.showTip(text, 0);
            recruitStep = 9;
        } else {
            Painter.setWaiting(true);
            Painter.showTip(text, 1);
        }
    }

    private static void sendSoldierRecruitCancel(long id1, long id2, long id3) {
        Object unused = null;
        String key = "soldierRecruitCancle";
        BinaryStore.begin("soldierRecruitCancle");
        BinaryStore.write(key, id1);
        BinaryStore.write(key, id2);
        BinaryStore.write(key, id3);
        byte[] payload = BinaryStore.getBytes(key);
        BinaryStore.end(key);
        NetSender.send((short) 4674, payload);
    }

    public static void handleRecruitCancel(String data) {
        byte code;
        // Codes -3, -4 and 0 each carry their own block ahead of the queue item. The queue item
        // itself follows on every code.
        if ((code = BinaryStore.readByte(data)) == -3) {
            BuildingData.parseCity(data);
            ShopLoader.read(data);
        } else if (code == -4) {
            long id;
            BuildingData.parseCityDetail(id = BinaryStore.readLong(data), data);
        } else if (code == 0) {
            ExtraDataReader.read(data);
            GameState.setCopper(BinaryStore.readLong(data));
            GameState.setGold(BinaryStore.readLong(data));
        }
        BuildingData.parseQueueItem(data);
        if (code == 0) {
            Painter.waiting = false;
        } else {
            Painter.showMessage(I18n.translate(1346, "di_\u63d0\u793a\u53d6\u6d88\u5931\u8d25", null));
        }
        // The menu returns to state 3 whatever the outcome.
        menuState = 3;
        resetMenuState();
    }

    /**
     * The ignored parameter is never sent. A literal zero byte takes its place between level and
     * option.
     */
    private static void sendTechResearch(long id, int type, int itemId, int level, int ignored, int option) {
        Object unused = null;
        String key = "techResearch";
        BinaryStore.begin("techResearch");
        BinaryStore.write(key, id);
        BinaryStore.write(key, (byte) type);
        BinaryStore.write(key, (short) itemId);
        BinaryStore.write(key, (byte) level);
        BinaryStore.write(key, (byte) 0);
        BinaryStore.write(key, (byte) option);
        byte[] payload = BinaryStore.getBytes(key);
        BinaryStore.end(key);
        NetSender.send((short) 4671, payload);
    }

    public static void handleFiefRefresh(String data) {
        byte code = BinaryStore.readByte(data);
        String text = BinaryStore.readString(data);
        BuildingData.parseResearchQueue(data);
        if (code == 0) {
            Painter.setWaiting(false);
        } else {
            Painter.showTip(text, 1);
        }
    }

    public static void handleTechCancel(String data) {
        byte code;
        // Codes -3, -4 and 0 carry the same leading blocks as the recruit cancel reply.
        if ((code = BinaryStore.readByte(data)) == -3) {
            BuildingData.parseCity(data);
            ShopLoader.read(data);
        } else if (code == -4) {
            long id;
            BuildingData.parseCityDetail(id = BinaryStore.readLong(data), data);
        } else if (code == 0) {
            ExtraDataReader.read(data);
            GameState.setCopper(BinaryStore.readLong(data));
            GameState.setGold(BinaryStore.readLong(data));
        }
        // Code -5 is the only reply without a research queue.
        if (code != -5) {
            BuildingData.parseResearchQueue(data);
        }
        if (code == 0) {
            Painter.waiting = false;
            resetResearchMenu();
            cancelState = 0;
        } else {
            Painter.showTip(new StringBuffer()
                .append(I18n.translate(1346, "di_\u63d0\u793a\u53d6\u6d88\u5931\u8d25", null))
                .append("\n")
                .append(I18n.translate(803, "di_\u63d0\u793a\u53d6\u6d88\u79d1\u6280", null))
                .toString(), 0);
        }
    }

    public static void handleDismissResult(String data) {
        byte code = BinaryStore.readByte(data);
        long id;
        int slot = BuildingData.indexOf(id = BinaryStore.readLong(data));
        byte count;
        byte[] bytes = new byte[count = BinaryStore.readByte(data)];
        int[] ints = new int[count];
        for (int idx = 0; idx < count; idx++) {
            bytes[idx] = BinaryStore.readByte(data);
            ints[idx] = BinaryStore.readInt(data);
        }
        BuildingData.setPrimaryTypes(slot, bytes);
        BuildingData.setPrimaryCounts(slot, ints);
        // Any non-negative code counts as success. The idle soldier count is recomputed either
        // way.
        if (code >= 0) {
            Painter.waiting = false;
        } else {
            Painter.showMessage(I18n.translate(944, "di_\u63d0\u793a\u89e3\u6563\u5931\u8d25", null));
        }
        updateIdleSoldiers();
    }

    private static void sendGarrisonListRequest(long id, int kind) {
        Object unused = null;
        String key = "reqGarrisonList";
        BinaryStore.begin("reqGarrisonList");
        BinaryStore.write(key, id);
        BinaryStore.write(key, (byte) kind);
        byte[] payload = BinaryStore.getBytes(key);
        BinaryStore.end(key);
        NetSender.send((short) 4652, payload);
    }

    public static void handleGarrisonList(String data) {
        // The leading long is skipped. A zero byte means a garrison list follows, and anything
        // else means city data.
        BinaryStore.readLong(data);
        if (BinaryStore.readByte(data) == 0) {
            parseGarrisonList(data);
        } else {
            BuildingData.parseCity(data);
        }
    }

    public static void handleGarrisonAssign(String data) {
        byte code = BinaryStore.readByte(data);
        // The long and byte after the code are skipped. Nothing more follows unless the code is 0.
        BinaryStore.readLong(data);
        BinaryStore.readByte(data);
        if (code == 0) {
            byte flag;
            if ((flag = BinaryStore.readByte(data)) == 0) {
                parseGarrisonList(data);
            } else {
                BuildingData.parseCity(data);
            }
            byte count = BinaryStore.readByte(data);
            for (int idx = 0; idx < count; idx++) {
                int slot;
                if ((slot = GeneralRegistry.indexOf(0, BinaryStore.readLong(data))) >= 0) {
                    GeneralRegistry.setStatus(0, slot, BinaryStore.readByte(data));
                }
            }
        }
        Painter.setWaiting(false);
        layoutGarrison(BattleReset.selectedCity);
    }

    /**
     * The header fields are read in stream order. Their widths (short, short, short, short, int,
     * byte, byte) have to match the sender.
     */
    private static void parseGarrisonList(String data) {
        cityFood = BinaryStore.readShort(data);
        cityPopulation = BinaryStore.readShort(data);
        itemBarLeft = BinaryStore.readShort(data);
        itemBarTop = BinaryStore.readShort(data);
        cityTroops = BinaryStore.readInt(data);
        cityBuildings = BinaryStore.readByte(data);
        currentPage = BinaryStore.readByte(data);
        byte count;
        // The row count is a signed byte, which limits the list to 127 entries.
        cachedList = new long[count = BinaryStore.readByte(data)];
        cityCounts = new int[count];
        garrisonNames = new String[count];
        garrisonTypes = new byte[count];
        garrisonStates = new byte[count];
        fiefLevels = new int[count];
        fiefEndTimes = new long[count];
        commanderNames = new String[count];
        garrisonMarks = new byte[count];
        garrisonOwners = new String[count];
        for (int idx = 0; idx < count; idx++) {
            cachedList[idx] = BinaryStore.readLong(data);
            cityCounts[idx] = BinaryStore.readInt(data);
            garrisonNames[idx] = BinaryStore.readString(data);
            garrisonTypes[idx] = BinaryStore.readByte(data);
            garrisonStates[idx] = BinaryStore.readByte(data);
            fiefLevels[idx] = BinaryStore.readInt(data);
            fiefEndTimes[idx] = BinaryStore.readLong(data);
            commanderNames[idx] = BinaryStore.readString(data);
            garrisonMarks[idx] = BinaryStore.readByte(data);
            garrisonOwners[idx] = BinaryStore.readString(data);
        }
        // Mode 0 rebuilds only the garrison list; other modes also rebuild the item list.
        if (mode == 0) {
            ScrollList.remove("garrison");
            // The list y is cityBounds[1] + 2*fontHeight2 + panelHeight + 10. With 40, 12 and 30
            // that gives 40+24+30+10 = 104.
            if (ScrollList.create("garrison",
                    new short[]{(short) (cityBounds[0] + 5), (short) (cityBounds[1] + 2 * fontHeight2 + panelHeight + 10), (short) (panelWidth - 15), (short) listHeight2})
                    == 0 && (GameState.getViewMode() != 5 || BuildingData.contains(targetId))) {
                for (int idx = 0; idx < cachedList.length; idx++) {
                    ScrollList.addItem("garrison", rowAreaHeight);
                }
            }
            // This path leaves the waiting state and pendingAction untouched.
            return;
        }
        Painter.setWaiting(false);
        pendingAction = 0;
        ScrollList.remove("itemlist");
        // The item list fills the content area inset by 5 and leaves buttonHeight plus 15 free at
        // the bottom for the buttons.
        if (ScrollList.create("itemlist",
                new short[]{(short) (Painter.contentX + 5), (short) (Painter.contentY + 5), (short) (Painter.contentWidth - 10), (short) (Painter.contentHeight - 15 - buttonHeight)})
                == 0) {
            for (int idx = 0; idx < cachedList.length; idx++) {
                ScrollList.addItem("itemlist", contentWidth);
            }
        }
        ScrollList.remove("garrison");
        // Unlike the mode 0 layout, this y offset uses 2*buttonHeight + panelHeight + 12. The row
        // height is also fixed at 60 before the rows are added.
        short[] bounds = {(short) (cityBounds[0] + 5), (short) (cityBounds[1] + 2 * buttonHeight + panelHeight + 5 + 5 + 2), (short) (panelWidth - 15), (short) listHeight2};
        rowAreaHeight = 60;
        if (ScrollList.create("garrison", bounds) == 0 && cachedList != null) {
            for (int idx = 0; idx < cachedList.length; idx++) {
                ScrollList.addItem("garrison", rowAreaHeight);
            }
        }
    }

    public static void handleGarrisonUpdate(String data) {
        BinaryStore.readByte(data);
        BinaryStore.readLong(data);
        // The skipped byte and long come first. Only a zero flag is followed by status pairs and
        // then the garrison list.
        if (BinaryStore.readByte(data) == 0) {
            byte count = BinaryStore.readByte(data);
            for (int idx = 0; idx < count; idx++) {
                // The status byte is read before the lookup, so every pair is consumed even for an
                // unknown general.
                long id = BinaryStore.readLong(data);
                byte flag = BinaryStore.readByte(data);
                int slot;
                if ((slot = GeneralRegistry.indexOf(0, id)) >= 0) {
                    GeneralRegistry.setStatus(0, slot, flag);
                }
            }
            // layoutGarrison runs while cachedList is null. parseGarrisonList then rebuilds the
            // arrays and the scroll lists.
            cachedList = null;
            layoutGarrison(BattleReset.selectedCity);
            parseGarrisonList(data);
        } else {
            BuildingData.parseCity(data);
        }
        Painter.setWaiting(false);
    }

    /**
     * The kind argument is never written. The request always starts with a zero byte.
     */
    public static void sendFiefInfoRequest(int kind, long id) {
        Object unused = null;
        String key = "reqFiefInfo";
        BinaryStore.begin("reqFiefInfo");
        BinaryStore.write(key, (byte) 0);
        BinaryStore.write(key, id);
        byte[] payload = BinaryStore.getBytes(key);
        BinaryStore.end(key);
        NetSender.send((short) 4678, payload);
    }

    public static void handleFiefRelease(String data) {
        byte code;
        long id;
        // The id is read only for code 0, through short-circuit evaluation. A negative id skips
        // both parses. City info is parsed before the detail.
        if ((code = BinaryStore.readByte(data)) == 0 && (id = BinaryStore.readLong(data)) >= 0L) {
            BuildingData.parseCityInfo(id, data);
            BuildingData.parseCityDetail(id, data);
        }
    }

}
