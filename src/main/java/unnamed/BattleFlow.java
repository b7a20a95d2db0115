package unnamed;

public class BattleFlow {

    /**
     * These sizes are read once, when the class is first initialized. Later display changes are
     * not reflected unless the fields are assigned again.
     */
    /**
     * Screen metrics are read once when the class loads; the layouts below are derived from these
     * values.
     */
    /**
     * Screen metrics are read once at class initialization and do not follow later changes.
     */
    private static int screenWidth = Display.getWidth();
    private static int baseHeight = Display.getHeight();
    private static int lineHeight = TextMetrics.getLineHeight();
    private static int buttonWidth = Painter.scale(8);
    /**
     * Integer division truncates, so this scales 5 pixels per 240 of width: 240 gives 5, 480 gives
     * 10, 320 gives 6 (1600/240 = 6.67). Static fields initialize in textual order, so this must
     * stay below screenWidth and above the two fields that use it.
     */
    /**
     * Integer division: a 240 px screen gives 5, and a 320 px screen gives 6.
     */
    /**
     * Scales with screen width and truncates: 240 pixels give 5, 320 give 6, 480 give 10. These
     * sizes are read once when the class loads and are not updated afterwards.
     */
    /**
     * Integer arithmetic scales the padding with screen width: 240 gives 5 and 480 gives 10. BTN_W
     * and POPUP_H read this value, so they must stay declared after it, or Java rejects the
     * forward reference.
     */
    private static int lineHeight2 = (5 * screenWidth) / 240;
    private static int composeGap = 0;
    /**
     * Stays 0 until layoutBattle or showProcessScreen computes it from the current area width.
     */
    private static int panelWidth = 0;
    private static int panelHeight = 0;
    /**
     * With a width of 240 this is 40 + 2*5 = 50, and the bottom bar below is 60 + 2*5 = 70.
     */
    /**
     * At a width of 480 this is 60, and the bottom bar below is 80.
     */
    /**
     * Button width: 40 plus buttonMargin on each side.
     */
    /**
     * Relies on textual initializer order: lineHeight2 is set above before this reads it. For
     * example, lineHeight2 = 5 gives 40 + 10 = 50.
     */
    /**
     * With a padding of 5 this gives 50; the process and result screens use it to size and place
     * their small buttons.
     */
    /** 按钮大小（正方形） */
    private static int buttonSize = (40 + 2 * lineHeight2);
    /**
     * With a padding of 5 this gives 70. The two wide buttons on the result screen add 30 to it.
     */
    private static int POPUP_H = 60 + 2 * lineHeight2;
    /**
     * 0 is the main page. The constants below name the other page states, and update() dispatches
     * on them.
     */
    private static int currentState;
    /**
     * These state codes are plain mutable ints rather than constants. No state here uses the value
     * 6, and STATE_DIALOG is 7.
     */
    private static int STATE_INIT = 0;
    private static int STATE_MENU = 1;
    private static int STATE_LIST = 2;
    private static int STATE_DETAIL = 3;
    private static int STATE_COMPOSE = 4;
    private static int STATE_CONFIRM = 5;
    private static int STATE_DIALOG = 7;
    /**
     * Each row holds a pair of codes, and every value fits in a short.
     */
    private static short[][] codePairs = {
        {2332, 2327},
        {2333, 2328},
        {2334, 2329},
        {2335, 2330},
        {10587, 2638}
    };
    private static short[] backRect2;
    private static short[] headerRect;
    private static short[] panelRect;
    private static short[] closeButtonRect;
    private static short[] firstButtonRect;
    private static short[] secondButtonRect;
    private static byte bulkAction;
    private static byte bulkTarget;
    private static byte topFocus;
    private static byte currentMenu;
    private static short itemHeight;
    private static byte buttonFocus;
    private static short[] allTabRect;
    private static short[] docRect1;
    private static short[] docRect2;
    private static short[] docRect3;
    private static byte docTab;
    private static short[] mailTab1Rect;
    private static short[] mailTab2Rect;
    private static short[] mailTab3Rect;
    private static byte mailTab;
    private static boolean restoreMailTab;
    private static byte savedMailTab;
    private static byte receiverMode;
    private static short[] composeButton1Rect;
    private static short[] composeButton2Rect;
    private static short[] composeSendRect;
    /** 收件人 */
    private static String receiverText = "";
    private static String titleText = "";
    private static String contentText = "";
    /**
     * These arrays are public and can be replaced or changed from outside the class.
     */
    public static String[] menuLabels;
    public static byte[] cachedPayload;
    public static byte[] imageBytesB;
    public static String[] detailLabels;
    private static long[] recordIds;
    private static short[] recordPowers;
    public static boolean loaded;
    private static byte choiceState;
    private static short[] sysTab1Rect;
    private static short[] sysTab2Rect;
    private static short[] sysTab3Rect;
    private static short[] sysTab4Rect;
    private static byte sysTab;
    private static int[] menuRect;
    /**
     * 0 is the question tab, 1 the Navigator tab; only these two values are handled.
     */
    private static int serviceTab;
    private static int serviceFocus;
    private static short[] serviceTab1Rect;
    private static short[] faqHelpRect;
    private static short[] serviceActionRect;
    /**
     * Index into itemIds and the arrays parallel to it; -1 means no row is selected.
     */
    private static int selectedIndex;
    private static long[] itemIds;
    /**
     * This array, itemIds and the arrays below up to replyTimes are parallel. Index i describes
     * one list entry, so any change in length or order must be applied to all of them together.
     */
    private static String[] itemTitles;
    /**
     * One status per entry, parallel to itemIds. paint uses each value as an index into
     * replyLabels, so every value must be a valid index there.
     */
    private static byte[] courseTypes;
    /**
     * Per entry cooldown length; 0 means no cooldown, and a cooldown is reset to 0 once it has
     * elapsed.
     */
    private static long[] itemCooldowns;
    /**
     * Per entry, the time the cooldown is measured from; its units are those of
     * Display.currentTime().
     */
    private static long[] endTimes;
    private static byte[] courseDone;
    private static long[] durationLongs;
    /**
     * Six labels for indices 0 to 5. Indices 0 and 1 use the same text id, as do 3 and 4. The
     * lookups run once at class initialization, so text loaded later does not update this array.
     */
    private static String[] replyLabels = {
        TextTable.get(2343, "di_\u672a\u56de\u590d", null),
        TextTable.get(2343, "di_\u672a\u56de\u590d", null),
        TextTable.get(2342, "di_\u5df2\u56de\u590d", null),
        TextTable.get(2341, "di_\u672a\u8bc4\u4ef7", null),
        TextTable.get(2341, "di_\u672a\u8bc4\u4ef7", null),
        TextTable.get(2340, "di_\u5df2\u8bc4\u4ef7", null)
    };
    /**
     * 0 is the list, 1 the new-question form, 2 the entry detail; both handleAction and paint
     * branch on it.
     */
    private static byte pendingState;
    private static String[] categoryNames;
    private static String[][] faqQuestions;
    /**
     * 1-based index into categoryNames; 0 and -1 mean none chosen. A value equal to
     * categoryNames.length selects the last category, which uses the free-text autoFaqTitle
     * instead of a preset question.
     */
    private static int cachedIndexA;
    /**
     * 1-based index into faqQuestions[cachedIndexA - 1]; 0 and -1 mean none chosen. A value equal
     * to that row's length again means the free-text title.
     */
    private static int cachedIndexB;
    private static String autoFaqTitle;
    private static String detailText;
    private static String faqPhone;
    private static boolean awaitingFaqChoice;
    private static byte faqChoiceStep;
    private static byte[][] dataBlocksA;
    private static byte[][] dataBlocksB;
    private static String[][] nameTable;
    private static String[][] nameTableB;
    private static long[][] replyTimes;
    private static boolean autoMode;
    private static String activeName;
    private static short[] cancelRect;
    private static short[] gridShortsB;
    private static short[] confirmRect;
    private static boolean awaitingInput;
    private static short[] feedbackRect;
    private static String closingText;
    /**
     * Score sent with sendSolveAndPraise; actions 2, 3 and 4 set it to 3, 2 and 1.
     */
    private static byte gridByte;
    private static String commentText;
    private static short[] csRect0;
    private static short[] csRect1;
    private static short[] csRect2;
    private static short[] commentRect;
    private static short[] backRect;
    private static short[] csRectSend;
    private static boolean busy;
    /**
     * Index into LoginScreen.friendNames and bulletinDetails; -1 means nothing is selected.
     */
    private static int highlightIndex;
    private static boolean locked;
    private static int[][] matrixInts;
    private static short[] listRect;
    private static long[] keyList;
    private static byte actionCode;
    private static int currentIndex;
    private static short[] deleteButtonRect;
    private static short[] buttonRect2;
    private static byte detailState;
    private static byte frameByteB;
    private static byte battlePhase;
    private static String processText;
    private static byte processFocus;
    private static byte processSource;
    private static short[] panelRect2;
    private static byte detailMode;
    private static byte battleStep;
    private static short detailHeight;
    /**
     * Each row holds two ids, and there are three rows.
     */
    /**
     * One pair of image ids per tab. showBattleResult reads the rows in order, so the row count
     * must cover its tab loop.
     */
    private static short[][] tabImages = {
        {2385, 2384},
        {2389, 2388},
        {2357, 2356}
    };
    private static int hitCount;
    private static int itemBase;
    /**
     * reset() sets this back to false along with the state.
     */
    private static boolean battleActive = false;
    private static int battleOutcome = 0;
    private static byte bonusByteA;
    private static byte bonusByteB;
    /**
     * Tab codes for the captured-generals and lost-troops panel.
     */
    private static short[][] codePairsB = {
        {3090, 3089},
        {3098, 3097}
    };
    private static short[] unitIds;
    //各种兵种表
    private static int bonusIndex;
    private static int bonusTotal;
    /**
     * Tab codes for the captives and enemies-killed panel.
     */
    private static short[][] codePairsC = {
        {3092, 3091},
        {3104, 3103}
    };
    private static byte bonusByteC;
    private static long[][] costTable;
    private static byte[][] histogramBytes;
    private static long[][] histogramB;
    /** 发件人名称 */
    private static String histogramNamesA[][];
    private static String[][] mailSubjects;
    /** 邮件正文 */
    private static String[][] bodyTable;
    private static long[][] battleValues;
    private static byte[][] flagTable;
    private static boolean hasMailData;
    private static byte bodyBytes[];
    private static String[] folderNames;
    private static String[] folderIds;
    private static String[][] attachTable;
    private static String[][] attachNames;
    private static int[] savedClip;
    private static short enemyUnits[][][];
    private static int[] unitCounts;
    private static short altUnitArrays[][][];
    private static short enemyUnitArrays[][][];
    private static String[] historyLabels;
    private static String[][] detailTexts;
    private static String[] enemyTexts;
    private static int historyCount;
    private static String singleTarget;
    private static String singleResult;
    private static String[] enemyGeneList;
    private static String enemyNames[];
    private static int ownCount;
    private static short enemyCells[][];
    private static int enemyCount;
    private static short altOwn[][];
    private static short altEnemy[][];
    private static String[] commanderRewards;
    private static int pendingMode;
    private static boolean altMode = false;
    /**
     * Starts at -1, and reset() does not change it.
     */
    private static long courseId = -1L;
    private static int courseGroup;
    private static int currentPage;
    private static int lineCount;
    private static int coursePages;
    private static String courseTexts[];
    private static int courseCursor;
    private static String commanderName;
    /**
     * Passed as the target id to sendDelMsg from both detail panels.
     */
    static long battleId;
    private static short[] composeButton3Rect;
    private static short[] recipientField;
    private static short[] titleField;
    private static short[] contentField;

    // Resets the shared UI modules and returns to the initial state.
    public static void reset() {
        MenuBar.reset();
        TouchInput.reset();
        ScrollView.reset();
        PopupBox.reset();
        // The literal 0 here has the same value as STATE_INIT.
        currentState = 0;
        battleActive = false;
        // currentState and battleActive are cleared before init() runs, so init() always starts
        // from state 0 with no active battle.
        init();
        TitleBar.setMode(1, false);
        InputBox.setVisible(false);
        // This runs after init(), so altMode ends up false even if init() sets it.
        altMode = false;
    }
    // Menu screen with a list page, a document page, a mail page, a system page and a
    // customer-service page. update() runs once per frame and routes input to the active page.

    /**
     * A 240 px screen gives a tab width of 50 here and 70 for serviceTabWidth.
     */


    /**
     * Runs one frame of the menu and returns -1 only when the menu should close; every other path
     * returns 0. Handlers are tried in priority order: an open dialog, a wait dialog, a pending
     * request and a pending FAQ choice each take the whole frame. Only after those does the active
     * pageState get input.
     */
    public static int update() {
        if (Ui.dialogShowing) {
            if (autoMode) {
                int dialogResult;
                if ((dialogResult = Ui.getDialogResult()) == 0) {
                    // Confirming the solve dialog sends the selected ticket as solved with a zero
                    // rating and an empty comment. selectedTicket must index ticketIds here.
                    sendSolveAndPraise(itemIds[selectedIndex], (byte) 0, (short) 0, "");
                    autoMode = false;
                    Ui.setDialogVisible(false);
                } else if (dialogResult == 1) {
                    autoMode = false;
                    Ui.setDialogVisible(false);
                }
            } else if (Ui.getDialogResult() == 0) {
                Ui.setDialogVisible(false);
            }
        } else if (busy) {
            // The wait flag clears either when polling reports 0 or when the dialog's own state
            // has dropped to 0, so a dialog closed elsewhere does not leave the menu blocked.
            if (WaitDialog.poll() == 0) {
                busy = false;
            } else if (WaitDialog.state == 0) {
                busy = false;
            }
        } else if (locked) {
            // The bulletin's text page holds all page input until it is closed.
            if (DialogManager.update() >= 0) {
                locked = false;
            }
        } else if (awaitingFaqChoice) {
            // The choice dialog reports a confirmed selection with a state ending in "2"
            String choiceState = ChoiceDialog.getState("ChooseFAQ", 3);
            // A choice counts as made only when the dialog state ends in "2"; until then choice
            // stays -1 and the dialog is polled again next frame.
            byte choice = choiceState.endsWith("2") ? ChoiceDialog.getSelectedIndex("ChooseFAQ") : (byte) -1;
            if (choice >= 0) {
                awaitingFaqChoice = false;
                // faqChoiceStep selects which list the shared "ChooseFAQ" dialog was showing: 0 is
                // categories, 1 is questions within faqCategory.
                if (faqChoiceStep == 0) {
                    cachedIndexA = choice;
                    if (choice == 0) {
                        // Choosing category 0 leaves the frame at once. waitingFaqChoice is
                        // already cleared, and faqQuestion, the title text and the focus keep
                        // their old values.
                        return 0;
                    }
                    cachedIndexB = -1;
                    autoFaqTitle = "";
                    serviceFocus = 5;
                } else if (faqChoiceStep == 1) {
                    cachedIndexB = choice;
                    // Category indices start at 1 for faqQuestions, so category c reads
                    // faqQuestions[c - 1]. A choice equal to that question count is the entry
                    // after the last listed question, and it opens free-text title input instead
                    // of picking a stored question.
                    if (choice != 0 && cachedIndexB == faqQuestions[cachedIndexA - 1].length) {
                        Input.openTextInput("autoFAQtitledetail_input",
                                "\u8bf7\u8f93\u5165\u4f60\u60f3\u8981\u63cf\u8ff0\u7684\u95ee\u9898", autoFaqTitle, 0, 2, 20, 0,
                                false);
                    }
                    serviceFocus = 1;
                }
            }
        } else if (currentState == 0) {
            int command = Ui.getCommand();
            int confirmPressed = 0;
            if (command == 0) {
                // The close button accepts touches only outside rating mode. On the service page
                // it also needs the ticket list view (tab 0, view 0) or the query tab, so the
                // ticket detail and FAQ views can reuse that area.
                if (!awaitingInput && (currentMenu != 4 || currentMenu == 4 && serviceTab == 0 && pendingState == 0
                        || currentMenu == 4 && serviceTab == 1)
                        && Input.isTouched(1, closeButtonRect[0], closeButtonRect[1], closeButtonRect[2], closeButtonRect[3])) {
                    topFocus = 1;
                    Ui.consumeTouch();
                    Input.consumeKeys();
                } else if (!Input.isKeyPressed(262144) && RequestQueue.getBlockState() != 1) {
                    // topFocus 1 means the top close control has focus. Keys move between it and
                    // the page, and key 65536 sets confirmPressed, which is acted on after the
                    // page handlers.
                    if (topFocus != 0) {
                        if (Input.isKeyPressed(1)) {
                            topFocus = 0;
                            Input.consumeKeys();
                        } else if (Input.isKeyPressed(2)) {
                            topFocus = 1;
                            Input.consumeKeys();
                        } else if (Input.isKeyPressed(65536)) {
                            Input.consumeKeys();
                            confirmPressed = 1;
                        }
                    }
                    if (!awaitingInput) {
                        TabBar.update("menu", 2);
                    }
                    byte selectedMenu = (byte) TabBar.getSelected("menu");
                    // The refresh request is read and cleared in the same frame, so it fires once.
                    // On the service page (menu 4) it is dropped without a rebuild.
                    boolean refresh = hasMailData;
                    hasMailData = false;
                    // A rebuild runs when the tab bar selection changes, when a refresh was asked
                    // for, or when the layout is dirty. The page then gets its input only from the
                    // next frame on.
                    if (refresh && currentMenu != 4 || selectedMenu != currentMenu || isReady()) {
                        currentMenu = selectedMenu;
                        if (currentMenu == 0) {
                            // Two text lines plus padding, but never under 50. For example,
                            // lineHeight 16 gives 36, raised to 50; lineHeight 24 gives 52.
                            itemHeight = (short) (2 * (lineHeight + 2));
                            if (itemHeight < 50) {
                                itemHeight = 50;
                            }
                            ListBox.clearAll();
                            // listIds must be replaced together with the list items, because item
                            // indices from ListBox are used as indices into listIds.
                            keyList = getRecordIds(0);
                            if (ListBox.create("all", panelRect) == 0) {
                                for (int index = 0; index < keyList.length; index++) {
                                    ListBox.addItem("all", itemHeight);
                                }
                            }
                            buttonFocus = 0;
                            topFocus = 0;
                            Screen.repaint();
                        } else if (currentMenu == 1) {
                            itemHeight = (short) (2 * (lineHeight + 2));
                            if (itemHeight < 50) {
                                itemHeight = 50;
                            }
                            ListBox.clearAll();
                            ListBox.create("doc",
                                    new short[]{panelRect[0], (short) (panelRect[1] + Ui.scaledHeight(12) + 10),
                                            panelRect[2], (short) (panelRect[3] - Ui.scaledHeight(12))});
                            // With screenWidth 240, scaleUnit is 5 and tabW is 50. Four tabs plus
                            // 15 px of gaps then need 215 px of panel width.
                            int tabW = 40 + 2 * lineHeight2;
                            int tabGap = 5;
                            // The gap test uses the width before the 82-to-90 widening below, so a
                            // widened tab row can be wider than the check assumed.
                            if (tabW * 4 + 15 > panelRect[2]) {
                                tabGap = 0;
                            }
                            // tabW is 82 only when scaleUnit is 21, which means screen widths 1008
                            // to 1055. Only that case is widened to 90.
                            if (tabW == 82) {
                                tabW += 8;
                            }
                            int tabH = Ui.scaledHeight(12);
                            allTabRect = new short[]{(short) (panelRect[0] + 5), panelRect[1], (short) tabW, (short) tabH};
                            docRect1 = new short[]{(short) (panelRect[0] + 5 + tabW + tabGap), panelRect[1], (short) tabW,
                                    (short) tabH};
                            docRect2 = new short[]{(short) (panelRect[0] + 5 + 2 * (tabW + tabGap)), panelRect[1],
                                    (short) tabW, (short) tabH};
                            docRect3 = new short[]{(short) (panelRect[0] + 5 + 3 * (tabW + tabGap)), panelRect[1],
                                    (short) tabW, (short) tabH};
                            buttonFocus = 0;
                            // -1 is never a real tab. On the next frame previousDocTab equals -1,
                            // and the doc handler treats that as a change and loads tab 0.
                            docTab = -1;
                        } else if (currentMenu == 2) {
                            itemHeight = (short) (2 * (lineHeight + 2));
                            if (itemHeight < 50) {
                                itemHeight = 50;
                            }
                            ListBox.clearAll();
                            ListBox.create("mail",
                                    new short[]{panelRect[0], (short) (panelRect[1] + Ui.scaledHeight(12) + 10),
                                            panelRect[2], (short) (panelRect[3] - Ui.scaledHeight(12))});
                            int tabW = 40 + 2 * lineHeight2;
                            int tabH = Ui.scaledHeight(12);
                            if (tabW == 82) {
                                tabW += 8;
                            }
                            mailTab1Rect = new short[]{(short) (panelRect[0] + 5), panelRect[1], (short) tabW, (short) tabH};
                            mailTab2Rect = new short[]{(short) (panelRect[0] + 5 + tabW + 5), panelRect[1], (short) tabW,
                                    (short) tabH};
                            mailTab3Rect = new short[]{(short) (panelRect[0] + 5 + 2 * (tabW + 5)), panelRect[1],
                                    (short) tabW, (short) tabH};
                            buttonFocus = 0;
                            // Same -1 sentinel as the doc page. restoreMailTab then swaps in
                            // savedMailTab on the next frame after the previous value has been
                            // captured as -1, so the saved tab is loaded rather than treated as
                            // unchanged.
                            mailTab = -1;
                            restoreMailTab = true;
                            receiverMode = 0;
                        } else if (currentMenu == 3) {
                            itemHeight = (short) (2 * (lineHeight + 2));
                            if (itemHeight < 50) {
                                itemHeight = 50;
                            }
                            ListBox.remove("sys");
                            ListBox.create("sys",
                                    new short[]{panelRect[0], (short) (panelRect[1] + Ui.scaledHeight(12) + 10),
                                            panelRect[2], (short) (panelRect[3] - Ui.scaledHeight(12))});
                            int tabW = 40 + 2 * lineHeight2;
                            int tabH = Ui.scaledHeight(12);
                            int tabGap = 5;
                            if (tabW * 4 + 15 > panelRect[2]) {
                                tabGap = 0;
                            }
                            if (tabW == 82) {
                                tabW += 8;
                            }
                            sysTab1Rect = new short[]{(short) (panelRect[0] + 5), panelRect[1], (short) tabW, (short) tabH};
                            sysTab2Rect = new short[]{(short) (panelRect[0] + 5 + tabW + tabGap), panelRect[1], (short) tabW,
                                    (short) tabH};
                            sysTab3Rect = new short[]{(short) (panelRect[0] + 5 + 2 * (tabW + tabGap)), panelRect[1],
                                    (short) tabW, (short) tabH};
                            sysTab4Rect = new short[]{(short) (panelRect[0] + 5 + 3 * (tabW + tabGap)), panelRect[1],
                                    (short) tabW, (short) tabH};
                            buttonFocus = 0;
                            // -1 forces the system handler to load a tab on the next frame; -1 and
                            // 0 both end up on tab 0.
                            sysTab = -1;
                        } else if (currentMenu == 4) {
                            int tabH = Ui.scaledHeight(12);
                            serviceTab1Rect = new short[]{(short) (panelRect[0] + 5), panelRect[1], (short) POPUP_H,
                                    (short) tabH};
                            faqHelpRect = new short[]{(short) (panelRect[0] + 10 + POPUP_H), panelRect[1],
                                    (short) POPUP_H, (short) tabH};
                            serviceActionRect = new short[]{headerRect[0], (short) (headerRect[1] + headerRect[3] + 3),
                                    (short) POPUP_H, (short) buttonWidth};
                            confirmRect = new short[]{panelRect[0], closeButtonRect[1], (short) POPUP_H,
                                    (short) buttonWidth};
                            awaitingInput = false;
                            // Rebuilds the ticket list tab. The service page has no -1 sentinel
                            // and always starts on that tab here.
                            initServiceListTab();
                        }
                    } else {
                        int result = -1;
                        if (currentMenu == 0) {
                            int pageResult;
                            allPage: {
                                if (Input.isTouched(1, firstButtonRect[0], firstButtonRect[1], firstButtonRect[2],
                                        firstButtonRect[3])) {
                                    buttonFocus = 1;
                                    topFocus = 0;
                                    Ui.consumeTouch();
                                    Input.consumeKeys();
                                    pageResult = -1;
                                } else if (Input.isTouched(1, secondButtonRect[0], secondButtonRect[1], secondButtonRect[2],
                                        secondButtonRect[3])) {
                                    buttonFocus = 2;
                                    topFocus = 0;
                                    Ui.consumeTouch();
                                    Input.consumeKeys();
                                    pageResult = -1;
                                } else if (Input.isKeyPressed(8)) {
                                    // Key 8 on this page jumps to menu tab 1. The new page is
                                    // built on the next frame, when the selection differs from
                                    // currentMenu.
                                    TabBar.select("menu", 1);
                                    Input.consumeKeys();
                                    pageResult = 1;
                                } else {
                                    // Focus 0 is the list, 1 and 2 are the two buttons below it
                                    if (buttonFocus != 0) {
                                        if (Input.isKeyPressed(2)) {
                                            if (buttonFocus >= 2) {
                                                pageResult = 1;
                                                break allPage;
                                            }
                                            buttonFocus++;
                                            Input.releaseKeys();
                                        } else if (Input.isKeyPressed(65536)) {
                                            Input.consumeKeys();
                                            openAllItem();
                                        } else if (Input.isKeyPressed(1)) {
                                            buttonFocus--;
                                            Input.releaseKeys();
                                        }
                                    }
                                    int listResult;
                                    // List mode 3 lets the list take navigation when neither the
                                    // top control nor a button has focus, and mode 2 otherwise. A
                                    // result of 10000 or more is an activation. A result of -100
                                    // or less returns focus to the list. A result equal to the
                                    // item count means the cursor moved past the last item, so
                                    // focus drops to the first button.
                                    if ((listResult = ListBox.update("all", topFocus == 0 && buttonFocus == 0 ? 3 : 2)) >= 10000) {
                                        openAllItem();
                                    } else if (listResult <= -100) {
                                        topFocus = 0;
                                        buttonFocus = 0;
                                    } else if (listResult == ListBox.getCount("all") && buttonFocus == 0) {
                                        buttonFocus = 1;
                                    }
                                    pageResult = -1;
                                }
                            }
                            result = pageResult;
                        } else if (currentMenu == 1) {
                            byte previousDocTab = docTab;
                            int pageResult;
                            docPage: {
                                if (Input.isTouched(1, firstButtonRect[0], firstButtonRect[1], firstButtonRect[2],
                                        firstButtonRect[3])) {
                                    buttonFocus = 1;
                                    topFocus = 0;
                                    Ui.consumeTouch();
                                    Input.consumeKeys();
                                } else if (Input.isTouched(1, secondButtonRect[0], secondButtonRect[1], secondButtonRect[2],
                                        secondButtonRect[3])) {
                                    buttonFocus = 2;
                                    topFocus = 0;
                                    Ui.consumeTouch();
                                    Input.consumeKeys();
                                } else if (Input.isTouched(1, allTabRect[0], allTabRect[1], allTabRect[2], allTabRect[3])) {
                                    docTab = 0;
                                    Input.consumeKeys();
                                } else if (Input.isTouched(1, docRect1[0], docRect1[1], docRect1[2], docRect1[3])) {
                                    docTab = 1;
                                    Input.consumeKeys();
                                } else if (Input.isTouched(1, docRect2[0], docRect2[1], docRect2[2], docRect2[3])) {
                                    docTab = 2;
                                    Input.consumeKeys();
                                } else if (Input.isTouched(1, docRect3[0], docRect3[1], docRect3[2], docRect3[3])) {
                                    docTab = 3;
                                    Input.consumeKeys();
                                } else {
                                    // Key 8 past doc tab 3 moves to menu tab 2, and key 4 before
                                    // tab 0 moves to menu tab 0. Otherwise the keys only step
                                    // docTab, and the reload below sees the change.
                                    if (Input.isKeyPressed(8)) {
                                        if (docTab == 3) {
                                            TabBar.select("menu", 2);
                                            Input.consumeKeys();
                                            pageResult = 1;
                                            break docPage;
                                        }
                                        docTab++;
                                    } else if (Input.isKeyPressed(4)) {
                                        if (docTab == 0) {
                                            TabBar.select("menu", 0);
                                            Input.consumeKeys();
                                            pageResult = 1;
                                            break docPage;
                                        }
                                        docTab--;
                                    }
                                    if (buttonFocus != 0) {
                                        if (Input.isKeyPressed(2)) {
                                            if (buttonFocus >= 2) {
                                                pageResult = 1;
                                                break docPage;
                                            }
                                            buttonFocus++;
                                        } else if (Input.isKeyPressed(65536)) {
                                            openDocItem();
                                        } else if (Input.isKeyPressed(1)) {
                                            buttonFocus--;
                                        }
                                        Input.releaseKeys();
                                    }
                                    int listResult;
                                    if ((listResult = ListBox.update("doc", topFocus == 0 && buttonFocus == 0 ? 3 : 2)) >= 10000) {
                                        openDocItem();
                                    } else if (listResult <= -100) {
                                        topFocus = 0;
                                        buttonFocus = 0;
                                    } else if (listResult == ListBox.getCount("doc") && buttonFocus == 0) {
                                        buttonFocus = 1;
                                    }
                                }
                                // The list is rebuilt only when the tab changed this frame or is
                                // still the -1 sentinel. Each rebuild recreates "doc", reloads
                                // listIds for that tab, and returns focus to the list.
                                if (previousDocTab != docTab || docTab == -1) {
                                    if (docTab != 0 && docTab != -1) {
                                        if (docTab == 1) {
                                            ListBox.remove("doc");
                                            ListBox.create("doc",
                                                    new short[]{panelRect[0], (short) (panelRect[1] + Ui.scaledHeight(12)),
                                                            panelRect[2], (short) (panelRect[3] - Ui.scaledHeight(12))});
                                            ListBox.clearItems("doc");
                                            // listIds is reassigned in the same expression that
                                            // sizes the list, so item i always matches listIds[i]
                                            // for the shown tab.
                                            int length = (keyList = collectIdsByType(17, 2)).length;
                                            for (int index = 0; index < length; index++) {
                                                ListBox.addItem("doc", itemHeight);
                                            }
                                        } else if (docTab == 2) {
                                            ListBox.remove("doc");
                                            ListBox.create("doc",
                                                    new short[]{panelRect[0], (short) (panelRect[1] + Ui.scaledHeight(12)),
                                                            panelRect[2], (short) (panelRect[3] - Ui.scaledHeight(12))});
                                            ListBox.clearItems("doc");
                                            int length = (keyList = collectIdsByType(16, 2)).length;
                                            for (int index = 0; index < length; index++) {
                                                ListBox.addItem("doc", itemHeight);
                                            }
                                        } else if (docTab == 3) {
                                            ListBox.remove("doc");
                                            ListBox.create("doc",
                                                    new short[]{panelRect[0], (short) (panelRect[1] + Ui.scaledHeight(12)),
                                                            panelRect[2], (short) (panelRect[3] - Ui.scaledHeight(12))});
                                            int length = (keyList = collectIdsByType(18, 2)).length;
                                            for (int index = 0; index < length; index++) {
                                                ListBox.addItem("doc", itemHeight);
                                            }
                                        }
                                    } else {
                                        // The -1 sentinel and tab 0 share this branch, which is
                                        // why docTab is forced to 0 here.
                                        docTab = 0;
                                        ListBox.remove("doc");
                                        ListBox.create("doc",
                                                new short[]{panelRect[0], (short) (panelRect[1] + Ui.scaledHeight(12)),
                                                        panelRect[2], (short) (panelRect[3] - Ui.scaledHeight(12))});
                                        ListBox.clearItems("doc");
                                        int length = (keyList = collectIdsByType(19, 0)).length;
                                        for (int index = 0; index < length; index++) {
                                            ListBox.addItem("doc", itemHeight);
                                        }
                                    }
                                    // Any tab switch repaints and drops focus from both the top
                                    // control and the buttons.
                                    Screen.repaint();
                                    topFocus = 0;
                                    buttonFocus = 0;
                                }
                                pageResult = -1;
                            }
                            result = pageResult;
                        } else if (currentMenu == 2) {
                            // previousMailTab is read before the restore below, so a restored
                            // saved tab always counts as a change and its content is loaded.
                            byte previousMailTab = mailTab;
                            if (restoreMailTab) {
                                restoreMailTab = false;
                                mailTab = savedMailTab;
                                savedMailTab = 0;
                            }
                            if (Input.isTouched(1, firstButtonRect[0], firstButtonRect[1], firstButtonRect[2],
                                    firstButtonRect[3])) {
                                buttonFocus = 1;
                                topFocus = 0;
                                Ui.consumeTouch();
                                Input.consumeKeys();
                            } else if (Input.isTouched(1, secondButtonRect[0], secondButtonRect[1], secondButtonRect[2],
                                    secondButtonRect[3])) {
                                buttonFocus = 2;
                                topFocus = 0;
                                Ui.consumeTouch();
                                Input.consumeKeys();
                            } else if (Input.isTouched(1, mailTab1Rect[0], mailTab1Rect[1], mailTab1Rect[2], mailTab1Rect[3])) {
                                mailTab = 0;
                                Input.consumeKeys();
                            } else if (Input.isTouched(1, mailTab2Rect[0], mailTab2Rect[1], mailTab2Rect[2], mailTab2Rect[3])) {
                                mailTab = 1;
                                Input.consumeKeys();
                            } else if (Input.isTouched(1, mailTab3Rect[0], mailTab3Rect[1], mailTab3Rect[2], mailTab3Rect[3])) {
                                mailTab = 2;
                                Input.consumeKeys();
                            }
                            int pageResult;
                            mailPage: {
                                // Key 8 past mail tab 2 moves to menu tab 3, and key 4 before tab
                                // 0 moves to menu tab 1. Touching a tab and pressing a key in the
                                // same frame both apply, with the touch first.
                                if (Input.isKeyPressed(8)) {
                                    if (mailTab >= 2) {
                                        TabBar.select("menu", 3);
                                        Input.consumeKeys();
                                        pageResult = 1;
                                        break mailPage;
                                    }
                                    mailTab++;
                                } else if (Input.isKeyPressed(4)) {
                                    if (mailTab == 0) {
                                        TabBar.select("menu", 1);
                                        Input.consumeKeys();
                                        pageResult = 1;
                                        break mailPage;
                                    }
                                    mailTab--;
                                }
                                // Input goes to the current tab only when it is unchanged since
                                // the frame began and is not -1. Otherwise the branch below lays
                                // out or reloads the tab and skips input for this frame.
                                if (previousMailTab == mailTab && mailTab != -1) {
                                    if (mailTab == 2) {
                                        String receiverInput;
                                        // An empty input keeps the last stored value, so fields
                                        // are only overwritten by non-empty text. A field cannot
                                        // be cleared from here.
                                        if (!(receiverInput = Input.getText("receiver")).equals("")) {
                                            receiverText = Input.getText("receiver");
                                        }
                                        String titleInput;
                                        if (!(titleInput = Input.getText("title")).equals("")) {
                                            titleText = Input.getText("title");
                                        }
                                        String contentInput;
                                        if (!(contentInput = Input.getText("content")).equals("")) {
                                            contentText = Input.getText("content");
                                        }
                                        // A receiver equal to Lang entry 1659 is cleared.
                                        // receiverMode ends at 0 on both paths.
                                        if (receiverText.equals(Lang.get(1659, "di_\u5ba2\u670d", null))) {
                                            receiverMode = 0;
                                            receiverText = "";
                                        } else {
                                            receiverMode = 0;
                                        }
                                        // The position in this array is the focus index that
                                        // FormFocus uses: 0 to 2 are the top buttons, 3 to 5 the
                                        // receiver, title and content fields, and 6 the send
                                        // button.
                                        short[][] fields;
                                        (fields = new short[7][])[0] = composeButton1Rect;
                                        fields[1] = composeButton2Rect;
                                        fields[2] = composeButton3Rect;
                                        fields[3] = recipientField;
                                        fields[4] = titleField;
                                        fields[5] = contentField;
                                        fields[6] = composeSendRect;
                                        byte formResult;
                                        // Result 7 hands focus to the top control. A result of 100
                                        // or more activates the focus at result - 100. A result of
                                        // -100 or less only moves focus to -result - 100. -1 means
                                        // nothing changed.
                                        if ((formResult = (byte) FormFocus.update(buttonFocus, fields)) == 7) {
                                            pageResult = 1;
                                        } else {
                                            if (formResult >= 100) {
                                                buttonFocus = (byte) (formResult - 100);
                                                topFocus = 0;
                                                openMailItem();
                                            } else if (formResult <= -100) {
                                                buttonFocus = (byte) (-formResult - 100);
                                                topFocus = 0;
                                            } else if (formResult != -1) {
                                                buttonFocus = (byte) formResult;
                                            }
                                            pageResult = -1;
                                        }
                                    } else {
                                        if (buttonFocus != 0) {
                                            if (Input.isKeyPressed(2)) {
                                                if (buttonFocus >= 2) {
                                                    pageResult = 1;
                                                    break mailPage;
                                                }
                                                buttonFocus++;
                                            } else {
                                                // Unlike the doc and system pages, confirm on a mail
                                                // button ends the frame here, so the list is not
                                                // updated in that frame.
                                                if (Input.isKeyPressed(65536)) {
                                                    openMailItem();
                                                    pageResult = -1;
                                                    break mailPage;
                                                }
                                                if (Input.isKeyPressed(1)) {
                                                    buttonFocus--;
                                                }
                                            }
                                            Input.releaseKeys();
                                        }
                                        int listResult;
                                        if ((listResult = ListBox.update("mail", topFocus == 0 && buttonFocus == 0 ? 3 : 2)) >= 10000) {
                                            openMailItem();
                                        } else if (listResult <= -100) {
                                            topFocus = 0;
                                            buttonFocus = 0;
                                        } else if (listResult == ListBox.getCount("mail") && buttonFocus == 0) {
                                            buttonFocus = 1;
                                        }
                                        pageResult = -1;
                                    }
                                } else {
                                    if (mailTab != 0 && mailTab != -1) {
                                        if (mailTab == 1) {
                                            // This packet is sent each time tab 1 is entered,
                                            // before the list request.
                                            Packet.send((short) 4378, new byte[]{1});
                                            refreshMailList();
                                        } else if (mailTab == 2) {
                                            // Lay out the compose form: three buttons on top, three fields, send button below
                                            ListBox.clearItems("mail");
                                            // The compose form needs rect_header and the line and
                                            // button heights. It is laid out only when tab 2 is
                                            // entered, so all compose rects are stale until then.
                                            int formButtonWidth = 50 + 2 * lineHeight2;
                                            int tabH = Ui.scaledHeight(12);
                                            // Six equal gaps share the height left after the tab
                                            // strip, two button rows and three text lines.
                                            // Example: a height of 300 with tabH 24, buttonHeight
                                            // 20 and lineHeight 16 gives (300 - 24 - 40 - 48) / 6
                                            // = 31.
                                            composeGap = (panelRect[3] - tabH - 2 * buttonWidth - 3 * lineHeight) / 6;
                                            // Four equal gaps around three buttons. With a panel
                                            // width of 240 and scaleUnit 5, the buttons are 60
                                            // wide with gaps of 15, at x + 15, x + 90 and x + 165.
                                            // A panel narrower than three buttons gives a negative
                                            // gap.
                                            int buttonGap = (panelRect[2] - formButtonWidth * 3) / 4;
                                            composeButton1Rect = new short[]{(short) (panelRect[0] + buttonGap),
                                                    (short) (panelRect[1] + tabH + composeGap), (short) formButtonWidth,
                                                    (short) buttonWidth};
                                            composeButton2Rect = new short[]{(short) (panelRect[0] + buttonGap * 2 + formButtonWidth),
                                                    (short) (panelRect[1] + tabH + composeGap), (short) formButtonWidth,
                                                    (short) buttonWidth};
                                            composeButton3Rect = new short[]{
                                                    (short) (panelRect[0] + buttonGap * 3 + formButtonWidth * 2),
                                                    (short) (panelRect[1] + tabH + composeGap), (short) formButtonWidth,
                                                    (short) buttonWidth};
                                            // The send button is centred on the whole screen, not
                                            // on the panel, and sits one gap above the panel's
                                            // bottom edge.
                                            composeSendRect = new short[]{(short) ((screenWidth - formButtonWidth) / 2),
                                                    (short) (panelRect[1] + panelRect[3] - buttonWidth - composeGap),
                                                    (short) formButtonWidth, (short) buttonWidth};
                                            // Four fifths of the panel width. 240 gives 192, so
                                            // each field is 96 wide.
                                            panelWidth = (panelRect[2] << 2) / 5;
                                            // Continuing the example: 300 - 24 - 40 - 124 = 112 px
                                            // for the three field rows, so fieldGap is (112 - 48)
                                            // / 4 = 16.
                                            panelHeight = panelRect[3] - tabH - 2 * buttonWidth - 4 * composeGap;
                                            int fieldsTop = composeButton3Rect[1] + buttonWidth + composeGap;
                                            int fieldWidth = panelWidth / 2;
                                            int labelWidth = TextFont.getWidth(new StringBuffer()
                                                    .append(Lang.get(1660, "di_\u6536\u4ef6\u4eba", null)).append("\uff1a")
                                                    .toString());
                                            // All three rows are offset by the width of the
                                            // receiver label, and label plus field are centred on
                                            // the screen.
                                            int fieldsLeft = (screenWidth - labelWidth - fieldWidth) / 2;
                                            int fieldGap = (panelHeight - 3 * lineHeight) / 4;
                                            recipientField = new short[]{(short) (fieldsLeft + labelWidth),
                                                    (short) (fieldsTop + fieldGap), (short) fieldWidth, (short) lineHeight};
                                            titleField = new short[]{(short) (fieldsLeft + labelWidth),
                                                    (short) (fieldsTop + 2 * fieldGap + lineHeight), (short) fieldWidth,
                                                    (short) lineHeight};
                                            contentField = new short[]{(short) (fieldsLeft + labelWidth),
                                                    (short) (fieldsTop + 3 * fieldGap + 2 * lineHeight), (short) fieldWidth,
                                                    (short) lineHeight};
                                            buttonFocus = 0;
                                        }
                                    } else {
                                        mailTab = 0;
                                        ListBox.remove("mail");
                                        ListBox.create("mail",
                                                new short[]{panelRect[0], (short) (panelRect[1] + Ui.scaledHeight(12)),
                                                        panelRect[2], (short) (panelRect[3] - Ui.scaledHeight(12))});
                                        // Mail tab 0 and the -1 sentinel both load the list
                                        // through this branch.
                                        int length = (keyList = collectIdsByType(32, 2)).length;
                                        for (int index = 0; index < length; index++) {
                                            ListBox.addItem("mail", itemHeight);
                                        }
                                    }
                                    Screen.repaint();
                                    buttonFocus = 0;
                                    topFocus = 0;
                                    pageResult = -1;
                                }
                            }
                            result = pageResult;
                        } else if (currentMenu == 3) {
                            byte previousSysTab = sysTab;
                            if (Input.isTouched(1, firstButtonRect[0], firstButtonRect[1], firstButtonRect[2],
                                    firstButtonRect[3])) {
                                buttonFocus = 1;
                                topFocus = 0;
                                Ui.consumeTouch();
                                Input.consumeKeys();
                            } else if (Input.isTouched(1, secondButtonRect[0], secondButtonRect[1], secondButtonRect[2],
                                    secondButtonRect[3])) {
                                buttonFocus = 2;
                                topFocus = 0;
                                Ui.consumeTouch();
                                Input.consumeKeys();
                            } else if (Input.isTouched(1, sysTab1Rect[0], sysTab1Rect[1], sysTab1Rect[2], sysTab1Rect[3])) {
                                sysTab = 0;
                                Input.consumeKeys();
                            } else if (Input.isTouched(1, sysTab2Rect[0], sysTab2Rect[1], sysTab2Rect[2], sysTab2Rect[3])) {
                                sysTab = 1;
                                Input.consumeKeys();
                            } else if (Input.isTouched(1, sysTab3Rect[0], sysTab3Rect[1], sysTab3Rect[2], sysTab3Rect[3])) {
                                sysTab = 2;
                                Input.consumeKeys();
                            } else if (Input.isTouched(1, sysTab4Rect[0], sysTab4Rect[1], sysTab4Rect[2], sysTab4Rect[3])) {
                                sysTab = 3;
                                Input.consumeKeys();
                            }
                            int pageResult;
                            sysPage: {
                                if (Input.isKeyPressed(8)) {
                                    // Key 8 past system tab 3 moves to menu tab 4, and key 4
                                    // before tab 0 moves to menu tab 2.
                                    if (sysTab < 3) {
                                        sysTab++;
                                    } else if (sysTab == 3) {
                                        TabBar.select("menu", 4);
                                        Input.consumeKeys();
                                        pageResult = 1;
                                        break sysPage;
                                    }
                                } else if (Input.isKeyPressed(4)) {
                                    if (sysTab == 0) {
                                        TabBar.select("menu", 2);
                                        Input.consumeKeys();
                                        pageResult = 1;
                                        break sysPage;
                                    }
                                    sysTab--;
                                }
                                // Same rule as the mail page: input only on an unchanged, real
                                // tab; otherwise the tab is shown and focus is reset.
                                if (previousSysTab == sysTab && sysTab != -1) {
                                    if (buttonFocus != 0) {
                                        if (Input.isKeyPressed(2)) {
                                            if (buttonFocus >= 2) {
                                                pageResult = 1;
                                                break sysPage;
                                            }
                                            buttonFocus++;
                                        } else if (Input.isKeyPressed(65536)) {
                                            openSysItem();
                                        } else if (Input.isKeyPressed(1)) {
                                            buttonFocus--;
                                        }
                                        Input.releaseKeys();
                                    }
                                    int listResult;
                                    if ((listResult = ListBox.update("sys", topFocus == 0 && buttonFocus == 0 ? 3 : 2)) >= 10000) {
                                        openSysItem();
                                    } else if (listResult <= -100) {
                                        topFocus = 0;
                                        buttonFocus = 0;
                                    } else if (listResult == ListBox.getCount("sys") && buttonFocus == 0) {
                                        buttonFocus = 1;
                                    }
                                } else {
                                    if (sysTab != 0 && sysTab != -1) {
                                        if (sysTab == 1) {
                                            refreshSysNotices();
                                        } else if (sysTab == 2) {
                                            refreshSysAnnounces();
                                        } else if (sysTab == 3) {
                                            playSysSound();
                                        }
                                    } else {
                                        sysTab = 0;
                                        refreshSysMessages();
                                    }
                                    Screen.repaint();
                                    buttonFocus = 0;
                                    topFocus = 0;
                                }
                                pageResult = -1;
                            }
                            result = pageResult;
                        } else if (currentMenu == 4) {
                            // In rating mode, focus 0 is confirm, 1 is cancel, and 2 to 5 are the
                            // four options. Key 2 walks -1, 2, 3, 4, 5, 1, 0 and key 1 walks the
                            // reverse, both stopping at the ends.
                            if (awaitingInput) {
                                if (Input.isKeyPressed(65536)) {
                                    confirmServiceItem();
                                } else if (Input.isKeyPressed(2)) {
                                    if (serviceFocus == -1) {
                                        serviceFocus = 2;
                                        Input.consumeKeys();
                                    } else if (serviceFocus == 2) {
                                        serviceFocus = 3;
                                        Input.consumeKeys();
                                    } else if (serviceFocus == 3) {
                                        serviceFocus = 4;
                                        Input.consumeKeys();
                                    } else if (serviceFocus == 4) {
                                        serviceFocus = 5;
                                        Input.consumeKeys();
                                    } else if (serviceFocus == 5) {
                                        serviceFocus = 1;
                                        Input.consumeKeys();
                                    } else if (serviceFocus == 1) {
                                        serviceFocus = 0;
                                        Input.consumeKeys();
                                    }
                                } else if (Input.isKeyPressed(1)) {
                                    if (serviceFocus == -1) {
                                        serviceFocus = 2;
                                        Input.consumeKeys();
                                    } else if (serviceFocus == 0) {
                                        serviceFocus = 1;
                                        Input.consumeKeys();
                                    } else if (serviceFocus == 1) {
                                        serviceFocus = 5;
                                        Input.consumeKeys();
                                    } else if (serviceFocus == 5) {
                                        serviceFocus = 4;
                                        Input.consumeKeys();
                                    } else if (serviceFocus == 4) {
                                        serviceFocus = 3;
                                        Input.consumeKeys();
                                    } else if (serviceFocus == 3) {
                                        serviceFocus = 2;
                                        Input.consumeKeys();
                                    }
                                } else if (Input.isTouched(1, backRect[0], backRect[1], backRect[2],
                                        backRect[3])) {
                                    serviceFocus = 0;
                                    Ui.consumeTouch();
                                } else if (Input.isTouched(1, csRectSend[0], csRectSend[1], csRectSend[2],
                                        csRectSend[3])) {
                                    serviceFocus = 1;
                                    Ui.consumeTouch();
                                } else if (Input.isTouched(1, csRect0[0] - 5, csRect0[1] - 5,
                                        csRect0[2] + 10, csRect0[3] + 10)) {
                                    serviceFocus = 2;
                                    Ui.consumeTouch();
                                } else if (Input.isTouched(1, csRect1[0] - 5, csRect1[1] - 5,
                                        csRect1[2] + 10, csRect1[3] + 10)) {
                                    serviceFocus = 3;
                                    Ui.consumeTouch();
                                } else if (Input.isTouched(1, csRect2[0] - 5, csRect2[1] - 5,
                                        csRect2[2] + 10, csRect2[3] + 10)) {
                                    serviceFocus = 4;
                                    Ui.consumeTouch();
                                } else if (Input.isTouched(1, commentRect[0] - 5, commentRect[1] - 5,
                                        commentRect[2] + 10, commentRect[3] + 10)) {
                                    serviceFocus = 5;
                                    Ui.consumeTouch();
                                }
                                String ratingInput;
                                // Rating text is taken only when it is non-empty and new. The
                                // input is then cleared and committed, so each entry is copied
                                // once.
                                if (!(ratingInput = Input.getText("CS_conns_Evaluate_input")).equals("")
                                        && !commentText.equals(ratingInput)) {
                                    commentText = ratingInput;
                                    Input.clearText("CS_conns_Evaluate_input");
                                    Input.commitText();
                                }
                            } else {
                                int previousServiceTab = serviceTab;
                                if (Input.isTouched(1, serviceTab1Rect[0], serviceTab1Rect[1], serviceTab1Rect[2],
                                        serviceTab1Rect[3])) {
                                    serviceTab = 0;
                                    Ui.consumeTouch();
                                } else if (Input.isTouched(1, faqHelpRect[0], faqHelpRect[1], faqHelpRect[2],
                                        faqHelpRect[3])) {
                                    serviceTab = 1;
                                    Ui.consumeTouch();
                                }
                                // Key 8 only moves from tab 0 to tab 1. Key 4 on tab 0 switches
                                // the menu to tab 3, but topFocus is left as is, because this page
                                // always reports -1.
                                if (Input.isKeyPressed(8)) {
                                    if (serviceTab == 0) {
                                        serviceTab = 1;
                                    }
                                } else if (Input.isKeyPressed(4)) {
                                    if (serviceTab == 0) {
                                        TabBar.select("menu", 3);
                                        Input.consumeKeys();
                                    } else {
                                        serviceTab--;
                                    }
                                }
                                // Confirm is handled before the tab-change check, so it acts on
                                // the tab that was active when the frame started.
                                if (Input.isKeyPressed(65536)) {
                                    confirmServiceItem();
                                }
                                // Switching to tab 1 resets paging and the pending request,
                                // rebuilds the query layout and starts a fresh query. Input for
                                // the new tab starts on the next frame.
                                if (previousServiceTab != serviceTab && serviceTab != -1) {
                                    if (serviceTab == 0) {
                                        initServiceListTab();
                                    } else if (serviceTab == 1) {
                                        highlightIndex = -1;
                                        locked = false;
                                        int tabH = Ui.scaledHeight(12);
                                        int textHeight = TextFont.getHeight();
                                        int iconWidth = Images.getWidth(10106, 0);
                                        int iconHeight = Images.getHeight(10106, 0);
                                        int iconRowHeight = iconHeight;
                                        // Icons wrap onto a second row when five of them don't fit
                                        if (iconWidth * 5 + 12 >= panelRect[2] - 10) {
                                            iconRowHeight = (iconHeight << 1) + 10;
                                        }
                                        // The query list starts below the tab strip, one text line
                                        // and the icon rows, with 5 and 10 px margins. Its height
                                        // is cut by the same amounts so it stays inside
                                        // rect_header.
                                        listRect = new short[]{(short) (panelRect[0] + 5),
                                                (short) (panelRect[1] + tabH + 5 + textHeight + iconRowHeight + 10),
                                                (short) (panelRect[2] - 10),
                                                (short) (panelRect[3] - tabH - 5 - iconRowHeight - 10 - textHeight)};
                                        LoginScreen.requestBulletinList(0);
                                        Ui.showWaiting(Lang.get(1683, "di_\u8054\u7f51\u8bf7\u6c42\u5185\u5bb9", null));
                                    }
                                } else if (serviceTab == 0) {
                                    // In the ticket list view, focus 2 is the ticket list, 1 is
                                    // the action button and 0 is the close button.
                                    if (pendingState == 0) {
                                        if (Input.isKeyPressed(2)) {
                                            if (serviceFocus != -1 && serviceFocus != 2) {
                                                if (serviceFocus == 1) {
                                                    serviceFocus = 0;
                                                    Input.consumeKeys();
                                                } else if (serviceFocus == 0) {
                                                    Input.consumeKeys();
                                                }
                                            } else {
                                                serviceFocus = 2;
                                                // Key 2 on the list steps selectedTicket and wraps
                                                // past the last ticket to 0, moving focus on to the
                                                // action button. With no tickets, focus goes
                                                // straight to that button.
                                                if (itemIds != null && itemIds.length > 0) {
                                                    if (selectedIndex < itemIds.length) {
                                                        if (++selectedIndex >= itemIds.length) {
                                                            selectedIndex = 0;
                                                            serviceFocus = 1;
                                                            Input.consumeKeys();
                                                        }
                                                    } else {
                                                        serviceFocus = 1;
                                                        Input.consumeKeys();
                                                    }
                                                } else {
                                                    serviceFocus = 1;
                                                    Input.consumeKeys();
                                                }
                                            }
                                        } else if (Input.isKeyPressed(1)) {
                                            if (serviceFocus == 0) {
                                                serviceFocus = 1;
                                                Input.consumeKeys();
                                            } else if (serviceFocus == 1) {
                                                serviceFocus = 2;
                                                if (itemIds != null && itemIds.length > 0) {
                                                    // Moving up from the action button lands on the last
                                                    // ticket, or on -1 when there are none.
                                                    selectedIndex = itemIds.length - 1;
                                                } else {
                                                    selectedIndex = -1;
                                                }
                                                Input.consumeKeys();
                                            } else if (serviceFocus == 2) {
                                                if (selectedIndex > 0) {
                                                    selectedIndex--;
                                                    Input.consumeKeys();
                                                }
                                            } else if (serviceFocus == -1) {
                                                serviceFocus = 2;
                                                selectedIndex = -1;
                                                if (itemIds != null && itemIds.length > 0) {
                                                    selectedIndex = 0;
                                                }
                                            }
                                        }
                                        if (Input.isTouched(1, serviceActionRect[0], serviceActionRect[1], serviceActionRect[2],
                                                serviceActionRect[3])) {
                                            serviceFocus = 1;
                                            topFocus = 0;
                                            Ui.consumeTouch();
                                        } else if (Input.isTouched(8, closeButtonRect[0], closeButtonRect[1], closeButtonRect[2],
                                                closeButtonRect[3])) {
                                            serviceFocus = 0;
                                            Ui.consumeTouch();
                                        }
                                        String listName = "CS_CONNS_ITEMLIST";
                                        int listResult = ListBox.update("CS_CONNS_ITEMLIST", 3);
                                        // List results are used only when the list has items.
                                        // Activation (10000 + i) and focus (-100 - i) both select
                                        // ticket i, so for example -103 selects ticket 3.
                                        if (ListBox.getCount(listName) > 0) {
                                            if (listResult >= 10000) {
                                                selectedIndex = listResult - 10000;
                                                Ui.consumeTouch();
                                                serviceFocus = 2;
                                                topFocus = 0;
                                            } else if (listResult <= -100) {
                                                selectedIndex = -listResult - 100;
                                                serviceFocus = 2;
                                                topFocus = 0;
                                            }
                                        }
                                    } else if (pendingState == 1) {
                                        int tabH = Ui.scaledHeight(12);
                                        TextFont.getHeight();
                                        if (Input.isKeyPressed(2)) {
                                            if (serviceFocus == 5) {
                                                serviceFocus = 1;
                                                Input.consumeKeys();
                                            } else if (serviceFocus == 1) {
                                                serviceFocus = 2;
                                                Input.consumeKeys();
                                            } else if (serviceFocus == 2) {
                                                serviceFocus = 3;
                                                Input.consumeKeys();
                                            } else if (serviceFocus == 3) {
                                                serviceFocus = 4;
                                                Input.consumeKeys();
                                            } else if (serviceFocus == 4) {
                                                serviceFocus = 0;
                                                Input.consumeKeys();
                                            }
                                        } else if (Input.isKeyPressed(1)) {
                                            if (serviceFocus == 0) {
                                                serviceFocus = 4;
                                                Input.consumeKeys();
                                            } else if (serviceFocus == 4) {
                                                serviceFocus = 3;
                                                Input.consumeKeys();
                                            } else if (serviceFocus == 3) {
                                                serviceFocus = 2;
                                                Input.consumeKeys();
                                            } else if (serviceFocus == 2) {
                                                serviceFocus = 1;
                                                Input.consumeKeys();
                                            } else if (serviceFocus == 1) {
                                                serviceFocus = 5;
                                                Input.consumeKeys();
                                            }
                                        }
                                        if (Input.isTouched(1, closeButtonRect[0], closeButtonRect[1], closeButtonRect[2],
                                                closeButtonRect[3])) {
                                            serviceFocus = 0;
                                            Ui.consumeTouch();
                                        } else if (Input.isTouched(1, confirmRect[0], confirmRect[1],
                                                confirmRect[2], confirmRect[3])) {
                                            serviceFocus = 4;
                                            Ui.consumeTouch();
                                        } else if (Input.isTouched(1, panelRect[0] + 5, panelRect[1] + tabH + 10,
                                                panelRect[2], tabH)) {
                                            serviceFocus = 5;
                                            Ui.consumeTouch();
                                        } else if (Input.isTouched(1, panelRect[0] + 5, panelRect[1] + (tabH << 1) + 15,
                                                panelRect[2], tabH)) {
                                            serviceFocus = 1;
                                            Ui.consumeTouch();
                                        } else if (Input.isTouched(1, panelRect[0] + 5, panelRect[1] + tabH * 3 + 20,
                                                panelRect[2], panelRect[3] - (tabH << 2) - 30)) {
                                            serviceFocus = 2;
                                            Ui.consumeTouch();
                                        } else if (Input.isTouched(1, panelRect[0] + 10 + TextFont.getWidth("\u624b\u673a\u53f7\uff1a"),
                                                panelRect[1] + panelRect[3] - 5 - tabH, panelRect[2], tabH)) {
                                            serviceFocus = 3;
                                            Ui.consumeTouch();
                                        }
                                        if (categoryNames != null) {
                                            // In the last category the title text is always taken.
                                            // In other categories it is taken only when the
                                            // free-text question entry is chosen.
                                            if (cachedIndexA == categoryNames.length) {
                                                String titleInput;
                                                if (!(titleInput = Input.getText("autoFAQtitledetail_input")).equals("")
                                                        && !autoFaqTitle.equals(titleInput)) {
                                                    autoFaqTitle = titleInput;
                                                    Input.clearText("autoFAQtitledetail_input");
                                                    Input.commitText();
                                                }
                                            } else {
                                                String titleInput;
                                                if (cachedIndexA != 0 && cachedIndexA != -1
                                                        && cachedIndexB == faqQuestions[cachedIndexA - 1].length
                                                        && !(titleInput = Input.getText("autoFAQtitledetail_input")).equals("")
                                                        && !autoFaqTitle.equals(titleInput)) {
                                                    autoFaqTitle = titleInput;
                                                    Input.clearText("autoFAQtitledetail_input");
                                                    Input.commitText();
                                                }
                                            }
                                        }
                                        String detailInput = Input.getText("faqask_detail_input");
                                        if (faqQuestions != null && !detailInput.equals("") && !detailText.equals(detailInput)) {
                                            detailText = detailInput;
                                            Input.clearText("faqask_detail_input");
                                            Input.commitText();
                                        }
                                        String phoneInput;
                                        // A phone number is stored only when Device.isPhoneNumber
                                        // accepts it. Other text is left in the input and checked
                                        // again each frame.
                                        if (!(phoneInput = Input.getText("faqask_user_phone_num_input")).equals("")
                                                && Device.isPhoneNumber(phoneInput) && !faqPhone.equals(phoneInput)) {
                                            faqPhone = phoneInput;
                                            Input.clearText("faqask_user_phone_num_input");
                                            Input.commitText();
                                        }
                                    } else if (pendingState == 2) {
                                        // In the ticket detail view, focus 5 is the message text,
                                        // 3 the secondary button, 2 follow-up, 4 urge and 0 close.
                                        // Ticket states 3, 4 and 5 and the reply id decide which
                                        // of them can be reached.
                                        String detailView = "CS_conns_msgdetail";
                                        if (Input.isKeyPressed(2)) {
                                            if (serviceFocus == 5) {
                                                int scrollState;
                                                // Focus leaves the message text only when
                                                // TextView.update returns 2 or when metric 3 exceeds
                                                // metric 7. Otherwise key 2 keeps scrolling the
                                                // text.
                                                if ((scrollState = TextView.update(detailView, 3)) == 2
                                                        || TextView.getMetrics(detailView)[3] > TextView.getMetrics(detailView)[7]) {
                                                    // State 5 reaches only close. States 3 and 4 go to
                                                    // the secondary button. Other states go to button 3
                                                    // when a reply id is set and to urge otherwise.
                                                    // selectedTicket must index ticketStates and
                                                    // ticketReplyIds.
                                                    if (courseTypes[selectedIndex] != 3 && courseTypes[selectedIndex] != 4) {
                                                        if (courseTypes[selectedIndex] == 5) {
                                                            serviceFocus = 0;
                                                            Input.consumeKeys();
                                                        } else if (itemCooldowns[selectedIndex] != 0L) {
                                                            serviceFocus = 3;
                                                            Input.consumeKeys();
                                                        } else {
                                                            serviceFocus = 4;
                                                            Input.consumeKeys();
                                                        }
                                                    } else {
                                                        serviceFocus = 3;
                                                        Input.consumeKeys();
                                                    }
                                                }
                                            } else if (serviceFocus == -1) {
                                                serviceFocus = 5;
                                                Input.consumeKeys();
                                            } else if (serviceFocus == 5) {
                                                if (courseTypes[selectedIndex] != 3 && courseTypes[selectedIndex] != 4) {
                                                    if (courseTypes[selectedIndex] == 5) {
                                                        serviceFocus = 0;
                                                        Input.consumeKeys();
                                                    } else if (itemCooldowns[selectedIndex] != 0L) {
                                                        serviceFocus = 3;
                                                        Input.consumeKeys();
                                                    } else {
                                                        serviceFocus = 4;
                                                        Input.consumeKeys();
                                                    }
                                                } else {
                                                    serviceFocus = 3;
                                                    Input.consumeKeys();
                                                }
                                            } else if (serviceFocus == 4) {
                                                serviceFocus = 3;
                                                Input.consumeKeys();
                                            } else if (serviceFocus == 3) {
                                                // Follow-up (focus 2) can be reached only when the
                                                // ticket state is not 3, 4 or 5; otherwise focus
                                                // skips to close.
                                                if (courseTypes[selectedIndex] != 3 && courseTypes[selectedIndex] != 4
                                                        && courseTypes[selectedIndex] != 5) {
                                                    serviceFocus = 2;
                                                    Input.consumeKeys();
                                                } else {
                                                    serviceFocus = 0;
                                                    Input.consumeKeys();
                                                }
                                            } else if (serviceFocus == 2) {
                                                serviceFocus = 0;
                                                Input.consumeKeys();
                                            }
                                        } else if (Input.isKeyPressed(1)) {
                                            if (serviceFocus == 0) {
                                                if (courseTypes[selectedIndex] != 3 && courseTypes[selectedIndex] != 4) {
                                                    if (courseTypes[selectedIndex] == 5) {
                                                        serviceFocus = 5;
                                                        Input.consumeKeys();
                                                    } else {
                                                        serviceFocus = 2;
                                                        Input.consumeKeys();
                                                    }
                                                } else {
                                                    serviceFocus = 3;
                                                    Input.consumeKeys();
                                                }
                                            } else if (serviceFocus == 2) {
                                                serviceFocus = 3;
                                                Input.consumeKeys();
                                            } else if (serviceFocus == 3) {
                                                if (courseTypes[selectedIndex] != 3 && courseTypes[selectedIndex] != 4) {
                                                    if (itemCooldowns[selectedIndex] != 0L) {
                                                        serviceFocus = 5;
                                                        Input.consumeKeys();
                                                    } else {
                                                        serviceFocus = 4;
                                                        Input.consumeKeys();
                                                    }
                                                } else {
                                                    serviceFocus = 5;
                                                    Input.consumeKeys();
                                                }
                                            } else if (serviceFocus == 4) {
                                                serviceFocus = 5;
                                                Input.consumeKeys();
                                            }
                                        } else if (Input.isTouched(1, closeButtonRect[0], closeButtonRect[1], closeButtonRect[2],
                                                closeButtonRect[3])) {
                                            serviceFocus = 0;
                                            Ui.consumeTouch();
                                        } else if (Input.isTouched(1, confirmRect[0], confirmRect[1],
                                                confirmRect[2], confirmRect[3])) {
                                            // The secondary button takes no touch for state 5
                                            // tickets, which matches key navigation never offering
                                            // it.
                                            if (courseTypes[selectedIndex] != 5) {
                                                serviceFocus = 3;
                                                Ui.consumeTouch();
                                            }
                                        } else if (Input.isTouched(1, cancelRect[0], cancelRect[1], cancelRect[2],
                                                cancelRect[3])) {
                                            if (courseTypes[selectedIndex] != 3 && courseTypes[selectedIndex] != 4
                                                    && courseTypes[selectedIndex] != 5) {
                                                serviceFocus = 2;
                                                Ui.consumeTouch();
                                            }
                                        } else if (Input.isTouched(1, gridShortsB[0], gridShortsB[1], gridShortsB[2], gridShortsB[3])
                                                && courseTypes[selectedIndex] != 3 && courseTypes[selectedIndex] != 4
                                                && courseTypes[selectedIndex] != 5 && itemCooldowns[selectedIndex] == 0L) {
                                            // Urge is offered only for tickets without a reply id
                                            // and not in states 3, 4 or 5.
                                            serviceFocus = 4;
                                            Ui.consumeTouch();
                                        }
                                        String followUpInput;
                                        if (!(followUpInput = Input.getText("addnewques_input")).equals("")
                                                && !activeName.equals(followUpInput)) {
                                            activeName = followUpInput;
                                            Input.clearText("addnewques_input");
                                            Input.commitText();
                                        }
                                        // Runs every frame as well as inside the key handling
                                        // above, so the text view also updates in frames where
                                        // focus moved.
                                        TextView.update(detailView, 3);
                                    }
                                } else if (serviceTab == 1) {
                                    handleInput();
                                }
                            }
                            // The service page never hands focus to the top control through a
                            // return value; only the top-focus keys do that.
                            result = -1;
                        }
                        // A page returns 1 to hand focus to the top close control and 0 to take it
                        // back. -1 leaves topFocus unchanged.
                        if (result == 0) {
                            topFocus = 0;
                        } else if (result == 1) {
                            topFocus = 1;
                        }
                    }
                } else {
                    // Reached when key 262144 is down or the request queue is blocked. Focus goes
                    // to the close control and the input is consumed, so no page sees it.
                    topFocus = 1;
                    Ui.consumeTouch();
                    Input.consumeKeys();
                }
            }
            int exitState;
            // Confirm with focus on the close control leaves the menu. Confirm with focus on the
            // page opens the current item of the active menu.
            if (command == 2 || confirmPressed != 0) {
                if (topFocus == 1) {
                    Input.consumeKeys();
                    TextView.remove("menu");
                    Screen.repaint();
                    exitState = -1;
                } else {
                    if (topFocus == 0) {
                        if (currentMenu == 0) {
                            openAllItem();
                        } else if (currentMenu == 1) {
                            openDocItem();
                        } else if (currentMenu == 2) {
                            openMailItem();
                        } else if (currentMenu == 3) {
                            openSysItem();
                        } else if (currentMenu == 4) {
                            confirmServiceItem();
                        }
                    }
                    exitState = 0;
                }
            } else {
                exitState = 0;
            }
            // On exit the choice dialog is closed and the cache cleared before -1 is returned.
            if (exitState < 0) {
                ChoiceDialog.close();
                Cache.clear();
                return -1;
            }
        } else if (currentState == STATE_MENU) {
            if (updateSubPage() == 0) {
                currentState = 0;
            }
        } else if (currentState == STATE_LIST) {
            // The overlay is closed before pageState returns to 0, so the main page never runs
            // with it still open.
            if (updateBattle() == 0) {
                releaseBattleResources();
                currentState = 0;
            }
        } else if (currentState == STATE_DETAIL) {
            if (updateSubPage() == 0) {
                currentState = 0;
            }
        } else if (currentState == STATE_COMPOSE) {
            if (updateMailDetail() == 0) {
                currentState = 0;
            }
        } else if (currentState == STATE_CONFIRM) {
            if (updateSysDetail() == 0) {
                currentState = 0;
            }
        } else if (currentState == STATE_DIALOG) {
            int dialogResult;
            // Result 0 runs the chosen batch action on batchCategory, passing -1L in place of a
            // single message id, and shows its message. Only result 1 sets pageState back to 0.
            if ((dialogResult = Ui.getDialogResult()) == 0) {
                String message = "";
                if (bulkAction == 0) {
                    sendDelMsg(0, bulkTarget, -1L);
                    message = Lang.get(412, "di_\u8054\u7f51\u5168\u90e8\u5220\u9664", null);
                } else if (bulkAction == 1) {
                    sendDelMsg(1, bulkTarget, -1L);
                    message = Lang.get(1657, "di_\u5168\u90e8\u5df2\u8bfb", null);
                }
                Ui.showWaiting(message);
            } else if (dialogResult == 1) {
                currentState = 0;
            }
        }
        return 0;
    }

	public static void draw() {
		DialogManager.drawBackground();
		if (currentState != 0) {
			DialogManager.drawOverlay();
		}
		// The refresh flag is cleared only in state 0, so every other state keeps repainting the
		// theme region each frame until the flow returns to state 0.
		if (DialogManager.needsRedraw) {
			if (currentState == 0) {
				DialogManager.needsRedraw = false;
			}

			DialogManager.drawRegion(DialogManager.themeOffsets[DialogManager.getThemeIndex()][0],
					DialogManager.themeOffsets[DialogManager.getThemeIndex()][1], 0, 0, ScreenUtil.getWidth(),
					ScreenUtil.getHeight());
		}
		// A showing dialog replaces the whole page, except in state 0 with menu 4, where drawMenu
		// draws the conversation page first and then the dialog on top of it.
		if (Painter.dialogShowing) {
			if (currentState != 0 || currentMenu != 4) {
				Painter.drawDialog();
				return;
			}
		}
		// map the shown position onto the index in the record tables
		if (actionCode != 33) currentIndex = itemBase + (getRecordIds(0).length - hitCount);

		if (currentState == 0) {
			drawMenu();
		} else if (currentState == STATE_MENU) {
			drawBattlePage();
		} else if (currentState == STATE_LIST) {
			drawBattle();
		} else if (currentState == STATE_DETAIL) {
			drawBattlePage();
		} else if (currentState == STATE_COMPOSE) {
			if (bonusByteC == 0) {
				DialogManager.setTitle((short) 2815);
				// Row 0 of the two-row tables holds entries opened with action code 32. Every
				// other code reads row 1.
				int var1 = actionCode == 32 ? 0 : 1;
				int var0 = Painter.contentX + 5;
				int var2 = Painter.contentY + 5;
				java.lang.String var3;
				Painter.drawFrame(5, var0, var2, panelWidth, lineHeight + 6);
				if (TextMetrics.stringWidth(var3 = new StringBuffer()
						.append(Strings.get(1661, "di_\u6807\u9898", null))
						.append("\uff1a").append(mailSubjects[var1][currentIndex])
						.toString()) > panelWidth - 10) {
					Label.drawScrolling("MSGDETAIL", var3, var0 + 5, var2 + 3, panelWidth - 10, true, 16383799);
				} else {
					Painter.drawString(var3, var0 + 5, var2 + 3, 0, 16383799);
				}

				// Advance past the one-line frame (lineHeight + 6) plus a 5-pixel gap.
				var2 += lineHeight + 11;
				Painter.drawFrame(5, var0, var2, panelWidth, lineHeight * 2 + 6);
				java.lang.String var7;
				if (currentMenu == 2 && mailTab == 1) {
					var7 = Strings.get(1660, "di_\u6536\u4ef6\u4eba", null);
				} else {
					var7 = new StringBuffer()
							.append(Strings.get(1662, "di_\u53d1\u4ef6\u4eba", null))
							.append("\uff1a").toString();
				}

				Painter.drawString(var7, var0 + 5, var2 + 3, 0, 3381657);
				Painter.drawString(histogramNamesA[var1][currentIndex], var0 + 5 + TextMetrics.stringWidth(var7),
						var2 + 3, 0, 15121270);
				Painter.drawString(Painter.formatClock(battleValues[var1][currentIndex]), var0 + 5,
						var2 + 3 + lineHeight, 0, 13421772);
				if (histogramBytes[var1][currentIndex] == 32) {
					Font2.drawImage(10723, var0 + panelWidth
							- Font2.getImageWidth(10723, 0) - 10, var2 + (lineHeight * 2 + 6
							- Font2.getImageHeight(10723, 0)) / 2, 0);
				}

				// Advance past the two-line frame plus the same 5-pixel gap.
				var2 += lineHeight * 2 + 11;
				Painter.drawFrame(5, var0, var2, panelWidth, panelHeight);
				ProgressBarRegistry.draw("battle", var0 + panelWidth - 7, var2 + 5, panelHeight - 10);
				java.lang.String var4 = Strings.get(1406, "di_\u5185\u5bb9\u53d6\u5931\u8d25", null);
				short var5 = ProgressBarRegistry.getState("battle")[5];
				// The fallback text is shown until a body for this row is present.
				if (bodyTable[var1][currentIndex] != null) {
					var4 = bodyTable[var1][currentIndex];
				}

				// The body is shifted up by the scroll offset from the "battle" bar state and
				// clipped to the frame, inset by 5 on each side.
				TextMetrics.drawWrappedText(var4, var0 + 5, var2 + 5 - var5, var0 + 5, var2 + 5, panelWidth - 10,
						panelHeight - 10);
				ButtonBar.draw("mesDetail", detailState == 1, true);
			} else if (bonusByteC == 1) {
				drawMailerChooser();
			} else if (bonusByteC == 2) {
				// Only -1 and 1 act. Any other result leaves the page waiting, and it is polled
				// again next frame.
				FiefService.draw();
				int var0 = FiefService.getResult();
				if (var0 == -1) {
					FiefService.onCancel();
				} else if (var0 == 1) {
					FiefService.onConfirm();
				}
			}
		} else if (currentState == STATE_CONFIRM) {
			DialogManager.setTitle((short) 2814);
			int var0 = Painter.contentX + 5;
			int var1 = Painter.contentY + 5;
			Painter.drawFrame(5, var0, var1, panelWidth, lineHeight + 6);
			// The vertical offset works out to 3, which centres one line in its lineHeight + 6
			// frame.
			Label.drawScrolling("recent", mailSubjects[0][currentIndex], var0 + 5,
					var1 + (lineHeight + 6 - lineHeight) / 2,
					panelWidth - 8, TextMetrics.stringWidth(mailSubjects[0][currentIndex]) > panelWidth - 8,
					13421772);
			var1 += lineHeight + 11;
			Painter.drawFrame(5, var0, var1, panelWidth, panelHeight);
			ProgressBarRegistry.draw("battle", var0 + panelWidth - 7, var1 + 5, panelHeight - 10);
			java.lang.String var2 = Strings.get(1406, "di_\u5185\u5bb9\u53d6\u5931\u8d25", null);
			short var3 = ProgressBarRegistry.getState("battle")[5];
			if (bodyTable[0][currentIndex] != null) {
				var2 = bodyTable[0][currentIndex];
				// The hint is shown for any subject except one fixed literal. For that subject it
				// appears only when the body contains the player's name.
				if (!mailSubjects[0][currentIndex].equals("\u57ce\u4e3b\u66f4\u66ff") || var2.indexOf(
						PlayerInfo.getName()) >= 0) {
					Messages.drawHint(var0 +
							(panelWidth - Font2.getImageWidth(10800, 0)) / 2,
							var1 + lineHeight + panelHeight + 5 + 10);
				}
			}

			TextMetrics.drawWrappedText(var2, var0 + 5, var1 + 5 - var3, var0 + 5, var1 + 5, panelWidth - 10,
					panelHeight - 10);
			var1 += panelHeight + 5;
			Painter.drawFrame(5, var0, var1, panelWidth, lineHeight + 6);
			Painter.drawString(Painter.formatClock(battleValues[0][currentIndex]), var0 + 5, var1 + 3, 0, 13421772);
			ButtonBar.draw("sysDetail", detailState == 1, true);
		} else if (currentState == STATE_DIALOG) {
			Painter.drawDialog();
		}
	}

	/**
	 * Drops every cached table and the scrolling labels. Until they are loaded again, the list and
	 * detail pages index null arrays and throw.
	 */
	public static void clearCache() {
		costTable = null;
		histogramBytes = null;
		histogramB = null;
		histogramNamesA = null;
		mailSubjects = null;
		bodyTable = null;
		battleValues = null;
		flagTable = null;
		bodyBytes = null;
		folderNames = null;
		folderIds = null;
		attachTable = null;
		attachNames = null;
		savedClip = null;
		enemyUnits = null;
		unitCounts = null;
		altUnitArrays = null;
		enemyUnitArrays = null;
		historyLabels = null;
		detailTexts = null;
		enemyTexts = null;
		itemIds = null;
		itemTitles = null;
		courseTypes = null;
		courseDone = null;
		durationLongs = null;
		Label.clear();
	}

	private static void init() {

		currentState = 0;
		int height = Font2.getImageHeight(1876, 0);
		short[] var2 = DialogManager.getPanelSize();
		short var1 = var2[0];
		short var3 = var2[1];
		// Centres the dialog panel: a 220 by 300 panel on a 240 by 320 screen starts at 10, 10.
		backRect2 = new short[] { (short) ((screenWidth - var1) / 2),
				(short) ((baseHeight - var3) / 2), (short) var1,
				(short) var3 };
		// Insets 10 on each side and leaves 35 above and 35 below the content. For the panel above
		// this gives 20, 45, 200, 230.
		headerRect = new short[] { (short) (backRect2[0] + 10),
				(short) (backRect2[1] + 35), (short) (backRect2[2] - 20),
				(short) (backRect2[3] - 70) };
		// Content sits below the header image of height h with 5 pixels of margin. With h = 20
		// this gives 25, 70, 180, 200.
		panelRect = new short[] { (short) (headerRect[0] + 5),
				(short) (headerRect[1] + height + 5),
				(short) (headerRect[2] - 20),
				(short) (headerRect[3] - height - 10) };
		var1 = (short) (50 + lineHeight2 * 2);

		// The three bottom buttons share one row 3 pixels below the header area. This one is
		// right-aligned, buttonRect is left-aligned and bodyRect is centred on the screen.
		closeButtonRect = new short[] {
				(short) (headerRect[0] + headerRect[2] - var1 - 2),
				(short) (headerRect[1] + headerRect[3] + 3), var1,
				(short) buttonWidth };
		firstButtonRect = new short[] { (short) (headerRect[0] + 2),
				(short) (headerRect[1] + headerRect[3] + 3), var1,
				(short) buttonWidth };
		secondButtonRect = new short[] { (short) ((screenWidth - var1) / 2),
				(short) (headerRect[1] + headerRect[3] + 3), var1,
				(short) buttonWidth };
		DialogStore.create("menu");
		DialogStore.setBounds("menu", headerRect);
		// Items are added in table order, so a pair's position is its menu index.
		for (int var0 = 0; var0 < codePairs.length; ++var0) {
			DialogStore.addItem("menu", codePairs[var0], null);
		}

		topFocus = 1;
		// A value of -1 selects no sub-list, so drawMenu draws only the frames, the header text
		// and the action button.
		currentMenu = -1;
		DialogManager.resetPanel();
	}

	public static void selectMenu(int choice) {
		// Only choices 1 to 4 are accepted. 0 and anything outside the range are ignored.
		if (choice > 0 && choice <= 4) {
			currentMenu = -1;
			DialogStore.select("menu", choice);
		}
	}

	static void drawMenu() {
		DialogManager.beginPanel();
		Painter.drawFrame(1, backRect2[0], backRect2[1], backRect2[2],
				backRect2[3]);
		Painter.drawFrame(6, headerRect[0], backRect2[1] + 6, headerRect[2],
				panelRect[1] - backRect2[1] - 7);
		Painter.drawFrame(6, headerRect[0],
				headerRect[1] + headerRect[3] - 3, headerRect[2],
				buttonWidth + 9);
		DialogManager.endPanel();
		DialogStore.draw("menu");
		String var1 = "";
		if (currentMenu == 0) {
			var1 = new StringBuffer()
					.append(collectIdsByType(19, 0).length + collectIdsByType(51, 0).length + collectIdsByType(34, 0).length)
					.append("/").append(getRecordIds(0).length).toString();
			drawMailList();
		} else if (currentMenu == 1) {
			var1 = new StringBuffer()
					.append(collectIdsByType(19, 0).length)
					.append("/")
					.append(collectIdsByType(19, 2).length).toString();
			drawDocList();
		} else if (currentMenu == 2) {
			var1 = new StringBuffer()
					.append(collectIdsByType(34, 0).length)
					.append("/")
					.append(collectIdsByType(34, 2).length).toString();
			drawMailPage();
		} else if (currentMenu == 3) {
			var1 = new StringBuffer()
					.append(collectIdsByType(51, 0).length)
					.append("/")
					.append(collectIdsByType(51, 2).length).toString();
			drawSysMailList();
		} else if (currentMenu == 4) {
			int var3 = Painter.getButtonHeight(12);
			Painter.drawFrame(5, panelRect[0],
					panelRect[1] + var3 + 5, panelRect[2] + 10,
					panelRect[3] - var3 - 5);
			Painter.drawButton(serviceTab1Rect[0], serviceTab1Rect[1], 12, serviceTab1Rect[2],
					10102, serviceTab == 0 && topFocus == 0);
			Painter.drawButton(faqHelpRect[0], faqHelpRect[1], 12, faqHelpRect[2],
					10103, serviceTab == 1 && topFocus == 0);
			java.lang.String var2 = Strings.get(2439,
					"di_\u4ec5\u4fdd\u7559\u6700\u8fd1\u4e94\u4e2a\u95ee\u9898\u7684\u5f80\u6765\u4fe1\u606f",
					null);
			// The available space runs from 5 pixels right of the help button to the right edge of
			// the enlarged frame. Longer tips scroll instead of overflowing.
			if (TextMetrics.stringWidth(var2) > panelRect[0] + panelRect[2] + 10 - faqHelpRect[0] - faqHelpRect[2] - 5) {
				Label.drawScrolling("CSHELPTIP", var2, faqHelpRect[0] + faqHelpRect[2] + 5,
						faqHelpRect[1] + (faqHelpRect[3] - TextMetrics.getFontHeight()) / 2,
						panelRect[0] + panelRect[2] + 10 - faqHelpRect[0] - faqHelpRect[2] - 5,
						true, 4194111);
			} else {
				Painter.drawText(var2, faqHelpRect[0] + faqHelpRect[2] + 5,
						faqHelpRect[1] + (faqHelpRect[3] - TextMetrics.getFontHeight()) / 2, 4194111,
						0, 0);
			}

			if (serviceTab == 0) {
				paint();
			} else if (serviceTab == 1) {
				drawPanel();
			}

			// This is the dialog draw that draw() leaves to this method in state 0 with menu 4, so
			// it lands above the conversation page.
			if (Painter.dialogShowing) {
				Painter.drawDialog();
			}

			if (awaitingFaqChoice) {
				Painter.drawFrame(4, menuRect[0], menuRect[1], menuRect[2],
						menuRect[3]);
				java.lang.String var4 = "ChooseFAQ";
				ButtonBar.drawSingle("ChooseFAQ", true);
			}
		}

		if (currentMenu != 4) {
			Painter.drawText(new StringBuffer()
					.append(Strings.get(1658, "di_\u6d88\u606f\u5217\u8868", null))
					.append(var1).toString(), headerRect[0] + 5,
					backRect2[1] + (headerRect[1] - backRect2[1]
							- lineHeight) / 2, 8321219, 0, 0);
		}

		// The action button is hidden while menu 4 awaits input, and whenever busy or locked is
		// set.
		if (currentMenu != 4 || !awaitingInput) {
			if (!busy && !locked) {
				// && binds tighter than ||, so the highlight means flagC == 1, or menu 4 with
				// actionIndex 0 on tab 0 or tab 1.
				Painter.drawButton(closeButtonRect[0], closeButtonRect[1],
						8, closeButtonRect[2],
						2547, topFocus == 1 || currentMenu == 4
						&& serviceTab == 0 && serviceFocus == 0 || currentMenu == 4 && serviceTab == 1 && serviceFocus == 0);
			}
		}
	}

	private static void openAllItem() {
		// Action 0 opens the selected entry. Actions 1 and 2 switch to STATE_DIALOG with a
		// confirmation prompt, recording the choice in bulkAction and the list in bulkTarget.
		if (buttonFocus == 0) {
			int var0 = ListWidget.getSelected("all");
			openActionPage(keyList[var0], histogramBytes[0][var0]);
		} else if (buttonFocus == 2) {
			currentState = STATE_DIALOG;
			bulkAction = 0;
			bulkTarget = 1;
			Painter.showConfirm(Strings.get(1705, "di_\u63d0\u793a\u5220\u5168\u6d88\u606f", null), 0);
		} else if (buttonFocus == 1) {
			currentState = STATE_DIALOG;
			bulkAction = 1;
			bulkTarget = 1;
			Painter.showConfirm(Strings.get(1706, "di_\u63d0\u793a\u6807\u8bb0\u5df2\u8bfb", null), 0);
		}

	}

	private static void drawMailList() {
		short var7 = panelRect[0];
		short var0 = panelRect[1];
		if (ListWidget.getCount("all") <= 0) {
			Painter.drawFrame(5, var7, var0, panelRect[2], panelRect[3]);
			Painter.drawText(Strings.get(5, "di_\u5217\u8868\u4e3a\u7a7a", null),
					var7 + 5,
					var0 + 10, 8321219, 0, 0);
		} else {
			ListWidget.drawScrollBar("all", panelRect[0] + panelRect[2], panelRect[1], panelRect[3]);
			int[] var1 = TextMetrics.getClip();
			// The clip starts 3 pixels above the panel so the selection frame, drawn 3 pixels
			// above its row, is not cut off. The caller's clip is restored after the loop.
			TextMetrics.setClip(panelRect[0], panelRect[1] - 3, panelRect[2],
					panelRect[3]);
			short var3 = ListWidget.getState("all")[4];

			for (int var4 = 0; var4 < ListWidget.getCount("all"); ++var4) {
				int var8 = ListWidget.getItemY("all", var4);
				// only rows that fall inside the visible area are drawn
				if (var8 + itemHeight - var3 > 0
						&& var8 - var3 <= panelRect[3]) {
					boolean var2 = topFocus == 0 && buttonFocus == 0
							&& ListWidget.getSelected("all") == var4;
					Painter.drawFrame(5, var7, var0 + var8 - var3, panelRect[2] - 7, itemHeight);
					// List positions are mapped to table rows through the key, because the list
					// order is not taken to match the record tables.
					int var5 = findRecordIndex(0, keyList[var4]);
					byte var6 = flagTable[0][var5];
					byte var9 = histogramBytes[0][var5];
					java.lang.String var10 = mailSubjects[0][var5];
					long var11 = battleValues[0][var5];
					int var13 = var6 == 0 ? 1993 : 1994;

					int var15 = Font2.getImageHeight(var13, 0);
					int var14 = Font2.getImageWidth(var13, 0);
					Font2.drawImage(var13, var7 + 5, var0 + var8 - var3 + (
							lineHeight - var15) / 2, 0);
					Painter.drawString(Painter.formatClock(var11), var7 + 10 + var14, var0 + var8 - var3,
							0, DialogManager.colors[2]);
					// Each row uses its own label key, so scrolling state is kept per row. Only
					// the selected row scrolls, and only when its subject is wider than the row.
					Label.drawScrolling("allmail" + var4, var10, var7 + 5, var0 + var8 - var3 + lineHeight,
							panelRect[2] - 16, var2 && panelRect[2] - 16 < TextMetrics.stringWidth(var10),
							6280918);
					// Codes 48 and 32 each add a right-aligned marker centred in the row. Other
					// codes show none.
					if (var9 == 48) {
						Font2.drawImage(10722, var7 + panelRect[2] - 10 - Font2.getImageWidth(
								10722, 0), var0 + var8 - var3 + (itemHeight - Font2.getImageHeight(
										10722, 0)) / 2, 0);
					} else if (var9 == 32) {
						Font2.drawImage(10723, var7 + panelRect[2] - 10 - Font2.getImageWidth(
								10723, 0), var0 + var8 - var3 + (itemHeight - Font2.getImageHeight(
										10723, 0)) / 2, 0);
					}

					if (var2) {
						Painter.drawFrame(3, var7 - 2, var0 + var8 - 3 - var3, panelRect[2], itemHeight + 6);
					}
				}
			}

			TextMetrics.setClip(var1[0], var1[1], var1[2], var1[3]);
		}

		Painter.drawButton(firstButtonRect[0], firstButtonRect[1], 8,
				firstButtonRect[2], 2641, topFocus == 0 && buttonFocus == 1);
		Painter.drawButton(secondButtonRect[0], secondButtonRect[1], 8, secondButtonRect[2],
				2640, topFocus == 0 && buttonFocus == 2);
	}

	private static void openDocItem() {
		if (buttonFocus == 0) {
			int var0 = ListWidget.getSelected("doc");
			int var1 = findRecordIndex(0, keyList[var0]);
			openActionPage(keyList[var0], histogramBytes[0][var1]);
		} else if (buttonFocus == 2) {
			currentState = STATE_DIALOG;
			bulkAction = 0;
			Painter.showConfirm(Strings.get(1707, "di_\u63d0\u793a\u5220\u6b64\u516c\u6587", null), 0);
			// Document tabs 0 to 3 map to bulk targets 2 to 5, between the all-messages target 1
			// and the mailbox targets 6 and 7, so each list has its own target.
			bulkTarget = (byte) (docTab + 2);
		} else if (buttonFocus == 1) {
			currentState = STATE_DIALOG;
			bulkAction = 1;
			bulkTarget = (byte) (docTab + 2);
			Painter.showConfirm(Strings.get(1708, "di_\u63d0\u793a\u6807\u6b64\u516c\u6587", null), 0);
		}

	}

	private static void drawDocList() {
		int var5 = Painter.getButtonHeight(12);
		short var4 = panelRect[0];
		// The list starts below the tab row (button height + 5), and its clip is 10 pixels shorter
		// than the frame.
		int var0 = panelRect[1] + var5 + 5;
		if (ListWidget.getCount("doc") <= 0) {
			Painter.drawFrame(5, var4, var0, panelRect[2],
					panelRect[3] - var5);
			Painter.drawText(Strings.get(5, "di_\u5217\u8868\u4e3a\u7a7a", null),
					var4 + 5,
					var0 + 10, 8321219, 0, 0);
		} else {
			ListWidget.drawScrollBar("doc", panelRect[0] + panelRect[2], var0,
					panelRect[3] - var5);
			int[] var1 = TextMetrics.getClip();
			TextMetrics.setClip(panelRect[0], var0 - 3, panelRect[2],
					panelRect[3] - var5 - 10);
			short var3 = ListWidget.getState("doc")[4];

			for (int var6 = 0; var6 < ListWidget.getCount("doc"); ++var6) {
				int var9 = ListWidget.getItemY("doc", var6);
				if (var9 + itemHeight - var3 > 0
						&& var9 - var3 <= panelRect[3]) {
					boolean var2 = topFocus == 0 && buttonFocus == 0
							&& ListWidget.getSelected("doc") == var6;
					Painter.drawFrame(5, var4, var0 + var9 - var3, panelRect[2] - 7, itemHeight);
					int var13 = findRecordIndex(0, keyList[var6]);
					byte var10 = flagTable[0][var13];
					java.lang.String var7 = mailSubjects[0][var13];
					long var8 = battleValues[0][var13];
					int var14 = var10 == 0 ? 1993 : 1994;

					int var11 = Font2.getImageHeight(var14, 0);
					int var12 = Font2.getImageWidth(var14, 0);
					Font2.drawImage(var14, var4 + 5, var0 + var9 - var3 + (
							lineHeight - var11) / 2, 0);
					Painter.drawString(Painter.formatClock(var8), var4 + 10 + var12, var0 + var9 - var3, 0,
							DialogManager.colors[2]);
					Label.drawScrolling("docmail" + var6, var7, var4 + 5, var0 + var9 - var3 + lineHeight,
							panelRect[2] - 16, var2 && panelRect[2] - 16 < TextMetrics.stringWidth(var7), 6280918);
					if (var2) {
						Painter.drawFrame(3, var4 - 2, var0 + var9 - 3 - var3, panelRect[2], itemHeight + 6);
					}
				}
			}

			TextMetrics.setClip(var1[0], var1[1], var1[2], var1[3]);
		}

		// Each tab shows a different image when selected and is highlighted only while it is the
		// current tab.
		Painter.drawButton(allTabRect[0], allTabRect[1], 12,
				allTabRect[2], docTab == 0 ? 2405 : 2410, docTab == 0);
		Painter.drawButton(docRect1[0], docRect1[1], 12,
				docRect1[2], docTab == 1 ? 2406 : 2411, docTab == 1);
		Painter.drawButton(docRect2[0], docRect2[1], 12,
				docRect2[2], docTab == 2 ? 2407 : 2412, docTab == 2);
		Painter.drawButton(docRect3[0], docRect3[1], 12,
				docRect3[2], docTab == 3 ? 2408 : 2413, docTab == 3);
		Painter.drawButton(firstButtonRect[0], firstButtonRect[1], 8,
				firstButtonRect[2], 2641, topFocus == 0 && buttonFocus == 1);
		Painter.drawButton(secondButtonRect[0], secondButtonRect[1], 8, secondButtonRect[2],
				2640, topFocus == 0 && buttonFocus == 2);
	}

	public static void requestRedraw(int type) {
		restoreMailTab = true;
		savedMailTab = 2;
	}

	private static void openMailItem() {
		// mailBox 0 and 1 open entries with codes 32 and 33, and mailBox 1 has no branch for
		// action 1. mailBox 2 drives the compose page.
		if (mailTab == 0) {
			if (buttonFocus == 0) {
				int var0 = ListWidget.getSelected("mail");
				openActionPage(keyList[var0], (byte) 32);
			} else if (buttonFocus == 2) {
				currentState = STATE_DIALOG;
				bulkAction = 0;
				Painter.showConfirm(Strings.get(1709, "di_\u63d0\u793a\u5220\u6536\u4ef6\u7bb1", null), 0);
				bulkTarget = 6;
			} else if (buttonFocus == 1) {
				currentState = STATE_DIALOG;
				bulkAction = 1;
				bulkTarget = 6;
				Painter.showConfirm(Strings.get(1710, "di_\u63d0\u793a\u6807\u6536\u4ef6\u7bb1", null), 0);
			}
		} else if (mailTab == 1) {
			if (buttonFocus == 0) {
				int var0 = ListWidget.getSelected("mail");
				openActionPage(keyList[var0], (byte) 33);
			} else if (buttonFocus == 2) {
				currentState = STATE_DIALOG;
				bulkAction = 0;
				Painter.showConfirm(Strings.get(1711, "di_\u63d0\u793a\u5220\u53d1\u4ef6\u7bb1", null), 0);
				bulkTarget = 7;
			}
		} else if (mailTab == 2) {
			// Both paths here set loaded and enter STATE_COMPOSE in mode 1.
			if (buttonFocus == 0) {
				loaded = true;
				PacketSender.send((short) 6154, new byte[] { 0 });
				setMode(1);
				currentState = STATE_COMPOSE;
			} else if (buttonFocus == 1) {
				BattleCtl.open(1);
				FiefService.setSelection(0);
				FiefService.setPageType(1);
				setMode(1);
				currentState = STATE_COMPOSE;
				loaded = true;
			} else if (buttonFocus == 2) {
				DialogStore.select("menu", 4);
				KeyInput.close();
			} else if (buttonFocus == 3) {
				KeyInput.open("receiver",
						Strings.get(1660, "di_\u6536\u4ef6\u4eba",
								null), receiverText, 0, 2, 10, 0, false);
			} else if (buttonFocus == 4) {
				KeyInput.open("title",
						Strings.get(1661, "di_\u6807\u9898",
								null), titleText, 0, 0, 20, 0, false);
			} else if (buttonFocus == 5) {
				KeyInput.open("content", Strings.get(170, "di_\u5185\u5bb9", null),
						contentText, 0, 0, 100, 0, false);
			} else if (buttonFocus == 6) {
				// Fields are checked in the order receiver, title, content. The first empty one
				// shows its tip and nothing is sent. Only the exact empty string counts as empty.
				if (receiverText.equals("")) {
					Painter.showTip(Strings.get(1712, "di_\u63d0\u793a\u6536\u4ef6\u4eba\u7a7a", null));
				} else if (titleText.equals("")) {
					Painter.showTip(Strings.get(1713, "di_\u63d0\u793a\u6807\u9898\u7a7a", null));
				} else {
					if (contentText.equals("")) {
						Painter.showTip(Strings.get(1714, "di_\u63d0\u793a\u5185\u5bb9\u7a7a", null));
						return;
					}

					// The fields are cleared only after their values have been passed to
					// sendSendMsg, so the next compose starts blank.
					sendSendMsg(0, receiverText, titleText, contentText);
					currentState = 0;
					Painter.showWaiting(Strings.get(1682, "di_\u8054\u7f51\u53d1\u9001\u90ae\u4ef6", null));
					receiverText = "";
					titleText = "";
					contentText = "";
					KeyInput.close();
				}
			}
		}

	}
    /**
     * 邮件、系统消息与选择收件人界面。
     */


    // ─── 布局常量 ───


    // ─── 底部按钮宽度 ───


    // ─── 状态 ───


    // ─── 列表区域 ───

    // ─── 确认类型（0=删除 1=标记） ───

    // ─── 列表行高 ───


    // ─── 页签（0=收件 1=发件 2=写邮件） ───


    // ─── 写邮件页按钮与输入框 ───


    // ─── 收件人、标题、内容 ───


    // ─── 可选收件人列表 ───

    // ─── 正在请求收件人列表 ───


    // ─── 系统消息页签 ───


    // ─── 选项菜单 ───

    private static int menuSelection;

    // ─── 当前显示的邮件ID ───

    // ─── 邮件状态（0 与其他状态使用不同图标） ───


    /**
     * Tab 2 draws the compose form; the other tabs draw the mail list with mark and delete
     * buttons. The tab strip is drawn last so it sits on top.
     */
    private static void drawMailPage() {
        int tabH = Painter.styleHeight(12);
        short listX = panelRect[0];
        int listY = panelRect[1] + tabH + 5;
        if (mailTab == 2) {
            Painter.drawButton(composeButton1Rect[0], composeButton1Rect[1], 8, composeButton1Rect[2], 2647, topFocus == 0 && buttonFocus == 0);
            Painter.drawButton(composeButton2Rect[0], composeButton2Rect[1], 8, composeButton2Rect[2], 2637, topFocus == 0 && buttonFocus == 1);
            Painter.drawButton(composeButton3Rect[0], composeButton3Rect[1], 8, composeButton3Rect[2], 2638, topFocus == 0 && buttonFocus == 2);
            Painter.drawButton(composeSendRect[0], composeSendRect[1], 8, composeSendRect[2], 2601, topFocus == 0 && buttonFocus == 6);
            // The text-area panel is centred horizontally and placed composeGapY below the clear
            // button row.
            Painter.drawPanel(5, (screenWidth - panelWidth) / 2, composeButton3Rect[1] + buttonWidth + composeGap, panelWidth, panelHeight);
            int inputH = Painter.styleHeight(11);
            String recipientLabel = new StringBuffer().append(Strings.get(1660, "di_\u6536\u4ef6\u4eba", null)).append("\uff1a").toString();
            String titleLabel = new StringBuffer().append(Strings.get(1661, "di_\u6807\u9898", null)).append("\uff1a").toString();
            String contentLabel = new StringBuffer().append(Strings.get(170, "di_\u5185\u5bb9", null)).append("\uff1a").toString();
            // 标签都按收件人标签的宽度右对齐
            Painter.drawString(recipientLabel, recipientField[0] - TextMetrics.stringWidth(recipientLabel), recipientField[1], 8321219, 0, 0);
            // Centres the input box on the text line. For example, lineH 20 and inputH 16 shift it
            // down by 2.
            Painter.drawTextButton(recipientField[0], recipientField[1] + (lineHeight - inputH) / 2, 11, recipientField[2], receiverText, topFocus == 0 && buttonFocus == 3);
            Painter.drawString(titleLabel, titleField[0] - TextMetrics.stringWidth(recipientLabel), titleField[1], 8321219, 0, 0);
            // The title and content boxes get empty text, and drawFieldText then draws the value
            // with the first colour when focused and the second otherwise.
            Painter.drawTextButton(titleField[0], titleField[1] + (lineHeight - inputH) / 2, 11, titleField[2], "", topFocus == 0 && buttonFocus == 4);
            Painter.drawFieldText(titleText, titleField[0], titleField[1], titleField[2], topFocus == 0 && buttonFocus == 4 ? 16711680 : 15204202);
            Painter.drawString(contentLabel, contentField[0] - TextMetrics.stringWidth(recipientLabel), contentField[1], 8321219, 0, 0);
            Painter.drawTextButton(contentField[0], contentField[1] + (lineHeight - inputH) / 2, 11, contentField[2], "", topFocus == 0 && buttonFocus == 5);
            Painter.drawFieldText(contentText, contentField[0], contentField[1], contentField[2], topFocus == 0 && buttonFocus == 5 ? 16711680 : 15204202);
            if (buttonFocus >= 3 && buttonFocus <= 5 && topFocus == 0) {
                // The focus frame assumes the three fields are evenly spaced vertically: the step
                // is the gap between the recipient and title rows. For example, with the recipient
                // at y=100 and the title at y=130, focus 5 puts the frame top at 100-4+60 plus the
                // centring offset.
                Painter.drawPanel(3, contentField[0] - 4,
                        recipientField[1] - 4 + (buttonFocus - 3) * (titleField[1] - recipientField[1]) + (lineHeight - inputH) / 2,
                        contentField[2] + 8, Painter.styleHeight(11) + 8);
            }
        } else {
            if (ListWidget.count("mail") <= 0) {
                Painter.drawPanel(5, listX, listY, panelRect[2], panelRect[3] - tabH);
                Painter.drawString(Strings.get(5, "di_\u5217\u8868\u4e3a\u7a7a", null), listX + 5, listY + 10, 8321219, 0, 0);
            } else {
                ListWidget.drawScrollBar("mail", panelRect[0] + panelRect[2], listY, panelRect[3] - tabH);
                int[] clip = TextMetrics.getClip();
                // The clip starts 3 above the first row so the selection frame, drawn 3 pixels
                // above its row, is not cut off.
                TextMetrics.setClip(panelRect[0], listY - 3, panelRect[2], panelRect[3] - tabH - 10);
                short scrollY = ListWidget.getBounds("mail")[4];
                for (int index = 0; index < ListWidget.count("mail"); index++) {
                    int itemY;
                    // A row is drawn only if part of it lies inside the visible band once
                    // scrolled. For example, with scrollY=50 and rowHeight=40, a row at itemY=20
                    // still shows (20+40-50 > 0), while one at itemY=5 is skipped.
                    if ((itemY = ListWidget.itemY("mail", index)) + itemHeight - scrollY > 0 && itemY - scrollY <= panelRect[3]) {
                        boolean selected = topFocus == 0 && buttonFocus == 0 && ListWidget.selectedIndex("mail") == index;
                        Painter.drawPanel(5, listX, listY + itemY - scrollY, panelRect[2] - 7, itemHeight);
                        int box = mailTab == 0 ? 0 : 1;
                        // Maps the shown id back to its slot in the box arrays. Box 0 is used for
                        // tab 0 and box 1 for any other tab, and text, time and state are all read
                        // at that slot.
                        int mailIndex = findRecordIndex(box, keyList[index]);
                        byte state = flagTable[box][mailIndex];
                        if (mailTab == 0) {
                            Strings.get(1662, "di_\u53d1\u4ef6\u4eba", null);
                        } else {
                            Strings.get(1660, "di_\u6536\u4ef6\u4eba", null);
                        }
                        String text = histogramNamesA[box][mailIndex];
                        long time = battleValues[box][mailIndex];
                        int iconId = state == 0 ? 1993 : 1994;
                        int iconH = Font2.imageHeight(iconId, 0);
                        int iconW = Font2.imageWidth(iconId, 0);
                        Font2.drawImage(iconId, listX + 5, listY + itemY - scrollY + (lineHeight - iconH) / 2, 0);
                        Painter.drawText(Painter.formatClock(time), listX + 10 + iconW, listY + itemY - scrollY, 0, Screen.palette[2]);
                        if (!selected || panelRect[2] - 16 >= TextMetrics.stringWidth(text)) {
                            Painter.drawText(text, listX + 5, listY + itemY - scrollY + lineHeight, 0, 6280918);
                        }
                        // The text scrolls only while the row is selected and is wider than the
                        // list width minus 16. The key includes the row index, so each row has its
                        // own label.
                        Label.drawScrolling(new StringBuffer().append("mailmail").append(index).toString(), text, listX + 5, listY + itemY - scrollY + lineHeight,
                                panelRect[2] - 16, selected && panelRect[2] - 16 < TextMetrics.stringWidth(text), 6280918);
                        if (selected) {
                            Painter.drawPanel(3, listX - 2, listY + itemY - 3 - scrollY, panelRect[2], itemHeight + 6);
                        }
                    }
                }
                // Restores the clip saved above, so the buttons and tabs drawn next are not
                // clipped to the list.
                TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
            }
            Painter.drawButton(firstButtonRect[0], firstButtonRect[1], 8, firstButtonRect[2], 2641, topFocus == 0 && buttonFocus == 1);
            Painter.drawButton(secondButtonRect[0], secondButtonRect[1], 8, secondButtonRect[2], 2640, topFocus == 0 && buttonFocus == 2);
        }
        Painter.drawButton(mailTab1Rect[0], mailTab1Rect[1], 12, mailTab1Rect[2], mailTab == 0 ? 2415 : 2419, mailTab == 0);
        Painter.drawButton(mailTab2Rect[0], mailTab2Rect[1], 12, mailTab2Rect[2], mailTab == 1 ? 2416 : 2420, mailTab == 1);
        Painter.drawButton(mailTab3Rect[0], mailTab3Rect[1], 12, mailTab3Rect[2], mailTab == 2 ? 2417 : 2421, mailTab == 2);
    }

    private static void refreshMailList() {
        ListWidget.clear("mail");
        // List bounds leave out the tab strip height at the top.
        ListWidget.setBounds("mail", new short[]{panelRect[0], (short) (panelRect[1] + Painter.styleHeight(12)), panelRect[2], (short) (panelRect[3] - Painter.styleHeight(12))});
        // Only box 1 feeds this list. When it is null the shown ids become empty, the list has no
        // rows and the page shows the empty-list text.
        if (costTable[1] != null) {
            keyList = getRecordIds(1);
        } else {
            keyList = new long[0];
        }
        int length = keyList.length;
        for (int index = 0; index < length; index++) {
            ListWidget.addItem("mail", itemHeight);
        }
    }

    /**
     * The text becomes the recipient shown in the compose form.
     */
    public static void setPromptText(String text) {
        receiverText = text;
    }

    public static void setMailData(String[] names, byte[] sexes, byte[] levels, String[] titles) {
        menuLabels = names;
        cachedPayload = sexes;
        imageBytesB = levels;
        detailLabels = titles;
    }

    public static void openChooseMailer() {
        String group = "choosemailer";
        String[] buttons = {"choosemailer_return"};
        ButtonGroup.create(group, true);
        Buttons.create(buttons[0], 8, 2547, 2547, "", buttonSize);
        // The return button is added only while the group is empty, so calling this again does not
        // stack duplicates.
        if (ButtonGroup.buttonCount(group) == 0) {
            ButtonGroup.addButton(group, buttons[0], Painter.panelX + Painter.panelW - 5 - buttonSize, Painter.panelY + Painter.panelH - 5 - buttonWidth);
        }
        ListWidget.clear(group);
        // Rows are added only when setBounds returns 0 and names have arrived, giving one 30-pixel
        // row per name. With no names the chooser shows the empty-list text.
        if (ListWidget.setBounds(group,
                new short[]{(short) (Painter.panelX + 5), (short) (Painter.bodyY + 5), (short) (Painter.panelW - 10), (short) (Painter.bodyH - 15 - buttonWidth)})
                == 0 && menuLabels != null) {
            for (int index = 0; index < menuLabels.length; index++) {
                ListWidget.addItem(group, 30);
            }
        }
        // Focus 0 is the list and 1 is the button group; the chooser always starts on the list.
        choiceState = 0;
    }

    private static void drawMailerChooser() {
        Screen.drawTitle((short) 2907);
        String listName = "choosemailer";
        ButtonGroup.draw("choosemailer", choiceState == 1, false);
        short listX = ListWidget.getBounds(listName)[0];
        short listY = ListWidget.getBounds(listName)[1];
        short listW = ListWidget.getBounds(listName)[2];
        short listH = ListWidget.getBounds(listName)[3];
        // While a request is pending, the loading text replaces the list even if old rows exist.
        if (ListWidget.count(listName) > 0 && !loaded) {
            ListWidget.drawScrollBar(listName, listX + listW, listY, listH);
            // Row height is the sixth bounds value split evenly over the items, minus 3 for a gap.
            // For example, 330 over 10 items gives 33, so rows are 30 high.
            int itemH = ListWidget.getBounds(listName)[5] / ListWidget.count(listName) - 3;
            short scrollY = ListWidget.getBounds(listName)[4];
            int[] clip = TextMetrics.getClip();
            TextMetrics.setClip(listX, listY - 3, listW, listH);
            for (int index = 0; index < ListWidget.count(listName); index++) {
                int itemY;
                if ((itemY = ListWidget.itemY(listName, index)) + itemH - scrollY > 0 && itemY - scrollY <= listH) {
                    boolean selected = ListWidget.selectedIndex(listName) == index && choiceState == 0;
                    Painter.drawPanel(5, listX, listY + itemY - scrollY, listW, itemH);
                    int rowY = listY - scrollY + itemY;
                    // The four recipient arrays are set together by setMailData and must each be
                    // at least as long as the list.
                    String name = menuLabels[index];
                    String title = detailLabels[index];
                    byte level = imageBytesB[index];
                    // A sex value of 0 picks string 222; any other value picks 221.
                    String sex = cachedPayload[index] == 0 ? Strings.get(222, "di_\u5973", null) : Strings.get(221, "di_\u7537", null);
                    String info = new StringBuffer().append(sex).append(" (").append(title).append(" ")
                            .append(Strings.get(2267, "re_\u7b49\u7ea7",
                            new String[][]{{"\u7b49\u7ea7", new StringBuffer().append("").append(level).toString()}}))
                            .append(")").toString();
                    Painter.drawString(name, listX + 5, listY + itemY + (itemH - lineHeight) / 2 - scrollY, 8321219, 0, 0);
                    // Info starts 5 pixels after the name: the name begins at listX+5, so info
                    // begins at listX+10 plus the name width.
                    Painter.drawString(info, listX + 15 + TextMetrics.stringWidth(name) - 5, listY + itemY + (itemH - lineHeight) / 2 - scrollY, 3381657, 0, 0);
                    if (selected) {
                        Painter.drawPanel(3, listX - 2, rowY - 3, listW + 4, itemH + 6);
                    }
                }
            }
            TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
            return;
        }
        Painter.drawPanel(5, listX, listY, listW, listH);
        Painter.drawString(loaded ? Strings.get(219, "di_\u8bf7\u6c42\u4e2d", null) : Strings.get(5, "di_\u5217\u8868\u4e3a\u7a7a", null), listX + 5,
                listY + 10, 8321219, 0, 0);
    }

    /**
     * Focus 1 (mark) and focus 2 (delete) both open a confirm dialog, and confirmType tells them
     * apart when it closes.
     */
    private static void openSysItem() {
        if (buttonFocus == 0) {
            // Focus 0 is the list. It acts on the selected system message with code 51.
            openActionPage(keyList[ListWidget.selectedIndex("sys")], (byte) 51);
            return;
        }
        if (buttonFocus == 2) {
            currentState = STATE_DIALOG;
            bulkAction = 0;
            Painter.showConfirm(Strings.get(1715, "di_\u63d0\u793a\u5220\u7cfb\u6d88\u606f", null), 0);
            // Dialogs opened from the system page return to view 8 plus the tab, so tabs 0–3 map
            // to views 8–11.
            bulkTarget = (byte) (sysTab + 8);
            return;
        }
        if (buttonFocus == 1) {
            currentState = STATE_DIALOG;
            bulkAction = 1;
            bulkTarget = (byte) (sysTab + 8);
            Painter.showConfirm(Strings.get(1716, "di_\u63d0\u793a\u6807\u7cfb\u6d88\u606f", null), 0);
        }
    }

    /**
     * Draws the system-message list from box 0, the four system tabs, and the mark and delete
     * buttons. It relies on shownMailIds lining up with the "sys" rows.
     */
    private static void drawSysMailList() {
        short listX = panelRect[0];
        short listTop = panelRect[1];
        int tabH = Painter.styleHeight(12);
        if (ListWidget.count("sys") <= 0) {
            Painter.drawPanel(5, listX, listTop + tabH, panelRect[2], panelRect[3] - tabH);
            Painter.drawString(Strings.get(5, "di_\u5217\u8868\u4e3a\u7a7a", null), listX + 5, listTop + 10 + Painter.styleHeight(12), 8321219, 0, 0);
        } else {
            ListWidget.drawScrollBar("sys", panelRect[0] + panelRect[2], panelRect[1] + tabH, panelRect[3] - tabH);
            int[] clip = TextMetrics.getClip();
            // The clip starts 3 pixels above the first row, because rows begin 5 below the tabs
            // and the selection frame extends 3 above its row. Without this the frame's top edge
            // would be cut off.
            TextMetrics.setClip(panelRect[0], panelRect[1] + tabH + 5 - 3, panelRect[2], panelRect[3] - tabH - 10);
            short scrollY = ListWidget.getBounds("sys")[4];
            int listY = listTop + tabH;
            listY += 5;
            for (int index = 0; index < ListWidget.count("sys"); index++) {
                int itemY;
                if ((itemY = ListWidget.itemY("sys", index)) + itemHeight - scrollY > 0 && itemY - scrollY <= panelRect[3]) {
                    boolean selected = topFocus == 0 && buttonFocus == 0 && ListWidget.selectedIndex("sys") == index;
                    Painter.drawPanel(5, listX, listY + itemY - scrollY, panelRect[2] - 7, itemHeight);
                    int mailIndex = findRecordIndex(0, keyList[index]);
                    byte state = flagTable[0][mailIndex];
                    String text = histogramNamesA[0][mailIndex];
                    long time = battleValues[0][mailIndex];
                    int iconId = state == 0 ? 1993 : 1994;
                    int iconH = Font2.imageHeight(iconId, 0);
                    int iconW = Font2.imageWidth(iconId, 0);
                    Font2.drawImage(iconId, listX + 5, listY + itemY - scrollY + (lineHeight - iconH) / 2, 0);
                    Painter.drawText(Painter.formatClock(time), listX + 10 + iconW, listY + itemY - scrollY, 0, Screen.palette[2]);
                    Label.drawScrolling(new StringBuffer().append("sysmail").append(index).toString(), text, listX + 5, listY + itemY - scrollY + lineHeight,
                            panelRect[2] - 16, selected && panelRect[2] - 16 < TextMetrics.stringWidth(text), 6280918);
                    if (selected) {
                        Painter.drawPanel(3, listX - 2, listY + itemY - 3 - scrollY, panelRect[2], itemHeight + 6);
                    }
                }
            }
            TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        Painter.drawButton(sysTab1Rect[0], sysTab1Rect[1], 12, sysTab1Rect[2], sysTab == 0 ? 2423 : 2428, sysTab == 0);
        Painter.drawButton(sysTab2Rect[0], sysTab2Rect[1], 12, sysTab2Rect[2], sysTab == 1 ? 2424 : 2429, sysTab == 1);
        Painter.drawButton(sysTab3Rect[0], sysTab3Rect[1], 12, sysTab3Rect[2], sysTab == 2 ? 2425 : 2430, sysTab == 2);
        Painter.drawButton(sysTab4Rect[0], sysTab4Rect[1], 12, sysTab4Rect[2], sysTab == 3 ? 2426 : 2431, sysTab == 3);
        Painter.drawButton(firstButtonRect[0], firstButtonRect[1], 8, firstButtonRect[2], 2641, topFocus == 0 && buttonFocus == 1);
        Painter.drawButton(secondButtonRect[0], secondButtonRect[1], 8, secondButtonRect[2], 2640, topFocus == 0 && buttonFocus == 2);
    }

    // 弹出选项菜单：第 0 个按钮为“返回”，其余按选项依次排列
    private static void showFaqDialog(String[] options, byte source) {
        // options.length >= 0 holds for any array, so only null is rejected. An empty array still
        // opens a menu that holds only the return button.
        if (options != null && options.length >= 0) {
            int maxTextW = 0;
            for (int index = 0; index < options.length; index++) {
                maxTextW = MathUtil.max(maxTextW, TextMetrics.stringWidth(options[index]));
            }
            // The menu is never narrower than bottomBtnH+20. For example, uiScale 5 makes
            // bottomBtnH 70, so the minimum is 90.
            int menuW = MathUtil.max(maxTextW, POPUP_H + 20);
            int itemH = Painter.styleHeight(8);
            // The menu is centred on screen and sized for all options plus the return button. For
            // example, with itemH=20 and 3 options the height is 25*4+20 = 120.
            menuRect = new int[]{(ScreenUtil.getWidth() - menuW - 20) / 2, (ScreenUtil.getHeight() - (itemH + 5) * (options.length + 1) - 20) / 2, menuW + 20,
                    (itemH + 5) * (options.length + 1) + 20};
            // -1 means no entry has been picked yet.
            menuSelection = -1;
            awaitingFaqChoice = true;
            String group = "ChooseFAQ";
            ButtonGroup.create("ChooseFAQ", true);
            ButtonGroup.buttonCount(group);
            // Button "name0" is always the return button. Option i (0-based) becomes button
            // "name"+(i+1), so a button's number is the option index plus one.
            Buttons.create(new StringBuffer().append(group).append("name0").toString(), 7, -1, -1, "\u8fd4\u56de", menuW);
            ButtonGroup.addButton(group, new StringBuffer().append(group).append("name0").toString(), menuRect[0] + (menuRect[2] - menuW) / 2,
                    menuRect[1] + menuRect[3] - 10 - itemH);
            for (int index = 1; index <= options.length; index++) {
                Buttons.create(new StringBuffer().append(group).append("name").append(index).toString(), 7, -1, -1, options[index - 1], menuW);
                ButtonGroup.addButton(group, new StringBuffer().append(group).append("name").append(index).toString(),
                        menuRect[0] + (menuRect[2] - menuW) / 2, menuRect[1] + 10 + (index - 1) * (itemH + 5));
            }
            // Records which caller opened the menu, so the selection can be routed back to it.
            faqChoiceStep = source;
        }
    }
    /**
     * Static state and input/paint logic for a two-tab screen. Tab 0 moves between a list
     * (pendingState 0), a new-question form (1) and an entry detail (2); tab 1 hands off to Navigator
     * pages.
     */


    /**
     * Scene id for the whole-list request; single-entry requests use SCENE_ID_ITEM.
     */
    private static final short SCENE_ID_LIST = 25136;

    private static final short SCENE_ID_ITEM = 25138;

    /**
     * Carries out actionIndex for the current tab and state, then clears keys and pointer and
     * repaints. The early returns skip that final reset and refresh.
     */
    private static void confirmServiceItem() {
        if (serviceTab == 0) {
            if (pendingState == 0) {
                if (serviceFocus == 1) {
                    // Five entries count as a full list. The loop below reads courseTypes[0..4],
                    // so courseTypes must have at least five entries here.
                    if (itemIds.length == 5) {
                        // a full list still allows a new question once one entry is in state 3, 4 or 5
                        for (int slot = 0; slot < 5; slot++) {
                            if (courseTypes[slot] == 3
                                    || courseTypes[slot] == 4
                                    || courseTypes[slot] == 5) {
                                topFocus = 0;

                                pendingState = 1;

                                resetState();
                                return;
                            }
                        }

                        Painter.showMessage(Strings.get(2351, "di_\u95ee\u9898\u6570\u6ee1\u65e0\u6cd5\u65b0\u5efa", null));
                    } else {
                        topFocus = 0;

                        pendingState = 1;

                        resetState();
                    }
                } else if (serviceFocus == 2) {
                    // A selection outside the list is cleared instead of sent, so
                    // itemIds[selectedIndex] is never read out of range.
                    if ((selectedIndex >= 0)
                            && (selectedIndex < itemIds.length)) {
                        // The entry is marked before the request goes out, so the mark stays set
                        // even if no reply arrives.
                        courseDone[selectedIndex] = (byte) 1;

                        long questionId = itemIds[selectedIndex];

                        // begin, write, toBytes and end must use the same key and run in this
                        // order. The bytes are taken before end releases the builder.
                        PacketBuilder.begin("CSFAQLIST");

                        PacketBuilder.writeLong("CSFAQLIST", questionId);

                        byte[] packet = PacketBuilder.toBytes(
                                "CSFAQLIST");

                        PacketBuilder.end("CSFAQLIST");

                        NetSender.send(SCENE_ID_ITEM, packet);

                        Painter.showLoading(Strings.get(1683, "di_\u8054\u7f51\u8bf7\u6c42\u5185\u5bb9", null));
                    } else {
                        selectedIndex = -1;
                    }
                }
            } else if (pendingState == 1) {
                if (serviceFocus == 0) {
                    pendingState = (byte) 0;

                    serviceFocus = -1;
                } else if (serviceFocus == 1) {
                    // Last category: only a free-text title exists, so an input box opens instead
                    // of the question picker.
                    if (cachedIndexA == categoryNames.length) {
                        KeyInput.openTextInput("autoFAQtitledetail_input", Strings.get(2353, "di_\u8bf7\u8f93\u9700\u95ee\u9898", null), autoFaqTitle, 0, 2, 20, 1, false);
                    } else if ((cachedIndexA == -1)
                            || (cachedIndexA == 0)) {
                        Painter.showMessage(Strings.get(2354, "di_\u8bf7\u9009\u95ee\u9898\u6807\u9898", null));

                    } else {
                        // Converts the 1-based cachedIndexA to a 0-based row, e.g. cachedIndexA 2
                        // opens faqQuestions[1].
                        showFaqDialog(
                                faqQuestions[(cachedIndexA - 1)],
                                (byte) 1);
                    }
                } else if (serviceFocus == 2) {
                    if ((cachedIndexA == -1)
                            || (cachedIndexA == 0)) {
                        Painter.showMessage(Strings.get(2355, "di_\u8bf7\u9009\u95ee\u9898\u5206\u7c7b", null));

                    } else if (cachedIndexA == categoryNames.length) {
                        // The 2 and 20 limits here match the minimum and maximum passed to the
                        // autoFAQtitledetail_input box.
                        if (autoFaqTitle.length() < 2) {
                            Painter.showMessage(Strings.get(2356, "di_\u81ea\u5b9a\u4e49\u95ee\u9898\u63cf\u8ff0\u77ed", null));
                        } else if (autoFaqTitle.length()
                                > 20) {
                            Painter.showMessage(Strings.get(2357, "di_\u81ea\u5b9a\u4e49\u95ee\u9898\u63cf\u8ff0\u957f", null));
                        } else {
                            KeyInput.openTextInput("faqask_detail_input", Strings.get(2353, "di_\u8bf7\u8f93\u9700\u95ee\u9898", null), detailText, 0, 5, 100, 1, false);
                        }
                    } else if ((cachedIndexB == -1)
                            || (cachedIndexB == 0)) {
                        Painter.showMessage(Strings.get(2354, "di_\u8bf7\u9009\u95ee\u9898\u6807\u9898", null));

                    } else {
                        if (cachedIndexB
                                == faqQuestions[(cachedIndexA
                                - 1)].length) {
                            if (autoFaqTitle.length() < 2) {
                                Painter.showMessage(Strings.get(2356, "di_\u81ea\u5b9a\u4e49\u95ee\u9898\u63cf\u8ff0\u77ed", null));
                            } else if (autoFaqTitle.length()
                                    > 20) {
                                Painter.showMessage(Strings.get(2357, "di_\u81ea\u5b9a\u4e49\u95ee\u9898\u63cf\u8ff0\u957f", null));
                            } else {

                                KeyInput.openTextInput("faqask_detail_input", Strings.get(2353, "di_\u8bf7\u8f93\u9700\u95ee\u9898", null), detailText, 0, 5, 100, 1, false);
                            }
                        } else {
                            KeyInput.openTextInput("faqask_detail_input", Strings.get(2353, "di_\u8bf7\u8f93\u9700\u95ee\u9898", null), detailText, 0, 5, 100, 1, false);
                        }
                    }
                } else if (serviceFocus == 3) {
                    KeyInput.openTextInput("faqask_user_phone_num_input", Strings.get(2358, "di_\u8f93\u624b\u673a\u4fbf\u4e8e\u56de\u8bbf", null), faqPhone, 0, 3, 11, 1, false);

                } else if (serviceFocus == 4) {
                    if ((cachedIndexA == -1)
                            || (cachedIndexA == 0)) {
                        Painter.showMessage(Strings.get(2359, "di_\u672a\u9009\u62e9\u4e00\u4e2a\u95ee\u9898", null));
                        return;
                    }
                    if (cachedIndexA == categoryNames.length) {
                        if (autoFaqTitle.length() < 2) {
                            Painter.showMessage(Strings.get(2356, "di_\u81ea\u5b9a\u4e49\u95ee\u9898\u63cf\u8ff0\u77ed", null));
                            return;
                        }
                        if (autoFaqTitle.length() > 20) {
                            Painter.showMessage(Strings.get(2357, "di_\u81ea\u5b9a\u4e49\u95ee\u9898\u63cf\u8ff0\u957f", null));
                            return;
                        }
                    } else if (cachedIndexB
                            == faqQuestions[(cachedIndexA
                            - 1)].length) {
                        if (autoFaqTitle.length() < 2) {
                            Painter.showMessage(Strings.get(2356, "di_\u81ea\u5b9a\u4e49\u95ee\u9898\u63cf\u8ff0\u77ed", null));
                            return;
                        }
                        if (autoFaqTitle.length() > 20) {
                            Painter.showMessage(Strings.get(2357, "di_\u81ea\u5b9a\u4e49\u95ee\u9898\u63cf\u8ff0\u957f", null));
                            return;
                        }
                    } else if ((cachedIndexB == -1)
                            || (cachedIndexB == 0)) {
                        Painter.showMessage(Strings.get(2360, "di_\u672a\u9009\u62e9\u4e00\u4e2a\u95ee\u9898\u63cf\u8ff0", null));
                        return;
                    }
                    // Validation runs in order: category, title, detail, phone. The first failure
                    // shows its message and stops the send.
                    if (detailText.length() < 5) {
                        Painter.showMessage(Strings.get(2356, "di_\u81ea\u5b9a\u4e49\u95ee\u9898\u63cf\u8ff0\u77ed", null));
                        return;
                    }
                    if (detailText.length() > 100) {
                        Painter.showMessage(Strings.get(2357, "di_\u81ea\u5b9a\u4e49\u95ee\u9898\u63cf\u8ff0\u957f", null));
                        return;
                    }
                    // the phone number is optional, but if given it must be complete
                    if ((faqPhone.length() < 11)
                            && (faqPhone.length() > 0)) {
                        Painter.showMessage(Strings.get(2361, "di_\u8f93\u5165\u624b\u673a\u53f7\u7801\u9519\u8bef", null));
                        return;
                    }
                    // Subject is the free-text title for the last category or the last question
                    // slot, otherwise the preset question. With categoryNames of length 4,
                    // cachedIndexA 2 and cachedIndexB 3, it sends faqQuestions[1][2].
                    sendNewMail((byte) 0, 0L, categoryNames[(cachedIndexA - 1)], cachedIndexA == categoryNames.length ? autoFaqTitle : cachedIndexB == faqQuestions[(cachedIndexA - 1)].length ? autoFaqTitle : faqQuestions[(cachedIndexA - 1)][(cachedIndexB - 1)], detailText, faqPhone);
                } else if (serviceFocus == 5) {
                    showFaqDialog(categoryNames, (byte) 0);
                }
            } else if (pendingState
                    == 2) {

                if (awaitingInput) {
                    if (serviceFocus == 0) {
                        awaitingInput = false;
                    } else if (serviceFocus == 1) {
                        Painter.showLoading(Strings.get(1683, "di_\u8054\u7f51\u8bf7\u6c42\u5185\u5bb9", null));
                        // gridByte is widened to short for the request; commentText goes as typed.
                        sendSolveAndPraise(itemIds[selectedIndex], (byte) 1, (short) gridByte, commentText);
                    } else if (serviceFocus == 2) {
                        gridByte = (byte) 3;
                    } else if (serviceFocus == 3) {
                        gridByte = (byte) 2;
                    } else if (serviceFocus == 4) {
                        gridByte = (byte) 1;
                    } else if (serviceFocus == 5) {
                        KeyInput.openTextInput("CS_conns_Evaluate_input", Strings.get(2362, "di_\u8f93\u5165\u610f\u89c1\u53cd\u9988", null), commentText, 0, 5, 100, 0, false);
                    }
                } else if (serviceFocus == 0) {
                    pendingState = (byte) 0;

                    serviceFocus = -1;
                } else if (serviceFocus == 2) {
                    if ((courseTypes[selectedIndex]
                            != 3) && (courseTypes[selectedIndex]
                            != 4) && (courseTypes[selectedIndex]
                            != 5)) {
                        // Marking as solved is only offered for statuses other than 3, 4 and 5.
                        autoMode = true;
                        Painter.showDialog(Strings.get(2363, "di_\u6807\u8bb0\u95ee\u9898\u5df2\u89e3\u51b3", null), 0);
                        Painter.setDialogOpen(true);
                    }
                } else if (serviceFocus == 3) {
                    if ((courseTypes[selectedIndex] == 0x3)
                            || (courseTypes[selectedIndex] == 0x4)) {
                        // Statuses 3 and 4 switch this screen into the rating sub-mode instead of
                        // a follow-up question.
                        layoutFeedback();

                        awaitingInput = true;
                        return;

                    } else {
                        if (itemCooldowns[selectedIndex] != 0L) {
                            // Blocks while elapsed time is below the cooldown. With endTimes 1000,
                            // cooldown 30000 and now 20000, the elapsed 19000 is under 30000, so
                            // it waits.
                            if (Display.currentTime() - endTimes[selectedIndex] < itemCooldowns[selectedIndex]) {
                                Painter.showMessage(Strings.get(2364, "di_\u8bf7\u7b49\u5f85\u65f6\u95f4\u51b7\u5374", null));
                                return;

                            } else {
                                // Once elapsed, the cooldown is cleared so later presses skip this
                                // check.
                                itemCooldowns[selectedIndex] = 0L;
                            }
                        }
                        if ((courseTypes[selectedIndex]
                                == 0) || (courseTypes[selectedIndex]
                                == 1) || (courseTypes[selectedIndex]
                                == 2)) {
                            // Follow-up text must be 5 to 100 characters, the same limits given to
                            // the addnewques_input box.
                            if (activeName.length() < 5) {
                                Painter.showMessage(Strings.get(2365, "di_\u8f93\u95ee\u9898\u63cf\u8ff0\u77ed", null));
                                return;
                            } else if (activeName.length()
                                    > 100) {
                                Painter.showMessage(Strings.get(2366, "di_\u8f93\u95ee\u9898\u63cf\u8ff0\u957f", null));
                                return;
                            } else {
                                // Type 1 with the entry id is a follow-up to an existing entry;
                                // category, title and phone go empty. New questions use type 0
                                // with id 0.
                                sendNewMail((byte) 1, itemIds[selectedIndex], "", "", activeName, "");
                            }
                        } else if (courseTypes[selectedIndex]
                                == 5) {
                        }
                    }
                } else if (serviceFocus
                        == 4) {
                    // Same cooldown gate as action 3, but returns silently without a message.
                    if (itemCooldowns[selectedIndex] != 0L) {
                        if (Display.currentTime() - endTimes[selectedIndex] < itemCooldowns[selectedIndex]) {
                            return;
                        }

                        itemCooldowns[selectedIndex] = 0L;
                    }
                    if ((courseTypes[selectedIndex]
                            == 3) || (courseTypes[selectedIndex]
                            == 4) || (courseTypes[selectedIndex]
                            == 5)) {
                        // For statuses 3, 4 and 5 the pending follow-up text is discarded instead
                        // of edited.
                        activeName = "";
                    } else {
                        KeyInput.openTextInput("addnewques_input", Strings.get(2353, "di_\u8bf7\u8f93\u9700\u95ee\u9898", null), activeName, 0, 5, 100, 0, false);
                    }
                }
            }

        } else if (serviceTab
                == 1) {
            if (serviceFocus != 0) {
                if (serviceFocus == 1) {
                    Navigator.reset(0);

                    Navigator.setPage((short) 1);
                    Navigator.mode
                            = 2;
                    Navigator.open();
                    busy = true;
                } else if (serviceFocus == 2) {
                    Navigator.reset(0);

                    Navigator.setPage((short) 2);
                    Navigator.mode
                            = 2;
                    Navigator.open();
                    busy = true;
                } else if (serviceFocus == 3) {
                    Navigator.reset(0);

                    Navigator.setPage((short) 3);
                    Navigator.mode
                            = 2;
                    Navigator.open();
                    busy = true;
                } else if (serviceFocus == 4) {
                    // Action 4 only sets mode 4 after the request; it does not reset, set a page
                    // or open the Navigator.
                    LoginScreen.requestSelectCharacter(NetSender.getRoleId());
                    Navigator.mode
                            = 4;
                    busy = true;
                } else if (serviceFocus == 5) {
                    Navigator.reset(0);

                    // Action 5 opens page 4; actions 1 to 3 open pages 1 to 3.
                    Navigator.setPage((short) 4);
                    Navigator.mode
                            = 2;
                    Navigator.open();
                    busy = true;
                } else if (serviceFocus == 6) {
                    // With no bulletin selected, the early return also skips the key reset and
                    // repaint below.
                    if (highlightIndex == -1) {
                        return;
                    }

                    // details are requested from the server only when not loaded yet
                    if (LoginScreen.annoDates[highlightIndex]
                            != null) {
                        playSelectedSound();
                    } else {
                        LoginScreen.requestBulletinDetail(LoginScreen.friendNames[highlightIndex]);

                        Painter.showLoading(Strings.get(1683, "di_\u8054\u7f51\u8bf7\u6c42\u5185\u5bb9", null));
                    }
                }
            }
        }

        KeyInput.resetKeys();
        KeyInput.resetPointer();
    }

    /**
     * Returns to the list state with no row selected.
     */
    private static void initServiceListTab() {
        pendingState = (byte) 0;

        awaitingFaqChoice = false;

        serviceTab = 0;

        // 2 is the value under which paint highlights the selected row.
        serviceFocus = 2;

        topFocus = (byte) 0;

        selectedIndex = -1;

        autoMode = false;

        // The server is asked for the list only when nothing is held locally; otherwise the list
        // widget is rebuilt from the current arrays.
        if ((itemIds == null)
                || (itemIds.length == 0)) {
            PacketBuilder.begin("CSLIST");

            byte[] packet = PacketBuilder.toBytes(
                    "CSLIST");

            PacketBuilder.end("CSLIST");

            NetSender.send(SCENE_ID_LIST, packet);

            Painter.showLoading(Strings.get(1683, "di_\u8054\u7f51\u8bf7\u6c42\u5185\u5bb9", null));
        } else {
            setupItemList();
        }
    }

    /**
     * Builds the list widget with one row per entry; does nothing for a null or empty list.
     */
    private static void setupItemList() {
        if ((itemIds == null)
                || (itemIds.length <= 0)) {
            return;
        }

        String listKey = "CS_CONNS_ITEMLIST";

        ListWidget.create(
                "CS_CONNS_ITEMLIST");


        // Row height is font height plus 10, the same height paint gives each row's frames.
        int titleHeight = TextMetrics.fontHeight() + 10;

        // The list starts 10 pixels below the header row. With panel top 40, rowHeight 30 and font
        // height 16: 40 + 30 + 20 + 26 = 116.
        int y = panelRect[1] + Painter.rowHeight(12) + 10 + 10 + titleHeight;

        // Width leaves room for the scroll bar drawn 5 pixels past the right edge. Height runs to
        // 5 pixels above the panel bottom: with top 40, height 300 and y 116, that is 219.
        ListWidget.setBounds(listKey, new short[]{(short) (panelRect[0] + 10), (short) y, (short) (panelRect[2] - 25), (short) (panelRect[3] + panelRect[1] - y - 5)});

        for (int row = 0; row < itemIds.length; row++) {
            ListWidget.addItem(listKey, titleHeight);
        }

        ListWidget.select(listKey, 0);
    }

    private static void paint() {
        if (pendingState == 0) {
            int actionHeight = Painter.rowHeight(12);
            int titleHeight = TextMetrics.fontHeight();
            TextMetrics.setColor(0);
            int col1X = panelRect[0] + 15;
            int col2Y = panelRect[1] + actionHeight + 10;
            String col1Label = Strings.get(2336, "di_\u5e8f\u53f7", null);
            String col2Label = Strings.get(2337, "di_\u4e3b\u9898", null);
            String col3Label = Strings.get(2338, "di_\u72b6\u6001", null);

            int col1Width = TextMetrics.stringWidth(col1Label) + 10;
            // The status column is sized from string 2340 instead of its title col3Label.
            int col3Width = TextMetrics.stringWidth(Strings.get(2340, "di_\u5df2\u8bc4\u4ef7", null)) + 10;

            // The topic column takes whatever width the number and status columns leave, less 30
            // for margins.
            int col2Width = panelRect[2] - 30 - col1Width - col3Width;
            Painter.drawFrame(23, col1X, col2Y, col1Width, titleHeight + 10);
            Painter.drawFrame(23, col1X + col1Width, col2Y, col2Width, titleHeight + 10);
            Painter.drawFrame(23, col1X + col1Width + col2Width, col2Y, col3Width, titleHeight + 10);

            TextMetrics.setColor(16777215);
            TextMetrics.drawString(col1Label, col1X + 5, col2Y + 5, 0);
            TextMetrics.drawString(col2Label, col1X + col1Width + (col2Width - TextMetrics.stringWidth("\u4e3b\u9898")) / 2, col2Y + 5, 0);
            TextMetrics.drawString(col3Label, col1X + col1Width + col2Width + (col3Width - TextMetrics.stringWidth("\u72b6\u6001")) / 2, col2Y + 5, 0);

            String listKey = "CS_CONNS_ITEMLIST";

            if ((itemIds != null)
                    && (itemIds.length
                    > 0) && (ListWidget.itemCount(
                    listKey) > 0)) {
                short[] listBounds = ListWidget.getBounds(listKey);

                // The clip is saved so rows scrolled outside the list area are not drawn over the
                // header. It must be restored after the loop.
                int[] clipBackup = TextMetrics.getClip();

                ListWidget.drawScrollBar(listKey, listBounds[0] + listBounds[2] + 5, listBounds[1] + 5, listBounds[3] - 10);

                TextMetrics.setClip(panelRect[0] + 10, listBounds[1], panelRect[2] - 20, listBounds[3]);

                for (int row = 0; row < itemIds.length; row++) {
                    // Bounds index 4 is subtracted from every row, so it acts as the scroll
                    // offset.
                    int rowY = listBounds[1] + ListWidget.itemOffset(listKey, row) - listBounds[4];

                    Painter.drawFrame(24, col1X, rowY, col1Width, titleHeight + 10);

                    Painter.drawFrame(24, col1X + col1Width, rowY, col2Width, titleHeight + 10);

                    Painter.drawFrame(24, col1X + col1Width + col2Width, rowY, col3Width, titleHeight + 10);

                    // The highlight is shown only while focus is on the list (actionIndex 2).
                    if ((selectedIndex
                            == row) && (serviceFocus
                            == 2)) {
                        Painter.drawFrame(3, col1X - 5, rowY - 3, col1Width + 10, titleHeight + 16);

                        Painter.drawFrame(3, col1X - 5 + col1Width, rowY - 3, col2Width + 10, titleHeight + 16);

                        Painter.drawFrame(3, col1X - 5 + col1Width + col2Width, rowY - 3, col3Width + 10, titleHeight + 16);
                    }

                    TextMetrics.setColor(16777215);

                    // The row number is centred by the width of a single digit.
                    TextMetrics.drawString(new StringBuffer().append("").append(row + 1).toString(), col1X + (col1Width - TextMetrics.stringWidth("2")) / 2, rowY + 5, 0);

                    // Titles at least as wide as the column scroll instead of being centred.
                    if (TextMetrics.stringWidth(itemTitles[row]) >= col2Width) {
                        Painter.drawScrollingText(itemTitles[row], col1X + col1Width + 4, rowY + 5, col2Width, 16777215);
                    } else {

                        TextMetrics.drawString(itemTitles[row], col1X + col1Width + (col2Width - TextMetrics.stringWidth(itemTitles[row])) / 2, rowY + 5, 0);
                    }

                    // Statuses 2 and 5 draw in green (0x00FF00); 0, 1, 3 and 4 draw in red
                    // (0xFF0000).
                    if ((courseTypes[row]
                            == 2) || (courseTypes[row]
                            == 5)) {
                        TextMetrics.setColor(65280);
                    } else if ((courseTypes[row]
                            == 0) || (courseTypes[row]
                            == 1) || (courseTypes[row]
                            == 4) || (courseTypes[row]
                            == 3)) {
                        byte check = courseDone[row];

                        TextMetrics.setColor(16711680);
                    }

                    TextMetrics.drawString(replyLabels[courseTypes[row]], col1X + col1Width + col2Width + 5, rowY + 5, 0);
                }

                TextMetrics.setClip(clipBackup[0], clipBackup[1], clipBackup[2], clipBackup[3]);
            }

            Painter.drawButton(serviceActionRect[0], serviceActionRect[1], 8, serviceActionRect[2], 10588, serviceFocus
                    == 1);
        } else if (pendingState == 1) {
            int actionHeight = Painter.rowHeight(12);
            int titleHeight = TextMetrics.fontHeight();
            // Three stacked fields: category, title, then detail taking the rest of the panel,
            // each 5 pixels below the last.
            Painter.drawFrame(2, panelRect[0] + 5, panelRect[1] + actionHeight + 10, panelRect[2], actionHeight);

            Painter.drawFrame(2, panelRect[0] + 5, panelRect[1] + (actionHeight << 1) + 15, panelRect[2], actionHeight);

            Painter.drawFrame(2, panelRect[0] + 5, panelRect[1] + actionHeight * 3 + 20, panelRect[2], panelRect[3] - (actionHeight << 2) - 30);

            // Highlights match handleAction: 5 is category, 1 title, 2 detail, 3 phone, 4 the
            // confirm button.
            if (serviceFocus == 5) {
                Painter.drawFrame(0x3, panelRect[0], panelRect[1] + actionHeight + 5, panelRect[2] + 10, actionHeight + 10);
            } else if (serviceFocus
                    == 1) {
                Painter.drawFrame(0x3, panelRect[0], panelRect[1] + (actionHeight << 1) + 10, panelRect[2] + 10, actionHeight + 10);
            } else if (serviceFocus
                    == 2) {
                Painter.drawFrame(0x3, panelRect[0], panelRect[1] + actionHeight * 3 + 15, panelRect[2] + 10, panelRect[3] - (actionHeight << 2) - 20);
            }

            TextMetrics.setColor(16777215);

            if ((cachedIndexA == -1)
                    || (cachedIndexA == 0)
                    || (categoryNames == null)) {
                // The text is centred vertically in its row. With row height 30 and font height
                // 16, the offset is 7.
                TextMetrics.drawString(Strings.get(2381, "di_\u9009\u62e9\u95ee\u9898\u7c7b\u578b\u5fc5\u9009", null), panelRect[0] + 10, panelRect[1] + actionHeight + 10 + (actionHeight - titleHeight) / 2, 0);
            } else

                TextMetrics.drawString(categoryNames[(cachedIndexA - 1)], panelRect[0] + 10, panelRect[1] + actionHeight + 10 + (actionHeight - titleHeight) / 2, 0);

            if ((categoryNames != null) && (cachedIndexA
                    != -1) && (cachedIndexA
                    != 0)) {
                if (faqQuestions != null) {
                    if ((cachedIndexB == 0)
                            || (cachedIndexB == -1)) {
                        // The last category has no preset questions, so the title comes only from
                        // autoFaqTitle.
                        if (cachedIndexA == categoryNames.length) {
                            if (autoFaqTitle.equals("")) {
                                TextMetrics.drawString(Strings.get(2380, "di_\u9009\u62e9\u95ee\u9898\u63cf\u8ff0\u5fc5\u9009", null), panelRect[0] + 10, panelRect[1] + (actionHeight << 1) + 15 + (actionHeight - titleHeight) / 2, 0);
                            } else {
                                TextMetrics.drawWrapped(autoFaqTitle, panelRect[0] + 10, panelRect[1] + (actionHeight << 1) + 15 + (actionHeight - titleHeight) / 2, panelRect[0] + 10, panelRect[1] + (actionHeight << 1) + 15 + (actionHeight - titleHeight) / 2, panelRect[2] - 10, titleHeight);
                            }
                        } else {
                            TextMetrics.drawString(Strings.get(2380, "di_\u9009\u62e9\u95ee\u9898\u63cf\u8ff0\u5fc5\u9009", null), panelRect[0] + 10, panelRect[1] + (actionHeight << 1) + 15 + (actionHeight - titleHeight) / 2, 0);
                        }
                    } else if (cachedIndexB
                            == faqQuestions[(cachedIndexA - 1)].length) {
                        if (autoFaqTitle.equals("")) {
                            TextMetrics.drawString(Strings.get(2380, "di_\u9009\u62e9\u95ee\u9898\u63cf\u8ff0\u5fc5\u9009", null), panelRect[0] + 10, panelRect[1] + (actionHeight << 1) + 15 + (actionHeight - titleHeight) / 2, 0);
                        } else {
                            TextMetrics.drawString(autoFaqTitle, panelRect[0] + 10, panelRect[1] + (actionHeight << 1) + 15 + (actionHeight - titleHeight) / 2, 0);

                            TextMetrics.drawWrapped(autoFaqTitle, panelRect[0] + 10, panelRect[1] + (actionHeight << 1) + 15 + (actionHeight - titleHeight) / 2, panelRect[0] + 10, panelRect[1] + (actionHeight << 1) + 15 + (actionHeight - titleHeight) / 2, panelRect[2] - 10, titleHeight);
                        }
                    } else {
                        TextMetrics.drawString(faqQuestions[(cachedIndexA - 1)][(cachedIndexB - 1)], panelRect[0] + 10, panelRect[1] + (actionHeight << 1) + 15 + (actionHeight - titleHeight) / 2, 0);
                    }
                }
            } else {
                TextMetrics.drawString(Strings.get(2380, "di_\u9009\u62e9\u95ee\u9898\u63cf\u8ff0\u5fc5\u9009", null), panelRect[0] + 10, panelRect[1] + (actionHeight << 1) + 15 + (actionHeight - titleHeight) / 2, 0);
            }

            // An empty detail shows a grey (0x9C9C9C) hint in place of the text.
            if (detailText.equals("")) {
                TextMetrics.setColor(10263708);

                TextMetrics.drawWrapped(Strings.get(2382, "di_\u95ee\u9898\u8be6\u7ec6\u63cf\u8ff0\u957f\u5ea6\u9650\u5236", null), panelRect[0] + 10, panelRect[1] + actionHeight * 3 + 25, panelRect[0] + 10, panelRect[1] + actionHeight * 3 + 25, panelRect[2] - 10, panelRect[3] - (actionHeight << 2) - 40);
            } else {

                TextMetrics.setColor(16777215);

                TextMetrics.drawWrapped(detailText, panelRect[0] + 10, panelRect[1] + actionHeight * 3 + 25, panelRect[0] + 10, panelRect[1] + actionHeight * 3 + 25, panelRect[2] - 10, panelRect[3] - (actionHeight << 2) - 40);
            }

            TextMetrics.setColor(16777215);

            String phoneLabel = Strings.get(2384, "di_\u624b\u673a\u53f7", null);

            TextMetrics.drawString(phoneLabel, panelRect[0] + 5, panelRect[1] + panelRect[3] - 5 - (actionHeight + titleHeight) / 2, 0);

            Painter.drawFrame(2, panelRect[0] + 10 + TextMetrics.stringWidth(phoneLabel), panelRect[1] + panelRect[3] - 5 - actionHeight, panelRect[2] - TextMetrics.stringWidth(phoneLabel) - 5, actionHeight);

            if (serviceFocus
                    == 0x3) {
                Painter.drawFrame(0x3, panelRect[0] + 5 + TextMetrics.stringWidth(phoneLabel), panelRect[1] + panelRect[3] - 10 - actionHeight, panelRect[2] - TextMetrics.stringWidth(phoneLabel) + 5, actionHeight + 10);
            }

            String phoneHint = Strings.get(2383, "di_\u624b\u673a\u53f7\u957f\u5ea6\u9650\u5236\u5ba2\u670d", null);

            if (faqPhone.equals("")) {
                TextMetrics.setColor(10263708);
                // a hint wider than the field scrolls instead of being cut off
                if (TextMetrics.stringWidth(phoneHint) > panelRect[2] - TextMetrics.stringWidth("\u624b\u673a\u53f7\uff1a") - 10) {

                    Label.drawRolling("NEWFAQ_PHONENUM_ROLLFIELD", phoneHint, panelRect[0] + 15 + TextMetrics.stringWidth("\u624b\u673a\u53f7\uff1a"), panelRect[1] + panelRect[3] - 5 - (actionHeight + titleHeight) / 2, panelRect[2] - TextMetrics.stringWidth("\u624b\u673a\u53f7\uff1a") - 10, true, 10263708);
                } else {

                    TextMetrics.drawString(phoneHint, panelRect[0] + 15 + TextMetrics.stringWidth("\u624b\u673a\u53f7\uff1a"), panelRect[1] + panelRect[3] - 5 - (actionHeight + titleHeight) / 2, 0);
                }


            } else {
                TextMetrics.setColor(16777215);

                TextMetrics.drawString(faqPhone, panelRect[0] + 15 + TextMetrics.stringWidth("\u624b\u673a\u53f7\uff1a"), panelRect[1] + panelRect[3] - 5 - (actionHeight + titleHeight) / 2, 0);
            }

            Painter.drawButton(confirmRect[0], confirmRect[1], 0x6, confirmRect[2], 2601, !(serviceFocus
                    == 0x4));
        } else if (pendingState
                == 2) {
            drawDetail();
        }
    }


    /**
     * Clears both cached indexes, text and input. It then sends request 0x6235 built from the
     * "CSFAQLIST" store with nothing written to it. The bytes are taken before the writer is
     * closed.
     */
    private static void resetState() {
        cachedIndexA = -1;
        cachedIndexB = -1;
        autoFaqTitle = "";
        detailText = "";
        faqPhone = "";
        selectedIndex = -1;
        // Focus starts on item 5.
        serviceFocus = 5;
        Input.clearKeys();
        Input.clearTouches();
        String storeName = "CSFAQLIST";
        BinaryStore.createWriter(storeName);
        byte[] payload = BinaryStore.toByteArray(storeName);
        BinaryStore.closeWriter(storeName);
        NetSender.send((short) 0x6235, payload);
    }

    /**
     * Needs selectedIndex to be a valid row of courseTypes, itemTitles, nameTable, nameTableB and
     * dataBlocksA, and of the cooldown arrays. resetState and layoutOptions set it to -1, so this
     * must not run until a message is chosen.
     */
    private static void drawDetail() {
        int lineHeight = ConfigLoader.fontHeight();
        if (!awaitingInput) {
            // Course types 3 and 4 show only the confirm bar, type 5 shows no bars, and every
            // other type shows both confirm and cancel.
            if (courseTypes[selectedIndex] == 3 || courseTypes[selectedIndex] == 4) {
                Painter.drawBar(confirmRect[0], confirmRect[1], 6, confirmRect[2], 0x295D, serviceFocus != 3);
            } else if (courseTypes[selectedIndex] != 5) {
                Painter.drawBar(confirmRect[0], confirmRect[1], 6, confirmRect[2], 0x0A29, serviceFocus != 3);
            }
        }
        if (courseTypes[selectedIndex] != 3 && courseTypes[selectedIndex] != 4 && courseTypes[selectedIndex] != 5) {
            Painter.drawBar(cancelRect[0], cancelRect[1], 6, cancelRect[2], 0x295E, serviceFocus != 2);
        }
        short[] bounds = ProgressBarRegistry.getBounds("CS_conns_msgdetail");
        ProgressBarRegistry.setScrollArea("CS_conns_msgdetail", bounds[0] + bounds[2], bounds[1] + 5, bounds[3] - 10);
        String subjectLabel = new StringBuilder().append(I18n.get(2337, "di_\u4e3b\u9898", null)).append("\uff1a").toString();
        // Titles more than 20 px wider than the area scroll; shorter ones are drawn once.
        if (ConfigLoader.stringWidth(new StringBuilder().append(subjectLabel).append(itemTitles[selectedIndex]).toString()) > bounds[2] + 20) {
            CacheCleaner.drawScrolling("MSG_DETAIL_TITLE_ROLLFIELD", new StringBuilder().append(subjectLabel).append(itemTitles[selectedIndex]).toString(), bounds[0] + 5, bounds[1] - lineHeight - 3, bounds[2] + 10, true, 0xFFFFFF);
        } else {
            Painter.drawText(new StringBuilder().append(subjectLabel).append(itemTitles[selectedIndex]).toString(), bounds[0] + 5, bounds[1] - lineHeight - 3, 0xFFFFFF, 0, 0);
        }
        // bounds[5] holds how far the detail list has been scrolled.
        short scrollOffset = bounds[5];
        int offsetY = 0;
        int contentWidth = bounds[2] - 10;
        int[] oldClip = ConfigLoader.getClip();
        ConfigLoader.setClip(bounds[0], bounds[1], contentWidth, bounds[3]);
        // Rows are stacked with 5 px between them. Each row is 5 px taller than its wrapped
        // "name:value" text, so offsetY advances by rowHeight + 5.
        for (int row = 0; nameTableB[selectedIndex] != null && row < nameTableB[selectedIndex].length; row++) {
            int rowHeight = 5 + Painter.textHeight(new StringBuilder().append(nameTable[selectedIndex][row]).append(":").append(nameTableB[selectedIndex][row]).toString(), contentWidth - 10);
            // Only flags 0 and 1 are drawn, each with its own frame and label colour. Rows with
            // any other flag are skipped but still take up their height.
            if (dataBlocksA[selectedIndex][row] == 0) {
                // only rows inside the visible area are drawn
                if (bounds[1] - scrollOffset + offsetY <= bounds[1] + bounds[3] && bounds[1] - scrollOffset + offsetY + rowHeight >= bounds[1]) {
                    Painter.drawFrame(23, bounds[0], bounds[1] - scrollOffset + offsetY, contentWidth, rowHeight);
                    ConfigLoader.setColor(0xFFF6);
                    ConfigLoader.drawString(new StringBuilder().append(nameTable[selectedIndex][row]).append(":").toString(), bounds[0] + 5, bounds[1] - scrollOffset + offsetY, 0);
                    ConfigLoader.setColor(0xFFFFFF);
                    ConfigLoader.drawStringClipped(nameTableB[selectedIndex][row], bounds[0] + 5 + ConfigLoader.stringWidth(new StringBuilder().append(nameTable[selectedIndex][row]).append(":").toString()), bounds[1] - scrollOffset + offsetY, bounds[0] + 5, bounds[1], contentWidth - 5, bounds[3]);
                }
            } else if (dataBlocksA[selectedIndex][row] == 1) {
                if (bounds[1] - scrollOffset + offsetY <= bounds[1] + bounds[3] && bounds[1] - scrollOffset + offsetY + rowHeight >= bounds[1]) {
                    Painter.drawFrame(24, bounds[0], bounds[1] - scrollOffset + offsetY, contentWidth, rowHeight);
                    ConfigLoader.setColor(0xFF9C00);
                    ConfigLoader.drawString(new StringBuilder().append(nameTable[selectedIndex][row]).append(":").toString(), bounds[0] + 5, bounds[1] - scrollOffset + offsetY, 0);
                    ConfigLoader.setColor(0xFFFFFF);
                    ConfigLoader.drawStringClipped(nameTableB[selectedIndex][row], bounds[0] + 5 + ConfigLoader.stringWidth(new StringBuilder().append(nameTable[selectedIndex][row]).append(":").toString()), bounds[1] - scrollOffset + offsetY, bounds[0] + 5, bounds[1], contentWidth - 5 - 5, bounds[3]);
                }
            }
            offsetY += rowHeight + 5;
        }
        // Restores the clip saved before the row loop, so later drawing is not limited to the list
        // area.
        ConfigLoader.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        String rateHint = new StringBuilder().append(I18n.get(2442, "di_\u8bf7\u70b9\u51fb\u6309\u94ae\u5bf9\u670d\u52a1\u8fdb\u884c\u8bc4\u4ef7", null)).toString();
        String solvedHint = new StringBuilder().append(I18n.get(2443, "di_\u8bf7\u70b9\u51fb\u5df2\u89e3\u51b3\u6309\u94ae", null)).toString();
        String thanksHint = new StringBuilder().append(I18n.get(2444, "di_\u6b64\u95ee\u9898\u5df2\u89e3\u51b3\u611f\u8c22\u6765\u8bbf\u548c\u8bc4\u4ef7", null)).toString();

        // Which hint shows depends on the course type: one line for types 3 and 4, another for
        // type 5. Other types get a waiting cooldown or the question input box.
        if (courseTypes[selectedIndex] == 3 || courseTypes[selectedIndex] == 4) {
            if (ConfigLoader.stringWidth(rateHint) > panelRect[2]) {
                CacheCleaner.drawScrolling("Roll_cs_tipmsg", rateHint, bounds[0] + 5, gridShortsB[1] + (gridShortsB[3] + 8) / 2, bounds[2], true, 0xFF00);
            } else {
                Painter.drawText(rateHint, bounds[0] + 5, gridShortsB[1] + (gridShortsB[3] + 8) / 2, 0xFF00, 0, 0);
            }
        } else if (courseTypes[selectedIndex] == 5) {
            if (ConfigLoader.stringWidth(thanksHint) > panelRect[2]) {
                CacheCleaner.drawScrolling("Roll_cs_tipmsg", thanksHint, bounds[0] + 5, gridShortsB[1] + (gridShortsB[3] + 8) / 2, bounds[2], true, 0xFF00);
            } else {
                Painter.drawText(thanksHint, bounds[0] + 5, gridShortsB[1] + (gridShortsB[3] + 8) / 2, 0xFF00, 0, 0);
            }
        } else {
            if (itemCooldowns[selectedIndex] != 0L) {
                // Once the cooldown has run out it is cleared to 0. Nothing is drawn in this
                // branch on that frame, and the input box appears from the next frame on.
                if (ScreenUtil.currentTime() - endTimes[selectedIndex] >= itemCooldowns[selectedIndex]) {
                    itemCooldowns[selectedIndex] = 0L;
                } else {
                    Painter.drawFrame(29, gridShortsB[0], gridShortsB[1], gridShortsB[2], gridShortsB[3]);
                    if (ConfigLoader.stringWidth(solvedHint) > panelRect[2]) {
                        CacheCleaner.drawScrolling("Roll_cs_tipmsg", solvedHint, bounds[0] + 5, gridShortsB[1] + gridShortsB[3] + 5, bounds[2], true, 0xFF00);
                    } else {
                        Painter.drawText(solvedHint, bounds[0] + 5, gridShortsB[1] + gridShortsB[3] + 5, 0xFF00, 0, 0);
                    }
                    ConfigLoader.setColor(0xFFFFFF);
                    ConfigLoader.drawString(I18n.get(2348, "di_\u8bf7\u7b49\u5f85\u56de\u590d", null), gridShortsB[0] + 5, gridShortsB[1] + (gridShortsB[3] - lineHeight) / 2, 0);
                    ConfigLoader.setColor(0xFF0000);
                    String remainingText = null;
                    // time left until another message may be sent
                    long remaining = itemCooldowns[selectedIndex] - ScreenUtil.currentTime() + endTimes[selectedIndex];
                    // Under a minute, only seconds are shown. For example, 45000 ms shows 45
                    // seconds.
                    if (remaining < 60000L) {
                        remainingText = new StringBuilder().append((remaining) / 1000).append(I18n.get(2133, "di_\u65f6\u95f4\u79d2", null)).toString();
                    } else {
                        remainingText = new StringBuilder().append(remaining / 60000).append(I18n.get(2084, "di_\u65f6\u95f4\u5206", null)).append((remaining % 60000) / 1000).append(I18n.get(2133, "di_\u65f6\u95f4\u79d2", null)).toString();
                    }
                    ConfigLoader.drawString(remainingText, gridShortsB[0] + 5 + ConfigLoader.stringWidth(I18n.get(2348, "di_\u8bf7\u7b49\u5f85\u56de\u590d", null)), gridShortsB[1] + (gridShortsB[3] - lineHeight) / 2, 0);
                    ConfigLoader.setColor(0xFFFFFF);
                    ConfigLoader.drawString(I18n.get(2349, "di_\u540e\u53ef\u518d\u6b21\u53d1\u9001\u4fe1\u606f", null), gridShortsB[0] + 5 + ConfigLoader.stringWidth(new StringBuilder().append(I18n.get(2348, "di_\u8bf7\u7b49\u5f85\u56de\u590d", null)).append(remainingText).toString()), gridShortsB[1] + (gridShortsB[3] - lineHeight) / 2, 0);
                }
            } else if (activeName.equals("")) {
                Painter.drawFrame(11, gridShortsB[0], gridShortsB[1], gridShortsB[2], gridShortsB[3]);
                if (serviceFocus == 4) {
                    Painter.drawFrame(3, gridShortsB[0] - 5, gridShortsB[1] - 5, gridShortsB[2] + 10, gridShortsB[3] + 10);
                }
                ConfigLoader.setColor(0xFFFFFF);
                ConfigLoader.drawString(new StringBuilder().append(I18n.get(2350, "di_\u8bf7\u8f93\u5165\u60a8\u60f3\u7ee7\u7eed\u54a8\u8be2\u7684\u95ee\u9898", null)).toString(), gridShortsB[0] + 5, gridShortsB[1] + (gridShortsB[3] - lineHeight) / 2, 0);
                if (ConfigLoader.stringWidth(solvedHint) > panelRect[2]) {
                    CacheCleaner.drawScrolling("Roll_cs_tipmsg", solvedHint, bounds[0] + 5, gridShortsB[1] + gridShortsB[3] + 5, bounds[2], true, 0xFF00);
                } else {
                    Painter.drawText(solvedHint, bounds[0] + 5, gridShortsB[1] + gridShortsB[3] + 5, 0xFF00, 0, 0);
                }
            } else {
                Painter.drawFrame(11, gridShortsB[0], gridShortsB[1], gridShortsB[2], gridShortsB[3]);
                if (serviceFocus == 4) {
                    Painter.drawFrame(3, gridShortsB[0] - 5, gridShortsB[1] - 5, gridShortsB[2] + 10, gridShortsB[3] + 10);
                }
                Painter.drawTextLine(activeName, gridShortsB[0] + 5, gridShortsB[1] + (gridShortsB[3] - lineHeight) / 2, gridShortsB[2] - 10, 0xFFFFFF);
                if (ConfigLoader.stringWidth(solvedHint) > panelRect[2]) {
                    CacheCleaner.drawScrolling("Roll_cs_tipmsg", solvedHint, bounds[0] + 5, gridShortsB[1] + gridShortsB[3] + 5, bounds[2], true, 0xFF00);
                } else {
                    Painter.drawText(solvedHint, bounds[0] + 5, gridShortsB[1] + gridShortsB[3] + 5, 0xFF00, 0, 0);
                }
            }
        }
        // Feedback dialog. Focus 0 is back, 1 is send, 2 to 4 are the three rating options and 5
        // is the comment box.
        if (awaitingInput) {
            int titleHeight = Painter.frameHeight(9);
            int textHeight = ConfigLoader.fontHeight();
            Painter.drawFrame(24, feedbackRect[0] - 15, feedbackRect[1] + titleHeight - 15, feedbackRect[2] + 30, feedbackRect[3] - titleHeight + 15);
            Painter.drawBar(feedbackRect[0] - 15, feedbackRect[1] + 5 - 15, 9, feedbackRect[2] + 30, 0x278A, false);
            int[] clip = ConfigLoader.getClip();
            ConfigLoader.setClip(feedbackRect[0], feedbackRect[1] + titleHeight, feedbackRect[2], feedbackRect[3] - titleHeight - 10 - Painter.frameHeight(8));
            ConfigLoader.setClip(clip[0], clip[1], clip[2], clip[3]);
            Painter.drawFrame(23, feedbackRect[0], feedbackRect[1] + titleHeight, feedbackRect[2], feedbackRect[3] - titleHeight + 2 - 10 - Painter.frameHeight(8));
            Painter.drawBar(csRectSend[0], csRectSend[1], 6, csRectSend[2], 0x295D, serviceFocus != 1);
            Painter.drawBar(backRect[0], backRect[1], 6, backRect[2], 0x9F3, serviceFocus != 0);
            ConfigLoader.setColor(0xFFFFFF);
            ConfigLoader.drawStringClipped(closingText, feedbackRect[0] + 10, feedbackRect[1] + titleHeight + 10, feedbackRect[0] + 10, feedbackRect[1] + 10, feedbackRect[2] - 20, feedbackRect[3]);
            int boxWidth = Fonts.imageWidth(0x0678, 0);
            int boxHeight = Fonts.imageHeight(0x0678, 0);
            String satisfiedText = new StringBuilder().append(I18n.get(2344, "di_\u6ee1\u610f", null)).toString();
            String normalText = new StringBuilder().append(I18n.get(2345, "di_\u4e00\u822c", null)).toString();
            String unsatisfiedText = new StringBuilder().append(I18n.get(2346, "di_\u4e0d\u6ee1\u610f", null)).toString();
            String feedbackLabel = new StringBuilder().append(I18n.get(2347, "di_\u610f\u89c1\u53cd\u9988", null)).toString();
            Fonts.drawImage(0x0678, csRect0[0], csRect0[1], 0);
            ConfigLoader.drawString(satisfiedText, csRect0[0] + boxWidth + 5, csRect0[1] + (boxHeight - textHeight) / 2, 0);
            Fonts.drawImage(0x0678, csRect1[0], csRect1[1], 0);
            ConfigLoader.drawString(normalText, csRect1[0] + boxWidth + 5, csRect1[1] + (boxHeight - textHeight) / 2, 0);
            Fonts.drawImage(0x0678, csRect2[0], csRect2[1], 0);
            ConfigLoader.drawString(unsatisfiedText, csRect2[0] + boxWidth + 5, csRect2[1] + (boxHeight - textHeight) / 2, 0);
            // mark the chosen rating
            if (gridByte == 3) {
                Fonts.drawImage(0x0679, csRect0[0], csRect0[1], 0);
            } else if (gridByte == 2) {
                Fonts.drawImage(0x0679, csRect1[0], csRect1[1], 0);
            } else if (gridByte == 1) {
                Fonts.drawImage(0x0679, csRect2[0], csRect2[1], 0);
            }
            ConfigLoader.drawString(feedbackLabel, feedbackRect[0] + 5, csRect0[1] + csRect0[3] + textHeight, 0);
            Painter.drawFrame(7, commentRect[0], commentRect[1], commentRect[2], commentRect[3] - 5);
            ConfigLoader.drawStringClipped(commentText, commentRect[0] + 5, commentRect[1] + 5, commentRect[0] + 5, commentRect[1] + 5, commentRect[2] - 10, commentRect[3] - 10);
            if (serviceFocus == 2) {
                Painter.drawFrame(3, csRect0[0] - 5, csRect0[1] - 5, csRect0[2] + 10, csRect0[3] + 10);
            } else if (serviceFocus == 3) {
                Painter.drawFrame(3, csRect1[0] - 5, csRect1[1] - 5, csRect1[2] + 10, csRect1[3] + 10);
            } else if (serviceFocus == 4) {
                Painter.drawFrame(3, csRect2[0] - 5, csRect2[1] - 5, csRect2[2] + 10, csRect2[3] + 10);
            } else if (serviceFocus == 5) {
                Painter.drawFrame(3, commentRect[0] - 5, commentRect[1] - 5, commentRect[2] + 10, commentRect[3] + 5);
            }
        }
    }

    /**
     * Builds every feedback dialog rectangle from the current dialog bounds. It starts with the
     * first rating ticked (gridByte 3) and focused (actionIndex 2).
     */
    private static void layoutFeedback() {
        Input.clearTouches();
        feedbackRect = new short[] {(short) Painter.dialogX, (short) Painter.dialogY, (short) Painter.dialogWidth, (short) Painter.dialogHeight};
        closingText = new StringBuilder().append(I18n.get(2385, "di_\u95ee\u9898\u5b8c\u6bd5\u611f\u8c22\u54a8\u8be2", null)).toString();
        commentText = "";
        gridByte = 3;
        String satisfiedText = new StringBuilder().append(I18n.get(2344, "di_\u6ee1\u610f", null)).toString();
        String normalText = new StringBuilder().append(I18n.get(2345, "di_\u4e00\u822c", null)).toString();
        String unsatisfiedText = new StringBuilder().append(I18n.get(2346, "di_\u4e0d\u6ee1\u610f", null)).toString();
        String feedbackLabel = new StringBuilder().append(I18n.get(2347, "di_\u610f\u89c1\u53cd\u9988", null)).append(":").toString();
        int closingHeight = Painter.textHeight(closingText, feedbackRect[2] - 20);
        int titleHeight = Painter.frameHeight(9);
        int boxWidth = Fonts.imageWidth(0x0678, 0);
        int boxHeight = Fonts.imageHeight(0x0678, 0);
        // equal spacing around the three rating options
        int gap = (feedbackRect[2] - 20 - (3 * boxWidth + 15 + ConfigLoader.stringWidth(new StringBuilder().append(satisfiedText).append(normalText).append(unsatisfiedText).toString()))) / 4;
        // The options sit one text line below the wrapped closing text. Each rectangle covers the
        // box plus its label so it can be hit-tested.
        csRect0 = new short[] {(short) (feedbackRect[0] + 10 + gap), (short) (feedbackRect[1] + titleHeight + 10 + closingHeight + ConfigLoader.fontHeight()), (short) (boxWidth + 5 + ConfigLoader.stringWidth(satisfiedText)), (short) boxHeight};
        csRect1 = new short[] {(short) (csRect0[0] + gap + boxWidth + 5 + ConfigLoader.stringWidth(satisfiedText)), csRect0[1], (short) (boxWidth + 5 + ConfigLoader.stringWidth(normalText)), (short) boxHeight};
        csRect2 = new short[] {(short) (csRect1[0] + gap + boxWidth + 5 + ConfigLoader.stringWidth(normalText)), csRect0[1], (short) (boxWidth + 5 + ConfigLoader.stringWidth(unsatisfiedText)), (short) boxHeight};
        // The comment box starts right of its label and fills the rest of the dialog width. Its
        // height reaches down to the dialog bottom.
        commentRect = new short[] {(short) (feedbackRect[0] + 10 + ConfigLoader.stringWidth(feedbackLabel)), (short) (csRect0[1] + csRect0[3] + ConfigLoader.fontHeight()), (short) (feedbackRect[2] - 20 - ConfigLoader.stringWidth(feedbackLabel)), (short) (feedbackRect[1] + feedbackRect[3] - titleHeight - 10 - csRect0[1] - csRect0[3] - ConfigLoader.fontHeight())};
        csRectSend = new short[] {feedbackRect[0], (short) (feedbackRect[1] + feedbackRect[3] + 2 - 4 - Painter.frameHeight(1)), (short) buttonSize, (short) Painter.frameHeight(1)};
        backRect = new short[] {(short) (feedbackRect[0] + feedbackRect[2] - buttonSize), (short) (feedbackRect[1] + feedbackRect[3] - Painter.frameHeight(1)), (short) buttonSize, (short) Painter.frameHeight(1)};
        serviceFocus = 2;
    }

    /**
     * Focus model: actionIndex -1 means nothing focused, 1 to 5 are the tabs or buttons, and 6 is
     * the list, with highlightIndex as the list row. Always returns -1, even after a touch has
     * been handled.
     */
    private static int handleInput() {
        if (Input.isKeyPressed(2)) {
            if (serviceFocus == -1) {
                serviceFocus = 1;
                Input.clearKeys();
            } else if (serviceFocus < 6) {
                serviceFocus++;
                Input.clearKeys();
                if (serviceFocus == 6) {
                    highlightIndex = 0;
                }
            } else if (serviceFocus == 6) {
                // pollSelection encodes a list row three ways: 0 to count-1 is the row itself,
                // 10000 or more is row + 10000, and -100 or less is -(row + 100). For example,
                // 10003 and -103 both mean row 3.
                int selection;
                if ((selection = CityIndex.pollSelection("Game_annoice", 3)) >= 0 && selection < CityIndex.itemCount("Game_annoice")) {
                    serviceFocus = 6;
                    highlightIndex = selection;
                    Input.clearKeys();
                } else if (selection <= -100) {
                    serviceFocus = 6;
                    highlightIndex = -selection - 100;
                    Input.clearKeys();
                } else if (selection >= 10000) {
                    serviceFocus = 6;
                    highlightIndex = selection - 10000;
                    Input.clearKeys();
                }
            }
        } else if (Input.isKeyPressed(1)) {
            if (serviceFocus == 6) {
                int selection;
                if ((selection = CityIndex.pollSelection("Game_annoice", 3)) >= 0 && selection < CityIndex.itemCount("Game_annoice")) {
                    serviceFocus = 6;
                    highlightIndex = selection;
                    Input.clearKeys();
                } else if (selection < 0 && selection > -100) {
                    serviceFocus = 5;
                    highlightIndex = 0;
                    Input.clearKeys();
                } else if (selection <= -100) {
                    serviceFocus = 6;
                    highlightIndex = -selection - 100;
                    Input.clearKeys();
                } else if (selection >= 10000) {
                    serviceFocus = 6;
                    highlightIndex = selection - 10000;
                    Input.clearKeys();
                }
            } else if (serviceFocus > 1) {
                serviceFocus--;
                Input.clearKeys();
            } else if (serviceFocus < 1) {
                serviceFocus = 1;
                Input.clearKeys();
            }
        }
        String listName = new StringBuilder().append("Game_annoice").toString();
        int selection;
        // Runs every call, whatever key was pressed, so a touch on the list moves focus to it even
        // without key input.
        if ((selection = CityIndex.pollSelection("Game_annoice", 3)) >= 10000) {
            serviceFocus = 6;
            highlightIndex = selection - 10000;
            Input.clearKeys();
            Painter.requestRepaint();
        } else if (selection <= -100) {
            highlightIndex = -selection - 100;
            serviceFocus = 6;
            Input.clearKeys();
        }
        // The touch areas come from matrixInts in layoutOptions. Area i gives actionIndex i + 1,
        // and only the first hit counts.
        for (int i = 0; i < 5; i++) {
            if (Input.isTouchedIn(1, matrixInts[i][0], matrixInts[i][1], matrixInts[i][2], matrixInts[i][3])) {
                serviceFocus = i + 1;
                Painter.requestRepaint();
                return -1;
            }
        }
        return -1;
    }

    /**
     * Resets focus and selection and lays out the list and the five tab touch areas from
     * panelRect. Needs panelRect to be set first.
     */
    static void layoutOptions() {
        serviceFocus = -1;
        topFocus = 0;
        selectedIndex = -1;
        busy = false;
        int titleHeight = Painter.frameHeight(12);
        int lineHeight = ConfigLoader.fontHeight();
        int tabWidth = Fonts.imageWidth(10106, 0);
        int tabHeight;
        int tabRowsHeight = tabHeight = Fonts.imageHeight(10106, 0);
        // five tabs that do not fit in one row are split over two rows
        if (12 + tabWidth * 5 >= panelRect[2] - 10) {
            tabRowsHeight = tabHeight * 2 + 10;
        }
        // The list starts below the title, one text line and the tab rows, and takes the rest of
        // the panel height.
        listRect = new short[] {(short) (panelRect[0] + 5), (short) (panelRect[1] + titleHeight + 5 + lineHeight + tabRowsHeight + 10), (short) (panelRect[2] - 10), (short) (panelRect[3] - titleHeight - 5 - tabRowsHeight - 10 - lineHeight)};
        CityIndex.clear("Game_annoice");
        CityIndex.setBounds("Game_annoice", listRect);
        // Loops over friendNames.length but reads annoTitles, so annoTitles must be at least as
        // long.
        for (int i = 0; i < LoginScreen.friendNames.length; i++) {
            int itemTitleHeight = Painter.textHeight(LoginScreen.annoTitles[i], panelRect[2] - 45);
            // Every item reserves its title height plus the height of one fixed sample line, plus
            // 6 px.
            CityIndex.addItem("Game_annoice", itemTitleHeight + Painter.textHeight("\u6d3b\u52a8\u65f6\u95f4:2222-22-22 22:22 \u81f3 2222-22-22 22:22", panelRect[2] - 45) + 6);
        }
        CityIndex.select("Game_annoice", 0);
        int iconWidth = Fonts.imageWidth(10123, 0);
        int iconHeight = Fonts.imageHeight(10123, 0);
        // One row: five tabs and six gaps. For example, (240 + 10 - 200) / 6 = 8. In the two-row
        // layout, each row holds three tabs with four gaps.
        int gap = (panelRect[2] + 10 - tabWidth * 5) / 6;
        if (12 + tabWidth * 5 >= panelRect[2] - 10) {
            gap = (panelRect[2] + 10 - tabWidth * 3) / 4;
        }
        // Each entry is the icon centred in its tab: x, y, width, height. With two rows, the last
        // two entries move down by tabHeight + 5 under the first two tabs.
        if (tabRowsHeight == tabHeight) {
            matrixInts = new int[][] {{panelRect[0] + gap + (tabWidth - iconWidth) / 2, panelRect[1] + titleHeight + 5 + lineHeight + (tabHeight - iconHeight) / 2, iconWidth, iconHeight}, {panelRect[0] + gap * 2 + tabWidth + (tabWidth - iconWidth) / 2, panelRect[1] + titleHeight + 5 + lineHeight + (tabHeight - iconHeight) / 2, iconWidth, iconHeight}, {panelRect[0] + gap * 3 + tabWidth * 2 + (tabWidth - iconWidth) / 2, panelRect[1] + titleHeight + 5 + lineHeight + (tabHeight - iconHeight) / 2, iconWidth, iconHeight}, {panelRect[0] + gap * 4 + tabWidth * 3 + (tabWidth - iconWidth) / 2, panelRect[1] + titleHeight + 5 + lineHeight + (tabHeight - iconHeight) / 2, iconWidth, iconHeight}, {panelRect[0] + gap * 5 + tabWidth * 4 + (tabWidth - iconWidth) / 2, panelRect[1] + titleHeight + 5 + lineHeight + (tabHeight - iconHeight) / 2, iconWidth, iconHeight}};
        } else {
            matrixInts = new int[][] {{panelRect[0] + gap + (tabWidth - iconWidth) / 2, panelRect[1] + titleHeight + 5 + lineHeight + (tabHeight - iconHeight) / 2, iconWidth, iconHeight}, {panelRect[0] + gap * 2 + tabWidth + (tabWidth - iconWidth) / 2, panelRect[1] + titleHeight + 5 + lineHeight + (tabHeight - iconHeight) / 2, iconWidth, iconHeight}, {panelRect[0] + gap * 3 + tabWidth * 2 + (tabWidth - iconWidth) / 2, panelRect[1] + titleHeight + 5 + lineHeight + (tabHeight - iconHeight) / 2, iconWidth, iconHeight}, {panelRect[0] + gap + (tabWidth - iconWidth) / 2, panelRect[1] + titleHeight + 5 + lineHeight + (tabHeight - iconHeight) / 2 + tabHeight + 5, iconWidth, iconHeight}, {panelRect[0] + gap * 2 + tabWidth + (tabWidth - iconWidth) / 2, panelRect[1] + titleHeight + 5 + lineHeight + (tabHeight - iconHeight) / 2 + tabHeight + 5, iconWidth, iconHeight}};
        }
        Painter.setLoading(false);
    }

    /**
     * highlightIndex must be a valid row of LoginScreen.annoDates. locked stays set after the
     * dialog opens.
     */
    static void playSelectedSound() {
        locked = true;
        DialogManager.show(LoginScreen.annoDates[highlightIndex], (short) 0xDAB, null, 0);
    }

    // region Data arrays


	public static void updateEntryRating(String str) { 
		byte size = BinaryStore.readByte2(str);
		// Nothing past the count is read when there is no list or the count is not positive.
		// hasMailData becomes true only when both a list and a positive count exist.
		if (itemIds == null || itemIds.length <= 0)return; 
        else {
			if (size <= 0)return;
			else hasMailData = true;
		}
		for (int i = 0; i < size; i++) { 
			// Only the first entry with a matching id is updated.
			long openId = BinaryStore.readLong2(str);
			int index = -1;
			for (int j = 0; j < itemIds.length; j++) {
				if (itemIds[j] == openId) {
					index = j;
					break;
				}
			}
			if (index == -1)continue;
			courseTypes[index] = BinaryStore.readByte2(str);
			// courseDone is reset to 0 for every entry this updates.
			courseDone[index] = 0;
		}
		
	}

    /**
     * The receiver reads the fields as long, byte, short, string, so the write order must not
     * change. The writer is closed only after its bytes have been taken.
     */
    private static void sendSolveAndPraise(long openId, byte type, short categoryId, String guildInfo) {
        String str = "CSSOLVEANDPRAISE";
        BinaryStore.createWriter(str);
        BinaryStore.writeLong2(str, openId);
        BinaryStore.writeByte2(str, type);
        BinaryStore.writeShort2(str, categoryId);
        BinaryStore.writeUtf(str, guildInfo);
        byte[] data = BinaryStore.toByteArray(str);
        BinaryStore.closeWriter(str);
        NetSender.send((short)25143, data);
    }

	

	// type 0 and 1 reload the whole list, 3 and 4 update one entry
	public static void handleListResponse(String tag) {
		Painter.setWaiting(false);
		// Code and type are both read before any check so the stream stays aligned; type is
		// consumed even when the code is an error.
		int code = BinaryStore.readShort2(tag);
		byte type = BinaryStore.readByte2(tag);
		// The errors -1, -2, -3 and -1002 also drop pendingState back to 0; the later codes from
		// -1003 to -1010 and -10 only show a message and leave pendingState as it was.
		if (code == -1) { 
			Painter.showMessage(I18n.translate(2367, "di_\u8f7d\u5165\u5931\u8d25", null));
			pendingState = 0;
			return;
		} if (code == -2) { 
			Painter.showMessage(I18n.translate(2351, "di_\u95ee\u9898\u6570\u6ee1\u65e0\u6cd5\u65b0\u5efa", null));
			pendingState = 0;
			return;
		} if (code == -3) { 
			Painter.showMessage(I18n.translate(2368, "di_\u90ae\u4ef6\u5df2\u8bc4\u4ef7\u4e0d\u53ef\u56de\u590d", null));
			pendingState = 0;
			return;
		} if (code == -1002) { 
			Painter.showMessage(I18n.translate(2369, "di_\u627e\u4e0d\u5230\u5bf9\u5e94\u90ae\u4ef6", null));
			pendingState = 0;
			return;
		}
		if (code == -1003) { 
			Painter.showMessage(I18n.translate(2370, "di_\u6807\u9898\u7c7b\u578b\u4e3a\u7a7a", null));
			return;
		}
		if (code == -1004) { 
			Painter.showMessage(I18n.translate(2371, "di_\u6807\u9898\u7c7b\u578b\u957f\u5ea6\u9519\u8bef", null));
			return;
		}
		if (code == -1005) { 
			Painter.showMessage(I18n.translate(2372, "di_\u6807\u9898\u4e3a\u7a7a", null));
			return;
		}
		if (code == -1006) { 
			Painter.showMessage(I18n.translate(2373, "di_\u6807\u9898\u957f\u5ea6\u9519\u8bef", null));
			return;
		}
		if (code == -1007) { 
			Painter.showMessage(I18n.translate(2374, "di_\u5185\u5bb9\u4e3a\u7a7a", null));
			return;
		}
		if (code == -1008) { 
			Painter.showMessage(I18n.translate(2375, "di_\u5185\u5bb9\u957f\u5ea6\u9519\u8bef", null));
			return;
		}
		if (code == -1009) { 
			Painter.showMessage(I18n.translate(2361, "di_\u8f93\u5165\u624b\u673a\u53f7\u7801\u9519\u8bef", null));
			return;
		}
		if (code == -1010) { 
			Painter.showMessage(I18n.translate(2376, "di_\u73a9\u5bb6\u8bc4\u4ef7\u610f\u89c1\u8fc7\u957f", null));
			return;
		}
		if (code == -10) { 
			Painter.showMessage(I18n.translate(2364, "di_\u8bf7\u7b49\u5f85\u65f6\u95f4\u51b7\u5374", null));
			return;
		}
		// Any other nonzero code is dropped without a message.
		if (code != 0)return;
		// The size byte is read for every success reply, types 3 and 4 included, so their entry
		// data starts after it.
		byte size = BinaryStore.readByte2(tag); 
		// A negative count returns before any array is touched, so the current list stays as it
		// was.
		if (size < 0) {
			pendingState = 0;
			return;
		}
		if (type == 0 || type == 1) {
			itemIds = new long[size];
			itemTitles = new String[size];
			courseTypes = new byte[size];
			courseDone = new byte[size];
			durationLongs = new long[size];
			itemCooldowns = new long[size];
			endTimes = new long[size];
			dataBlocksA = new byte[size][];
			dataBlocksB = new byte[size][];
			nameTable = new String[size][];
			nameTableB = new String[size][];
			replyTimes = new long[size][];
			// Each entry in the stream is id, title, type, done flag and duration, in that order.
			// Reply details are not part of it, so the reply arrays stay null until a detail reply
			// fills them.
			for (byte i = 0; i < size; i++) { 
				itemIds[i] = BinaryStore.readLong2(tag);
				itemTitles[i] = BinaryStore.readUtf(tag);
				courseTypes[i] = BinaryStore.readByte2(tag);
				courseDone[i] = BinaryStore.readByte2(tag);
				durationLongs[i] = BinaryStore.readLong2(tag);
				itemCooldowns[i] = 0;
				endTimes[i] = 0;
			}
			// A new list invalidates any selection, so the indexes go back to -1, meaning none.
			serviceFocus = -1;
			selectedIndex = -1;
			topFocus = 0;
			awaitingFaqChoice = false;
			pendingState = 0;
			detailText = "";
		} else if (type == 1) {
			
			int lens = itemIds.length;
			if (lens >= 5) { 
				for (int i = 4; i > 0; i--) {
					itemIds[i] = itemIds[i - 1];
					itemTitles[i] = itemTitles[i - 1];
					courseTypes[i] = courseTypes[i - 1];
					courseDone[i] = courseDone[i - 1];
					durationLongs[i] = durationLongs[i - 1];
					itemCooldowns[i] = itemCooldowns[i - 1];
					endTimes[i] = endTimes[i - 1];
					dataBlocksA[i] = dataBlocksA[i - 1];
					dataBlocksB[i] = dataBlocksB[i - 1];
					nameTable[i] = nameTable[i - 1];
					nameTableB[i] = nameTableB[i - 1];
					replyTimes[i] = replyTimes[i - 1];
				}
				itemIds[0] = BinaryStore.readLong2(tag);
				itemTitles[0] = BinaryStore.readUtf(tag);
				courseTypes[0] = BinaryStore.readByte2(tag);
				courseDone[0] = BinaryStore.readByte2(tag);
				durationLongs[0] = BinaryStore.readLong2(tag); 
			} else { 
				int newSize = itemIds.length + 1;
				long[] tmpIds = itemIds;
				String[] tmpTitles = itemTitles;
				byte[] tmpTypes = courseTypes;
				byte[] tmpDone = courseDone;
				long[] tmpDuration = durationLongs;
				long[] tmpCooldowns = itemCooldowns;
				long[] tmpEnds = endTimes;
				byte[][] tmpA = dataBlocksA;
				byte[][] tmpB = dataBlocksB;
				String[][] tmpN = nameTable;
				String[][] tmpNB = nameTableB;
				long[][] tmpReplies = replyTimes;
				itemIds = new long[newSize];
				itemTitles = new String[newSize];
				courseTypes = new byte[newSize];
				courseDone = new byte[newSize];
				durationLongs = new long[newSize];
				itemCooldowns = new long[newSize];
				endTimes = new long[newSize];
				dataBlocksA = new byte[newSize][];
				dataBlocksB = new byte[newSize][];
				nameTable = new String[newSize][];
				nameTableB = new String[newSize][];
				replyTimes = new long[newSize][];
				itemIds[0] = BinaryStore.readLong2(tag);
				itemTitles[0] = BinaryStore.readUtf(tag);
				courseTypes[0] = BinaryStore.readByte2(tag);
				courseDone[0] = BinaryStore.readByte2(tag);
				durationLongs[0] = BinaryStore.readLong2(tag);
				itemCooldowns[0] = 0;
				for (int i = 1; i < newSize; i++) {
					itemIds[i] = tmpIds[i - 1];
					itemTitles[i] = tmpTitles[i - 1];
					courseTypes[i] = tmpTypes[i - 1];
					courseDone[i] = tmpDone[i - 1];
					durationLongs[i] = tmpDuration[i - 1];
					itemCooldowns[i] = tmpCooldowns[i - 1];
					endTimes[i] = tmpEnds[i - 1];
					dataBlocksA[i] = tmpA[i - 1];
					dataBlocksB[i] = tmpB[i - 1];
					nameTable[i] = tmpN[i - 1];
					nameTableB[i] = tmpNB[i - 1];
					replyTimes[i] = tmpReplies[i - 1];
				} 
			}
			serviceFocus = -1;
			selectedIndex = -1;
			topFocus = 0;
			awaitingFaqChoice = false;
			pendingState = 0;
			detailText = "";
		}
		else if (type == 3 || type == 4) {
			long openId = BinaryStore.readLong2(tag);
			int index = -1;
			for (int i = 0; i < itemIds.length; i++) {
				if (itemIds[i] == openId) {
					index = i;
					break;
				}
			}
			if (index == -1) { 
				pendingState = 0;
				serviceFocus = -1;
				Painter.showMessage("error");
				return;
			}
			// The title is read only to advance the stream; the stored title is kept.
			BinaryStore.readUtf(tag);
			courseTypes[index] = BinaryStore.readByte2(tag);
			courseDone[index] = BinaryStore.readByte2(tag);
			durationLongs[index] = BinaryStore.readLong2(tag);
			itemCooldowns[index] = 0;
			activeName = "";
			// Type 3 lays out the feedback input and waits for text; type 4 ends the pending
			// action and shows message 2377.
			if (type == 3) { 
				layoutFeedback();
				awaitingInput = true;
			} else {
				awaitingInput = false;
				pendingState = 0;
				serviceFocus = -1;
				Painter.showMessage(I18n.translate(2377, "di_\u611f\u8c22\u8bc4\u4ef7", null));
			}
		} else return;
		// Reached after a reload or a single-entry update; unknown types have already returned.
		setupItemList();
		 
		
	}
	private static void sendNewMail(byte type, long openId, String subject, String body, String remark_name, String tid) {
		String str = "CSSendNewMail";
		BinaryStore.createWriter(str);
		BinaryStore.writeByte2(str, type);
		BinaryStore.writeLong2(str, openId);
		BinaryStore.writeUtf(str, subject);
		BinaryStore.writeUtf(str, body);
		BinaryStore.writeUtf(str, remark_name);
		BinaryStore.writeUtf(str, tid);
		byte[] bytes = BinaryStore.toByteArray(str);
		BinaryStore.closeWriter(str);
		NetSender.send((short)25140, bytes);

		 // The waiting indicator is shown after the send and stays until a handler calls
		 // Painter.setWaiting(false).
		 Painter.showWaiting(I18n.translate(2378, "di_\u53d1\u9001\u5ba2\u670d\u95ee\u9898\u4e2d", null)); 
	}
	 
	
	/**
	 * Stream layout: a category count, then for each category its name, a question count and that
	 * many question strings.
	 */
	public static void readCategories(String parent) {
		byte categoryCount = BinaryStore.readByte2(parent);
		// Math.max turns a negative count into empty arrays instead of a
		// NegativeArraySizeException. The loops then do not run.
		categoryNames = new String[Math.max(0, categoryCount)];
		faqQuestions = new String[Math.max(0, categoryCount)][]; 
		for (byte i = 0; i < categoryCount; i++) {
			categoryNames[i] = BinaryStore.readUtf(parent);
			byte questionCount = BinaryStore.readByte2(parent);
			faqQuestions[i] = new String[Math.max(0, questionCount)]; 
			for (byte j = 0; j < questionCount; j++) {
				faqQuestions[i][j] = BinaryStore.readUtf(parent);
			}
		}
	} 

	 
	public static void handleDetailResponse(String tag) {
		int code = BinaryStore.readShort2(tag);
		Painter.setWaiting(false);
		if (code == 0) { 
			long openId = BinaryStore.readLong2(tag);
			int index = -1;
			// With no list loaded, index stays -1 and the reply ends in the error message instead
			// of an exception.
			for (int i = 0; itemIds != null && i < itemIds.length; i++) {
				if (itemIds[i] == openId) {
					index = i;
					break;
				}
			}
			if (index == -1 || selectedIndex < 0 || selectedIndex >= itemIds.length) {
				Painter.showMessage("error");
				return;
			}
			courseTypes[index] = BinaryStore.readByte2(tag);
			BinaryStore.readUtf(tag);
			durationLongs[selectedIndex] = BinaryStore.readLong2(tag);
			itemCooldowns[selectedIndex] = BinaryStore.readLong2(tag);
			// endTimes takes the local time at which a nonzero cooldown arrived; a zero cooldown
			// leaves the old stamp in place.
			if (itemCooldowns[selectedIndex] != 0) {
				endTimes[selectedIndex] = Display.currentTime();
			}
			short replyCount = 0;
			// A count of zero or less sets the entry's reply arrays to null, which the height loop
			// below treats as no replies.
			if ((replyCount = BinaryStore.readShort2(tag)) <= 0) {
				dataBlocksA[selectedIndex] = null;
				dataBlocksB[selectedIndex] = null;
				nameTable[selectedIndex] = null;
				nameTableB[selectedIndex] = null;
				replyTimes[selectedIndex] = null;
			} else {
				dataBlocksA[selectedIndex] = new byte[replyCount];
				dataBlocksB[selectedIndex] = new byte[replyCount];
				nameTable[selectedIndex] = new String[replyCount];
				nameTableB[selectedIndex] = new String[replyCount];
				replyTimes[selectedIndex] = new long[replyCount];
				for (short i = 0; i < replyCount; i++) {
					// Each reply in the stream is two bytes, two strings and a long, in that
					// order.
					dataBlocksA[selectedIndex][i] = BinaryStore.readByte2(tag);
					dataBlocksB[selectedIndex][i] = BinaryStore.readByte2(tag);
					nameTable[selectedIndex][i] = BinaryStore.readUtf(tag);
					nameTableB[selectedIndex][i] = BinaryStore.readUtf(tag);
					replyTimes[selectedIndex][i] = BinaryStore.readLong2(tag);
				}
			}
			KeyInput.reset();
			KeyInput.clear();
			int fontHeight = TextMetrics.fontHeight();
			pendingState = 2;
			topFocus = 0;
			serviceFocus = -1;
			// The cancel button sits to the left of headerRect with a 10 pixel gap.
			cancelRect = new short[]{(short) (closeButtonRect[0] - 10 - POPUP_H), closeButtonRect[1], (short) POPUP_H, (short) buttonWidth};
			gridShortsB = new short[]{(short) (panelRect[0] + 5), (short) (panelRect[1] + panelRect[3] - fontHeight - 15 - fontHeight), (short) panelRect[2], (short) (fontHeight + 10)};
			short[] scrollBounds = {(short) (panelRect[0] + 10), (short) (panelRect[1] + Painter.scaled(12) + 15 + fontHeight), (short) (panelRect[2] - 20), (short) (panelRect[3] - Painter.scaled(12) - 20 - fontHeight * 2 - 20 - fontHeight)};
			// Unregistering first means the region is replaced, not added, each time a detail
			// opens.
			ProgressBarRegistry.unregister("CS_conns_msgdetail");
			ProgressBarRegistry.register("CS_conns_msgdetail", scrollBounds);
			int totalHeight = 0;
			for (int i = 0; nameTableB[selectedIndex] != null && i < nameTableB[selectedIndex].length; i++) {
				totalHeight += 5 + Painter.textHeight(nameTable[selectedIndex][i] + ":" + nameTableB[selectedIndex][i], scrollBounds[2] - 10) + 5;
			}
			// Each reply takes its wrapped "name:text" height, measured at the scroll width minus
			// 10, plus 5 above and 5 below. Three replies of 20 pixels give 3 * (5 + 20 + 5) = 90,
			// and in a 60 pixel view the offset below becomes 30.
			ProgressBarRegistry.setBounds("CS_conns_msgdetail", scrollBounds[2], totalHeight);
			// scroll to the newest reply
			if (totalHeight > scrollBounds[3]) {
				ProgressBarRegistry.setValue("CS_conns_msgdetail", totalHeight - scrollBounds[3]);
			}
			activeName = "";
			awaitingInput = false;
			return;
		}
		if (code == -1) { 
			Painter.showMessage("RESULT_FAIL");
			return;
		}
		if (code == -2) { 
			Painter.showMessage("RESULT_NOT_FOUNT");
			return;
		}
		if (code == -1007) { 
			Painter.showMessage(I18n.translate(2374, "di_\u5185\u5bb9\u4e3a\u7a7a", null));
			return;
		}
		if (code == -1008) { 
			Painter.showMessage(I18n.translate(2379, "di_\u53d1\u9001\u5185\u5bb9\u8fc7\u957f", null));
			return;
		}
		if (code == -10) { 
			Painter.showMessage(I18n.translate(2364, "di_\u8bf7\u7b49\u5f85\u65f6\u95f4\u51b7\u5374", null));
			return;
		}
		// Codes not listed here still show a generic message, unlike handleListResponse.
		Painter.showMessage("Error!");
		
	} 

	 

	/**
	 * The three refresh methods differ only in the arguments to collectIdsByType. Each places the
	 * list below a strip of Painter.scaled(12) and adds one row of itemHeight per returned id.
	 */
	private static void refreshSysMessages() {
		ListWidget.clear("sys");
		ListWidget.setBounds("sys", new short[]{panelRect[0], (short) (panelRect[1] + Painter.scaled(12)),  panelRect[2], (short) (panelRect[3] - Painter.scaled(12))});
		keyList = collectIdsByType(51, 0);
		int count = keyList.length; 
		for (int i = 0; i < count; i++) {  
			ListWidget.addItem("sys", itemHeight);
		}
	}

	private static void refreshSysNotices() {
		ListWidget.clear("sys");
		ListWidget.setBounds("sys", new short[]{panelRect[0], (short) (panelRect[1] + Painter.scaled(12)),  panelRect[2], (short) (panelRect[3] - Painter.scaled(12))});
		keyList = collectIdsByType(48, 2);
		int count = keyList.length;
		for (int i = 0; i < count; i++) {  
			ListWidget.addItem("sys", itemHeight);
		} 
	}
	private static void refreshSysAnnounces() {
		ListWidget.clear("sys");
		ListWidget.setBounds("sys", new short[]{panelRect[0], (short) (panelRect[1] + Painter.scaled(12)),  panelRect[2], (short) (panelRect[3] - Painter.scaled(12))});
		keyList = collectIdsByType(49, 2);
		int count = keyList.length;
		for (int i = 0; i < count; i++) {  
			ListWidget.addItem("sys", itemHeight);
		} 
	}
	private static void drawPanel() {
        int padding = Painter.scaled(12);
		int fontHeight = TextMetrics.fontHeight(); 
		int imgW = Fonts.imageWidth(10106, 0);
		int imgH = Fonts.imageHeight(10106, 0);
		int ww = Fonts.imageWidth(10123, 0);
		int hh = Fonts.imageHeight(10123, 0); 
		// Five icons and six gaps share the width. For a width of 300 and imgW of 40, space = (310
		// - 200) / 6 = 18.
		int space = (panelRect[2] + 5 + 5 - (imgW * 5)) / 6;
		// the five icons go into two rows when they do not fit in one
		if (((imgW * 5) + 6 * 2) >= (panelRect[2] - 5 * 2)){
			// With two rows there are three icons and four gaps. For a width of 300 and imgW of
			// 60, space = (310 - 180) / 4 = 32.
			space = (panelRect[2] + 5 + 5 - (imgW * 3)) / 4;

			// Each slot draws its back image first, 10123 when actionIndex selects it (1 to 5) and
			// 10125 otherwise, centred on the icon by half the size difference. The icon drawn
			// afterwards lands on top.
			if (serviceFocus == 1) Fonts.drawImage(10123, panelRect[0] + space + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2, 0);
			else Fonts.drawImage(10125, panelRect[0] + space + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2, 0);
			if (serviceFocus == 2) Fonts.drawImage(10123, panelRect[0] + space * 2 + imgW + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2, 0);
			else Fonts.drawImage(10125, panelRect[0] + space * 2 + imgW + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2, 0);
			if (serviceFocus == 3) Fonts.drawImage(10123, panelRect[0] + space * 3 + imgW * 2 + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2, 0);
			else Fonts.drawImage(10125, panelRect[0] + space * 3 + imgW * 2 + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2, 0);
			// Slots 4 and 5 move to the second row, imgH + 5 lower.
			if (serviceFocus == 4) Fonts.drawImage(10123, panelRect[0] + space + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2 + 5 + imgH, 0);
			else Fonts.drawImage(10125, panelRect[0] + space + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2 + 5 + imgH, 0);
			if (serviceFocus == 5) Fonts.drawImage(10123, panelRect[0] + space * 2 + imgW + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2 + 5 + imgH, 0);
			else Fonts.drawImage(10125, panelRect[0] + space * 2 + imgW + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2 + 5 + imgH, 0);
			

			Fonts.drawImage(10106, panelRect[0] + space, panelRect[1] + padding + 5 + fontHeight, 0);
			Fonts.drawImage(10107, panelRect[0] + space * 2 + imgW, panelRect[1] + padding + 5 + fontHeight, 0);
			Fonts.drawImage(10108, panelRect[0] + space * 3 + imgW * 2, panelRect[1] + padding + 5 + fontHeight, 0);
			Fonts.drawImage(10109, panelRect[0] + space, panelRect[1] + padding + 5 + fontHeight + 5 + imgH, 0);
			Fonts.drawImage(10110, panelRect[0] + space * 2 + imgW, panelRect[1] + padding + 5 + fontHeight + 5 + imgH, 0);


		} else {  
			if (serviceFocus == 1) Fonts.drawImage(10123, panelRect[0] + space + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2, 0);
			else Fonts.drawImage(10125, panelRect[0] + space + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2, 0);
			if (serviceFocus == 2) Fonts.drawImage(10123, panelRect[0] + space * 2 + imgW + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2, 0);
			else Fonts.drawImage(10125, panelRect[0] + space * 2 + imgW + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2, 0);
			if (serviceFocus == 3) Fonts.drawImage(10123, panelRect[0] + space * 3 + imgW * 2 + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2, 0);
			else Fonts.drawImage(10125, panelRect[0] + space * 3 + imgW * 2 + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2, 0);
			if (serviceFocus == 4) Fonts.drawImage(10123, panelRect[0] + space * 4 + imgW * 3 + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2, 0);
			else Fonts.drawImage(10125, panelRect[0] + space * 4 + imgW * 3 + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2, 0);
			if (serviceFocus == 5) Fonts.drawImage(10123, panelRect[0] + space * 5 + imgW * 4 + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2, 0);
			else Fonts.drawImage(10125, panelRect[0] + space * 5 + imgW * 4 + (imgW - ww) / 2, panelRect[1] + padding + 5 + fontHeight + (imgH - hh) / 2, 0);

			Fonts.drawImage(10106, panelRect[0] + space, panelRect[1] + padding + 5 + fontHeight, 0);
			Fonts.drawImage(10107, panelRect[0] + space * 2 + imgW, panelRect[1] + padding + 5 + fontHeight, 0);
			Fonts.drawImage(10108, panelRect[0] + space * 3 + imgW * 2, panelRect[1] + padding + 5 + fontHeight, 0);
			Fonts.drawImage(10109, panelRect[0] + space * 4 + imgW * 3, panelRect[1] + padding + 5 + fontHeight, 0);
			Fonts.drawImage(10110, panelRect[0] + space * 5 + imgW * 4, panelRect[1] + padding + 5 + fontHeight, 0);

		}
		
		int annoTop = panelRect[1] + padding + 5 + fontHeight * 3;
		ListWidget.drawScrollBar("Game_annoice", panelRect[0] + panelRect[2] - 10, annoTop , panelRect[3] - padding - 5 - fontHeight * 3 - 10);
		
		short[] data = ListWidget.getBounds("Game_annoice");

		// Without stored bounds a default rectangle is built below the icon rows. Its fifth
		// element is the scroll offset, starting at 0.
		if (data == null) {
			int delta = 0;
			if (((imgW * 5) + 6 * 2) >= (panelRect[2] - 5 * 2)){
				// Two icon rows take imgH * 2 plus 10 of gaps; one row takes imgH.
				delta = imgH * 2 + 5 + 5;
			} else {
				delta = imgH;
			}
			data = new short[]{(short) (panelRect[0] + 5), (short) (panelRect[1] + padding  + 5 + fontHeight + delta + 10), (short) (panelRect[2] - 10), (short) (panelRect[3] - padding - 5 - delta - 10 - fontHeight), 0}; 
		}
		int offsetY = data[4];   
		

		
		if (LoginScreen.friendNames != null) {


			int[] oldClip = TextMetrics.getClip();
			TextMetrics.setClip(listRect[0], listRect[1], (listRect[2] + 30), listRect[3] - 5);
			TextMetrics.setColor(8321219);
			int currentY = listRect[1] + 5 - offsetY; 
			// annoTitles, guildNames and endTimes are indexed with the same i, so each must be at
			// least as long as friendNames.
			for (int i = 0; i < LoginScreen.friendNames.length; i++) {  

				int nameHeight = Painter.textHeight( LoginScreen.annoTitles[i], panelRect[2] - 45); 
				
				// A fixed sample line is measured, so every entry gets the same time-line height
				// whatever its actual text.
				int timeHeight = Painter.textHeight("活动时间:2222-22-22 22:22 至 2222-22-22 22:22", panelRect[2] - 45); 
				
				// entries outside the visible list are only stepped over
				if (currentY <= listRect[1] + listRect[3] - 5) { 
					if (currentY + nameHeight + timeHeight + 2 < listRect[1]) {  
						// Skipped entries still advance currentY by their full height, so later
						// entries keep their positions.
						currentY = currentY + nameHeight + 5 + timeHeight + 2;
						continue;
					}
				} else {
					currentY = currentY + nameHeight + 5 + timeHeight + 2;
					continue;
				}
				// An entry is nameHeight + timeHeight + 2 tall, and the next one starts 5 below
				// it.
				Painter.drawFrame(23, panelRect[0] + 5 * 4, currentY, panelRect[2] - 5 * 3 - 20, nameHeight + timeHeight + 2);

				int title_Y = 0, title_Height = 0;
				if (currentY < data[1]) {
					title_Y = data[1];
					title_Height = nameHeight + 2;
				} else if (currentY  > data[1] + data[3]) { 
					title_Y = data[3]; 
					title_Height = 0;
				} else {
					// The title is cut at the list bottom. With data[1] = 100, data[3] = 200,
					// currentY = 290 and nameHeight = 20, 312 passes 300 and only 10 pixels are
					// drawn.
					if ((currentY  + nameHeight + 2) > data[1] + data[3]) { 
						title_Y = currentY ;
						title_Height = data[1] + data[3] - currentY;
					} else { 
						title_Y = currentY ;
						title_Height = nameHeight + 2;
					}; 
				}; 
				TextMetrics.drawClippedText((i + 1) + " - " + LoginScreen.annoTitles[i], panelRect[0] + 5 * 5,currentY, panelRect[0] + 5 * 5, title_Y, panelRect[2] - 45, title_Height ); 
				
				int time_Y = 0, time_Height = 0;
				int timeTop = currentY + 2 + nameHeight;
				if (timeTop < data[1]) {
					time_Y = data[1];
					time_Height = timeHeight + 2;
				} else if (timeTop  > data[1] + data[3]) {
					time_Y = data[3]; 
					time_Height = 0;
				} else {
					if ((timeTop  + timeHeight + 2) > data[1] + data[3]) {
						time_Y = timeTop ;
						time_Height = data[1] + data[3] - timeTop; 
					} else { 
						time_Y = timeTop ;
						time_Height = timeHeight + 2;
					}; 
				} 
				TextMetrics.drawClippedText(I18n.translate(2440, "di_\u6d3b\u52a8\u65f6\u95f4", null)+LoginScreen.guildNames[i] + " "+ I18n.translate(2441, "di_\u81f3", null) + LoginScreen.endTimes[i], panelRect[0] + 5 * 5,timeTop , panelRect[0] + 5 * 5, time_Y, panelRect[2] - 45, time_Height);
			
				// The highlight frame is 5 larger on each side than the entry and is drawn over
				// its text.
				if (i == highlightIndex) { 
					Painter.drawFrame(3, panelRect[0] + 5 * 3, currentY - 5, panelRect[2] - 5 * 5, nameHeight + timeHeight + 2 + 5 * 2);    

				} 

				currentY = currentY + nameHeight + 5 + timeHeight + 2; 
			} 
			// Restores the clip saved before the loop, so later drawing is not confined to the
			// list.
			TextMetrics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
		}
		// Overlays are drawn last so they cover the panel.
		if (busy) WaitDialog.drawDialog();  
		if (locked) DialogManager.draw();
	}


   private static void playSysSound() {
      ListWidget.reset("sys");
      // The list starts scale(12) below the panel top and loses the same amount from its height.
      ListWidget.setBounds("sys", new short[]{panelRect[0],
            (short)(panelRect[1] + Painter.scale(12)),
            panelRect[2],
            (short)(panelRect[3] - Painter.scale(12))});
      // One row is added per id, so an empty result leaves the list empty.
      int count = (keyList = collectIdsByType(50, 2)).length;

      for(int index = 0; index < count; ++index) {
         ListWidget.addItem("sys", itemHeight);
      }

   }

   private static void openActionPage(long id, byte action) {
      Screen.needsRedraw = true;
      battleId = id;
      // Action 33 looks up its record in table 1 and every other action uses table 0. The lookup
      // runs before actionCode is stored.
      if(action == 33) {
         currentIndex = findRecordIndex(1, battleId);
      } else {
         currentIndex = findRecordIndex(0, battleId);
      }

      actionCode = action;
      if(action == 17) {
         currentState = STATE_MENU;
         layoutBattlePanel(0);
         // If the content is not held locally, show a wait tip and request it; the page is laid
         // out either way.
         if(bodyTable[0][currentIndex] == null) {
            Painter.showWaiting(Strings.get(1683, "di_\u8054\u7f51\u8bf7\u6c42\u5185\u5bb9", null));
            sendCheckMsg(battleId);
         }
      } else if(actionCode == 16) {
         currentState = STATE_LIST;
         battlePhase = 0;
         showBattleResult();
         if(folderNames[currentIndex] == null) {
            Painter.showWaiting(Strings.get(1684, "di_\u8054\u7f51\u8bf7\u6c42\u6218\u62a5", null));
            sendCheckMsg(battleId);
         }
      } else if(actionCode == 18) {
         currentState = STATE_DETAIL;
         layoutBattlePanel(1);
         if(bodyTable[0][currentIndex] == null) {
            Painter.showWaiting(Strings.get(1683, "di_\u8054\u7f51\u8bf7\u6c42\u5185\u5bb9", null));
            sendCheckMsg(battleId);
         }
      } else if(actionCode == 32 || actionCode == 33) {
         currentState = STATE_COMPOSE;
         drawMailDetail();
         setMode(0);
         int tab = actionCode == 32?0:1;
         if(bodyTable[tab][currentIndex] == null) {
            Painter.showWaiting(Strings.get(1683, "di_\u8054\u7f51\u8bf7\u6c42\u5185\u5bb9", null));
            sendCheckMsg(battleId);
         }
      } else if(actionCode == 51 || actionCode == 50 || actionCode == 49 || actionCode == 48) {
         currentState = STATE_CONFIRM;
         int buttonY = Painter.footerY + Painter.footerHeight - 5 - buttonWidth;
         String name = "sysDetail";
         String[] buttons = new String[]{"sysDetail_del", "sysDetail_return"};
         ButtonBar.create(name, true);
         Widgets.defineButton(buttons[0], 8, 2643, 2643, "\u5220\u9664", buttonSize);
         Widgets.defineButton(buttons[1], 8, 2547, 2547, "\u8fd4\u56de", buttonSize);
         // lay the buttons out only the first time the bar is built
         if(ButtonBar.count(name) == 0) {
            ButtonBar.add(name, buttons[0], Painter.areaX + 5, buttonY);
            ButtonBar.add(name, buttons[1], Painter.areaX + Painter.areaWidth - 5 - buttonSize, buttonY);
         }

         ButtonBar.select(name, 1);
         panelWidth = Painter.areaWidth - 10;
         // Leaves room for the buttons, the margins and two strips of lineHeight + 6.
         panelHeight = Painter.areaHeight - buttonWidth - 25 - 2 * (lineHeight + 6);
         LayoutRegistry.reset("battle");
         LayoutRegistry.setBounds("battle", new short[]{
               (short)(Painter.areaX + 5),
               (short)(Painter.areaY + 10 + (lineHeight + 6)),
               (short)panelWidth,
               (short)(panelHeight - 10)});
         if(bodyTable[0][currentIndex] != null) {
            int textHeight = Painter.textHeight(bodyTable[0][currentIndex], panelWidth - 30);
            LayoutRegistry.setContentSize("battle", panelWidth - 10, textHeight);
         }

         // Two particular subjects pick a stock hint and any other subject clears it. A null
         // subject leaves the previous hint in place.
         if(null != mailSubjects[0][currentIndex]) {
            if(mailSubjects[0][currentIndex].equals("\u53c2\u4e0e\u5efa\u56fd\u6210\u529f")) {
               Messages.setHint(Messages.foundingHint);
            } else if(mailSubjects[0][currentIndex].equals("\u57ce\u4e3b\u66f4\u66ff")) {
               Messages.setHint(Messages.lordChangeHint);
            } else {
               Messages.setHint("");
            }
         }

         detailState = 1;
         if(bodyTable[0][currentIndex] == null) {
            Painter.showWaiting(Strings.get(1683, "di_\u8054\u7f51\u8bf7\u6c42\u5185\u5bb9", null));
            sendCheckMsg(battleId);
         }
      }

      // These run for every action, including codes that match no branch and set no state.
      itemBase = currentIndex;
      hitCount = getRecordIds(0).length;
   }

   private static void layoutBattlePanel(int mode) {
      frameByteB = (byte)mode;
      // With a 240-pixel screen, lineHeight2 is 5 and each button is 60 wide; at 480 it is 70.
      int buttonW = 50 + 2 * lineHeight2;
      panelWidth = Painter.areaWidth - 10;
      panelHeight = Painter.areaHeight - 15 - buttonWidth - lineHeight - 6;
      // Buttons sit 5 pixels above the footer's bottom edge, and buttonWidth serves as their
      // height.
      int buttonY = Painter.footerY + Painter.footerHeight - 5 - buttonWidth;
      deleteButtonRect = new short[]{(short)(Painter.areaX + 5), (short)buttonY,
                                     (short)buttonW, (short)buttonWidth};
      buttonRect2 = new short[]{(short)(Painter.areaX + Painter.areaWidth - 5 - buttonW), (short)buttonY,
                                (short)buttonW, (short)buttonWidth};
      LayoutRegistry.reset("battle");
      // The scroll area starts below the title strip of lineHeight + 6 and is 10 shorter than the
      // drawn body panel.
      LayoutRegistry.setBounds("battle", new short[]{
            (short)(Painter.areaX + 5),
            (short)(Painter.areaY + 10 + (lineHeight + 6)),
            (short)panelWidth,
            (short)(panelHeight - 10)});
      if(bodyTable[0][currentIndex] != null) {
         // Text wraps 30 narrower than the panel. Without content, no content size is set.
         int textHeight = Painter.textHeight(bodyTable[0][currentIndex], panelWidth - 30);
         LayoutRegistry.setContentSize("battle", panelWidth - 10, textHeight);
      }

      detailState = 1;
   }

   private static int updateSubPage() {
      int dialogState = Painter.getDialogState();
      boolean confirmed = false;
      int result;
      if(dialogState == 0) {
         if(KeyInput.isTapped(1, deleteButtonRect[0], deleteButtonRect[1],
                       deleteButtonRect[2], deleteButtonRect[3])) {
            detailState = 1;
            Painter.requestRepaint();
            KeyInput.clear();
         } else if(KeyInput.isTapped(1, buttonRect2[0], buttonRect2[1],
                              buttonRect2[2], buttonRect2[3])) {
            detailState = 2;
            Painter.requestRepaint();
            KeyInput.clear();
         } else if(KeyInput.isPressed(131072)) {
            detailState = 1;
            Painter.requestRepaint();
            KeyInput.clear();
         } else if(KeyInput.isPressed(262144)) {
            detailState = 2;
            Painter.requestRepaint();
            KeyInput.clear();
         } else {
            // Scrolling uses mode 3 while the body has focus and 2 otherwise. Focus leaves the
            // body for the first button once the scroller reports 2, or once state[3] passes
            // state[7].
            if((result = LayoutRegistry.handleScroll("battle", detailState == 0?3:2)) == 2 || LayoutRegistry.getState("battle")[3] > LayoutRegistry.getState("battle")[7] && detailState == 0) {
               detailState = 1;
            }

            if(detailState != 0) {
               if(KeyInput.isPressed(2)) {
                  // Focus is clamped to 0..2, meaning body, first button and second button.
                  if(detailState < 2) {
                     ++detailState;
                  }

                  KeyInput.clear();
               } else if(KeyInput.isPressed(1)) {
                  if(detailState > 0) {
                     --detailState;
                  }

                  KeyInput.clear();
               } else if(KeyInput.isPressed(65536)) {
                  confirmed = true;
                  KeyInput.clear();
               }
            }
         }
      }

      // Only an accepted dialog or the confirm key ends the page; tapping a button just moves
      // focus. The delete is sent only with focus on the first button, yet either button returns
      // 0, and -1 means stay on the page.
      if(dialogState == 2 || confirmed) {
         if(detailState == 1) {
            sendDelMsg(0, -1, battleId);
            Painter.showWaiting(Strings.get(1685, "di_\u8054\u7f51\u5220\u67d0\u6d88\u606f", null));
         }

         result = 0;
      } else {
         result = -1;
      }

      return result;
   }

   private static void drawBattlePage() {
      // frameByteB holds the layout mode, so mode 0 and mode 1 pages show different titles.
      if(frameByteB == 0) {
         Screen.drawTitle((short)2812);
      } else {
         Screen.drawTitle((short)3124);
      }

      int x = Painter.areaX + 5;
      int y = Painter.areaY + 5;
      Painter.drawPanel(5, x, y, panelWidth,
              lineHeight + 6);
      Painter.drawString(new StringBuffer().append(Strings.get(1661, "di_\u6807\u9898", null)).append("\uff1a").append(mailSubjects[0][currentIndex]).toString(), x + 5, y + 5, 0, 16383799);
      int bodyY;
      y += lineHeight + 6 + 5;
      bodyY = y;
      Painter.drawPanel(5, x, bodyY, panelWidth, panelHeight);
      LayoutRegistry.drawScrollBar("battle", x + panelWidth - 7,
                       bodyY + 5, panelHeight - 10);
      short scrollOffset = LayoutRegistry.getState("battle")[5];
      if(bodyTable[0][currentIndex] != null) {
         TextMetrics.setColor(3328089);
         // The text is shifted up by the scroll offset while the clip stays on the body, so only
         // the visible slice shows. Its width stops short of the scroll bar, which is drawn 7 from
         // the right edge.
         TextMetrics.drawClippedText(bodyTable[0][currentIndex], x + 5,
                                bodyY + 5 - scrollOffset, x + 5,
                                bodyY + 5, panelWidth - 15,
                                panelHeight - 10);
      }

      Painter.drawButton(deleteButtonRect[0], deleteButtonRect[1],
                      8, deleteButtonRect[2], 2643,
                      detailState == 1);
      Painter.drawButton(buttonRect2[0], buttonRect2[1], 8,
                     buttonRect2[2], 2547, detailState == 2);
   }

   static {
      buttonWidth = Painter.scale(8);
      // Static fields initialise in textual order, so screenWidth is already set here. The value
      // is 5 per 240 pixels of width, for example 5 at 240 and 10 at 480.
      lineHeight2 = 5 * screenWidth / 240;
      panelWidth = 0;
      panelHeight = 0;
      buttonSize = 40 + 2 * lineHeight2;
      STATE_MENU = 1;
      STATE_LIST = 2;
      STATE_DETAIL = 3;
      STATE_COMPOSE = 4;
      STATE_CONFIRM = 5;
   }
    /**
     * Static-only holder for the battle report screens, so only one battle view exists at a time.
     * Every flag here survives between calls to updateBattle.
     */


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
                if (battleStep == 1 && ChatModule.getSelectedIndex(tabName) == 0 && Keys.isPressed(1)) {
                    battleStep = 0;
                    Keys.clear();
                }
                // Key 262144 moves focus to the item list, selects its last entry and ends the
                // step at once, so no other handler sees the key.
                if (Keys.isPressed(262144)) {
                    battleStep = 1;
                    Painter.clearInput();
                    ChatModule.setSelectedIndex(tabName, ChatModule.getItemCount(tabName) - 1);
                    Keys.clear();
                    return -1;
                }
                String action;
                // The list gets mode 3 while it has focus and 2 otherwise. An action ending in "2"
                // confirms the selected entry, and one ending in "1" moves focus to the list.
                if ((action = ChatModule.handleInput(tabName, battleStep == 1 ? 3 : 2)).endsWith("2")) {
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
                        if (ChatModule.getSelectedIndex("battledetail") == ChatModule.getItemCount(detailName) - 1
                                && Keys.isPressed(2) && battleStep == 0) {
                            Keys.clear();
                            detailResult = 1;
                        } else {
                            byte selectedBefore = ChatModule.getSelectedIndex(detailName);
                            String detailAction;
                            if ((detailAction = ChatModule.handleInput(detailName, battleStep == 0 ? 3 : 2)).endsWith("2")) {
                                handleBattleDetail();
                                Keys.clear();
                                detailResult = 0;
                            } else if (detailAction.endsWith("1")) {
                                Keys.clear();
                                detailResult = 0;
                            } else {
                                ScrollView.handleInput(detailName, 2);
                                byte selectedAfter = ChatModule.getSelectedIndex(detailName);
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
                                ChatModule.setPosition(detailName, buttons[0], Painter.originX + panelRect2[2] - buttonSize, top - scroll);
                                ChatModule.setPosition(detailName, buttons[1], Painter.originX + panelRect2[2] - buttonSize, top + rowHeight - scroll);
                                ChatModule.setPosition(detailName, buttons[2], Painter.originX + panelRect2[2] - buttonSize, top + rowHeight * 2 - scroll);
                                ChatModule.setPosition(detailName, buttons[3], Painter.originX + panelRect2[2] - buttonSize, top + rowHeight * 3 - scroll);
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
                    ChatModule.create(detailName, true);
                    Button.create(buttons[0], 8, 2545, 2545, "\u67e5\u770b", buttonSize);
                    Button.create(buttons[1], 8, 2545, 2545, "\u67e5\u770b", buttonSize);
                    Button.create(buttons[2], 8, 2545, 2545, "\u67e5\u770b", buttonSize);
                    Button.create(buttons[3], 8, 2545, 2545, "\u67e5\u770b", buttonSize);
                    // Items are added only when the list is empty, so returning to this tab never
                    // duplicates the four buttons.
                    if (ChatModule.getButtonCount(detailName) == 0) {
                        int top = panelRect2[1] + 5 + 3 * lineHeight;
                        int rowHeight = lineHeight > buttonWidth ? lineHeight : buttonWidth;
                        ChatModule.addButton(detailName, buttons[0], Painter.originX + panelRect2[2] - buttonSize, top);
                        ChatModule.addButton(detailName, buttons[1], Painter.originX + panelRect2[2] - buttonSize, top + rowHeight);
                        ChatModule.addButton(detailName, buttons[2], Painter.originX + panelRect2[2] - buttonSize, top + rowHeight * 2);
                        ChatModule.addButton(detailName, buttons[3], Painter.originX + panelRect2[2] - buttonSize, top + rowHeight * 3);
                    }
                    ScrollView.create(detailName);
                    ScrollView.setBounds(detailName, new short[]{panelRect2[0], panelRect2[1], panelRect2[2], detailHeight});
                    int rowHeight = lineHeight > buttonWidth ? lineHeight : buttonWidth;
                    // The height is four text lines, four button rows and 10 pixels. With
                    // lineHeight 20 and rowHeight 24 that is 80 + 96 + 10 = 186.
                    ScrollView.setContentSize(detailName, panelRect2[2], 4 * lineHeight + (rowHeight << 2) + 10);
                    // battleOutcome 1 or 2 is used once and reset to 0. Later entries to this tab
                    // fall through to the folderIds check.
                    if (battleOutcome == 1) {
                        Messages.setHint(Messages.outcomeText);
                        battleOutcome = 0;
                    } else if (battleOutcome == 2) {
                        Messages.setHint("");
                        battleOutcome = 0;
                    } else if (null != folderIds[currentIndex] && folderIds[currentIndex].equals("\u6211\u519b\u80dc\u5229!")) {
                        if (bodyBytes[currentIndex] == 1) {
                            Messages.setHint(Messages.winTextType1);
                        } else if (bodyBytes[currentIndex] == 5) {
                            Messages.setHint(Messages.winTextType5);
                        } else {
                            Messages.setHint(Messages.winText);
                        }
                    } else {
                        Messages.setHint("");
                    }
                } else if (detailMode != 1 && detailMode == 2) {
                    String geneName = "battleGene";
                    ListView.create("battleGene");
                    // Rows are added only when setBounds returns 0, one row of height 60 per
                    // detail text of the current entry.
                    if (ListView.setBounds(geneName, new short[]{panelRect2[0], panelRect2[1], panelRect2[2], detailHeight}) == 0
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
                    if ((selected = ChatModule.getSelectedIndex(tabName)) == 0) {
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
                            // the result's scroll area and return button, also before any process page
                            layoutBattle();
                            battlePhase = 2;
                            battleOutcome = 0;
                        }
                    } else if (selected == 1) {
                        showProcessScreen(0);
                        battlePhase = 1;
                        courseTexts = null;
                        requestProcessPage(battleId, 1);
                    } else if (selected == 2) {
                        if (!altMode) {
                            sendDelMsg(0, -1, costTable[0][currentIndex]);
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
                    if (bonusByteA == 1 && ChatModule.getSelectedIndex(tabName) == 0 && (Keys.isPressed(1) || Keys.wasReleased(1))) {
                        bonusByteA = 0;
                        Keys.clear();
                    }
                    if (Keys.isPressed(262144)) {
                        bonusByteA = 1;
                        Painter.clearInput();
                        ChatModule.setSelectedIndex(tabName, ChatModule.getItemCount(tabName) - 1);
                        Keys.clear();
                        result = -1;
                        break input;
                    }
                    String action;
                    if ((action = ChatModule.handleInput(tabName, bonusByteA == 1 ? 3 : 2)).endsWith("2")) {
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
                    if (bonusIndex == 1 && ChatModule.getSelectedIndex(tabName) == 0 && (Keys.isPressed(1) || Keys.wasReleased(1))) {
                        bonusIndex = 0;
                        Keys.clear();
                    }
                    if (Keys.isPressed(262144)) {
                        Painter.clearInput();
                        bonusIndex = 1;
                        ChatModule.setSelectedIndex(tabName, ChatModule.getItemCount(tabName) - 1);
                        Keys.clear();
                        result = -1;
                        break input;
                    }
                    String action;
                    if ((action = ChatModule.handleInput(tabName, bonusIndex == 1 ? 3 : 2)).endsWith("2")) {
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

    // ===== 布局参数 =====


    // ===== 当前战报 =====


    // ===== 战报列表数据 =====


    // ===== 单条战报数据 =====


    // ===== 战斗过程分页 =====



    //================== 核心渲染 ==================
    static void drawBattle() {
        // 第1步：渲染战报基础信息区域
        if (battlePhase == 0) {

            UiFrame.drawPanel(6, UiFrame.areaX + 1, UiFrame.areaY, UiFrame.areaWidth - 2, 60);//绘制上方标题栏
            UiFrame.drawBar(UiFrame.areaX, UiFrame.areaY, 9, UiFrame.areaWidth, 2911, false);
            TabStrip.draw("battle"); //绘制标签页

            ButtonList.draw("battle", battleStep == 1, true); //显示按钮

            // Any non-zero value other than 1 or 2, such as the -1 set by showBattleResult, draws
            // nothing past the buttons.
            if (detailMode != 0) {
                if (detailMode == 1) {
                    UiFrame.drawPanel(5, panelRect2[0], panelRect2[1], panelRect2[2], detailHeight);
                    int buttIndex = panelRect2[0] + 5;
                    int downIndex = panelRect2[1] + 5;
                    // Single-report mode reads the single* fields. List mode indexes the arrays by
                    // reportIndex. A null value means retrieval failed, and an empty string means
                    // there are no spoils.
                    if (altMode) {
                        if (commanderName != null) {
                            if (commanderName.equals("")) {
                                UiFrame.drawText(LocalText.get(1719, "di_\u63d0\u793a\u65e0\u6218\u5229\u54c1", null), buttIndex,
                                        panelRect2[1] + 5, 0, 13421772);
                            } else {
                                TextPainter.setColor(13421772);
                                TextPainter.drawWrapped(commanderName, buttIndex, panelRect2[1] + 5, buttIndex, downIndex, panelRect2[2] - 10, detailHeight - 10);
                            }
                        } else {
                            UiFrame.drawText(LocalText.get(1406, "di_\u5185\u5bb9\u53d6\u5931\u8d25", null), buttIndex, panelRect2[1] + 5, 0, 13421772);
                        }
                    } else {
                        if (historyLabels == null || historyLabels[currentIndex] == null) {
                            UiFrame.drawText(LocalText.get(1406, "di_\u5185\u5bb9\u53d6\u5931\u8d25", null), buttIndex, panelRect2[1] + 5, 0, 13421772);
                        } else if (historyLabels[currentIndex].equals("")) {
                            UiFrame.drawText(LocalText.get(1719, "di_\u63d0\u793a\u65e0\u6218\u5229\u54c1", null), buttIndex, panelRect2[1] + 5, 0, 13421772);
                        } else {
                            TextPainter.setColor(13421772);
                            TextPainter.drawWrapped(historyLabels[currentIndex], buttIndex, panelRect2[1] + 5, buttIndex, downIndex, panelRect2[2] - 10, detailHeight - 10);
                        }
                    }
                } else if (detailMode == 2) {
                    drawBattleGenes();
                }
                return;
            }
            UiFrame.drawPanel(5, panelRect2[0], panelRect2[1], panelRect2[2] + 5, detailHeight);
            ScrollArea.drawBar("battledetail", panelRect2[2] + UiFrame.areaX + 3, panelRect2[1], detailHeight); //滚动条
            short scrollY = ScrollArea.state("battledetail")[5];
            int[] clip = TextPainter.getClip();
            TextPainter.setClip(panelRect2[0], panelRect2[1] + 5, panelRect2[2] + 5, detailHeight - 10);
            // Rows from index 3 on step by the taller of line height and button height. Each row
            // is placed at i times its step, not at a running total. With SPACING 16 and rowHeight
            // 20, rows land at 0, 16, 32, 60, 80, 100, 120.
            int dw = lineHeight > buttonWidth ? lineHeight : buttonWidth;
            int buttIndex = panelRect2[0] + 5;
            // Subtracting the scroll offset moves the text up. The clip set above hides whatever
            // scrolls out of the panel.
            int downIndex = panelRect2[1] + 5 - scrollY;
            String string = LocalText.get(1406, "di_\u5185\u5bb9\u53d6\u5931\u8d25", null);
            String[] labels = {
                    new StringBuffer().append(LocalText.get(1438, "di_\u65f6\u95f4", null)).append(":").toString(),
                    LocalText.get(27, "di_\u519b\u961f\u76ee\u6807", null),
                    new StringBuffer().append(LocalText.get(2110, "di_\u7ed3\u679c", null)).append(":").toString(),
                    new StringBuffer().append(LocalText.get(2085, "di_\u4fd8\u864f\u5c06\u9886", null)).append(":").toString(),
                    new StringBuffer().append(LocalText.get(2069, "di_\u88ab\u4fd8\u5956\u52b1", null)).append(":").toString(),
                    LocalText.get(1687, "di_\u8054\u7f51\u6d88\u706d\u654c\u5175", null),
                    LocalText.get(1688, "di_\u8054\u7f51\u635f\u5931\u5175\u529b", null) };
            Object object = null;
            String[] values;
            if (altMode) {
                values = new String[] {
                        UiFrame.formatClock(ArenaMenu.getRecordValue(battleId)),
                        (!(singleTarget != null) || singleTarget.equals("")) ? string : singleTarget,
                        (!(singleResult != null) || singleResult.equals("")) ? string : singleResult,
                        (enemyGeneList == null) ? string
                                : new StringBuffer().append(enemyGeneList.length).append("").toString(),
                        (enemyNames == null) ? string
                                : new StringBuffer().append(enemyNames.length).append("").toString(),
                        (!(singleTarget != null) || singleTarget.equals("")) ? string
                                : new StringBuffer().append(ownCount).append("").toString(),
                        (!(singleTarget != null) || singleTarget.equals("")) ? string
                                : new StringBuffer().append(enemyCount).append("").toString() };
            } else {
                // Kills and losses are shown only when the target name for this index exists.
                // killCounts and lossCounts must then be non-null and at least reportIndex + 1
                // long.
                values = new String[] {
                        (battleValues == null || battleValues[0] == null) ? string : UiFrame.formatClock(battleValues[0][currentIndex]),
                        (!(folderNames != null)
                                || folderNames[currentIndex] == null) ? string
                                : folderNames[currentIndex],
                        (!(folderIds != null)
                                || folderIds[currentIndex] == null) ? string
                                : folderIds[currentIndex],
                        (!(attachTable != null)
                                || attachTable[currentIndex] == null) ? string
                                : new StringBuffer().append(attachTable[currentIndex].length).append("").toString(),
                        (!(attachNames != null)
                                || attachNames[currentIndex] == null) ? string
                                : new StringBuffer().append(attachNames[currentIndex].length).append("").toString(),
                        (!(folderNames != null)
                                || folderNames[currentIndex] == null) ? string
                                : new StringBuffer().append(savedClip[currentIndex]).append("").toString(),
                        (!(folderNames != null)
                                || folderNames[currentIndex] == null) ? string
                                : new StringBuffer().append(unitCounts[currentIndex]).append("").toString() };
            }

            for (int i = 0; i < labels.length; i++) {
                int headY = lineHeight;
                if (i >= 3) {
                    headY = dw;
                }
                UiFrame.drawText(labels[i], buttIndex, downIndex + i * headY, 0, 13421772);
                UiFrame.drawText(values[i], buttIndex + TextPainter.stringWidth(labels[i]), downIndex + i * headY, 0, 8321219);
            }
            ButtonList.draw("battledetail", battleStep == 0, false);
            // The clip is restored before drawing the ornament. It sits 28 pixels above the panel
            // and would be cut off by the panel clip.
            TextPainter.setClip(clip[0], clip[1], clip[2], clip[3]);
            Ornament.draw(panelRect2[0] + panelRect2[2] - 21, panelRect2[1] - 28);
            return;
        } //显示战斗过程
        if (battlePhase == 1) {
            drawResultText();
            return;
        } //显示结果详情
        if (battlePhase == 2) {
            TitleBar.show((short) 2921);
            int buttIndex = UiFrame.areaX + 5;
            int downIndex = UiFrame.contentY + 5;
            UiFrame.drawPanel(5, buttIndex, downIndex, panelWidth, 2 * lineHeight + 6);
            if (altMode) {
                UiFrame.drawText(ArenaMenu.getRecordName(battleId), buttIndex + 5, downIndex + 5, 0, 16383799);
                UiFrame.drawText(UiFrame.formatClock(ArenaMenu.getRecordValue(battleId)), buttIndex + 5, downIndex + 5 + lineHeight, 0,
                        16383799);
            } else {
                // In list mode reportTitles[0], reportTimes[0] and resultTexts must be non-null
                // and hold reportIndex; this branch does not check them.
                UiFrame.drawText(histogramNamesA[0][currentIndex], buttIndex + 5, downIndex + 5, 0,
                        16383799);
                UiFrame.drawText(UiFrame.formatClock(battleValues[0][currentIndex]), buttIndex + 5, downIndex + 5 + lineHeight, 0, 16383799);
            }
            // This skips the header panel (2 * SPACING + 6) plus a 5 pixel gap.
            int downIndex2 = downIndex + (2 * lineHeight + 11);
            UiFrame.drawPanel(5, buttIndex, downIndex2, panelWidth, panelHeight);
            ScrollArea.drawBar("battle", buttIndex + panelWidth - 5, downIndex2 + 3,
                    panelHeight - 6);
            if (altMode) {
                if (singleResult == null) {
                    UiFrame.drawLabel(LocalText.get(133, "di_\u5185\u5bb9\u83b7\u53d6", null), buttIndex + 5, downIndex2 + 5,
                            8321219, 0, 0);
                } else if (singleResult.equals("")) {
                    UiFrame.drawLabel(LocalText.get(1663, "di_\u65e0\u6218\u5f79\u7ed3\u679c", null), buttIndex + 5,
                            downIndex2 + 5, 8321219, 0, 0);
                } else {
                    TextPainter.setColor(8321219);
                    TextPainter.drawWrapped(singleResult, buttIndex + 5,
                            downIndex2 - ScrollArea.state("battle")[5] + 5,
                            buttIndex + 5, downIndex2 + 5,
                            panelWidth - 20, panelHeight - 10);
                }
            } else if (enemyTexts[currentIndex] == null) {
                UiFrame.drawLabel(LocalText.get(133, "di_\u5185\u5bb9\u83b7\u53d6", null), buttIndex + 5, downIndex2 + 5,
                        8321219, 0, 0);
            } else if (enemyTexts[currentIndex].equals("")) {
                UiFrame.drawLabel(LocalText.get(1663, "di_\u65e0\u6218\u5f79\u7ed3\u679c", null), buttIndex + 5,
                        downIndex2 + 5, 8321219, 0, 0);
            } else {
                TextPainter.setColor(8321219);
                TextPainter.drawWrapped(enemyTexts[currentIndex], buttIndex + 5,
                        downIndex2 - ScrollArea.state("battle")[5] + 5,
                        buttIndex + 5, downIndex2 + 5,
                        panelWidth - 20, panelHeight - 10);
            }
            UiFrame.drawBar(buttonRect2[0], buttonRect2[1], 8, buttonRect2[2], 2547,
                    detailState == 1);
            return;
        }
        if (battlePhase == 3) {
            UiFrame.drawPanel(6, UiFrame.areaX + 1, UiFrame.areaY, UiFrame.areaWidth - 2, 60);
            UiFrame.drawBar(UiFrame.areaX, UiFrame.areaY, 9, UiFrame.areaWidth, 3132, false);
            TabStrip.draw("enemylose");
            if (bonusByteB == 0) {
                drawBattleLoseGene();
            } else if (bonusByteB == 1) {
                drawOwnUnits();
            }
            ButtonList.draw("enemylose", bonusByteA == 1, true);
            return;
        }
        if (battlePhase == 4) {
            UiFrame.drawPanel(6, UiFrame.areaX + 1, UiFrame.areaY, UiFrame.areaWidth - 2, 60);
            UiFrame.drawBar(UiFrame.areaX, UiFrame.areaY, 9, UiFrame.areaWidth, 3107, false);
            TabStrip.draw("enemyEnelose");
            ButtonList.draw("enemyEnelose", bonusIndex == 1, true);
            if (bonusTotal == 0) {
                drawEnemyGene();
                return;
            }
            if (bonusTotal == 1) {
                drawEnemyUnits();
            }
        }
    }

    /**
     * The names here must match those used when the tabs, buttons and lists were created, or the
     * old entries stay registered.
     */
    private static void releaseBattleResources() {
        ScrollArea.reset("battle");
        TabStrip.remove("battle");
        TabStrip.remove("enemylose");
        ButtonList.reset("battle", true);
        ButtonList.reset("battledetail", true);
        ButtonList.reset("enemylose", true);
        ItemList.remove("battleGene");
        ItemList.remove("battleloseGene");
    }

    private static void layoutBattle() {
        panelWidth = UiFrame.areaWidth - 5 - 5;
        // The height left after margins, the return button row and the two-line header. With
        // contentHeight 260, rowHeight 20 and SPACING 16: 260 - 20 - 20 - 38 = 182.
        int gh = UiFrame.contentHeight - 20 - buttonWidth - (2 * lineHeight + 6);
        panelHeight = gh;
        int qy = UiFrame.areaY + UiFrame.areaHeight - 5 - buttonWidth;
        buttonRect2 = new short[]{(short) (UiFrame.areaX + UiFrame.areaWidth - 5 - buttonSize), (short) qy, (short) buttonSize, (short) buttonWidth};
        short[] ph = {(short) (UiFrame.areaX + 5), (short) (UiFrame.contentY + 10 + (6 + 2 * lineHeight) + 5), (short) panelWidth,
                (short) (gh - 10)};
        // The process screen also uses the "battle" scroll area, so it is rebuilt here before the
        // result text is measured into it.
        ScrollArea.reset("battle");
        ScrollArea.create("battle", ph);
        // A null result leaves the scroll content unset. drawBattle then shows the loading label
        // instead of text.
        if (altMode) {
            if (singleResult != null) {
                int height = UiFrame.wrappedHeight(singleResult, panelWidth - 30);
                ScrollArea.setContent("battle", panelWidth - 10, height);
            }
        } else if (enemyTexts[currentIndex] != null) {
            int height = UiFrame.wrappedHeight(enemyTexts[currentIndex], panelWidth - 30);
            ScrollArea.setContent("battle", panelWidth - 10, height);
        }
        detailState = 1;
    }

    public static void showProcessScreen(int index) {
        processSource = (byte) index;
        panelWidth = UiFrame.areaWidth - 5 - 5;
        // The reserved space leaves room for two rows of buttons below the text.
        panelHeight = UiFrame.contentHeight - 20 - 2 * buttonWidth;
        String listName = "process";
        String[] btnNames = { "process_war", "process_up", "process_page", "process_down", "process_return" };
        ButtonList.reset(listName, true);
        Buttons.define(btnNames[0], 8, 3136, 3136, "", POPUP_H);
        Buttons.define(btnNames[1], 8, 2612, 2612, "", buttonSize);
        Buttons.define(btnNames[2], 8, -1, -1, "0/0", buttonSize);
        Buttons.define(btnNames[3], 8, 2617, 2617, "", buttonSize);
        Buttons.define(btnNames[4], 8, 2547, 2547, "", buttonSize);
        // Positions are added only when the list is empty, so repeated entry does not stack
        // duplicate buttons.
        if (ButtonList.count(listName) == 0) {
            // The gap between the four bottom buttons. With areaWidth 240 and BTN_W 50: (240 - 200
            // - 10) / 3 = 10, so the buttons start at +5, +65, +125 and +185.
            int finish = (UiFrame.areaWidth - 4 * buttonSize - 10) / 3;
            int aid = UiFrame.areaHeight + UiFrame.areaY - 5 - buttonWidth;
            ButtonList.add(listName, btnNames[0], UiFrame.areaX + 5,
                    UiFrame.areaY + UiFrame.areaHeight - 10 - 2 * buttonWidth);
            ButtonList.add(listName, btnNames[1], UiFrame.areaX + 5, aid);
            ButtonList.add(listName, btnNames[2], UiFrame.areaX + 5 + buttonSize + finish, aid);
            ButtonList.add(listName, btnNames[3], UiFrame.areaX + 5 + 2 * (finish + buttonSize), aid);
            ButtonList.add(listName, btnNames[4], UiFrame.areaX + UiFrame.areaWidth - 5 - buttonSize, aid);
        }
        processFocus = 1;
        // showPage labels the button from currentPage, not from this argument, so currentPage must
        // already hold the page being shown.
        showPage(1);
        KeyInput.clearText("compage");
        KeyInput.endInput();
    }

	/**
	 * 显示指定页码的内容
	 * @param index 页码
	 */
    private static void showPage(int index) {
        ScrollArea.reset("battle");
        ScrollArea.create("battle",
                new short[] { (short) (UiFrame.areaX + 5), (short) (UiFrame.contentY + 10), (short) panelWidth, (short) (panelHeight - 10) });
        // The loading text is the marker for a page with no lines yet. Page navigation checks for
        // this prefix to decide whether to ask for the page.
        processText = LocalText.get(133, "di_\u5185\u5bb9\u83b7\u53d6", null);
        Buttons.setLabel("process_page", new StringBuffer().append(currentPage).append("/").append(courseGroup).toString());
        if (courseTexts == null) {
            return;
        }
        // Pages are 1-based. With linesPerPage 10 and lineCount 25, page 3 covers lines 20 to 24
        // and page 4 returns early. Page 0 gives a negative start, so the loading text stays.
        int end = index * coursePages > lineCount ? lineCount : index * coursePages;
        int start = (index - 1) * coursePages;
        if (start > lineCount) {
            return;
        }
        if (start >= 0) {
            String results = "";
            // Null lines are skipped and every kept line ends with a newline. If every line is
            // null, the loading text stays.
            for (int i = start; i < end; i++) {
                if (courseTexts[i] != null) {
                    results = new StringBuffer().append(results).append(courseTexts[i]).append("\n").toString();
                }
            }
            if (!results.equals("")) {
                processText = results;
            }
        }
        int height = UiFrame.wrappedHeight(processText, panelWidth - 20);
        ScrollArea.setContent("battle", panelWidth - 10, height);
    }

    public static int handleProcessInput() {
        // processFocus 0 means the text area has focus and 1 means the buttons do.
        int suffix = ScrollArea.handleInput("battle", processFocus == 0 ? 3 : 2);
        if (suffix == 2) {
            KeyInput.clearKeys();
        }
        // Focus moves back to the buttons when the scroll handler reports 2, or when scroll state
        // index 3 reaches index 7 while the text has focus.
        if (suffix == 2 || ScrollArea.state("battle")[3] >= ScrollArea.state("battle")[7] && processFocus == 0) {
            processFocus = 1;
        }
        String name = "process";
        // One key jumps the selection to the first button and the other to the last. Both hand
        // focus to the buttons.
        boolean isActive = KeyInput.isPressed(131072);
        if (isActive) {
            processFocus = 1;
            UiFrame.refresh();
            ButtonList.setSelected(name, 0);
            KeyInput.clearKeys();
        } else {
            boolean isActive2 = KeyInput.isPressed(262144);
            if (isActive2) {
                processFocus = 1;
                UiFrame.refresh();
                ButtonList.setSelected(name, ButtonList.size(name) - 1);
                KeyInput.clearKeys();
            }
        }
        if (processFocus == 1) {
            int activeIndex = ButtonList.selectedIndex(name);
            // Only from the first button does key 1 move focus up into the text area.
            if (activeIndex == 0) {
                boolean isUpdate = KeyInput.isPressed(1);
                if (isUpdate || KeyInput.isHeld(1)) {
                    processFocus = 0;
                    KeyInput.clearKeys();
                }
            }
        }
        String object = ButtonList.handleInput(name, processFocus == 1 ? 3 : 2);
        if (object.endsWith("2")) {
            byte selectIndex = ButtonList.selectedIndex(name);
            if (selectIndex == 0) {
                TargetView.openTargetDetail(battleId, 4);
            } else if (selectIndex == 1) {
                if (currentPage > 1) {
                    // The decrement and increment happen before showPage so that its page label is
                    // current.
                    showPage(--currentPage);
                    // A fetch is requested only when the page came back as the loading text.
                    // processSource picks which report source to ask.
                    if (processText.startsWith(LocalText.get(133, "di_\u5185\u5bb9\u83b7\u53d6", null))) {
                        if (processSource == 0) {
                            requestProcessPage(battleId, currentPage);
                        } else if (processSource == 1) {
                            EnemyReports.requestProcessPage(battleId, currentPage);
                        }
                    }
                }
            } else if (selectIndex == 2) {
                String label = LocalText.get(115, "di_\u6807\u9898\u8f93\u5165\u9875\u7801", null);
                String value = new StringBuffer().append(currentPage).append("").toString();
                KeyInput.openTextBox("compage", label, value, 0, 1, 5, 1, false);
            } else if (selectIndex == 3) {
                if (currentPage < courseGroup) {
                    showPage(++currentPage);
                    if (processText.startsWith(LocalText.get(133, "di_\u5185\u5bb9\u83b7\u53d6", null))) {
                        if (processSource == 0) {
                            requestProcessPage(battleId, currentPage);
                        } else if (processSource == 1) {
                            EnemyReports.requestProcessPage(battleId, currentPage);
                        }
                    }
                }
            } else if (selectIndex == 4) {
                ButtonList.reset(name, true);
                ScrollArea.reset("battle");
                // Returning 0 tells the caller the process screen was closed. -1 means it stays
                // open.
                return 0;
            }
        } else if (object.endsWith("1")) {
            processFocus = 1;
        }
        String input = KeyInput.getText("compage");
        // Page-box input is acted on only when it is a number that differs from the current page.
        // Out-of-range numbers are left in the box.
        if (!input.equals("") && NumberText.isNumber(input) && currentPage != 0
                && !input.equals(new StringBuffer().append(currentPage).append("").toString())
                && processText != null) {
            int page = NumberText.toInt(input);
            if (page >= 1 && page <= courseGroup) {
                currentPage = page;
                if (processSource == 0) {
                    // The fetch is requested before showPage, and unlike the arrow buttons it is
                    // requested whether or not lines are already cached.
                    requestProcessPage(battleId, currentPage);
                } else if (processSource == 1) {
                    EnemyReports.requestProcessPage(battleId, currentPage);
                }
                showPage(currentPage);
                KeyInput.clearText("compage");
                KeyInput.endInput();
            }
        }
        if (processText == null) {
            UiFrame.showLoading();
        }
        return -1;
    }

    public static void drawResultText() {
        TitleBar.show((short) 2857);
        int n = UiFrame.areaX + 5;
        int buttIndex = UiFrame.contentY + 5;
        UiFrame.drawPanel(5, n, buttIndex, panelWidth, panelHeight);
        ScrollArea.drawBar("battle", n + panelWidth - 5, buttIndex + 3,
                panelHeight - 6);
        if (processText == null) {
            UiFrame.drawLabel(LocalText.get(133, "di_\u5185\u5bb9\u83b7\u53d6", null), n + 5, buttIndex + 5, 8321219, 0, 0);
        } else if (processText.equals("")) {
            UiFrame.drawLabel(LocalText.get(1663, "di_\u65e0\u6218\u5f79\u7ed3\u679c", null), n + 5, buttIndex + 5, 8321219,
                    0, 0);
        } else {
            short z = ScrollArea.state("battle")[5];
            TextPainter.setColor(8321219);
            TextPainter.drawWrapped(processText, n + 5, buttIndex - z + 5,
                    n + 5, buttIndex + 5, panelWidth - 20, panelHeight - 10);
        }
        ButtonList.draw("process", processFocus == 1, true);
    }

    private static void showBattleResult() {
        // The tab strip images take up the top of the content area, so the detail panel starts
        // below them.
        int upPage = ImageStore.frameHeight(1876, 0);
        panelRect2 = new short[] { (short) (UiFrame.areaX + 5), (short) (UiFrame.contentY + upPage + 5),
                (short) (UiFrame.areaWidth - 15), (short) (UiFrame.contentHeight - upPage - 5 - 5) };
        // This leaves room for the two button rows under the detail panel.
        detailHeight = (short) (panelRect2[3] - 2 * buttonWidth - 10);
        String listName = "battle";
        String[] btnNames = { "battle_result", "battle_process", "battle_del", "battle_return" };
        short[][] btnRes = { { 2179, 2175 }, { 2180, 2176 }, { 2181, 2177 } };
        String[] btnTexts = { "\u6218\u62a5\u4fe1\u606f", "\u6218\u5229\u54c1", "\u5c06\u9886\u4fe1\u606f" };
        TabStrip.remove("battle");
        TabStrip.create("battle", new short[] { (short) UiFrame.areaX, (short) UiFrame.contentY, (short) UiFrame.areaWidth, (short) UiFrame.contentHeight });
        // tabImages is indexed up to btnRes.length - 1, so it needs at least that many rows.
        for (int i = 0; i < btnRes.length; i++) {
            TabStrip.addTab("battle", tabImages[i], null);
        }
        detailMode = -1;
        ButtonList.reset(listName, true);
        Buttons.define(btnNames[0], 8, 2921, 2921, null, POPUP_H + 30);
        Buttons.define(btnNames[1], 8, 2857, 2857, null, POPUP_H + 30);
        Buttons.define(btnNames[2], 8, 2643, 2643, "\u5220\u9664", buttonSize);
        Buttons.define(btnNames[3], 8, 2547, 2547, "\u8fd4\u56de", buttonSize);
        if (ButtonList.count(listName) == 0) {
            int qy = UiFrame.areaY + UiFrame.areaHeight - 10 - 2 * buttonWidth;
            // With areaWidth 240, POPUP_H 70 and BTN_W 50: (240 - 10 - 200) / 2 = 15. The delete
            // button then sits at +120 and the return button at +185.
            int gaps = (UiFrame.areaWidth - 10 - (POPUP_H + 30 + 2 * buttonSize)) / 2;
            ButtonList.add(listName, btnNames[0], UiFrame.areaX + 5, qy);
            ButtonList.add(listName, btnNames[1], UiFrame.areaX + 5, qy + 5 + buttonWidth);
            if (altMode) {
                // The delete button is still added, but off-screen to the left. The list then
                // keeps four entries, and the return button stays at index 3 in both modes.
                ButtonList.add(listName, btnNames[2], -buttonSize, buttonWidth);
            } else {
                ButtonList.add(listName, btnNames[2], UiFrame.areaX + 5 + POPUP_H + 30 + gaps, qy + 5 + buttonWidth);
            }
            ButtonList.add(listName, btnNames[3], UiFrame.areaX + UiFrame.areaWidth - 5 - buttonSize, qy + 5 + buttonWidth);
        }
        // Selects index 1. btnPos 1 gives the "battle" button row focus, while 0 gives it to the
        // detail buttons and the generals list.
        ButtonList.setSelected(listName, 1);
        battleStep = 1;
    }

    private static void handleBattleDetail() {
        byte qa = ButtonList.selectedIndex("battledetail");
        if (qa == 0) {
            battlePhase = 4;
            initEnemyEneLose();
        } else if (qa == 1) {
            battlePhase = 3;
            initEnemyLose();
        } else if (qa == 2) {
            battlePhase = 4;
            initEnemyEneLose();
            // Same views as 0 and 1, but the tab index is cleared to -1 and the strip is set to
            // tab 1. With -1, drawBattle draws neither tab body until the index is updated.
            bonusTotal = -1;
            TabStrip.select("enemyEnelose", 1);
        } else if (qa == 3) {
            battlePhase = 3;
            initEnemyLose();
            bonusByteB = -1;
            TabStrip.select("enemylose", 1);
        }
    }

    private static void drawBattleGenes() {
        String tag = "battleGene";
        short x = ItemList.state("battleGene")[0];
        short y = ItemList.state(tag)[1];
        short w = ItemList.state(tag)[2];
        short h = ItemList.state(tag)[3];
        // This guard also keeps the per-item height below from dividing by zero.
        if (ItemList.size(tag) <= 0) {
            UiFrame.drawPanel(5, x, y, w, h);
            UiFrame.drawLabel(LocalText.get(1720, "di_\u63d0\u793a\u65e0\u5c06\u9886", null), x + 5, y + 10, 8321219, 0, 0);
            return;
        }
        ItemList.drawBar(tag, x + w, y, h);
        // The item height is an even share of the total list height minus 3. For example, 300 over
        // 5 items gives 57.
        int itemHeight = ItemList.state(tag)[5] / ItemList.size(tag) - 3;
        short scrollY = ItemList.state(tag)[4];
        int[] clip = TextPainter.getClip();
        // The clip starts 3 pixels above the list, so the focus frame of the first item keeps its
        // top edge.
        TextPainter.setClip(x, y - 3, w, h);
        for (int i = 0; i < ItemList.size(tag); i++) {
            int p = ItemList.itemOffset(tag, i);
            // Only items that overlap the visible height after scrolling are drawn.
            if (p + itemHeight - scrollY > 0 && p - scrollY <= h) {
                boolean focus = ItemList.selected(tag) == i && battleStep == 0;
                UiFrame.drawPanel(5, x, y + p - scrollY, w, itemHeight);

				int TextY = y - scrollY + p;
                String toolTip;
				// singleGenerals, or generalInfos[reportIndex], needs at least as many entries as
				// the list has items.
				toolTip = altMode ? commanderRewards[i] : detailTexts[currentIndex][i];
				String string = toolTip;
				toolTip = "\n";

				// 每项最多显示三行
				String[] lines = TextSplitter.split(string, toolTip, true);
				int maxLen = lines.length;
				// At most three lines are drawn, 20 pixels apart. The first line uses a different
				// colour from the rest.
				if (maxLen > 3) {
					maxLen = 3;
                }

				UiFrame.drawText(lines[0], x + 5, TextY, 0, 13421772);
				for (int j = 1; j < maxLen; j++) {
					UiFrame.drawText(lines[j], x + 5, TextY + j * 20, 0, 3328089);
                }
                if (focus) {
                    // The focus frame is drawn after the item text so it sits on top, 2 pixels
                    // wider and 3 pixels taller on each side.
                    UiFrame.drawPanel(3, x - 2, y + p - 3 - scrollY, w + 4, itemHeight + 6);
                }
            }
        }
        TextPainter.setClip(clip[0], clip[1], clip[2], clip[3]);
    }
    /**
     * 战斗结果面板与邮件、系统消息详情面板。
     */


    /**
     * 初始化被俘将领 / 损失兵力面板
     */
    private static void initEnemyLose() {
        int headerHeight = Font2.height(1876, 0);
        // The panel starts 5 pixels below the header. panelHeight leaves room for the button row
        // and a 5-pixel margin.
        panelRect2 = new short[]{(short) (Painter.areaX + 5), (short) (Painter.areaY + headerHeight + 5),
                (short) (Painter.areaWidth - 15),
                (short) (Painter.areaHeight - headerHeight - 10)};
        panelHeight = panelRect2[3] - buttonWidth - 5;
        final String dialogKey = "enemylose";
        final String[] buttons = {"enemylose_return"};
        final short tabCodes[][] = {{2179, 2175}, {2180, 2176}};
        final String tabTitles[] = {"被俘将领", "损失兵力"};

        DialogStore.create("enemylose");
        DialogStore.setBounds("enemylose", new short[]{(short) Painter.areaX, (short) Painter.areaY, (short) Painter.areaWidth,
                (short) Painter.areaHeight});
        for (int tab = 0; tab < tabCodes.length; tab++)
            DialogStore.addTab("enemylose", codePairsB[tab], null);
        ButtonBar.reset(dialogKey, true);
        Widgets.defineButton(buttons[0], 8, 2547, 2547, "返回", buttonSize);

        // The return button is placed only while the bar is empty, so repeated init keeps its
        // position.
        if (ButtonBar.placedCount(dialogKey) == 0) {
            int buttonY = Painter.viewY + Painter.viewHeight - buttonWidth - 5;
            ButtonBar.place(dialogKey, buttons[0], Painter.areaX + Painter.areaWidth - 5 - buttonSize,
                    buttonY);
        }
        // bonusByteA 0 enables the selection frame in drawBattleLoseGene.
        bonusByteA = 0;
        bonusByteB = -1;
    }

    /**
     * 绘制战败面板中的被俘将领
     */
    private static void drawBattleLoseGene() {
        String listKey = "battleloseGene";

        short x = ListWidget.bounds("battleloseGene")[0];
        short y = ListWidget.bounds(listKey)[1];
        short w = ListWidget.bounds(listKey)[2];
        short h = ListWidget.bounds(listKey)[3];
        if (ListWidget.itemCount(listKey) <= 0) {
            Painter.drawFrame(5, x, y, w, h);
            Painter.drawTextBox(Strings.get(1664, "di_\u65E0\u88AB\u4FD8\u5C06\u9886", null),
                    x + 5, y + 10, 0x7ef8c3, 0, 0);
            return;
        }

        else {
            ListWidget.layoutScrollBar(listKey, x + w, y, h);
            // Rows share the total content height bounds[5] equally, minus a 3-pixel gap. The
            // count is positive here because of the early return.
            int itemHeight = ListWidget.bounds(listKey)[5] / ListWidget.itemCount(listKey) - 3;
            short scrollOffset = ListWidget.bounds(listKey)[4];

            int clip[] = TextMetrics.getClip();
            // The clip starts 3 pixels above the list so the top of the selection frame, drawn at
            // itemY-3, stays visible. The previous clip is restored afterwards.
            TextMetrics.setClip(x, y - 3, w, h);
            for (int i = 0; i < ListWidget.itemCount(listKey); i++) {
                int itemY = ListWidget.itemY(listKey, i);
                // Rows entirely above or below the visible window are skipped.
                if (itemY + itemHeight - scrollOffset <= 0)
                    continue;
                if (itemY - scrollOffset > h)
                    continue;
                boolean selected = ListWidget.selectedIndex(listKey) == i && bonusByteA == 0;
                //背景
                Painter.drawFrame(5, x, y + itemY - scrollOffset, w, itemHeight);
                int textY = y - scrollOffset + itemY;
                // altMode takes names from enemyNames, otherwise from the attachment row of the
                // current mail.
                String text = altMode ? enemyNames[i] : attachNames[currentIndex][i];

                //最多显示三行
                String lines[] = StringSplitter.split(text, "\n", true);
                int lineCount = lines.length;
                if (lineCount > 3)
                    lineCount = 3;
                // The first line is drawn grey. Up to two more lines are drawn green, 20 pixels
                // apart.
                Painter.drawString(lines[0], x + 5, textY, 0, 0xCCCCCC);

                int lineGap = 20;
                for (int line = 1; line < lineCount; line++)
                    Painter.drawString(lines[line], x + 5, textY + line * lineGap, 0, 0x32C859);
                //选中框
                if (selected) {
                    Painter.drawFrame(3, x - 2, y + itemY - 3 - scrollOffset,
                            w + 4, itemHeight + 6);
                }
            }

            TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }

        Screen.refresh();
    }

    /**
     * 绘制己方各兵种的阵亡与伤兵数
     */
    private static void drawOwnUnits() {
        Painter.drawFrame(5, panelRect2[0], panelRect2[1], panelRect2[2] + 5, panelHeight);
        int left = panelRect2[0] + 5;
        int top = panelRect2[1] + 5;
        if (unitIds.length > 0) {
            short[][] tmpO = null;
            short[][] tmpE = null;
            if (altMode) {
                tmpO = altOwn;
                tmpE = altEnemy;
            } else {
                if (unitCounts != null && altUnitArrays[currentIndex] != null)
                    tmpO = altUnitArrays[currentIndex];
                if (enemyUnitArrays != null && enemyUnitArrays[currentIndex] != null)
                    tmpE = enemyUnitArrays[currentIndex];
            }
            ProgressBarRegistry.place("battle", panelRect2[0] + panelRect2[2] - 5, top, panelHeight - 10);
            // Rows move up by the scroll offset in state[5] of the shared "battle" bar.
            int rowY = top - ProgressBarRegistry.state("battle")[5];
            // Name, dead and wounded columns start at 0, 1/3 and 2/3 of the panel width.
            int secondColumn = left + panelRect2[2] / 3;
            int thirdColumn = left + 2 * panelRect2[2] / 3;
            int clip[] = TextMetrics.getClip();
            TextMetrics.setClip(panelRect2[0], panelRect2[1] + 5, panelRect2[2], panelHeight - 10);
            // The header row is drawn only when it is at least partly below the top edge.
            if (rowY + lineHeight > top) {
                Painter.drawString(Strings.get(843, "di_\u5175\u79CD", null), left + 15, rowY, 0, 0x339999);
                Painter.drawString(Strings.get(1665, "di_\u9635\u4EA1", null), secondColumn, rowY, 0, 0x339999);
                Painter.drawString(Strings.get(945, "di_\u4F24\u5175", null), thirdColumn, rowY, 0, 0x339999);
            }
            rowY += lineHeight;
            for (int unit = 0; unit < unitIds.length; unit++) {
                if (rowY + lineHeight <= top || rowY >= top + panelHeight)
                    continue;
                Painter.drawString((new StringBuffer()).append(unit + 1).append(".")
                        .append(UnitNames.nameOf(unitIds[unit])).toString(), left, rowY + unit * lineHeight, 0, 0x7ef8c3);
                boolean notFound = true;
                if (tmpO != null) {
                    // Each entry is an [unitId, count] pair looked up by id. A unit with no entry
                    // shows 0.
                    for (int n = 0; n < tmpO.length; n++)
                        if (unitIds[unit] == tmpO[n][0]) {
                            Painter.drawString((new StringBuffer()).append(tmpO[n][1]).append("").toString(), secondColumn, rowY + unit * lineHeight, 0, 0x7ef8c3);
                            notFound = false;
                            break;
                        }
                }
                if (notFound)
                    Painter.drawString("0", secondColumn, rowY + unit * lineHeight, 0, 0x7ef8c3);

                notFound = true;
                if (tmpE != null) {

                    for (int n = 0; n < tmpE.length; n++) {
                        if (unitIds[unit] == tmpE[n][0]) {
                            Painter.drawString((new StringBuffer()).append(tmpE[n][1]).append("").toString(), thirdColumn, rowY + unit * lineHeight, 0, 0x7ef8c3);
                            notFound = false;
                            break;
                        }
                    }
                }
                if (notFound)
                    Painter.drawString("0", thirdColumn, rowY + unit * lineHeight, 0, 0x7ef8c3);
            }
            TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
        } else {
            Painter.drawTextBox(Strings.get(1666, "di_\u6211\u519B\u65E0\u4F24\u5175", null), left + 5, top + 10, 0x7ef8c3, 0, 0);
        }
    }

    /**
     * 初始化俘虏将领 / 消灭敌兵面板
     */
    private static void initEnemyEneLose() {
        int headerHeight = Font2.height(1876, 0);
        panelRect2 = new short[]{(short) (Painter.areaX + 5), (short) (Painter.areaY + headerHeight + 5),
                (short) (Painter.areaWidth - 15),
                (short) (Painter.areaHeight - headerHeight - 10)};
        panelHeight = panelRect2[3] - buttonWidth - 5;
        final String dialogKey = "enemyEnelose";
        final String[] buttons = {"enemyEnelose_return"};
        final short tabCodes[][] = {{2179, 2175}, {2180, 2176}};
        final String tabTitles[] = {"俘虏将领", "消灭敌兵"};
        DialogStore.create(dialogKey);
        DialogStore.setBounds(dialogKey, new short[]{(short) Painter.areaX, (short) Painter.areaY, (short) Painter.areaWidth,
                (short) Painter.areaHeight});
        for (int tab = 0; tab < tabCodes.length; tab++)
            DialogStore.addTab(dialogKey, codePairsC[tab], null);

        ButtonBar.reset(dialogKey, true);


        Widgets.defineButton(buttons[0], 8, 2547, 2547, "返回", buttonSize);

        if (ButtonBar.placedCount(dialogKey) == 0) {
            int buttonY = Painter.viewY + Painter.viewHeight - buttonWidth - 5;
            ButtonBar.place(dialogKey, buttons[0], Painter.areaX + Painter.areaWidth - 5 - buttonSize,
                    buttonY);
        }
        // bonusIndex 0 enables the selection frame in drawEnemyGene.
        bonusIndex = 0;
        bonusTotal = -1;
    }

    /**
     * 绘制俘虏的敌方将领
     */
    private static void drawEnemyGene() {
        String listKey = "battleEneGene";
        short x = ListWidget.bounds("battleEneGene")[0];
        short y = ListWidget.bounds(listKey)[1];
        short w = ListWidget.bounds(listKey)[2];
        short h = ListWidget.bounds(listKey)[3];
        //没有俘虏
        if (ListWidget.itemCount(listKey) <= 0) {
            Painter.drawFrame(5, x, y, w + 5, h);
            Painter.drawTextBox(Strings.get(1667, "di_\u6CA1\u6709\u4FD8\u864F", null),
                    x + 5, y + 10, 0x7ef8c3, 0, 0);
            return;
        }

        else {
            ListWidget.layoutScrollBar(listKey, x + w, y, h);
            int itemHeight = ListWidget.bounds(listKey)[5] / ListWidget.itemCount(listKey) - 3;
            short scrollOffset = ListWidget.bounds(listKey)[4];
            int clip[] = TextMetrics.getClip();
            TextMetrics.setClip(x, y - 3, w, h);
            for (int i = 0; i < ListWidget.itemCount(listKey); i++) {
                int itemY = ListWidget.itemY(listKey, i);
                if (itemY + itemHeight - scrollOffset <= 0)
                    continue;
                if (itemY - scrollOffset > h)
                    continue;
                boolean selected = ListWidget.selectedIndex(listKey) == i && bonusIndex == 0;
				//背景
                Painter.drawFrame(5, x, y + itemY - scrollOffset, w, itemHeight);
                int textY = y - scrollOffset + itemY;
                // altMode takes text from enemyGeneList, otherwise from attachTable for the
                // current mail.
                String text = altMode ? enemyGeneList[i] : attachTable[currentIndex][i];
                //最多显示三行
                String lines[] = StringSplitter.split(text, "\n", true);
                int lineCount = lines.length;
                if (lineCount > 3)
                    lineCount = 3;
                Painter.drawString(lines[0], x + 5, textY, 0, 0xCCCCCC);
				//其他行
                int lineGap = 20;
                for (int line = 1; line < lineCount; line++)
                    Painter.drawString(lines[line], x + 5, textY + line * lineGap, 0, 0x32C859);
				//选中框
                if (selected)
                    Painter.drawFrame(3, x - 2, y + itemY - 3 - scrollOffset,
                            w + 4, itemHeight + 6);
            }

            TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }

        Screen.refresh();
    }

    /**
     * 绘制敌方各兵种的损失数
     */
    private static void drawEnemyUnits() {
        Painter.drawFrame(5, panelRect2[0], panelRect2[1], panelRect2[2] + 5, panelHeight);
        int left = panelRect2[0] + 5;
        int top = panelRect2[1] + 5;
        short[][] tmpE = null;
        // altMode uses enemyCells. Otherwise the current mail's [unitId, count] pairs are used.
        // With no data, the "no loss" text is shown.
        if (altMode)
            tmpE = enemyCells;
        else if (enemyUnits != null && enemyUnits[currentIndex] != null)
            tmpE = enemyUnits[currentIndex];
        if (tmpE != null) {
            ProgressBarRegistry.place("battle", panelRect2[0] + panelRect2[2] - 5, top, panelHeight - 10);
            int rowY = top - ProgressBarRegistry.state("battle")[5];
            int secondColumn = left + panelRect2[2] / 3;
            int clip[] = TextMetrics.getClip();
            TextMetrics.setClip(panelRect2[0], panelRect2[1] + 5, panelRect2[2], panelHeight - 10);
            for (int i = 0; i < tmpE.length; i++) {
                if (rowY + lineHeight <= top || rowY >= top + panelHeight)
                    continue;
                Painter.drawString((new StringBuffer()).append(i + 1).append(".")
                        .append(UnitNames.nameOf(tmpE[i][0])).toString(), left, rowY + i * lineHeight, 0, 0x7ef8c3);
                Painter.drawString((new StringBuffer()).append("").append(tmpE[i][1]).toString(), secondColumn, rowY + i * lineHeight, 0, 0x7ef8c3);
            }

            TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
        } else {
            Painter.drawTextBox(Strings.get(1668, "di_\u654C\u519B\u65E0\u635F", null), left + 5, top + 10, 0x7ef8c3, 0, 0);
        }
    }




    /**
     * Mode 0 builds the mail detail and mode 1 opens the receiver chooser. Mode 2 and other values
     * build nothing and wait for FiefService.
     */
    private static void setMode(int mode)
    {
        bonusByteC = (byte)mode;
        Screen.needsRedraw = true;
        switch (bonusByteC) {
            case 0:
                drawMailDetail();
                break;
            case 1:
                openChooseMailer();
                break;
            case 2:
            default:
                break;
        }
    }

    private static int updateMailDetail()
    {
        if (bonusByteC == 0) {
            // detailState 0 means the scrolling body text has focus, and 1 means the button bar
            // has it. Each widget is updated in mode 3 while it holds focus and mode 2 otherwise.
            int scrollState = ProgressBarRegistry.update("battle", detailState == 0 ? 3 : 2);
            // Focus passes from the text to the buttons when the scroll bar reports 2, or when its
            // state[3] exceeds state[7] while the text is focused.
            if (scrollState == 2 || (ProgressBarRegistry.state("battle")[3] > ProgressBarRegistry.state("battle")[7] && detailState == 0))
                detailState = 1;
            final String barKey = "mesDetail";
            final String[] buttons = {"mesDetail_reply", "mesDetail_del", "mesDetail_king", "mesDetail_return"};
            if (KeyInput.isPressed(131072)) {
                Painter.resetFocus();
                ButtonBar.focus(barKey, 0);
                KeyInput.clear();
            } else if (KeyInput.isPressed(262144)) {
                Painter.resetFocus();
                ButtonBar.focus(barKey, ButtonBar.size(barKey) - 1);
                KeyInput.clear();
            }
            byte focused = ButtonBar.focusedIndex(barKey);
            // Key 1 on the first button hands focus back to the body text. Clearing the key stops
            // the same press from also activating the button this frame.
            if (focused == 0 && detailState == 1)
                if (KeyInput.isPressed(1) || KeyInput.isTapped(1)) {
                    detailState = 0;
                    KeyInput.clear();
                }
            String pressed = ButtonBar.update(barKey, detailState == 1 ? 3 : 2);
            // a soft key's jump to a button fires it once its press has shown
            if (Painter.getDialogState() == 2) pressed = ButtonBar.getButtonName(barKey, ButtonBar.focusedIndex(barKey)) + "2";
        // ButtonBar.update returns the button key with a state digit appended. Only a trailing "2"
        // counts as activation, and the digit is stripped before the key is compared with the
        // button names.
        if (pressed.endsWith("2")) {
            pressed = pressed.substring(0, pressed.length() - 1);
            if (pressed.equals(buttons[0])) {
                ButtonBar.reset(barKey, true);
                // actionCode 32 reads slot 0 and any other code reads slot 1. This mapping must
                // match drawMailDetail and the interact branch below.
                int side = (actionCode != 32 ? 1 : 0);
                String sender = histogramNamesA[side][currentIndex];
                // Replying is refused when the sender equals the localized system name, so system
                // mail never opens the compose panel.
                if(sender.equals(Strings.get(150, "di_\u7CFB\u7EDF", null)))
                       {
                        Painter.showMessage(Strings.get(1669, "di_\u4E0D\u7ed9\u7CFB\u7EDF\u90AE\u4EF6", null));
                       }
                else
                {
                    selectMenu(2);
                       requestRedraw(2);
                    // The receiver is set after the compose panel is shown, and it overwrites any
                    // earlier choice.
                    receiverText=sender;
                  }
              return 0;
            }
        if(pressed.equals(buttons[1])){
            ButtonBar.reset(barKey, true);
        // Code 32 deletes with (0, -1) and code 33 with (0, 0). The busy message is shown for any
        // code, including codes that send nothing.
        if(actionCode==32)
           {
             sendDelMsg(0, -1,battleId);
           }
        else if(actionCode==33)
            sendDelMsg(0, 0,battleId);
		     Painter.showBusy(Strings.get(1686, "di_\u8054\u7F51\u5220\u67D0\u90AE\u4EF6", null));
			 return 0;
            }
        if(pressed.equals(buttons[2]))
        { 
          // When the sender is the player, only the local dialog and clock signal 42 are used.
          // Otherwise the sender's fief is requested.
          if(histogramNamesA[actionCode==32? 0:1][currentIndex].equals(PlayerInfo.playerName()))
            {
			    DialogHelper.show();
                 Clock.signal(42);
            }
          else 
            {
                     ButtonBar.reset(barKey, true);
                    int side = (actionCode == 32 ? 0 : 1);
                     FiefService.open(-1L, histogramNamesA[side][currentIndex]);
                     FiefService.setPage(0);
                    // Mode 2 makes following frames poll FiefService until it completes or fails.
                    bonusByteC = 2;
                    Painter.showBusy(Strings.get(1689, "di_\u8054\u7F51\u53D1\u4EF6\u4EBA", null));}
            }
            else
            if(pressed.equals(buttons[3])){
                    ButtonBar.reset(barKey, true);
                    return 0;
                } 
            } 
        } 
        else    
        if(bonusByteC==1)
        {
          int dialog = Painter.dialogState();
          int result = -1;
          final String listKey = "choosemailer";
          // Input is handled only while dialog state is 0. choiceState 0 means the list has focus,
          // and 1 means the buttons do.
          if(dialog == 0){
          if(choiceState == 1)
          {
             byte focused = ButtonBar.focusedIndex(listKey);
            if(KeyInput.isPressed(1) || KeyInput.isTapped(1))
             if(focused == 0){
                choiceState = 0;
                KeyInput.clear();
             }
             
          }
              if(KeyInput.isPressed(262144))
              {
                    
                choiceState = 1;
                Painter.resetFocus();
                ButtonBar.focus(listKey, ButtonBar.size(listKey) - 1);
                KeyInput.clear();
                
              }           
              String pressed = ButtonBar.update(listKey, choiceState == 1 ? 3 : 2);
            // A trailing "2" closes the chooser. A trailing "1" only moves focus to the buttons.
            if(pressed.endsWith("2"))
              dialog = 2;
            else if(pressed.endsWith("1")){
              choiceState = 1;
            }     
            int listState = ListWidget.update(listKey, choiceState == 0 ? 3 : 2);
            // An empty list cannot hold focus, so focus is forced onto the buttons.
            if(ListWidget.itemCount(listKey) <= 0 && choiceState == 0)
                    choiceState = 1;
            else
            if(listState == ListWidget.itemCount(listKey) && choiceState == 0){
                   choiceState = 1;
                   KeyInput.clear();
            }
            else 
            if(listState <= -100)
                  choiceState = 0;
            else
            if(listState >= 10000){
                  choiceState = 0;
                  dialog = 2;
            }
          }
        // Closing with the list focused yields 1, which applies the pick. Closing with the buttons
        // focused yields 0, which cancels. While the chooser stays open the result is -1.
        if(dialog == 2){
              if(choiceState == 0)
                  result = 1;
              else 
              if(choiceState == 1)
                  result = 0;
        }
         int chosen = result;
        if(result == 0)
            return 0;
        if(chosen == 1)
        {
            // The chosen label becomes the receiver. clearAll keeps the confirming key from
            // reaching the compose panel.
            receiverText = menuLabels[ListWidget.selectedIndex("choosemailer")];
            KeyInput.clearAll();
            return 0;
         }  
          } 
          else
            if(bonusByteC==2){
              // Status 0 means still waiting. -1 closes the service. 1 with nothing pending
              // returns to mode 0 and rebuilds the detail panel.
              int status = FiefService.poll();
            if(status == 0)  
                return 0;
            if(status == -1)
                FiefService.close();
             else
            if(status == 1 && FiefService.pending() == 0){
                bonusByteC = 0;
                drawMailDetail();
            }
           }
          // -1 tells the caller to keep this panel open. 0 means it was closed or handed off.
          return -1;
    }
    private static void drawMailDetail(){
            int buttonY = Painter.viewY+Painter.viewHeight-5-buttonWidth;
           final String barKey = "mesDetail";
           final String[] buttons = {"mesDetail_reply", "mesDetail_del", "mesDetail_king", "mesDetail_return"};
             ButtonBar.reset(barKey, true);
           Widgets.defineButton(buttons[0], 8, 3256, 3256, "回复", buttonSize);
           Widgets.defineButton(buttons[1], 8, 2643, 2643, "删除", buttonSize);
           Widgets.defineButton(buttons[2], 8, 3260, 3260, "交互", buttonSize);
           Widgets.defineButton(buttons[3], 8, 2547, 2547, "返回", buttonSize);
         // Buttons are defined on every call but placed only once, so existing positions and focus
         // are kept on rebuild.
         if(ButtonBar.placedCount(barKey) == 0){
                     if(actionCode==32)
                     {
                         // Four buttons share the row, with three equal gaps. For example,
                         // areaWidth 250 and buttonSize 50 give gap (250-10-200)/3 = 13. The
                         // buttons then sit at +5, +68 and +131, and return sits at +195. The
                         // leftover from truncation ends up before return.
                         int gap = (Painter.areaWidth-10-4*buttonSize)/3;
                         int startX = Painter.areaX+5;
                 ButtonBar.place(barKey, buttons[0], startX, buttonY);
                 ButtonBar.place(barKey, buttons[1], startX+gap+buttonSize, buttonY);
                 ButtonBar.place(barKey, buttons[2], startX+2*(gap+buttonSize), buttonY);
             
             }
             else
                 ButtonBar.place(barKey, buttons[1], Painter.areaX+5, buttonY);
                 ButtonBar.place(barKey, buttons[3], Painter.areaX+Painter.areaWidth-5-buttonSize, buttonY);
         
       } 
       panelWidth = Painter.areaWidth-10;
       // The header takes two rows of lineHeight+6 plus one row. With lineHeight 16 that is 60
       // pixels, so the scroll area starts at areaY+75.
       panelHeight = Painter.areaHeight-buttonWidth-25-(2*(lineHeight+6)+lineHeight);
       ProgressBarRegistry.create("battle");
       ProgressBarRegistry.setBounds("battle",  new short[] { (short)(Painter.areaX+5), (short)(Painter.areaY+15+(2*(lineHeight+6)+lineHeight)), (short)panelWidth,(short) (panelHeight-10)});

       int side=(actionCode==32? 0:1);
          
       // A null body leaves the scroll content size as it was.
       if(bodyTable[side][currentIndex]!=null){
       int textHeight = Painter.textHeight(bodyTable[side][currentIndex],panelWidth-30);
       ProgressBarRegistry.setContent("battle",  panelWidth-10, textHeight);}
       // The panel opens with focus on the buttons, not the text.
       detailState = 1; 
    
    }

    private static int updateSysDetail(){
               final String barKey = "sysDetail";
               int scrollState = ProgressBarRegistry.update("battle", detailState == 0 ? 3 : 2);
           if(scrollState == 2 || (ProgressBarRegistry.state("battle")[3] > ProgressBarRegistry.state("battle")[7] && detailState == 0))
               detailState = 1; 
           if(KeyInput.isPressed(0x20000)){
                  Painter.resetFocus();
                  ButtonBar.focus(barKey, 0);
                  KeyInput.clear();
           }else if(KeyInput.isPressed(0x40000)){
              Painter.resetFocus();
              ButtonBar.focus(barKey, ButtonBar.size(barKey) - 1);
              KeyInput.clear();
        }
            byte focused = ButtonBar.focusedIndex(barKey);
        if(focused == 0 && detailState == 1)
            if(KeyInput.isPressed(1)){
                  detailState = 0;
                KeyInput.clear();
            } 
            String pressed = ButtonBar.update(barKey, detailState == 1 ? 3 : 2);
            if (Painter.getDialogState() == 2) pressed = "2";
         if(pressed.endsWith("2")){
                 // The action is chosen by the focused index, not by key name. Index 0 deletes,
                 // index 1 returns, and any other index stays open. Unlike the mail detail, key 1
                 // here only accepts a press, not a tap.
                 byte pressedIndex = ButtonBar.focusedIndex(barKey);
                 ButtonBar.reset(barKey, true);
             if(pressedIndex == 0){
                                       sendDelMsg(0, -1,battleId);
                                       Painter.showBusy(Strings.get(1685, "di_\u8054\u7F51\u5220\u67D0\u6D88\u606F", null));
                                        ButtonBar.reset(barKey, true);
                      return 0;
                    }
                    
                    else if(pressedIndex == 1){
                          ButtonBar.reset(barKey, true);
                    return 0;
                       }
        }
         return -1;
    }

    public static boolean isReady() {
        return hasMailData;
    }

    /**
     * There are two slots, 0 and 1, matching the side chosen from actionCode. Any other slot
     * throws ArrayIndexOutOfBoundsException. The outer arrays are created once. Each call replaces
     * the slot's 50 entries, which drops earlier data.
     */
    private static void initSlot(int slot)
    {if(costTable == null){
        costTable = new long[2][];
        histogramBytes = new byte[2][];
        histogramB = new long[2][];
        histogramNamesA = new String[2][];
        mailSubjects = new String[2][];
        bodyTable = new String[2][];
        battleValues = new long[2][];
        flagTable = new byte[2][];
    }
    costTable[slot] = new long[50];
    histogramBytes[slot] = new byte[50];
    histogramB[slot] = new long[50];
    histogramNamesA[slot] = new String[50];
    mailSubjects[slot] = new String[50];
    bodyTable[slot] = new String[50];
    battleValues[slot] = new long[50];
    flagTable[slot] = new byte[50];
    // Attachment, unit and text arrays exist only for slot 0 and are indexed by currentIndex.
    if(slot==0){
        bodyBytes = new byte[50];
        folderNames = new String[50];
        folderIds = new String[50];
        attachTable = new String[50][];
        attachNames = new String[50][];
        savedClip = new int[50];
        enemyUnits = new short[50][][];
        unitCounts = new int[50];
        altUnitArrays= new short[50][][];
        enemyUnitArrays = new short[50][][];
        historyLabels = new String[50];
        detailTexts = new String[50][];
        enemyTexts = new String[50];
    }     
    for(int j = 0; j < 50; j++)
    {
        // -1 marks an entry as empty.
        costTable[slot][j] = -1L;
        histogramBytes[slot][j] = -1;
    }

}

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
                    singleTarget = BinaryStore.readUtf(reader2);
                    singleResult = BinaryStore.readUtf(reader2);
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
                    ArenaMenu.state = 13;
                    battleActive = true;
                    if (null != singleResult && singleResult.equals("我军胜利!")) {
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
                    Screen56.show(costTable[type][rowIdx], mailSubjects[type][rowIdx], bodyTable[type][rowIdx], battleValues[type][rowIdx]);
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
        if (mailTab == 1 && currentMenu == 2)
            refreshMailList();
    }

    static void requestProcessPage(long id, int group) {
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
            lineCount = BinaryStore.readShort2(reader);
            if (id != courseId || courseTexts == null || (courseTexts != null && courseTexts.length != lineCount))
                courseTexts = new String[Math.max(lineCount, 0)];
            courseId = id;
            courseGroup = BinaryStore.readShort2(reader);
            currentPage = BinaryStore.readShort2(reader);
            if (courseGroup <= 0)
                courseGroup = 1;
            short startIndex = BinaryStore.readShort2(reader);
            byte count;
            if ((count = BinaryStore.readByte2(reader)) * courseGroup < lineCount) {
                if (courseGroup == 1 || courseCursor != courseGroup)
                    coursePages = lineCount / courseGroup + ((lineCount % courseGroup == 0) ? 0 : 1);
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
        showPage(currentPage);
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
