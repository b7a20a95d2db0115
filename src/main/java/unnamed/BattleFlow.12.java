package unnamed;

public final class BattleFlow {

    private static int screenWidth = ScreenUtil.getWidth();

    private static int baseHeight = ScreenUtil.getHeight();

    private static int lineHeight = TextMetrics.getLineHeight();

    private static int buttonWidth = Painter.scale(8);

    private static int lineHeight2 = 5 * screenWidth / 240;

    private static int panelWidth = 0;

    private static int currentState;

    private static int STATE_MENU = 1;

    private static int STATE_DETAIL = 3;

    private static byte currentMenu;

    private static short[] docRect3;

    private static byte docSelection;

    private static byte mailBox;

    public static String[] menuLabels;

    public static byte[] cachedPayload;

    public static byte[] imageBytesB;

    public static String[] detailLabels;

    private static long[] recordIds;

    private static short[] recordPowers;

    public static boolean loaded;

    private static long[] itemIds;

    private static byte[] courseTypes;

    private static byte[] courseDone;

    private static byte actionCode;

    private static int currentIndex;

    static long battleId;

    private static byte battlePhase;

    private static boolean battleActive = false;

    private static int battleOutcome = 0;

    private static long[][] costTable;

    private static byte[][] histogramBytes;

    private static long[][] histogramB;

    private static String[][] histogramNamesA;

    private static String[][] mailSubjects;

    private static String[][] bodyTable;

    private static long[][] battleValues;

    private static byte[][] flagTable;

    private static boolean hasMailData;

    private static byte[] bodyBytes;

    private static String[] folderNames;

    private static String[] folderIds;

    private static String[][] attachTable;

    private static String[][] attachNames;

    private static int[] savedClip;

    private static short[][][] enemyUnits;

    private static int[] unitCounts;

    private static short[][][] altUnitArrays;

    private static short[][][] enemyUnitArrays;

    private static String[] historyLabels;

    private static String[][] detailTexts;

    private static String[] enemyTexts;

    private static int historyCount;

    private static String battleTitle;

    private static String battleResult;

    private static String[] enemyGeneList;

    private static String[] enemyNames;

    private static int ownCount;

    private static short[][] enemyCells;

    private static int enemyCount;

    private static short[][] altOwn;

    private static short[][] altEnemy;

    private static String commanderName;

    private static String[] commanderRewards;

    private static int pendingMode;

    private static boolean altMode = false;
    private static long courseId = -1L;
    private static int courseGroup;
    private static int courseTurn;
    private static int courseTotal;
    private static int coursePages;

    private static String[] courseTexts;

    private static int courseCursor;

    public static void applyBattleRecords(String reader, int slot, boolean padRows) {
        int initialLoad = costTable == null ? 1 : 0;
        int sawPrimary = 0;
        long selectId = -1L;
        int needInit = 0;
        if (costTable == null || costTable[slot] == null) {
            needInit = 1;
            initSlot(slot);
        }
        byte count;
        if ((count = BinaryStore.readByte2(reader)) <= 0 && !padRows)
            return;
        long[] ids = new long[count];
        byte[] kinds = new byte[count];
        String[] names = new String[count];
        String[] texts = new String[count];
        long[] values = new long[count];
        byte[] flags = new byte[count];
        for (int row = 0; row < count; row++) {
            ids[row] = BinaryStore.readLong2(reader);
            kinds[row] = BinaryStore.readByte2(reader);
            names[row] = BinaryStore.readUtf(reader);
            texts[row] = BinaryStore.readUtf(reader);
            values[row] = BinaryStore.readLong2(reader);
            flags[row] = BinaryStore.readByte2(reader);
            if (kinds[row] != 48)
                continue;
            if (ScreenUtil.getTimeField(values[row], 5) != ScreenUtil.getTimeField(GameStateMachine.getCurrentTime(), 5))
                continue;
            if (flags[row] == 1) {
                if (selectId < 0L)
                    sawPrimary = 1;
                continue;
            }
            if (flags[row] == 0 && sawPrimary == 0)
                selectId = ids[row];
        }

        long[] oldIds = costTable[slot];
        byte[] oldKinds = histogramBytes[slot];
        long[] oldValues = histogramB[slot];
        String[] oldNamesA = histogramNamesA[slot];
        String[] oldSubjects = mailSubjects[slot];
        String[] oldBodies = bodyTable[slot];
        long[] oldBattle = battleValues[slot];
        byte[] oldFlags = flagTable[slot];
        byte[] oldBodyBytes = bodyBytes;
        String[] oldFolderNames = folderNames;
        String[] oldFolderIds = folderIds;
        String[][] oldAttachTable = attachTable;
        String[][] oldAttachNames = attachNames;
        int[] oldSavedClip = savedClip;
        short[][][] oldEnemyUnits = enemyUnits;
        int[] oldUnitCounts = unitCounts;
        short[][][] oldAltUnits = altUnitArrays;
        short[][][] oldEnemyArrays = enemyUnitArrays;
        String[] oldHistoryLabels = historyLabels;
        String[][] oldDetailTexts = detailTexts;
        String[] oldEnemyTexts = enemyTexts;

        initSlot(slot);

        int copyFill = 0;
        int length;
        if ((length = ids.length) > 50)
            length = 50;

        for (int idx = 0; idx < length; idx++) {
            costTable[slot][idx] = ids[idx];
            histogramBytes[slot][idx] = kinds[idx];
            histogramNamesA[slot][idx] = names[idx];
            mailSubjects[slot][idx] = texts[idx];
            battleValues[slot][idx] = values[idx];
            flagTable[slot][idx] = flags[idx];
            // carry over details already loaded for the same record
            int k = 0;
            while (k < oldIds.length) {
                if (costTable[slot][idx] != oldIds[k]) {
                    k++;
                    continue;
                }
                histogramB[slot][idx] = oldValues[k];
                bodyTable[slot][idx] = oldBodies[k];
                if (slot == 0) {
                    bodyBytes[idx] = oldBodyBytes[k];
                    folderNames[idx] = oldFolderNames[k];
                    folderIds[idx] = oldFolderIds[k];
                    attachTable[idx] = oldAttachTable[k];
                    attachNames[idx] = oldAttachNames[k];
                    savedClip[idx] = oldSavedClip[k];
                    enemyUnits[idx] = oldEnemyUnits[k];
                    unitCounts[idx] = oldUnitCounts[k];
                    altUnitArrays[idx] = oldAltUnits[k];
                    enemyUnitArrays[idx] = oldEnemyArrays[k];
                    historyLabels[idx] = oldHistoryLabels[k];
                    detailTexts[idx] = oldDetailTexts[k];
                    enemyTexts[idx] = oldEnemyTexts[k];
                }
                break;
            }
        }

        // fill the remaining rows from the previous list
        if (!padRows)
            for (int idx = length; idx < 50; idx++) {
                costTable[slot][idx] = oldIds[copyFill];
                histogramBytes[slot][idx] = oldKinds[copyFill];
                histogramB[slot][idx] = oldValues[copyFill];
                histogramNamesA[slot][idx] = oldNamesA[copyFill];
                mailSubjects[slot][idx] = oldSubjects[copyFill];
                bodyTable[slot][idx] = oldBodies[copyFill];
                battleValues[slot][idx] = oldBattle[copyFill];
                flagTable[slot][idx] = oldFlags[copyFill];
                if (slot == 0) {
                    bodyBytes[idx] = oldBodyBytes[copyFill];
                    folderNames[idx] = oldFolderNames[copyFill];
                    folderIds[idx] = oldFolderIds[copyFill];
                    attachTable[idx] = oldAttachTable[copyFill];
                    attachNames[idx] = oldAttachNames[copyFill];
                    savedClip[idx] = oldSavedClip[copyFill];
                    enemyUnits[idx] = oldEnemyUnits[copyFill];
                    unitCounts[idx] = oldUnitCounts[copyFill];
                    altUnitArrays[idx] = oldAltUnits[copyFill];
                    enemyUnitArrays[idx] = oldEnemyArrays[copyFill];
                    historyLabels[idx] = oldHistoryLabels[copyFill];
                    detailTexts[idx] = oldDetailTexts[copyFill];
                    enemyTexts[idx] = oldEnemyTexts[copyFill];
                }
                copyFill++;
            }

        if (slot == 0 && needInit == 0) {
            if (PlatformInfo.getPlatform().equals("j2me"))
                Audio.play(1, 1, "choose.mav", 1);
            hasMailData = true;
        }

        if (initialLoad != 0 && selectId >= 0L) {
            sendCheckMsg(selectId);
            int step = 3;
            pendingMode = 3;
        }

        int previousCount = historyCount;
        historyCount = countUnreadRecords(0);
        if (countUnreadRecords(0) > previousCount) {
            int bump = 1;
            hasMailData = true;
        }
    }

    private static boolean applyReportRecord(int table, long id, String reader) {
        ScreenUtil.log("reqpId = " + id);
        int row;
        if ((row = findRecordIndex(table, id)) >= 0) {
            if (histogramBytes[table][row] == 16) {
                bodyBytes[row] = BinaryStore.readByte2(reader);
                folderNames[row] = BinaryStore.readUtf(reader);
                folderIds[row] = BinaryStore.readUtf(reader);
                byte countA = BinaryStore.readByte2(reader);
                attachTable[row] = new String[countA];
                for (int j = 0; j < countA; j++)
                    attachTable[row][j] = BinaryStore.readUtf(reader);
                byte countB = BinaryStore.readByte2(reader);
                attachNames[row] = new String[countB];
                for (int j = 0; j < countB; j++)
                    attachNames[row][j] = BinaryStore.readUtf(reader);
                savedClip[row] = BinaryStore.readInt2(reader);
                if (savedClip[row] > 0) {
                    byte countC = BinaryStore.readByte2(reader);
                    enemyUnits[row] = new short[countC][2];
                    for (int j = 0; j < countC; j++) {
                        enemyUnits[row][j][0] = BinaryStore.readShort2(reader);
                        enemyUnits[row][j][1] = BinaryStore.readShort2(reader);
                    }
                }
                unitCounts[row] = BinaryStore.readInt2(reader);
                if (unitCounts[row] > 0) {
                    byte countC = BinaryStore.readByte2(reader);
                    altUnitArrays[row] = new short[countC][2];
                    for (int j = 0; j < countC; j++) {
                        altUnitArrays[row][j][0] = BinaryStore.readShort2(reader);
                        altUnitArrays[row][j][1] = BinaryStore.readShort2(reader);
                    }
                    byte countD = BinaryStore.readByte2(reader);
                    enemyUnitArrays[row] = new short[countD][2];
                    for (int j = 0; j < countD; j++) {
                        enemyUnitArrays[row][j][0] = BinaryStore.readShort2(reader);
                        enemyUnitArrays[row][j][1] = BinaryStore.readShort2(reader);
                    }
                }
                historyLabels[row] = BinaryStore.readUtf(reader);
                String prefix = I18n.translate(1670, "di_战利品", null);
                if (historyLabels[row].startsWith(prefix))
                    historyLabels[row] = historyLabels[row].substring(prefix.length(), historyLabels[row].length());
                byte countE = BinaryStore.readByte2(reader);
                detailTexts[row] = new String[countE];
                for (int j = 0; j < countE; j++)
                    detailTexts[row][j] = BinaryStore.readUtf(reader);
            } else {
                bodyTable[table][row] = BinaryStore.readUtf(reader);
            }
            flagTable[table][row] = 1;
            boolean hasExtra;
            if (hasExtra = BinaryStore.readBoolean2(reader))
                ExtraDataReader.read(reader);
            return true;
        }
        return false;
    }

    private static int findRecordIndex(int table, long id) {
        if (id < 0L)
            return -1;
        if (costTable == null || table < 0 || table >= costTable.length || costTable[table] == null)
            return -1;
        for (int j = 0; j < 50; j++) {
            if (costTable[table][j] == id)
                return j;
        }
        return -1;
    }

    private static long[] getRecordIds(int table) {
        long[] placeholder = null;
        int count = 0;
        if (costTable != null && costTable[table] != null) {
            count = 50;
            for (int j = 0; j < 50; j++) {
                if (costTable[table][j] < 0L) {
                    count = j;
                    break;
                }
            }
        }
        long[] ids = new long[count];
        for (int j = 0; j < count; j++)
            ids[j] = costTable[table][j];
        return ids;
    }

    private static long[] collectIdsByType(int type, int kind) {
        long[] placeholder = null;
        int matches = 0;
        if (histogramBytes == null) {
            long[] empty = new long[0];
            return empty;
        }
        for (int k = 0; k < 50; k++) {
            if ((histogramBytes[0][k] == type || ((type == 19 || type == 34 || type == 51) && type - histogramBytes[0][k] > 0 && type - histogramBytes[0][k] < 5)) && (kind == 2 || flagTable[0][k] == kind))
                matches++;
        }
        long[] ids = new long[matches];
        int pos = 0;
        for (int k = 0; k < 50; k++) {
            if ((histogramBytes[0][k] == type || ((type == 19 || type == 34 || type == 51) && type - histogramBytes[0][k] > 0 && type - histogramBytes[0][k] < 5)) && (kind == 2 || flagTable[0][k] == kind))
                ids[pos++] = costTable[0][k];
        }
        return ids;
    }

    static int countUnreadRecords(int ignored) {
        int count = 0;
        if (costTable != null && costTable[0] != null) {
            for (int j = 0; j < costTable[0].length; j++) {
                if (costTable[0][j] >= 0L && flagTable[0][j] == 0)
                    count++;
            }
        }
        if (itemIds != null && itemIds.length > 0)
            for (int j = 0; j < itemIds.length; j++) {
                if ((courseTypes[j] == 2 || courseTypes[j] == 4) && courseDone[j] == 0)
                    count++;
            }
        return count;
    }

    public static void sendCheckMsg(long id) {
        String name = "reqCheckMsg";
        BinaryStore.createWriter("reqCheckMsg");
        BinaryStore.writeLong2(name, id);
        byte[] payload = BinaryStore.toByteArray(name);
        BinaryStore.closeWriter(name);
        NetSender.send((short) 4372, payload);
        altMode = false;
    }

    public static void setPendingCheck(boolean enabled, long id) {
        altMode = true;
        battleId = id;
    }

    public static void handleMsgReply(String reader) {
        if (pendingMode == 0) {
            Painter.setLoading(false);
            if (altMode) {
                byte typeByte = BinaryStore.readByte2(reader);
                long replyId = BinaryStore.readLong2(reader);
                String reader2 = reader;
                if (battleId != replyId) {
                    Painter.showMessage(I18n.translate(1406, "di_内容取失败", null));
                } else {
                    typeByte = BinaryStore.readByte2(reader2);
                    battleTitle = BinaryStore.readUtf(reader2);
                    battleResult = BinaryStore.readUtf(reader2);
                    byte countA;
                    enemyGeneList = new String[countA = BinaryStore.readByte2(reader2)];
                    for (int i = 0; i < countA; i++)
                        enemyGeneList[i] = BinaryStore.readUtf(reader2);
                    byte countB;
                    enemyNames = new String[countB = BinaryStore.readByte2(reader2)];
                    for (int i = 0; i < countB; i++)
                        enemyNames[i] = BinaryStore.readUtf(reader2);
                    ownCount = BinaryStore.readInt2(reader2);
                    enemyCells = null;
                    if (ownCount > 0) {
                        byte countC;
                        enemyCells = new short[countC = BinaryStore.readByte2(reader2)][2];
                        for (int i = 0; i < countC; i++) {
                            enemyCells[i][0] = BinaryStore.readShort2(reader2);
                            enemyCells[i][1] = BinaryStore.readShort2(reader2);
                        }
                    }
                    enemyCount = BinaryStore.readInt2(reader2);
                    altOwn = null;
                    altEnemy = null;
                    if (enemyCount > 0) {
                        byte countC;
                        altOwn = new short[countC = BinaryStore.readByte2(reader2)][2];
                        for (int i = 0; i < countC; i++) {
                            altOwn[i][0] = BinaryStore.readShort2(reader2);
                            altOwn[i][1] = BinaryStore.readShort2(reader2);
                        }
                        byte countD;
                        altEnemy = new short[countD = BinaryStore.readByte2(reader2)][2];
                        for (int i = 0; i < countD; i++) {
                            altEnemy[i][0] = BinaryStore.readShort2(reader2);
                            altEnemy[i][1] = BinaryStore.readShort2(reader2);
                        }
                    }
                    commanderName = BinaryStore.readUtf(reader2);
                    String prefix = I18n.translate(1670, "di_战利品", null);
                    if (commanderName.startsWith(prefix))
                        commanderName = commanderName.substring(prefix.length(), commanderName.length());
                    byte countE;
                    commanderRewards = new String[countE = BinaryStore.readByte2(reader2)];
                    for (int i = 0; i < countE; i++)
                        commanderRewards[i] = BinaryStore.readUtf(reader2);
                    boolean hasExtra;
                    if (hasExtra = BinaryStore.readBoolean2(reader2))
                        ExtraDataReader.read(reader2);
                    battlePhase = 0;
                    showBattleResult();
                    ScreenMode.current = 13;
                    battleActive = true;
                    if (null != battleResult && battleResult.equals("我军胜利!")) {
                        battleOutcome = 1;
                    } else {
                        battleOutcome = 2;
                    }
                }
                return;
            } else if (!applyReportRecord(BinaryStore.readByte2(reader), BinaryStore.readLong2(reader), reader)) {
                Painter.showMessage(I18n.translate(1406, "di_内容取失败", null));
            }
            if (actionCode == 33) {
                if (bodyTable[1][currentIndex] != null) {
                    int scroll = Painter.getTextHeight(bodyTable[1][currentIndex], panelWidth - 30);
                    ProgressBarRegistry.setBounds("battle", panelWidth - 10, scroll);
                }
            } else if (bodyTable[0][currentIndex] != null) {
                if (currentState == STATE_MENU &&
                    mailSubjects[0][currentIndex].equals(I18n.translate(1681, "di_掠夺警报", null)))
                    bodyTable[0][currentIndex] = (new StringBuffer()).append(bodyTable[0][currentIndex]).append("\n").append(I18n.translate(1722, "di_说明掠夺方法", null)).toString();
                int scroll = Painter.getTextHeight(bodyTable[0][currentIndex], panelWidth - 30);
                ProgressBarRegistry.setBounds("battle", panelWidth - 10, scroll);
            }
        } else {
            if (pendingMode == 3) {
                byte type = BinaryStore.readByte2(reader);
                long id = BinaryStore.readLong2(reader);
                applyReportRecord(type, id, reader);
                int rowIdx;
                if ((rowIdx = findRecordIndex(type, id)) >= 0 && histogramBytes[type][rowIdx] == 48) {
                    GameStateMachine.setPreviousState(GameStateMachine.getState());
                    GameStateMachine.setState(56);
                    RewardPanel.show(costTable[type][rowIdx], mailSubjects[type][rowIdx], bodyTable[type][rowIdx], battleValues[type][rowIdx]);
                }
                pendingMode = 0;
            } else {
                ChoiceHandler.handleReply(reader);
                pendingMode = 0;
            }
        }
    }

    static void sendDelMsg(int type, int index, long id) {
        String name = "reqDelMsg";
        BinaryStore.createWriter("reqDelMsg");
        BinaryStore.writeByte2(name, (byte) type);
        BinaryStore.writeByte2(name, (byte) index);
        BinaryStore.writeLong2(name, id);
        byte[] payload = BinaryStore.toByteArray(name);
        BinaryStore.closeWriter(name);
        NetSender.send((short) 4374, payload);
    }

    public static void handleOperateReply(String reader) {
        byte result = BinaryStore.readByte2(reader);
        byte typeByte;
        int type = ((typeByte = BinaryStore.readByte2(reader)) != 0 && typeByte != 7) ? 0 : 1;
        byte mode;
        if ((mode = BinaryStore.readByte2(reader)) == 1) {
            byte count = BinaryStore.readByte2(reader);
            for (int i = 0; i < count; i++) {
                int idx;
                if ((idx = findRecordIndex(type, BinaryStore.readLong2(reader))) >= 0)
                    flagTable[type][idx] = 1;
            }
        } else {
            applyBattleRecords(reader, type, true);
        }
        Painter.setLoading(false);
        int menuId = MenuLoader.indexOf("menu");
        init();
        selectMenu(menuId);
        if (result == 1)
            Painter.showMessage(I18n.translate(558, "di_提示操作失败", null));
    }

    static void sendSendMsg(int type, String first, String second, String third) {
        String name = "reqSendMsg";
        BinaryStore.createWriter("reqSendMsg");
        BinaryStore.writeByte2(name, (byte) type);
        BinaryStore.writeUtf(name, first);
        BinaryStore.writeUtf(name, second);
        BinaryStore.writeUtf(name, third);
        byte[] payload = BinaryStore.toByteArray(name);
        BinaryStore.closeWriter(name);
        NetSender.send((short) 4376, payload);
    }

    public static void handleMsgNotify(String reader) {
        byte mode = BinaryStore.readByte2(reader);
        String text = BinaryStore.readUtf(reader);
        if (mode == 0)
            applyBattleRecords(reader, 1, false);
        Painter.showMessage(text);
    }

    public static void handleRefresh(String reader) {
        initSlot(1);
        applyBattleRecords(reader, 1, false);
        if (mailBox == 1 && currentMenu == 2)
            refreshMailList();
    }

    private static void sendCheckCourse(long id, int group) {
        courseCursor = group;
        battleId = id;
        String name = "reqCheckCourseOfCombat";
        BinaryStore.createWriter("reqCheckCourseOfCombat");
        BinaryStore.writeLong2(name, id);
        BinaryStore.writeShort2(name, (short) group);
        byte[] payload = BinaryStore.toByteArray(name);
        BinaryStore.closeWriter(name);
        NetSender.send((short) 4381, payload);
    }

    public static void handleCourseReply(String reader) {
        Painter.setLoading(false);
        byte result;
        if ((result = BinaryStore.readByte2(reader)) == 0) {
            long id = BinaryStore.readLong2(reader);
            courseTotal = BinaryStore.readShort2(reader);
            if (id != courseId || courseTexts == null || (courseTexts != null && courseTexts.length != courseTotal))
                courseTexts = new String[Math.max(courseTotal, 0)];
            courseId = id;
            courseGroup = BinaryStore.readShort2(reader);
            courseTurn = BinaryStore.readShort2(reader);
            if (courseGroup <= 0)
                courseGroup = 1;
            short startIndex = BinaryStore.readShort2(reader);
            byte count;
            if ((count = BinaryStore.readByte2(reader)) * courseGroup < courseTotal) {
                if (courseGroup == 1 || courseCursor != courseGroup)
                    coursePages = courseTotal / courseGroup + ((courseTotal % courseGroup == 0) ? 0 : 1);
            } else {
                coursePages = count;
            }
            for (int i = 0; i < count; i++) {
                String text = BinaryStore.readUtf(reader);
                int pos = startIndex + i;
                if (pos >= 0 && pos < courseTexts.length)
                    courseTexts[pos] = text;
            }
            int total = 0;
            if (courseTexts != null)
                for (int j = 0; j < count; j++) {
                    int pos = startIndex + j;
                    if (pos >= 0 && pos < courseTexts.length)
                        total += Painter.getTextHeight(courseTexts[pos], panelWidth - 20);
                }
            (ProgressBarRegistry.getState("battle"))[6] = 0;
            (ProgressBarRegistry.getState("battle"))[5] = 0;
            ProgressBarRegistry.setBounds("battle", panelWidth, total + 20);
        } else {
            courseTexts = null;
        }
        showPage(courseTurn);
    }

    public static void handleSetLabel(String reader) {
        if (BinaryStore.readByte2(reader) == 0) {
            int idx;
            if ((idx = findRecordIndex(0, BinaryStore.readLong2(reader))) >= 0)
                enemyTexts[idx] = BinaryStore.readUtf(reader);
            layoutBattle();
        }
    }

    public static void handleInitList(String reader) {
        byte count;
        recordIds = new long[count = BinaryStore.readByte2(reader)];
        menuLabels = new String[count];
        recordPowers = new short[count];
        cachedPayload = new byte[count];
        imageBytesB = new byte[count];
        detailLabels = new String[count];
        for (int i = 0; i < count; i++) {
            recordIds[i] = BinaryStore.readLong2(reader);
            menuLabels[i] = BinaryStore.readUtf(reader);
            recordPowers[i] = BinaryStore.readShort2(reader);
            cachedPayload[i] = BinaryStore.readByte2(reader);
            imageBytesB[i] = BinaryStore.readByte2(reader);
            detailLabels[i] = BinaryStore.readUtf(reader);
        }
        loaded = false;
        openChooseMailer();
    }
}
