package unnamed;

/**
 * Static-only holder for the battle report screens, so only one battle view exists at a time.
 * Every flag here survives between calls to updateBattle.
 */
public final class BattleFlow {
    private static int lineHeight = ConfigLoader.getFontHeight();
    private static int buttonWidth = Painter.getMetric(8);
    private static int lineHeight2 = 5 * BattleFlow.screenWidth / 240;
    private static int panelWidth = 0;
    private static int panelHeight = 0;
    /**
     * Relies on textual initializer order: lineHeight2 is set above before this reads it. For
     * example, lineHeight2 = 5 gives 40 + 10 = 50.
     */
    private static int buttonSize = 40 + 2 * BattleFlow.lineHeight2;
    private static short[] docRect3;
    private static byte docSelection;
    private static short[] bufferA;
    public static String[] labels;
    public static byte[] imageBytes;
    private static int currentIndex;
    static long battleId;
    private static short[] buttonRect2;
    private static byte detailState;
    private static byte battlePhase;
    private static short[] panelRect2;
    private static byte detailMode;
    private static byte battleStep;
    private static short frameShort;
    private static boolean battleActive = false;
    private static int battleOutcome = 0;
    private static byte bonusByteA;
    private static byte bonusByteB;
    private static short[] unitIds;
    private static int bonusIndex;
    private static int bonusTotal;
    private static long[][] costTable;
    private static byte[] bodyBytes;
    private static String[] folderIds;
    private static String[][] attachTable;
    private static String[][] attachNames;
    private static int[] savedClip;
    private static short[][][] enemyUnits;
    private static int[] unitCounts;
    private static short[][][] altUnitArrays;
    private static short[][][] enemyUnitArrays;
    private static String[][] detailTexts;
    private static String[] enemyTexts;
    private static String[] enemyGeneList;
    private static String[] enemyNames;
    private static short[][] enemyCells;
    private static short[][] altOwn;
    private static short[][] altEnemy;
    private static boolean altMode = false;
    private static String[] courseTexts;

    // Runs one input step of the battle screens; battlePhase selects the report tabs (0),
    // the process screen (1), the result view (2) and the two loss views (3, 4).
    static int updateBattle() {
        if (battlePhase == 0) {
            String tabName = "battle";
            int confirmed = 0;
            int inputState;
            // Input is handled only while the input state is 0; state 2 is acted on below,
            // together with a confirm from the tab's item list.
            if ((inputState = Painter.getInputState()) == 0) {
                // The mode is captured before TabBar.update so a tab switch can be detected later.
                // On a switch, this step builds the new tab's widgets instead of passing input to
                // them.
                byte previousMode = detailMode;
                TabBar.update(tabName, 3);
                detailMode = (byte) TabBar.getSelected(tabName);
                // battleStep 1 means the tab's item list has focus and 0 means the tab content has
                // it. Key code 1 on the first list entry hands focus back to the content.
                if (battleStep == 1 && ItemList.getSelectedIndex(tabName) == 0 && Keys.isPressed(1)) {
                    battleStep = 0;
                    Keys.clear();
                }
                // Key 262144 moves focus to the item list, selects its last entry and ends the
                // step at once, so no other handler sees the key.
                if (Keys.isPressed(262144)) {
                    battleStep = 1;
                    Painter.clearInput();
                    ItemList.setSelectedIndex(tabName, ItemList.getItemCount(tabName) - 1);
                    Keys.clear();
                    return -1;
                }
                String action;
                // The list gets mode 3 while it has focus and 2 otherwise. An action ending in "2"
                // confirms the selected entry, and one ending in "1" moves focus to the list.
                if ((action = ItemList.handleInput(tabName, battleStep == 1 ? 3 : 2)).endsWith("2")) {
                    confirmed = 1;
                    Keys.clear();
                } else if (action.endsWith("1")) {
                    battleStep = 1;
                    Keys.clear();
                    return -1;
                }
                if (previousMode == detailMode) {
                    int nextStep = -1;
                    if (detailMode == 0) {
                        String detailName = "battledetail";
                        int detailResult;
                        // Key code 2 on the last detail entry while the content has focus passes
                        // focus up to the item list.
                        if (ItemList.getSelectedIndex("battledetail") == ItemList.getItemCount(detailName) - 1
                                && Keys.isPressed(2) && battleStep == 0) {
                            Keys.clear();
                            detailResult = 1;
                        } else {
                            byte selectedBefore = ItemList.getSelectedIndex(detailName);
                            String detailAction;
                            if ((detailAction = ItemList.handleInput(detailName, battleStep == 0 ? 3 : 2)).endsWith("2")) {
                                handleBattleDetail();
                                Keys.clear();
                                detailResult = 0;
                            } else if (detailAction.endsWith("1")) {
                                Keys.clear();
                                detailResult = 0;
                            } else {
                                ScrollView.handleInput(detailName, 2);
                                byte selectedAfter = ItemList.getSelectedIndex(detailName);
                                // The scroll offset is touched only when the selection changed.
                                // Entry 0 scrolls to the top. Entries above 1 scroll to state[7] -
                                // state[3] when that is positive, e.g. 300 - 200 = 100. Entry 1
                                // keeps the current offset.
                                if (selectedBefore != selectedAfter) {
                                    if (selectedAfter == 0) {
                                        ScrollView.getState(detailName)[5] = 0;
                                    } else {
                                        int offset;
                                        if (selectedAfter > 1 && (offset = ScrollView.getState(detailName)[7]
                                                - ScrollView.getState(detailName)[3]) > 0) {
                                            ScrollView.getState(detailName)[5] = (short) offset;
                                        }
                                    }
                                }
                                String[] buttons = {"battledetail_check1", "battledetail_check2", "battledetail_check3",
                                        "battledetail_check4"};
                                // The four buttons are moved on every step with the scroll offset
                                // subtracted, so they stay on their rows while the content
                                // scrolls. Rows are max(lineHeight, buttonWidth) apart: with 20
                                // and 24, they sit at top, top+24, top+48 and top+72.
                                int top = panelRect2[1] + 4 * lineHeight;
                                int rowHeight = lineHeight > buttonWidth ? lineHeight : buttonWidth;
                                short scroll = ScrollView.getState(detailName)[5];
                                ItemList.moveItem(detailName, buttons[0], Painter.originX + panelRect2[2] - buttonSize, top - scroll);
                                ItemList.moveItem(detailName, buttons[1], Painter.originX + panelRect2[2] - buttonSize, top + rowHeight - scroll);
                                ItemList.moveItem(detailName, buttons[2], Painter.originX + panelRect2[2] - buttonSize, top + rowHeight * 2 - scroll);
                                ItemList.moveItem(detailName, buttons[3], Painter.originX + panelRect2[2] - buttonSize, top + rowHeight * 3 - scroll);
                                detailResult = -1;
                            }
                        }
                        // detailResult -1 leaves battleStep unchanged; 0 or 1 becomes the new
                        // focus at the end of this block.
                        nextStep = detailResult;
                    } else if (detailMode == 1) {
                        battleStep = 1;
                    } else if (detailMode == 2) {
                        String geneName = "battleGene";
                        int geneAction = ListView.handleInput("battleGene", battleStep == 0 ? 3 : 2);
                        int geneResult;
                        // An empty gene list, or a selection one past its last row, moves focus to
                        // the item list. Results at or below -100, or at or above 10000, return
                        // focus to the content.
                        if (ListView.getItemCount(geneName) <= 0 && battleStep == 0) {
                            geneResult = 1;
                        } else if (geneAction == ListView.getItemCount(geneName) && battleStep == 0) {
                            battleStep = 1;
                            Keys.clear();
                            geneResult = 1;
                        } else if (geneAction <= -100) {
                            battleStep = 0;
                            Keys.clear();
                            geneResult = 0;
                        } else if (geneAction >= 10000) {
                            battleStep = 0;
                            Keys.clear();
                            geneResult = 0;
                        } else {
                            geneResult = -1;
                        }
                        nextStep = geneResult;
                    }
                    if (nextStep >= 0) {
                        battleStep = (byte) nextStep;
                    }
                } else if (detailMode == 0) {
                    String detailName = "battledetail";
                    String[] buttons = {"battledetail_check1", "battledetail_check2", "battledetail_check3",
                            "battledetail_check4"};
                    // This runs only on the step where the tab switched to 0, so it rebuilds the
                    // detail widgets.
                    ItemList.create(detailName, true);
                    Button.create(buttons[0], 8, 2545, 2545, "\u67e5\u770b", buttonSize);
                    Button.create(buttons[1], 8, 2545, 2545, "\u67e5\u770b", buttonSize);
                    Button.create(buttons[2], 8, 2545, 2545, "\u67e5\u770b", buttonSize);
                    Button.create(buttons[3], 8, 2545, 2545, "\u67e5\u770b", buttonSize);
                    // Items are added only when the list is empty, so returning to this tab never
                    // duplicates the four buttons.
                    if (ItemList.getEntryCount(detailName) == 0) {
                        int top = panelRect2[1] + 5 + 3 * lineHeight;
                        int rowHeight = lineHeight > buttonWidth ? lineHeight : buttonWidth;
                        ItemList.addItem(detailName, buttons[0], Painter.originX + panelRect2[2] - buttonSize, top);
                        ItemList.addItem(detailName, buttons[1], Painter.originX + panelRect2[2] - buttonSize, top + rowHeight);
                        ItemList.addItem(detailName, buttons[2], Painter.originX + panelRect2[2] - buttonSize, top + rowHeight * 2);
                        ItemList.addItem(detailName, buttons[3], Painter.originX + panelRect2[2] - buttonSize, top + rowHeight * 3);
                    }
                    ScrollView.create(detailName);
                    ScrollView.setBounds(detailName, new short[]{panelRect2[0], panelRect2[1], panelRect2[2], frameShort});
                    int rowHeight = lineHeight > buttonWidth ? lineHeight : buttonWidth;
                    // The height is four text lines, four button rows and 10 pixels. With
                    // lineHeight 20 and rowHeight 24 that is 80 + 96 + 10 = 186.
                    ScrollView.setContentSize(detailName, panelRect2[2], 4 * lineHeight + (rowHeight << 2) + 10);
                    // battleOutcome 1 or 2 is used once and reset to 0. Later entries to this tab
                    // fall through to the folderIds check.
                    if (battleOutcome == 1) {
                        StatusText.set(StatusText.outcomeText);
                        battleOutcome = 0;
                    } else if (battleOutcome == 2) {
                        StatusText.set("");
                        battleOutcome = 0;
                    } else if (null != folderIds[currentIndex] && folderIds[currentIndex].equals("\u6211\u519b\u80dc\u5229!")) {
                        if (bodyBytes[currentIndex] == 1) {
                            StatusText.set(StatusText.winTextType1);
                        } else if (bodyBytes[currentIndex] == 5) {
                            StatusText.set(StatusText.winTextType5);
                        } else {
                            StatusText.set(StatusText.winText);
                        }
                    } else {
                        StatusText.set("");
                    }
                } else if (detailMode != 1 && detailMode == 2) {
                    String geneName = "battleGene";
                    ListView.create("battleGene");
                    // Rows are added only when setBounds returns 0, one row of height 60 per
                    // detail text of the current entry.
                    if (ListView.setBounds(geneName, new short[]{panelRect2[0], panelRect2[1], panelRect2[2], frameShort}) == 0
                            && detailTexts != null && detailTexts[currentIndex] != null) {
                        for (int row = 0; row < detailTexts[currentIndex].length; row++) {
                            ListView.addRow(geneName, 60);
                        }
                    }
                }
            }
            // A confirm acts on the selected list entry. Entry 0 opens the result view, entry 1
            // the process screen, entry 2 sends a request and returns 0 (not in altMode), and
            // entry 3 returns 0.
            if (inputState == 2 || confirmed != 0) {
                if (battleStep == 1) {
                    byte selected;
                    if ((selected = ItemList.getSelectedIndex(tabName)) == 0) {
                        // When the battle is not active and bodyBytes is 5 or 11, a message is
                        // shown and the result view is not opened.
                        if (!battleActive && bodyBytes[currentIndex] == 5) {
                            Painter.showMessage(I18n.translate(1717, "di_\u63d0\u793a\u653b\u6253\u7ed3\u679c", null));
                        } else if (!battleActive && bodyBytes[currentIndex] == 11) {
                            Painter.showMessage(I18n.translate(1718, "di_\u63d0\u793a\u4e0a\u8f6e\u7ed3\u679c", null));
                        } else {
                            // The result request is sent only while enemyTexts has nothing for
                            // this entry. Otherwise the view opens without a new request.
                            if (enemyTexts[currentIndex] == null) {
                                long id = battleId;
                                String packetName = "reqFightResult";
                                // The same packet name has to be used in begin, putLong, toBytes
                                // and end, because it is the key for the packet being built.
                                Packet.begin("reqFightResult");
                                Packet.putLong(packetName, id);
                                byte[] payload = Packet.toBytes(packetName);
                                Packet.end(packetName);
                                Connection.send((short) 4383, payload);
                            }
                            showBattleResult();
                            battlePhase = 2;
                            battleOutcome = 0;
                        }
                    } else if (selected == 1) {
                        showProcessScreen(0);
                        battlePhase = 1;
                        courseTexts = null;
                        openBattle(battleId, 1);
                    } else if (selected == 2) {
                        if (!altMode) {
                            sendRequest(0, -1, costTable[0][currentIndex]);
                            Painter.showNotice(I18n.translate(1686, "di_\u8054\u7f51\u5220\u67d0\u90ae\u4ef6", null));
                            return 0;
                        }
                    } else if (selected == 3) {
                        return 0;
                    }
                } else if (battleStep == 0 && detailMode == 0) {
                    handleBattleDetail();
                }
            }
            return -1;
        }
        if (battlePhase == 1) {
            // handleProcessInput returning 0 leaves the process screen and brings back the report
            // tabs.
            if (handleProcessInput() == 0) {
                battlePhase = 0;
                // The selected tab is read before layoutBattle and set back afterwards, but only
                // if it lies in 0..2.
                int selectedTab = TabBar.getSelected("battle");
                layoutBattle();
                int tab = selectedTab;
                if (selectedTab >= 0 && tab < 3) {
                    // Setting detailMode to -1 makes the next step see a tab change, so that tab's
                    // widgets are rebuilt.
                    detailMode = -1;
                    TabBar.setSelected("battle", tab);
                }
            }
        } else if (battlePhase == 2) {
            int confirmed = 0;
            int inputState;
            if ((inputState = Painter.getInputState()) == 0) {
                int scrollResult;
                // In the result view, detailState 0 means the content is scrolling. A scroll
                // result of 2, or state[3] reaching state[7], moves to detailState 1.
                if ((scrollResult = ScrollView.handleInput("battle", detailState == 0 ? 3 : 2)) == 2
                        || ScrollView.getState("battle")[3] >= ScrollView.getState("battle")[7] && detailState == 0) {
                    detailState = 1;
                    if (scrollResult == 2) {
                        Keys.clear();
                    }
                }
                // A pointer press inside buttonRect2, or key 262144, also jumps to detailState 1
                // and consumes the input.
                if (Keys.isPressedIn(1, buttonRect2[0], buttonRect2[1], buttonRect2[2], buttonRect2[3])) {
                    Painter.clearInput();
                    detailState = 1;
                    Keys.clear();
                } else if (Keys.isPressed(262144)) {
                    Painter.clearInput();
                    detailState = 1;
                    Keys.clear();
                } else if (detailState == 1) {
                    if (Keys.isPressed(1)) {
                        detailState = 0;
                    } else if (Keys.isPressed(65536)) {
                        confirmed = 1;
                    }
                }
            }
            int result;
            if (confirmed != 0 || inputState == 2) {
                // The result view closes only from detailState 1. A confirm in state 0 just clears
                // the keys and stays.
                if (detailState == 1) {
                    result = 0;
                } else {
                    Keys.clear();
                    result = -1;
                }
            } else {
                result = -1;
            }
            if (result == 0) {
                battlePhase = 0;
            }
        } else if (battlePhase == 3) {
            String tabName = "enemylose";
            int confirmed = 0;
            int result;
            // The labelled block lets an early exit set result to -1 and skip the remaining
            // handling, while still reaching the phase check after it.
            input: {
                int inputState;
                if ((inputState = Painter.getInputState()) == 0) {
                    byte previousTab = bonusByteB;
                    TabBar.update(tabName, 3);
                    bonusByteB = (byte) TabBar.getSelected(tabName);
                    // Unlike phase 0, a release of key code 1 also returns focus to the content
                    // here.
                    if (bonusByteA == 1 && ItemList.getSelectedIndex(tabName) == 0 && (Keys.isPressed(1) || Keys.wasReleased(1))) {
                        bonusByteA = 0;
                        Keys.clear();
                    }
                    if (Keys.isPressed(262144)) {
                        bonusByteA = 1;
                        Painter.clearInput();
                        ItemList.setSelectedIndex(tabName, ItemList.getItemCount(tabName) - 1);
                        Keys.clear();
                        result = -1;
                        break input;
                    }
                    String action;
                    if ((action = ItemList.handleInput(tabName, bonusByteA == 1 ? 3 : 2)).endsWith("2")) {
                        confirmed = 1;
                        Keys.clear();
                    } else if (action.endsWith("1")) {
                        bonusByteA = 1;
                        Keys.clear();
                        result = -1;
                        break input;
                    }
                    if (previousTab == bonusByteB) {
                        int nextStep = -1;
                        if (bonusByteB == 0) {
                            String geneName = "battleloseGene";
                            int geneAction = ListView.handleInput("battleloseGene", bonusByteA == 0 ? 3 : 2);
                            int geneResult;
                            if (ListView.getItemCount(geneName) <= 0 && bonusByteA == 0) {
                                geneResult = 1;
                            } else if (geneAction == ListView.getItemCount(geneName) && bonusByteA == 0) {
                                bonusByteA = 1;
                                Keys.clear();
                                geneResult = 1;
                            } else if (geneAction <= -100) {
                                bonusByteA = 0;
                                Keys.clear();
                                geneResult = 0;
                            } else if (geneAction >= 10000) {
                                bonusByteA = 0;
                                Keys.clear();
                                geneResult = 0;
                            } else {
                                geneResult = -1;
                            }
                            nextStep = geneResult;
                        } else if (bonusByteB == 1) {
                            int scrollResult;
                            int scrollStep;
                            // Focus moves to the item list once the scroll result is 2, or once
                            // state[3] has reached state[7] while the content has focus.
                            if ((scrollResult = ScrollView.handleInput("battle", bonusByteA == 0 ? 3 : 2)) != 2
                                    && (ScrollView.getState("battle")[3] < ScrollView.getState("battle")[7] || bonusByteA != 0)) {
                                scrollStep = -1;
                            } else {
                                Keys.clear();
                                scrollStep = 1;
                            }
                            nextStep = scrollStep;
                        }
                        if (nextStep >= 0) {
                            bonusByteA = (byte) nextStep;
                        }
                    } else if (bonusByteB == 0) {
                        String geneName = "battleloseGene";
                        ListView.create("battleloseGene");
                        // Rows are added only when setBounds returns 0. altMode takes its count
                        // from enemyNames, otherwise from attachNames of the current entry.
                        if (ListView.setBounds(geneName, new short[]{panelRect2[0], panelRect2[1], panelRect2[2], (short) panelHeight}) == 0) {
                            if (altMode) {
                                if (enemyNames != null) {
                                    for (int row = 0; row < enemyNames.length; row++) {
                                        ListView.addRow(geneName, 60);
                                    }
                                }
                            } else if (attachNames != null && attachNames[currentIndex] != null) {
                                for (int row = 0; row < attachNames[currentIndex].length; row++) {
                                    ListView.addRow(geneName, 60);
                                }
                            }
                        }
                    } else if (bonusByteB == 1) {
                        ScrollView.create("battle");
                        ScrollView.setBounds("battle", new short[]{panelRect2[0], (short) (panelRect2[1] + 5), panelRect2[2], (short) (panelHeight - 10)});
                        int ownCount = 0;
                        short[][] ownUnits = null;
                        short[][] extraUnits = null;
                        // altMode uses the altOwn and altEnemy tables; otherwise the per-entry
                        // arrays for currentIndex are used. A table left null counts as no units.
                        if (altMode) {
                            ownUnits = altOwn;
                            extraUnits = altEnemy;
                        } else {
                            if (unitCounts != null && altUnitArrays[currentIndex] != null) {
                                ownUnits = altUnitArrays[currentIndex];
                            }
                            if (enemyUnitArrays != null && enemyUnitArrays[currentIndex] != null) {
                                extraUnits = enemyUnitArrays[currentIndex];
                            }
                        }
                        if (ownUnits != null) {
                            ownCount = ownUnits.length;
                        }
                        // Own units plus those extra units whose id is not already among them
                        int total = ownCount;
                        // The first pass only counts, so unitIds can be sized exactly before the
                        // second pass fills it. The two passes must keep the same uniqueness test.
                        if (extraUnits != null) {
                            for (int extra = 0; extra < extraUnits.length; extra++) {
                                int unique = 1;
                                for (int own = 0; own < ownCount; own++) {
                                    // If ownUnits is null, ownCount is 0 and this loop never reads
                                    // ownUnits. Extra ids are compared only with own ids, not with
                                    // each other. Own {3,7} and extra {7,9,9} give 4 ids: 3, 7, 9,
                                    // 9.
                                    if (extraUnits[extra][0] == ownUnits[own][0]) {
                                        unique = 0;
                                        break;
                                    }
                                }
                                if (unique != 0) {
                                    total++;
                                }
                            }
                        }
                        unitIds = new short[total];
                        int filled = 0;
                        if (ownUnits != null) {
                            filled = ownUnits.length;
                            for (int own = 0; own < filled; own++) {
                                unitIds[own] = ownUnits[own][0];
                            }
                        }
                        if (extraUnits != null) {
                            int next = filled;
                            for (int extra = 0; extra < extraUnits.length; extra++) {
                                int unique = 1;
                                // filled equals ownCount from the counting pass, so next never
                                // goes past total.
                                for (int own = 0; own < filled; own++) {
                                    if (extraUnits[extra][0] == ownUnits[own][0]) {
                                        unique = 0;
                                        break;
                                    }
                                }
                                if (unique != 0) {
                                    unitIds[next++] = extraUnits[extra][0];
                                }
                            }
                        }
                        // The content has one line per id plus one more. Four ids at lineHeight 20
                        // give 100.
                        int contentHeight = lineHeight * unitIds.length + lineHeight;
                        ScrollView.setContentSize("battle", panelWidth - 10, contentHeight);
                    }
                }
                // This view closes only when its item list has focus (bonusByteA 1) and a confirm
                // or input state 2 arrives.
                if ((inputState == 2 || confirmed != 0) && bonusByteA == 1) {
                    result = 0;
                } else {
                    result = -1;
                }
            }
            int outcome = result;
            if (result == 0) {
                battlePhase = 0;
            }
        } else if (battlePhase == 4) {
            String tabName = "enemyEnelose";
            int confirmed = 0;
            int result;
            input: {
                int inputState;
                if ((inputState = Painter.getInputState()) == 0) {
                    int previousTab = bonusTotal;
                    TabBar.update(tabName, 3);
                    // bonusTotal holds the selected tab and bonusIndex the focus flag for this
                    // view, used like bonusByteB and bonusByteA in phase 3.
                    bonusTotal = (byte) TabBar.getSelected(tabName);
                    if (bonusIndex == 1 && ItemList.getSelectedIndex(tabName) == 0 && (Keys.isPressed(1) || Keys.wasReleased(1))) {
                        bonusIndex = 0;
                        Keys.clear();
                    }
                    if (Keys.isPressed(262144)) {
                        Painter.clearInput();
                        bonusIndex = 1;
                        ItemList.setSelectedIndex(tabName, ItemList.getItemCount(tabName) - 1);
                        Keys.clear();
                        result = -1;
                        break input;
                    }
                    String action;
                    if ((action = ItemList.handleInput(tabName, bonusIndex == 1 ? 3 : 2)).endsWith("2")) {
                        confirmed = 1;
                        Keys.clear();
                    } else if (action.endsWith("1")) {
                        bonusIndex = 1;
                        Keys.clear();
                        result = -1;
                        break input;
                    }
                    if (previousTab == bonusTotal) {
                        int nextStep = -1;
                        if (bonusTotal == 0) {
                            String geneName = "battleEneGene";
                            int geneAction = ListView.handleInput("battleEneGene", bonusIndex == 0 ? 3 : 2);
                            int geneResult;
                            if (ListView.getItemCount(geneName) <= 0 && bonusIndex == 0) {
                                geneResult = 1;
                            } else if (geneAction == ListView.getItemCount(geneName) && bonusIndex == 0) {
                                bonusIndex = 1;
                                Keys.clear();
                                geneResult = 1;
                            } else if (geneAction <= -100) {
                                bonusIndex = 0;
                                Keys.clear();
                                geneResult = 0;
                            } else if (geneAction >= 10000) {
                                bonusIndex = 0;
                                Keys.clear();
                                geneResult = 0;
                            } else {
                                geneResult = -1;
                            }
                            nextStep = geneResult;
                        } else if (bonusTotal == 1) {
                            int scrollResult;
                            int scrollStep;
                            if ((scrollResult = ScrollView.handleInput("battle", bonusIndex == 0 ? 3 : 2)) != 2
                                    && (ScrollView.getState("battle")[3] < ScrollView.getState("battle")[7] || bonusIndex != 0)) {
                                scrollStep = -1;
                            } else {
                                Keys.clear();
                                scrollStep = 1;
                            }
                            nextStep = scrollStep;
                        }
                        if (nextStep >= 0) {
                            bonusIndex = (byte) nextStep;
                        }
                    } else if (bonusTotal == 0) {
                        String geneName = "battleEneGene";
                        ListView.create("battleEneGene");
                        if (ListView.setBounds(geneName, new short[]{panelRect2[0], panelRect2[1], panelRect2[2], (short) panelHeight}) == 0) {
                            if (altMode) {
                                if (enemyGeneList != null) {
                                    for (int row = 0; row < enemyGeneList.length; row++) {
                                        ListView.addRow(geneName, 60);
                                    }
                                }
                            } else if (attachTable != null && attachTable[currentIndex] != null) {
                                for (int row = 0; row < attachTable[currentIndex].length; row++) {
                                    ListView.addRow(geneName, 60);
                                }
                            }
                        }
                    } else if (bonusTotal == 1) {
                        ScrollView.create("battle");
                        ScrollView.setBounds("battle", new short[]{panelRect2[0], (short) (panelRect2[1] + 5), panelRect2[2], (short) (panelHeight - 10)});
                        // The height stays 0 when there is no unit data for this view. That gives
                        // the scroll view an empty content area.
                        int contentHeight = 0;
                        if (altMode) {
                            if (enemyCells != null) {
                                contentHeight = enemyCells.length * lineHeight;
                            }
                        } else if (enemyUnits != null && enemyUnits[currentIndex] != null) {
                            contentHeight = enemyUnits[currentIndex].length * lineHeight;
                        }
                        ScrollView.setContentSize("battle", panelWidth - 10, contentHeight);
                    }
                }
                if ((inputState == 2 || confirmed != 0) && bonusIndex == 1) {
                    result = 0;
                } else {
                    result = -1;
                }
            }
            int outcome = result;
            if (result == 0) {
                battlePhase = 0;
            }
        }
        return -1;
    }
}
