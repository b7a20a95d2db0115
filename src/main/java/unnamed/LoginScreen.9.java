package unnamed;

/**
 * Login screen: handles the login response, real-name verification and the
 * server list shown after logging in.
 */
public final class LoginScreen {
    // --- User & State Data ---
    public static int stage;
    private static boolean loaded;
    public static String account = "";
    private static String password = "";
    private static String sessionId = "";
    private static boolean rememberPassword = true;
    private static short[] BUTTON_ID_TABLE = new short[]{1687, 1688, 1689, 3080, 1690, 1717};
    // User agreement text.
    public static final String[] agreementText =
            {I18n.translate(
                    1543,
                    "re_说明用户协议",
                    new String[][]{{"游戏名", "" + LoginScreen.kingdomLabel + ""}}
            )};
    private static String accountEmail = "";
    private static String realName = "";
    private static String idCard = "";
    private static boolean alreadyVerified = false;
    private static int helpOpSelected;

    // --- Server Grid Pagination State ---
    private static int currentPage;
    private static int pageCount;
    private static int lastPageRows;
    private static int pageState;
    private static int itemsPerPage;

    // --- Parsed Server List Data Arrays ---
    static String[] keyNames;
    static String[] keyLabels;
    static byte[] buffer;
    static String[][] keyPairs;
    static String[][] countryNameTable;
    static String[][] cityNameTable;
    static String[][] keyRows;
    static byte[][] serverFlags;
    static int[][] intTable;
    static int[][] idTable;
    static String[][] serverTags;
    static byte[][] cachedBlobs;
    static String[][] keyHints;
    static String[][][] gridTable;
    static int[][] countTable;
    private static int[][] levelTable;

    private static boolean dynamicMode;
    private static String lastError;
    private static String guildName;
    private static String guildTag;
    private static String pendingCode;
    private static boolean confirmOpen;
    private static boolean batchMode;
    private static boolean extendedFetch;
    private static int promptIndex;
    private static boolean channelActivated;

    /**
     * Queues a server list request for section 31, 32 or 33; other sections are ignored.
     *
     * @param entryCount The number of entries to fetch.
     * @param categoryId The section to fetch.
     */
    private static void sendSectionRequest(int entryCount, int categoryId) {
        String selectedValue;

        if (categoryId == 31) {
            selectedValue = "1,2,3,5,11,12,13,14,15,16,17,18,19,20,21,30,31,41,91";

            lastError += "_" + categoryId + "`" + entryCount;

        } else if (categoryId == 32) {
            selectedValue = "1,2,3,5,11,12,13,14,15,16,17,18,19,20,21,30,32,41,91";

            lastError += "_" + categoryId + "`" + entryCount;

        } else if (categoryId == 33) {
            selectedValue = "1,2,3,5,11,12,13,14,15,16,17,18,19,20,21,30,33,41,91";

            lastError += "_" + categoryId + "`" + entryCount;

        } else {
            return;
        }

        guildName = (categoryId - 31 + 1) + "`" + entryCount + "`36";

        if (selectedValue.equals("")) {
            return;
        }

        String channelQuery = "cType=" + ChannelInfo.getChannelType() + "&cVersion=" + ChannelInfo.getVersion();

        if (RequestQueue.enqueue(0, buildAreaListUrl(sessionId, "", "", PlatformInfo.getGameId(), "diwang.sanguo", channelQuery, 36, entryCount, categoryId, selectedValue))) {
            dynamicMode = true;
            batchMode = true;
        }

    }

    /**
     * Handles the response from the login server after credentials are submitted.
     *
     * @param response The complete text response from the server.
     */
    public static void handleLoginResponse(String response) {
        String[] resultArray = FontLoader.split(response, "`", true);

        // A response starting with a negative number is an error.
        if (resultArray[0].startsWith("-") && ScreenUtil.parseInt(resultArray[0]) < 0) {
            // An error message was expected but not provided.
            if (resultArray.length < 2) {
                Painter.showMessage(I18n.translate(1527, "di_提示登陆失败", null));
                return;
            }
            // Special handling for real-name authentication failures.
            if (alreadyVerified && stage == 11) {
                if (resultArray[1].equals("此IP登录过于频繁，请稍候再试！")) {
                    Painter.showMessage("此IP实名认证过于频繁，请稍候再试");
                } else {
                    Painter.showMessage("实名认证失败，请输入正确的帐号和密码");
                }
            } else {
                Painter.showMessage(resultArray[1]);
            }
            return;
        }
        Painter.setModal(false);

        String[] rows = FontLoader.split(response, "\n", false);

        if (guildName.equals("")) {
            return;
        }
        batchMode = false;

        String[] infoArray = FontLoader.split(rows[0], "`", false);

        // If we were verifying, a successful response means verification is complete.
        if (alreadyVerified && stage == 11) {

            // If already identified, just show a message.
            if (infoArray[5].equals("1")) {
                Painter.showMessage(I18n.translate(2323, "di_已验证", null));
            } else {
                String validateUrl = "/system/user/indulge-in-validate.action?email=" + accountEmail + "@gamebox";
                validateUrl = validateUrl + "&realName=" + ScreenUtil.encode(realName);
                validateUrl = validateUrl + "&IdCard=" + idCard;
                validateUrl = validateUrl + "&isRealName=" + 1;
                RequestQueue.enqueue(10, validateUrl);
            }
            return;
        }
        Painter.setModal(false);

        sessionId = infoArray[0];
        RequestQueue.setUserId(infoArray[0]);
        RequestQueue.setUserName(infoArray[1]);

        // Prompt the user to bind their account if not already bound.
        if (infoArray[2].equals("") && !dynamicMode && GameScriptManager.getFlag(10) == 0) {
            Painter.setModal(true);
            loaded = true;
            Painter.showDialog(I18n.translate(1523, "di_提示未绑定", null), 0);
        }
        if (!infoArray[3].equals("") && infoArray.length > 4 && !dynamicMode) {
            Painter.setModal(true);
            Painter.showDialog(infoArray[3], 1);
        }

        if (infoArray.length > 4 && !infoArray[4].equals("")) {
            ScreenUtil.parseInt(infoArray[4]);
        }
        if (infoArray.length > 5 && !infoArray[5].equals("")) {
            ScreenUtil.parseInt(infoArray[5]);
        }
        if (infoArray.length > 6) {
            infoArray[6].equals("");
        }

        String[] customTabs = new String[0];
        if (!rows[1].equals("")) {
            customTabs = FontLoader.split(rows[1], "`", false);

            if (customTabs[0].length() == 1) {
                customTabs = new String[0];
            }
        }

        String[] defaultTabs = new String[]{"最近", "推荐", "全部"};
        int tabCount = customTabs.length + defaultTabs.length;
        keyNames = new String[tabCount];
        keyLabels = new String[tabCount];
        buffer = new byte[tabCount];

        for (int i = 0; i < tabCount; ++i) {
            if (i < defaultTabs.length) {
                keyNames[i] = "" + (i + 1) + "";
                keyLabels[i] = defaultTabs[i];
                buffer[i] = 0;
            } else {
                String[] tabParts = FontLoader.split(customTabs[i - defaultTabs.length], ":", true);

                keyNames[i] = tabParts[0];
                keyLabels[i] = tabParts[1];
                buffer[i] = -100;
            }
        }

        int[] tabEntryCounts = new int[tabCount];
        int[] oldLengths = new int[tabCount];
        String[] entries;
        if (extendedFetch) {
            int entryTotal = 0;

            for (int i = 1; i < rows.length - 1; ++i) {
                if (rows[i].indexOf("体验") >= 0) {
                    ++entryTotal;
                } else {
                    if (FontLoader.split(rows[i], "`", true).length == 5) {
                        ++entryTotal;
                    }
                }
            }
            entries = new String[entryTotal];
            int tempCount = 0;
            for (int i = 1; i < rows.length - 1; ++i) {
                if (rows[i].indexOf("体验") >= 0) {
                    entries[tempCount] = rows[i];
                    if (entries[tempCount].startsWith("1")) {
                        tabEntryCounts[0]++;
                    } else if (entries[tempCount].startsWith("2")) {
                        tabEntryCounts[1]++;
                    } else if (entries[tempCount].startsWith("3")) {
                        tabEntryCounts[2]++;
                    }
                    tempCount++;
                } else {
                    if (FontLoader.split(rows[i], "`", true).length == 5) {
                        entries[tempCount] = rows[i];
                        tempCount++;
                    }
                }
            }
        } else if (customTabs.length == 0 && !rows[1].equals("")) {
            entries = new String[rows.length - 2];

            for (int i = 0; i < entries.length; ++i) {
                entries[i] = rows[i + 1];
            }
        } else {
            entries = new String[rows.length - 3];

            for (int i = 0; i < entries.length; ++i) {
                entries[i] = rows[i + 2];
            }
        }

        int entryCount = entries.length;
        String[] tabIds = new String[entryCount];
        String[] names = new String[entryCount];
        String[] countries = new String[entryCount];
        String[] cities = new String[entryCount];
        String[] rowValues = new String[entryCount];
        String[] hintSpecs = new String[entryCount];
        int[] counts = new int[entryCount];
        int[] intValues = new int[entryCount];
        int[] ids = new int[entryCount];
        byte[] blobValues = new byte[entryCount];
        String[] tags = new String[entryCount];
        byte[] flags = new byte[entryCount];
        int[] tabCounts = new int[tabCount];

        if (entries[0].startsWith("1")) {
            keyPairs = null;
            dynamicMode = false;
            levelTable = new int[3][4];
        } else if (entries[0].startsWith("2") || entries[0].startsWith("3")) {
            dynamicMode = true;
        }

        for (int i = 0; i < entryCount; ++i) {
            String[] fields = FontLoader.split(entries[i], "`", true);

            if (fields.length != 5) {
                tabIds[i] = fields[0];
                names[i] = fields[1];
                int index = 2;
                for (int j = 0; j < keyNames.length; j++) {
                    if (keyNames[j].equals(tabIds[i])) {
                        index = j;
                        break;
                    }
                }
                tabCounts[index]++;
                cities[i] = fields[2];
                rowValues[i] = fields[3];
                hintSpecs[i] = fields[4];
                counts[i] = ScreenUtil.parseInt(fields[5]);
                intValues[i] = ScreenUtil.parseInt(fields[6]);
                blobValues[i] = (byte) ScreenUtil.parseInt(fields[7]);
                tags[i] = fields[8];
                flags[i] = (byte) ScreenUtil.parseInt(fields[9]);
                ids[i] = ScreenUtil.parseInt(fields[10]);
                countries[i] = fields[11];
            } else {
                // Five-field rows carry the paging info of one tab.
                int levelRow = ScreenUtil.parseInt(fields[0]) - 1;
                if (levelRow < 0 || levelRow >= levelTable.length) {
                    continue;
                }
                for (int j = 0; j < 4; ++j) {
                    levelTable[levelRow][j] = ScreenUtil.parseInt(fields[j + 1]);
                }
            }
        }

        if (keyPairs == null) {
            keyPairs = new String[tabCount][];
            countryNameTable = new String[tabCount][];
            cityNameTable = new String[tabCount][];
            keyRows = new String[tabCount][];
            serverFlags = new byte[tabCount][];
            intTable = new int[tabCount][];
            idTable = new int[tabCount][];
            serverTags = new String[tabCount][];
            cachedBlobs = new byte[tabCount][];
            keyHints = new String[tabCount][];
            gridTable = new String[tabCount][][];
            countTable = new int[tabCount][];
        }

        String gamePath = "/game/" + PlatformInfo.getGameId();

        for (int tab = 0; tab < tabCount; ++tab) {
            if (extendedFetch) {
                if (keyPairs[tab] == null) {
                    keyPairs[tab] = new String[tabEntryCounts[tab]];
                    countryNameTable[tab] = new String[tabEntryCounts[tab]];
                    cityNameTable[tab] = new String[tabEntryCounts[tab]];
                    keyRows[tab] = new String[tabEntryCounts[tab]];
                    serverFlags[tab] = new byte[tabEntryCounts[tab]];
                    intTable[tab] = new int[tabEntryCounts[tab]];
                    idTable[tab] = new int[tabEntryCounts[tab]];
                    serverTags[tab] = new String[tabEntryCounts[tab]];
                    cachedBlobs[tab] = new byte[tabEntryCounts[tab]];
                    keyHints[tab] = new String[tabEntryCounts[tab]];
                    gridTable[tab] = new String[tabEntryCounts[tab]][];
                    countTable[tab] = new int[tabEntryCounts[tab]];
                } else if (tabEntryCounts[tab] > 0) {
                    // Grow the tab's tables and copy the old rows over.
                    int oldLength = keyPairs[tab].length;
                    oldLengths[tab] = oldLength;
                    int newLength = oldLength + tabEntryCounts[tab];
                    String[] oldKeyPairs = keyPairs[tab];
                    String[] oldCountries = countryNameTable[tab];
                    String[] oldCities = cityNameTable[tab];
                    String[] oldKeyRows = keyRows[tab];
                    byte[] oldFlags = serverFlags[tab];
                    int[] oldInts = intTable[tab];
                    int[] oldIds = idTable[tab];
                    String[] oldTags = serverTags[tab];
                    byte[] oldBlobs = cachedBlobs[tab];
                    String[] oldHints = keyHints[tab];
                    String[][] oldGrid = gridTable[tab];
                    int[] oldCounts = countTable[tab];
                    keyPairs[tab] = new String[newLength];
                    countryNameTable[tab] = new String[newLength];
                    cityNameTable[tab] = new String[newLength];
                    keyRows[tab] = new String[newLength];
                    serverFlags[tab] = new byte[newLength];
                    intTable[tab] = new int[newLength];
                    idTable[tab] = new int[newLength];
                    serverTags[tab] = new String[newLength];
                    cachedBlobs[tab] = new byte[newLength];
                    keyHints[tab] = new String[newLength];
                    gridTable[tab] = new String[newLength][];
                    countTable[tab] = new int[newLength];
                    int copyLength = oldKeyPairs.length;
                    for (int row = 0; row < newLength - tabEntryCounts[tab]; row++) {
                        for (int col = 0; col < copyLength; col++) {
                            keyPairs[row][col] = oldKeyPairs[col];
                            countryNameTable[row][col] = oldCountries[col];
                            cityNameTable[row][col] = oldCities[col];
                            keyRows[row][col] = oldKeyRows[col];
                            serverFlags[row][col] = oldFlags[col];
                            intTable[row][col] = oldInts[col];
                            idTable[row][col] = oldIds[col];
                            serverTags[row][col] = oldTags[col];
                            cachedBlobs[row][col] = oldBlobs[col];
                            keyHints[row][col] = oldHints[col];
                            for (int k = 0; k < oldGrid[col].length; k++) {
                                gridTable[row][col][k] = oldGrid[col][k];
                            }
                            countTable[row][col] = oldCounts[col];
                        }
                    }
                }
            } else if (keyPairs[tab] == null) {
                int tableSize = Math.max(0, levelTable[tab][3]);
                keyPairs[tab] = new String[tableSize];
                countryNameTable[tab] = new String[tableSize];
                cityNameTable[tab] = new String[tableSize];
                keyRows[tab] = new String[tableSize];
                serverFlags[tab] = new byte[tableSize];
                intTable[tab] = new int[tableSize];
                idTable[tab] = new int[tableSize];
                serverTags[tab] = new String[tableSize];
                cachedBlobs[tab] = new byte[tableSize];
                keyHints[tab] = new String[tableSize];
                gridTable[tab] = new String[tableSize][];
                countTable[tab] = new int[tableSize];
            }

            int slot;
            if (extendedFetch) {
                if (tabEntryCounts[tab] <= 0) {
                    continue;
                }
                slot = oldLengths[tab];
            } else {
                slot = (levelTable[tab][0] - 1) * levelTable[tab][1];
            }

            for (int j = 0; j < entryCount; ++j) {
                if (tabIds[j] != null && tabIds[j].equals(keyNames[tab])
                        && slot >= 0 && slot < keyPairs[tab].length) {
                    keyPairs[tab][slot] = names[j];
                    cityNameTable[tab][slot] = cities[j];
                    keyRows[tab][slot] = rowValues[j];
                    serverFlags[tab][slot] = flags[j];
                    intTable[tab][slot] = intValues[j];
                    idTable[tab][slot] = ids[j];
                    serverTags[tab][slot] = tags[j];
                    cachedBlobs[tab][slot] = blobValues[j];

                    String[] hintParts = FontLoader.split(hintSpecs[j], "Y", true);
                    keyHints[tab][slot] = hintParts[0];
                    if (hintParts.length > 1) {
                        gridTable[tab][slot] = new String[hintParts.length - 1];

                        for (int k = 0; k < hintParts.length - 1; ++k) {
                            gridTable[tab][slot][k] = hintParts[k + 1];
                        }

                        if (hintParts.length >= 6) {
                            String clPath = PlatformInfo.getBaseUrl() + "/CL/";
                            gridTable[tab][slot][0] = gridTable[tab][slot][3] + clPath;
                            gridTable[tab][slot][1] = gridTable[tab][slot][4] + clPath;
                        }
                    } else {
                        gridTable[tab][slot] = new String[]{gamePath + "/res/", gamePath + "/other/"};
                    }

                    countTable[tab][slot] = counts[j];
                    countryNameTable[tab][slot] = countries[j];

                    ++slot;
                }
            }
        }

        if (dynamicMode) {
            if (!pendingCode.equals("") && confirmOpen) {
                String[] codeParts = FontLoader.split(pendingCode, "_", true);
                if (codeParts[0].startsWith("pre")) {
                    --currentPage;
                    pageState = itemsPerPage;
                } else if (codeParts[0].startsWith("post")) {
                    ++currentPage;
                    if (currentPage == pageCount) {
                        pageState = lastPageRows;
                    }
                } else if (codeParts[0].startsWith("digpage")) {
                    currentPage = ScreenUtil.parseInt(codeParts[1]);
                    pageState = currentPage == pageCount ? lastPageRows : itemsPerPage;
                }
                pendingCode = "";
                guildTag = "";
                confirmOpen = false;
            } else if (!guildTag.startsWith("bakload")) {
                if (guildTag.startsWith("pre")) {
                    --currentPage;
                    pageState = itemsPerPage;
                    refreshPartitions();
                } else if (guildTag.startsWith("post")) {
                    ++currentPage;
                    if (currentPage == pageCount) {
                        pageState = lastPageRows;
                    }
                    refreshPartitions();
                } else if (guildTag.startsWith("digpage")) {
                    String[] tagParts = FontLoader.split(guildTag, "_", true);

                    currentPage = ScreenUtil.parseInt(tagParts[1]);
                    pageState = currentPage == pageCount ? lastPageRows : itemsPerPage;
                    refreshPartitions();
                }
            }

            if (keyPairs == null && (keyPairs[0] == null || keyPairs[0].length <= 0 || keyPairs[0][0] == null)) {
                ScreenUtil.log("null");
                return;
            }

            Painter.setModal(false);
            handleDataRequest("bakload", 0, 0);
            return;
        }

        String lastRow = rows[rows.length - 1];
        if (lastRow != null && !lastRow.equals("") && ScreenUtil.isNumeric(lastRow)) {
            promptIndex = ScreenUtil.parseInt(lastRow);
        }

        enterLogin();
        TimerSettings.saveLogin(account, password, "", rememberPassword);

        channelActivated = true;

        String sessionCopy = sessionId;
        if (channelActivated) {
            String validatePath = "system/user/validate.action?session=" + sessionCopy + "&target=1,2";
            ScreenUtil.log("添加请求Email缓冲请求：" + RequestQueue.enqueue(18, validatePath));
            ScreenUtil.log("dev=======>" + validatePath);
        }

    }

    /**
     * Sets the state of every tab after the first three.
     *
     * @param tabType The state to set (0, or -1/-2/-3 for error responses).
     */
    private static void setDefaultTabType(int tabType) {
        for (int i = 3; i < buffer.length; ++i) {
            buffer[i] = (byte) tabType;
        }

    }

    /**
     * Parses a server list response into the per-tab tables.
     *
     * @param response The raw string data representing the server list.
     */
    public static void loadServerList(String response) {
        if (response.equals("-1")) {
            setDefaultTabType(-1);
            return;
        }

        if (response.equals("-2")) {
            setDefaultTabType(-2);
            return;
        }

        if (response.equals("-3")) {
            setDefaultTabType(-3);
            return;
        }

        setDefaultTabType(0);

        String[] rows = FontLoader.split(response, "\n", true);

        int rowCount = 0;
        if (rows != null) {
            rowCount = rows.length;
        }
        String[] tabIds = new String[rowCount];
        String[] names = new String[rowCount];
        String[] countries = new String[rowCount];
        String[] cities = new String[rowCount];
        String[] rowValues = new String[rowCount];
        String[] hintSpecs = new String[rowCount];
        int[] counts = new int[rowCount];
        int[] intValues = new int[rowCount];
        int[] ids = new int[rowCount];
        byte[] blobValues = new byte[rowCount];
        String[] tags = new String[rowCount];
        byte[] flags = new byte[rowCount];
        int[] tabCounts = new int[keyNames.length];

        for (int i = 0; i < rowCount; ++i) {
            String[] fields = FontLoader.split(rows[i], "`", true);

            tabIds[i] = fields[0];
            names[i] = fields[1];
            int index = 2;
            for (int j = 0; j < keyNames.length; j++) {
                if (keyNames[j].equals(tabIds[i])) {
                    index = j;
                    break;
                }
            }
            tabCounts[index]++;
            cities[i] = fields[2];
            rowValues[i] = fields[3];
            hintSpecs[i] = fields[4];
            counts[i] = ScreenUtil.parseInt(fields[5]);
            intValues[i] = ScreenUtil.parseInt(fields[6]);
            blobValues[i] = (byte) ScreenUtil.parseInt(fields[7]);
            tags[i] = fields[8];
            flags[i] = (byte) ScreenUtil.parseInt(fields[9]);
            ids[i] = ScreenUtil.parseInt(fields[10]);
            countries[i] = fields[11];
        }

        String gamePath = "/game/" + PlatformInfo.getGameId();

        for (int tab = 0; tab < keyNames.length; ++tab) {
            int slot = 0;

            for (int j = 0; j < rowCount; ++j) {
                if (tabIds[j].equals(keyNames[tab])) {
                    if (keyPairs[tab] == null || keyPairs[tab].length <= 0) {
                        keyPairs[tab] = new String[tabCounts[tab]];
                        countryNameTable[tab] = new String[tabCounts[tab]];
                        cityNameTable[tab] = new String[tabCounts[tab]];
                        keyRows[tab] = new String[tabCounts[tab]];
                        serverFlags[tab] = new byte[tabCounts[tab]];
                        intTable[tab] = new int[tabCounts[tab]];
                        idTable[tab] = new int[tabCounts[tab]];
                        serverTags[tab] = new String[tabCounts[tab]];
                        cachedBlobs[tab] = new byte[tabCounts[tab]];
                        keyHints[tab] = new String[tabCounts[tab]];
                        gridTable[tab] = new String[tabCounts[tab]][];
                        countTable[tab] = new int[tabCounts[tab]];
                    }

                    keyPairs[tab][slot] = names[j];
                    cityNameTable[tab][slot] = cities[j];
                    keyRows[tab][slot] = rowValues[j];
                    serverFlags[tab][slot] = flags[j];
                    intTable[tab][slot] = intValues[j];
                    idTable[tab][slot] = ids[j];
                    serverTags[tab][slot] = tags[j];
                    cachedBlobs[tab][slot] = blobValues[j];

                    String[] hintParts = FontLoader.split(hintSpecs[j], "Y", true);
                    keyHints[tab][slot] = hintParts[0];
                    if (hintParts.length > 1) {
                        gridTable[tab][slot] = new String[hintParts.length - 1];

                        for (int k = 0; k < hintParts.length - 1; ++k) {
                            gridTable[tab][slot][k] = hintParts[k + 1];
                        }
                        if (hintParts.length >= 6) {
                            String clPath = PlatformInfo.getBaseUrl() + "/CL/";
                            gridTable[tab][slot][0] = gridTable[tab][slot][3] + clPath;
                            gridTable[tab][slot][1] = gridTable[tab][slot][4] + clPath;
                        }
                    } else {
                        gridTable[tab][slot] = new String[]{gamePath + "/res/", gamePath + "/other/"};
                    }

                    countTable[tab][slot] = counts[j];
                    countryNameTable[tab][slot] = countries[j];

                    ++slot;
                }
            }
        }

        layoutPartitions();
    }
}
