package unnamed;

/**
 * Partition chooser of the login flow. It builds the tabbed server list and the button bar under
 * the key "LoginPartition", pages through the server groups and hands the chosen server on to
 * login.
 */
public final class LoginScreen {
    public static int stage;
    private static final int flagOne = Painter.getSize(1);
    private static final int flagTwo = Painter.getSize(2);
    private static final int buttonHeight = TextMetrics.fontHeight();
    private static boolean loaded;
    private static int canvasWidth = Display.getWidth();
    private static int canvasHeight = Display.getHeight();
    private static int buttonWidth = 40 + 2 * buttonPadding;
    private static int panelHeight = 60 + 2 * buttonPadding;
    private static int buttonHeight2 = Painter.getSize(8);
    public static short backgroundImageId = 1622;
    private static short[] colorCodes = {1755, 1762, 1760};
    private static int buttonWidth3;
    private static boolean rememberPassword = true;
    private static short[] buttonIds = {1687, 1688, 1689, 3080, 1690, 1717};
    private static int helpOpSelected;
    private static String[] downloadFileNames;
    private static byte[][] downloadFileData;
    private static boolean hasLast;
    private static short[] listBounds;
    /**
     * Selects which part takes input: 0 the list, 1 the button bar, 2 neither (the list and the
     * bar both get the inactive mode 2).
     */
    private static byte loginMode;
    private static byte partitionIndex;
    private static short[] pageBounds;
    private static String[] dialogTexts;
    private static short[] prevBounds;
    private static short[] nextBounds;
    private static short[] accountBounds;
    private static short[] curBounds;
    public static String channelName2;
    private static int currentPage;
    private static int pageCount;
    private static int lastPageRows;
    /**
     * Number of list rows built for the current page. It is itemsPerPage on full pages,
     * lastPageRows on the last page, and the whole count when everything fits on one page.
     */
    private static int pageState;
    private static int itemsPerPage;
    private static byte challengeState;
    static String[] keyNames;
    /**
     * Per-group list state read by drawPartitionList: negative means not yet requested, 100 means
     * requested, 0 means no servers, and any other value means loading failed.
     */
    static byte[] buffer;
    static String[][] keyPairs;
    static String[][] countryNameTable;
    static String[][] cityNameTable;
    static String[][] keyRows;
    static byte[][] serverStates;
    static int[][] minVersions;
    static int[][] latestVersions;
    static String[][] serverDetails;
    static String[][] keyHints;
    static String[][][] serverAddresses;
    public static String selectedServer;
    private static int[] colorTable;
    static String[] gradeLabels;
    private static int promptIndex;
    public static String[] annoTitles;
    private static int bonusB;
    public static boolean ready;

    /**
     * All bounds arrays, listBounds in particular, are filled before layoutPartitions runs,
     * because it derives itemsPerPage from listBounds[3].
     */
    private static void enterLogin() {
        int partitionListWidth;
        int partitionChooserHeight;

        Clock.setState(4);
        computeLayout();
        stage = 28;

        String screenKey = "LoginPartition";
        String[] partitionOptions = new String[]{"PartitionAccount", "PartitionPrePage", "PartitionCurpage", "PartitionPostPage", "PartitionReturn"};
        short[] partitionIconMap = new short[]{-1, 2612, -1, 2617, 2547};
        int titleHeight = Font2.imageHeight(1876, 0);

        partitionChooserHeight = canvasHeight;
        partitionListWidth = Painter.panelWidth;
        if (partitionListWidth < 240) {
            partitionListWidth = Painter.panelWidth;
        }

        short[][] tabIcons = new short[][]{{3464, 3463}, {3450, 3449}, {3460, 3459}, {3470, 3469}, {3436, 3435}, {3454, 3453}, {3422, 3421}, {3414, 3413}, {3442, 3441}, {3466, 3465}, {3420, 3419}, {3486, 3485}, {3404, 3487}, {3482, 3481}, {3484, 3483}, {3448, 3447}, {3408, 3407}, {3444, 3443}, {3412, 3411}, {3476, 3475}, {3446, 3445}, {3410, 3409}, {3406, 3405}, {3426, 3425}, {3428, 3427}, {3452, 3451}, {3438, 3437}, {3474, 3473}, {3430, 3429}, {3432, 3431}, {3480, 3479}, {3462, 3461}, {3424, 3423}, {3416, 3415}, {3478, 3477}, {3440, 3439}, {3458, 3457}, {3418, 3417}, {3456, 3455}};
        pageBounds = new short[]{(short) ((canvasWidth - partitionListWidth) / 2), (short) ((canvasHeight - partitionChooserHeight) / 2), (short) partitionListWidth, (short) partitionChooserHeight};
        // Worked example: with buttonHeight2 = 30 and a page 320 high, the dialog is 320 - 10 - 60
        // - 9 = 241 high, which leaves two button rows below it.
        short[] dialogBounds = new short[]{(short) (pageBounds[0] + 10), (short) (pageBounds[1] + 10), (short) (pageBounds[2] - 20), (short) (pageBounds[3] - 10 - (buttonHeight2 << 1) - 9)};
        // The page-number button is centred, with previous and next one button width plus 5 px to
        // either side. For example, canvasWidth 240 and buttonWidth 60 give x = 90, prev 25 and
        // next 155.
        accountBounds = new short[]{(short) ((canvasWidth - buttonWidth) / 2), (short) (pageBounds[1] + pageBounds[3] - 6 - 2 * buttonHeight2), (short) buttonWidth, (short) buttonHeight2};
        nextBounds = new short[]{(short) ((canvasWidth - buttonWidth) / 2 + 5 + buttonWidth), accountBounds[1], (short) buttonWidth, (short) buttonHeight2};
        prevBounds = new short[]{(short) ((canvasWidth - buttonWidth) / 2 - 5 - buttonWidth), accountBounds[1], (short) buttonWidth, (short) buttonHeight2};
        // Right-aligned 5 px inside the page on the lower button row, 3 px above the page bottom.
        curBounds = new short[]{(short) ((canvasWidth + partitionListWidth) / 2 - 5 - buttonWidth), (short) (pageBounds[1] + pageBounds[3] - 3 - buttonHeight2), (short) buttonWidth, (short) buttonHeight2};
        ButtonBar.create(screenKey, true);
        DialogStore.create(screenKey);
        Widgets.register(partitionOptions[0], 8, partitionIconMap[0], partitionIconMap[0], "", panelHeight);
        Widgets.register(partitionOptions[1], 8, partitionIconMap[1], partitionIconMap[1], "", buttonWidth);
        Widgets.register(partitionOptions[2], 8, partitionIconMap[2], partitionIconMap[2], "", buttonWidth);
        Widgets.register(partitionOptions[3], 8, partitionIconMap[3], partitionIconMap[3], "", buttonWidth);
        Widgets.register(partitionOptions[4], 8, partitionIconMap[4], partitionIconMap[4], "", buttonWidth);
        // Buttons are added only while the bar under this key has none, so entering the screen
        // again does not place them twice. dispatchPartition reads focus 1 as previous page, 3 as
        // next page and 4 as return, in this add order.
        if (ButtonBar.placedCount(screenKey) == 0) {
            ButtonBar.addButton(screenKey, partitionOptions[0], (short) (Painter.leftEdge + 10), curBounds[1]);
            ButtonBar.addButton(screenKey, partitionOptions[1], prevBounds[0], prevBounds[1]);
            ButtonBar.addButton(screenKey, partitionOptions[2], accountBounds[0], accountBounds[1]);
            ButtonBar.addButton(screenKey, partitionOptions[3], nextBounds[0], nextBounds[1]);
            ButtonBar.addButton(screenKey, partitionOptions[4], curBounds[0], curBounds[1]);
        }

        DialogStore.setBounds(screenKey, dialogBounds);
        DialogStore.addTab(screenKey, tabIcons[0], null);
        // The extra tab exists only when group 0 has entries. With it missing there are two tabs,
        // which is why tab 1 then maps to group 2 elsewhere.
        if (keyPairs[0].length != 0) {
            DialogStore.addTab(screenKey, tabIcons[14], null);
        }
        DialogStore.addTab(screenKey, tabIcons[1], null);
        int listTop = dialogBounds[1] + titleHeight + 5;
        listBounds = new short[]{(short) (dialogBounds[0] + 5), (short) listTop, (short) (dialogBounds[2] - 10), (short) (dialogBounds[1] + dialogBounds[3] - listTop - 5)};
        ListWidget.create(screenKey, new short[]{listBounds[0], (short) (listBounds[1] + 3), listBounds[2], (short) (listBounds[3] - 6)});
        // -1 makes layoutPartitions pick the starting tab. Mode 2 starts with neither the list nor
        // the buttons focused.
        partitionIndex = -1;
        loginMode = 2;
        layoutPartitions();
        if (!loaded && !Painter.loadingDisabled) {
            handleDataRequest("bakload", 0, 0);
        }
    }

    /**
     * Runs one input frame. It always returns -1, and it dispatches only when a button or a row
     * was activated.
     */
    private static int processLogin() {
        String screenKey;
        int dialogState;
        String buttonResult;
        byte networkMode = 0;

        screenKey = "LoginPartition";
        if ((dialogState = Painter.dialogState()) == 0) {
            // Comparing the selection before and after the dialog handles input detects a tab
            // switch. A switch skips all list and button handling for this frame.
            byte previousIndex = partitionIndex;

            partitionIndex = (byte) DialogStore.getSelected(screenKey);
            DialogStore.handleInput(screenKey, 3);
            partitionIndex = (byte) DialogStore.getSelected(screenKey);
            DialogStore.getSelected(screenKey);
            if (previousIndex == partitionIndex) {
                // These two keys move focus straight to the first or the last button of the bar.
                if (KeyInput.isPressed(131072)) {
                    loginMode = 1;
                    Painter.clearSelection();
                    ButtonBar.setFocus(screenKey, 0);
                    KeyInput.reset();
                } else if (KeyInput.isPressed(262144)) {
                    loginMode = 1;
                    Painter.clearSelection();
                    ButtonBar.setFocus(screenKey, ButtonBar.size(screenKey) - 1);
                    KeyInput.reset();
                } else {
                    if (loginMode == 1) {
                        if ((KeyInput.isClicked(2) || KeyInput.isPressed(2))
                                && ButtonBar.getFocus(screenKey) == ButtonBar.size(screenKey) - 1) {
                            KeyInput.reset();
                        } else if ((KeyInput.isClicked(1) || KeyInput.isPressed(1))
                                && ButtonBar.getFocus(screenKey) == 0) {
                            // Leaving the bar from the first button goes to the list, or to mode 2
                            // when the list is empty.
                            if (ListWidget.itemCount(screenKey) <= 0) {
                                loginMode = 2;
                            } else {
                                loginMode = 0;
                            }
                            KeyInput.reset();
                            return -1;
                        }
                    } else if (loginMode == 2) {
                        if (KeyInput.isClicked(2)) {
                            if (ListWidget.itemCount(screenKey) <= 0) {
                                loginMode = 1;
                            } else {
                                loginMode = 0;
                            }
                            KeyInput.reset();
                            return -1;
                        }
                        if (KeyInput.isClicked(65536)) {
                            networkMode = 1;
                            KeyInput.reset();
                        }
                    }

                    // A result ending in "2" is treated as activation and dispatched below. A
                    // result ending in "1" hands focus back to the bar.
                    if ((buttonResult = ButtonBar.handleInput(screenKey, loginMode == 1 ? 3 : 2)).endsWith("2")) {
                        dialogState = 2;
                    } else if (buttonResult.endsWith("1")) {
                        loginMode = 1;
                        KeyInput.reset();
                        return -1;
                    }

                    // Rebuilt with the same formula as in enterLogin when the screen is processed
                    // before enterLogin has set it.
                    if (pageBounds == null) {
                        int partitionListWidth;
                        int partitionChooserHeight;

                        partitionChooserHeight = canvasHeight;
                        partitionListWidth = Painter.panelWidth;
                        if (partitionListWidth < 240) {
                            partitionListWidth = Painter.panelWidth;
                        }

                        pageBounds = new short[]{(short) ((canvasWidth - partitionListWidth) / 2), (short) ((canvasHeight - partitionChooserHeight) / 2), (short) partitionListWidth, (short) partitionChooserHeight};
                    }

                    int listResult = ListWidget.handleInput(screenKey, loginMode == 0 ? 3 : 2);
                    if (ListWidget.itemCount(screenKey) != 0) {
                        // Values of 10000 and up mean a row was activated. A value equal to
                        // itemCount means the cursor moved past the last row onto the buttons. -1
                        // means it moved above the first row.
                        if (listResult >= 10000) {
                            loginMode = 0;
                            networkMode = 1;
                        } else if (listResult == ListWidget.itemCount(screenKey)) {
                            ListWidget.itemCount(screenKey);
                            loginMode = 1;
                            KeyInput.reset();
                        } else if (listResult == -1) {
                            loginMode = 2;
                            KeyInput.reset();
                        } else if (listResult <= -100) {
                            loginMode = 0;
                        }
                    }
                }
            } else {
                // The lists are requested only the first time a tab with a negative state is
                // opened. Marking them 100 first makes the draw show the loading text and prevents
                // a second request.
                if (buffer[partitionIndex] < 0) {
                    String typeIds = "";

                    // Mark every area from index 3 on as requested and ask for their server lists
                    for (int index = 3; index < buffer.length; ++index) {
                        buffer[index] = 100;
                        // Builds a comma-joined id list with no trailing comma, e.g. "a,b,c" for
                        // three areas.
                        typeIds =
                                typeIds
                                        + keyNames[index]
                                        + (index != buffer.length - 1 ? "," : "");
                    }

                    Network.request(9, "common/area/type.action?session="
                            + Network.getSession() + "&channelId="
                            + Platform.getChannelId() + "&gameKey=" + "diwang.sanguo"
                            + "&typeId=" + typeIds
                            + "&target=11,12,13,14,15,16,17,18,19,20,21,91");
                }

                layoutPartitions();
            }
        }

        if (dialogState == 2 || networkMode != 0) {
            dispatchPartition();
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Acts on the current focus: page buttons in mode 1, and the selected row in modes 0 and 2.
     */
    private static int dispatchPartition() {
        String screenKey;
        byte focusedButton;
        byte listIndex;
        int row;
        byte dispatchPartitionVar;

        screenKey = "LoginPartition";
        if (loginMode == 1) {
            if ((focusedButton = ButtonBar.getFocus(screenKey)) == 0) {
                stage = 50;
                bonusB = 1;
                clearAnnouncements();
                layoutScreen();
            } else if (focusedButton == 1) {
                if (currentPage != 1) {
                    listIndex = partitionIndex;

                    // Same tab-to-group mapping as in layoutPartitions.
                    if (partitionIndex == 0) {
                        listIndex = 1;
                    } else if (partitionIndex == 1) {
                        if (keyPairs[0].length <= 0) {
                            listIndex = 2;
                        } else {
                            listIndex = 0;
                        }
                    }

                    // The page is turned only when every row of the previous page is already
                    // loaded; a null slot triggers a "pre" request instead. For example, page 3
                    // with 10 rows per page checks entries 10 to 19. keyPairs[listIndex] must
                    // therefore be sized to the full count.
                    for (row = 0; row < itemsPerPage; ++row) {
                        if (keyPairs[listIndex][row + (currentPage - 2) * itemsPerPage] == null) {
                            handleDataRequest("pre", currentPage - 1, listIndex + 31);
                            return -1;
                        }
                    }

                    --currentPage;
                    pageState = itemsPerPage;
                    refreshPartitions();
                }
            } else {
                if (focusedButton == 2) {
                    return -1;
                }

                if (focusedButton == 3) {
                    if (currentPage != pageCount) {
                        dispatchPartitionVar = partitionIndex;
                        if (partitionIndex == 0) {
                            dispatchPartitionVar = 1;
                        } else if (partitionIndex == 1) {
                            if (keyPairs[0].length <= 0) {
                                dispatchPartitionVar = 2;
                            } else {
                                dispatchPartitionVar = 0;
                            }
                        }

                        int rowsOnNextPage = itemsPerPage;

                        // On the last page only lastPageRows entries exist. For example, with 23
                        // entries and 10 per page, moving from page 2 checks entries 20 to 22.
                        if (currentPage + 1 == pageCount) {
                            rowsOnNextPage = lastPageRows;
                        }

                        for (row = 0; row < rowsOnNextPage; ++row) {
                            if (keyPairs[dispatchPartitionVar][row + currentPage
                                    * itemsPerPage] == null) {
                                handleDataRequest("post", currentPage + 1,
                                        dispatchPartitionVar + 31);
                                return -1;
                            }
                        }

                        if (++currentPage == pageCount) {
                            pageState = lastPageRows;
                            refreshPartitions();
                        } else {
                            pageState = itemsPerPage;
                            refreshPartitions();
                        }
                    }
                } else if (focusedButton == 4) {
                    resetState();
                    clearPageData();
                }
            }
        } else if (loginMode == 0 || loginMode == 2) {
            Object unusedName = null;
            Object unusedKey = null;
            Object unusedHint = null;
            Object unusedAddresses = null;
            int unusedRow = 0;
            int unusedColumn = 0;
            int unusedOffset = 0;
            // Row index within the page plus the rows on earlier pages, e.g. row 3 on page 2 with
            // 10 per page is entry 13.
            int entryIndex = ListWidget.getSelected(screenKey)
                    + (currentPage - 1) * itemsPerPage;
            if ((dispatchPartitionVar = partitionIndex) == 0) {
                dispatchPartitionVar = 1;
            } else if (dispatchPartitionVar == 1) {
                if (keyPairs[0].length == 0) {
                    dispatchPartitionVar = 2;
                } else {
                    dispatchPartitionVar = 0;
                }
            }

            selectedServer = countryNameTable[dispatchPartitionVar][entryIndex];
            int minVersion = minVersions[dispatchPartitionVar][entryIndex];
            int latestVersion = latestVersions[dispatchPartitionVar][entryIndex];
            String serverKey = keyRows[dispatchPartitionVar][entryIndex];
            String serverHint = keyHints[dispatchPartitionVar][entryIndex];
            String[] addresses = serverAddresses[dispatchPartitionVar][entryIndex];
            byte serverState = serverStates[dispatchPartitionVar][entryIndex];
            String serverDetail = serverDetails[dispatchPartitionVar][entryIndex];

            Display.saveRecord(selectedServer + "," + Network.getAccountName());
            AppConfig.serverHint = serverHint;
            AppConfig.serverDetail = serverDetail;
            // A client older than the server's minimum version stops here on page 29.
            if (minVersion > AppConfig.getVersionCode()) {
                drawPage(29);
                return -1;
            }

            // State 0 stores the server key and asks for character info instead of entering, so
            // enterServer is reached only with other states.
            if (serverState == 0) {
                AppConfig.serverKey = serverKey;
                Painter.showTip(Strings.get(1465, "di_联网转服角色", null));
                requestCharacterInfo(selectedServer);
                return -1;
            }

            enterServer(latestVersion, serverKey, serverHint, addresses, serverState);
        }

        return -1;
    }

    /**
     * Applies the chosen server. Every path reads addresses, and the final branch needs at least
     * addresses[0].
     */
    private static void enterServer(int latestVersion, String serverKey, String serverHint, String[] addresses, int serverState) {
        AppConfig.serverHint = serverHint;
        AppConfig.selectServer(serverKey);
        AppConfig.setServerVersion(latestVersion);
        // The script path is set only when a third address exists; otherwise the previous value
        // stays.
        if (addresses.length >= 3) {
            ClientState.scriptPath = addresses[2] + "COMScript/";
        }

        if (serverState == 0) {
            drawPage(32);
        } else if (serverState == 1) {
            drawPage(33);
        } else if (serverState == 2) {
            drawPage(34);
        } else if (latestVersion > AppConfig.getVersionCode() && Clock.now() - ClientState.lastUpdatePrompt >= 604800000L) {
            // Offer the update at most once a week
            ClientState.setLastUpdatePrompt(Clock.now());
            // For the two listed distributor prefixes the stage is left unchanged.
            if (!Platform.getDistributor().startsWith("tiantian") && !Platform.getDistributor().startsWith("GBL")) {
                stage = 53;
            }

            String[] updateKeys = new String[]{"update", Painter.backKey};
            short[] updateIcons = new short[]{3295, 2547};
            String[] updateLabels = new String[]{"版本更新", "返回"};
            String updatePrompt = Strings.get(1515, "re_提示更新最新版", new String[][]{{"当前版本", Platform.getVersion()}, {"最新版本", String.valueOf(latestVersion)}});
            Painter.showDialog(updatePrompt, updateKeys, updateIcons, updateLabels, 0);
            Painter.setDialogVisible(true);
            // Keeps the addresses for use after the update dialog closes.
            dialogTexts = addresses;
        } else {
            channelName2 = addresses[0];
            stage = 28;
            tryLogin();
            // The download buffers are dropped only after tryLogin has run.
            downloadFileNames = null;
            downloadFileData = null;
        }
    }

    private static void drawPartitionList() {
        String screenKey = "LoginPartition";
        // hasLast is set by layoutPartitions and refreshPartitions, so only the first draw after a
        // list rebuild is bracketed by begin/endRepaint.
        if (hasLast) {
            Screen.beginRepaint();
        }

        Font2.drawImage(backgroundImageId, (canvasWidth - Font2.imageWidth(backgroundImageId, 0)) / 2, (canvasHeight - Font2.imageHeight(backgroundImageId, 0)) / 2, 0);
        Painter.drawFrame(1, (canvasWidth - Painter.panelWidth) / 2, 0, Painter.panelWidth, canvasHeight);
        DialogStore.draw(screenKey);

        Painter.drawFrame(5, listBounds[0], listBounds[1], listBounds[2], listBounds[3]);

        if (ListWidget.itemCount(screenKey) > 0) {
            if (partitionIndex == -1) {
                partitionIndex = 0;
            }

            ListWidget.drawScrollBar(screenKey, listBounds[0] + listBounds[2] - 10, listBounds[1] + 7, listBounds[3] - 14);
            int[] savedClip = TextMetrics.getClip();
            TextMetrics.setClip(listBounds[0], listBounds[1], listBounds[2], listBounds[3] - 6);

            short scrollOffset = ListWidget.getState(screenKey)[4];
            // Average row height from the list state minus a 3 px gap, e.g. 280 over 10 rows gives
            // 25.
            int rowHeight = ListWidget.getState(screenKey)[5] / ListWidget.itemCount(screenKey) - 3;
            int nameWidth = listBounds[2] - TextMetrics.stringWidth(gradeLabels[0]) - 30;
            int rowWidth = listBounds[2] - 15;
            int left = listBounds[0] + 3;
            int top = listBounds[1] + 3;
            byte listIndex;
            if ((listIndex = partitionIndex) == 0) {
                listIndex = 1;
            } else if (listIndex == 1) {
                if (keyPairs[0].length == 0) {
                    listIndex = 2;
                } else {
                    listIndex = 0;
                }
            }

            for (int row = 0; row < ListWidget.itemCount(screenKey); ++row) {
                int entryIndex = row + (currentPage - 1) * itemsPerPage;
                int rowY;

                // Rows entirely above the list or starting below its bottom are skipped.
                if ((rowY = ListWidget.itemY(screenKey, row) - scrollOffset) + rowHeight > 0 && rowY <= listBounds[1] + listBounds[3]) {
                    int selected = ListWidget.getSelected(screenKey) == row && loginMode == 0 ? 1 : 0;

                    // Stops at the end of the group when the last page has fewer entries than list
                    // rows.
                    if (entryIndex >= cityNameTable[listIndex].length) {
                        break;
                    }

                    if (Screen.simpleMode) {
                        Painter.drawText(cityNameTable[listIndex][entryIndex], left + 5, top + rowY + (rowHeight - buttonHeight) / 2, 0, 8321219);
                    } else {
                        // The name scrolls only for the selected row, and only when it is wider
                        // than nameWidth.
                        Label.drawScrolling("targetName" + row, cityNameTable[listIndex][entryIndex], left + 5, top + rowY + (rowHeight - buttonHeight) / 2, nameWidth, selected != 0 ? TextMetrics.stringWidth(cityNameTable[listIndex][entryIndex]) > nameWidth : false, 8321219);
                    }

                    // gradeLabels and colorTable are indexed by server state, so every state value
                    // must be a valid index into both.
                    Painter.drawColoredText(gradeLabels[serverStates[listIndex][entryIndex]], left + rowWidth - 5 - TextMetrics.stringWidth(gradeLabels[serverStates[listIndex][entryIndex]]), top + rowY + (rowHeight - buttonHeight) / 2, colorTable[serverStates[listIndex][entryIndex]], 0, 0);

                    Painter.drawLabel(left + 5, top + rowY + 25, 10, rowWidth - 10, "", false);
                    if (selected != 0) {
                        Painter.drawFrame(3, left - 2, top + rowY - 3, rowWidth + 6, rowHeight + 9);
                    }
                }
            }

            // Restores the clip saved before the rows, so later drawing is not cut to the list
            // area.
            TextMetrics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        } else {
            if (partitionIndex == -1) {
                partitionIndex = 0;
            }

            byte listState = buffer[partitionIndex];
            Object unusedText = null;

            String message;
            if (listState == 0) {
                message = Strings.get(1440, "di_无服信息", null);
            } else if (listState == 100) {
                message = Strings.get(1441, "di_服务器列", null);
            } else {
                message = Strings.get(1442, "di_服列失败", null);
            }

            Painter.drawColoredText(message, listBounds[0] + 10, listBounds[1] + 5, 8321219, 0, 0);
        }

        ButtonBar.draw(screenKey, loginMode == 1, true);
        // Page indicator such as "2/3".
        Painter.drawLabel(accountBounds[0], accountBounds[1], 8, accountBounds[2], currentPage + "/" + pageCount, false);

        int digitWidth = Painter.glyphWidth(5);
        int digitHeight = Painter.glyphHeight(5);
        int iconOffset = (buttonHeight2 - Font2.imageHeight(2788, 0)) / 2;
        int buttonX = ButtonBar.getButtonX(screenKey, "PartitionAccount");
        int buttonY = ButtonBar.getButtonY(screenKey, "PartitionAccount");
        // The account button is panelHeight wide. The icon is centred in the space left of four
        // digit cells, and those cells hold the two glyphs and promptIndex.
        Font2.drawImage(2788, buttonX + (panelHeight - digitWidth * 4 - Font2.imageWidth(2788, 0)) / 2, iconOffset + buttonY, 0);
        int digitOffset = (buttonHeight2 - digitHeight) / 2;
        Painter.drawGlyph(14, 5, buttonX + panelHeight - digitWidth * 4, buttonY + digitOffset);
        Painter.drawNumber(5, promptIndex, -1, buttonX + panelHeight - digitWidth * 3, buttonY + digitOffset, true);
        Painter.drawGlyph(15, 5, buttonX + panelHeight - digitWidth * 2, buttonY + digitOffset);

        if (hasLast) {
            hasLast = false;
            Screen.endRepaint();
        }
    }

    /**
     * Rebuilds the rows for the current page after a page turn and selects the first row; hasLast
     * forces the bracketed repaint.
     */
    private static void refreshPartitions() {
        hasLast = true;
        Screen.setDirty(true);

        String screenKey = "LoginPartition";
        ListWidget.clear("LoginPartition");

        for (int i = 0; i < pageState; ++i) {
            ListWidget.addItem(screenKey, 25);
        }

        ListWidget.setSelected(screenKey, 0);
    }

    private static void layoutPartitions() {
        hasLast = true;
        Screen.setDirty(true);

        String screenKey = "LoginPartition";
        int count = 0;

        // 26 px per row after 30 px of margin, e.g. a list 300 high holds (300 - 30) / 26 = 10
        // rows. listBounds[3] must be at least 56, or itemsPerPage is 0 and the division below
        // throws.
        itemsPerPage = (listBounds[3] - 30) / 26;
        ListWidget.clear(screenKey);
        if (partitionIndex == -1) {
            partitionIndex = 0;
            if (keyPairs[0].length == 0) {
                DialogStore.setSelected("LoginPartition", 0);
            } else {
                DialogStore.setSelected("LoginPartition", 1);
            }
        }

        // Tab 0 lists group 1; tab 1 lists group 0, or group 2 when group 0 is empty
        if (partitionIndex == 0) {
            count = keyPairs[1].length;
        } else if (partitionIndex == 1) {
            if (keyPairs[0].length == 0) {
                count = keyPairs[2].length;
            } else {
                count = keyPairs[0].length;
            }
        } else {
            count = keyPairs[partitionIndex].length;
        }

        currentPage = 1;
        // Ceiling division with at least one page. For example, 23 entries at 10 per page give 3
        // pages with 3 rows on the last; 0 entries give 1 page, no rows, and lastPageRows =
        // itemsPerPage.
        if ((pageCount = count / itemsPerPage) == 0) {
            pageCount = 1;
        } else if (count % itemsPerPage != 0) {
            ++pageCount;
        }

        pageState = pageCount > 1 ? itemsPerPage : count;
        lastPageRows = (lastPageRows = count % itemsPerPage) == 0 ? itemsPerPage : lastPageRows;

        for (int i = 0; i < pageState; ++i) {
            ListWidget.addItem(screenKey, 25);
        }

        ListWidget.setSelected(screenKey, 0);
    }

    /**
     * Shows a notice with the dialog and the waiting indicator hidden.
     */
    private static void showMessage(String message) {
        stage = 58;
        challengeState = 4;
        Painter.showNotice(message, 0);
        Painter.setDialogVisible(false);
        Painter.setWaiting(false);
    }
}
