package unnamed;

/**
 * Static state and input/paint logic for a two-tab screen. Tab 0 moves between a list
 * (pendingState 0), a new-question form (1) and an entry detail (2); tab 1 hands off to Navigator
 * pages.
 */
public final class BattleFlow {
    /**
     * Index into itemIds and the arrays parallel to it; -1 means no row is selected.
     */
    private static int selectedIndex;

    /**
     * One status per entry, parallel to itemIds. paint uses each value as an index into
     * replyLabels, so every value must be a valid index there.
     */
    private static byte[] courseTypes;

    private static byte[] courseDone;

    private static String[] itemTitles;

    private static long[] itemIds;

    /**
     * Per entry, the time the cooldown is measured from; its units are those of
     * Display.currentTime().
     */
    private static long[] endTimes;

    /**
     * Per entry cooldown length; 0 means no cooldown, and a cooldown is reset to 0 once it has
     * elapsed.
     */
    private static long[] itemCooldowns;

    private static int actionIndex;

    /**
     * 0 is the list, 1 the new-question form, 2 the entry detail; both handleAction and paint
     * branch on it.
     */
    private static byte pendingState;

    /**
     * 0 is the question tab, 1 the Navigator tab; only these two values are handled.
     */
    private static int conversationTab;

    private static boolean awaitingInput;

    private static boolean autoMode;

    /**
     * Score sent with sendSolveAndPraise; actions 2, 3 and 4 set it to 3, 2 and 1.
     */
    private static byte gridByte;

    private static String activeName;

    private static String commentText;

    private static short[] panelRect;

    private static short[] rightsideBounds;

    private static short[] anchorBounds;

    private static short[] goalBounds;

    private static short[] backRect2;

    private static short[] headerRect;

    private static short[] confirmRect;

    public static String[] menuLabels;

    private static short[] listFrameRect;

    private static String autoFaqTitle;

    private static String detailText;

    private static boolean awaitingFaqChoice;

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

    private static boolean busy;

    /**
     * Index into GameConfig.bulletinIds and bulletinDetails; -1 means nothing is selected.
     */
    private static int selectedGoodIndex;

    private static int[] savedClip;

    private static int baseHeight = Display.getHeight();

    private static short[][] codePairs = new short[][]{
            {2332, 2327},
            {2333, 2328},
            {2334, 2329},
            {2335, 2330},
            {10587, 2638}
    };

    private static byte flagC;

    private static String[] categoryNames;

    /**
     * Scene id for the whole-list request; single-entry requests use SCENE_ID_ITEM.
     */
    private static final short SCENE_ID_LIST = 25136;

    private static final short SCENE_ID_ITEM = 25138;

    private static String[][] faqQuestions;

    private static String faqPhone;

    /**
     * Carries out actionIndex for the current tab and state, then clears keys and pointer and
     * repaints. The early returns skip that final reset and refresh.
     */
    private static void handleAction() {
        if (conversationTab == 0) {
            if (pendingState == 0) {
                if (actionIndex == 1) {
                    // Five entries count as a full list. The loop below reads courseTypes[0..4],
                    // so courseTypes must have at least five entries here.
                    if (itemIds.length == 5) {
                        // a full list still allows a new question once one entry is in state 3, 4 or 5
                        for (int slot = 0; slot < 5; slot++) {
                            if (courseTypes[slot] == 3
                                    || courseTypes[slot] == 4
                                    || courseTypes[slot] == 5) {
                                flagC = 0;

                                pendingState = 1;

                                resetState();
                                return;
                            }
                        }

                        Painter.showMessage(Strings.get(2351, "di_\u95ee\u9898\u6570\u6ee1\u65e0\u6cd5\u65b0\u5efa", null));
                    } else {
                        flagC = 0;

                        pendingState = 1;

                        resetState();
                    }
                } else if (actionIndex == 2) {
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
                if (actionIndex == 0) {
                    pendingState = (byte) 0;

                    actionIndex = -1;
                } else if (actionIndex == 1) {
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
                } else if (actionIndex == 2) {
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
                } else if (actionIndex == 3) {
                    KeyInput.openTextInput("faqask_user_phone_num_input", Strings.get(2358, "di_\u8f93\u624b\u673a\u4fbf\u4e8e\u56de\u8bbf", null), faqPhone, 0, 3, 11, 1, false);

                } else if (actionIndex == 4) {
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
                } else if (actionIndex == 5) {
                    showFaqDialog(categoryNames, (byte) 0);
                }
            } else if (pendingState
                    == 2) {

                if (awaitingInput) {
                    if (actionIndex == 0) {
                        awaitingInput = false;
                    } else if (actionIndex == 1) {
                        Painter.showLoading(Strings.get(1683, "di_\u8054\u7f51\u8bf7\u6c42\u5185\u5bb9", null));
                        // gridByte is widened to short for the request; commentText goes as typed.
                        sendSolveAndPraise(itemIds[selectedIndex], (byte) 1, (short) gridByte, commentText);
                    } else if (actionIndex == 2) {
                        gridByte = (byte) 3;
                    } else if (actionIndex == 3) {
                        gridByte = (byte) 2;
                    } else if (actionIndex == 4) {
                        gridByte = (byte) 1;
                    } else if (actionIndex == 5) {
                        KeyInput.openTextInput("CS_conns_Evaluate_input", Strings.get(2362, "di_\u8f93\u5165\u610f\u89c1\u53cd\u9988", null), commentText, 0, 5, 100, 0, false);
                    }
                } else if (actionIndex == 0) {
                    pendingState = (byte) 0;

                    actionIndex = -1;
                } else if (actionIndex == 2) {
                    if ((courseTypes[selectedIndex]
                            != 3) && (courseTypes[selectedIndex]
                            != 4) && (courseTypes[selectedIndex]
                            != 5)) {
                        // Marking as solved is only offered for statuses other than 3, 4 and 5.
                        autoMode = true;
                        Painter.showDialog(Strings.get(2363, "di_\u6807\u8bb0\u95ee\u9898\u5df2\u89e3\u51b3", null), 0);
                        Painter.setDialogOpen(true);
                    }
                } else if (actionIndex == 3) {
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
                } else if (actionIndex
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

        } else if (conversationTab
                == 1) {
            if (actionIndex != 0) {
                if (actionIndex == 1) {
                    Navigator.reset(0);

                    Navigator.setPage((short) 1);
                    Navigator.mode
                            = 2;
                    Navigator.open();
                    busy = true;
                } else if (actionIndex == 2) {
                    Navigator.reset(0);

                    Navigator.setPage((short) 2);
                    Navigator.mode
                            = 2;
                    Navigator.open();
                    busy = true;
                } else if (actionIndex == 3) {
                    Navigator.reset(0);

                    Navigator.setPage((short) 3);
                    Navigator.mode
                            = 2;
                    Navigator.open();
                    busy = true;
                } else if (actionIndex == 4) {
                    // Action 4 only sets mode 4 after the request; it does not reset, set a page
                    // or open the Navigator.
                    GameConfig.requestSelectCharacter(Navigator.current);
                    Navigator.mode
                            = 4;
                    busy = true;
                } else if (actionIndex == 5) {
                    Navigator.reset(0);

                    // Action 5 opens page 4; actions 1 to 3 open pages 1 to 3.
                    Navigator.setPage((short) 4);
                    Navigator.mode
                            = 2;
                    Navigator.open();
                    busy = true;
                } else if (actionIndex == 6) {
                    // With no bulletin selected, the early return also skips the key reset and
                    // repaint below.
                    if (selectedGoodIndex == -1) {
                        return;
                    }

                    // details are requested from the server only when not loaded yet
                    if (GameConfig.bulletinDetails[selectedGoodIndex]
                            != null) {
                        playSelectedSound();
                    } else {
                        GameConfig.requestBulletinDetail(GameConfig.bulletinIds[selectedGoodIndex]);

                        Painter.showLoading(Strings.get(1683, "di_\u8054\u7f51\u8bf7\u6c42\u5185\u5bb9", null));
                    }
                }
            }
        }

        KeyInput.resetKeys();
        KeyInput.resetPointer();
        Painter.refresh();
    }

    /**
     * Returns to the list state with no row selected.
     */
    private static void resetToList() {
        pendingState = (byte) 0;

        awaitingFaqChoice = false;

        conversationTab = 0;

        // 2 is the value under which paint highlights the selected row.
        actionIndex = 2;

        flagC = (byte) 0;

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
                            == row) && (actionIndex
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

            Painter.drawButton(listFrameRect[0], listFrameRect[1], 8, listFrameRect[2], 10588, actionIndex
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
            if (actionIndex == 5) {
                Painter.drawFrame(0x3, panelRect[0], panelRect[1] + actionHeight + 5, panelRect[2] + 10, actionHeight + 10);
            } else if (actionIndex
                    == 1) {
                Painter.drawFrame(0x3, panelRect[0], panelRect[1] + (actionHeight << 1) + 10, panelRect[2] + 10, actionHeight + 10);
            } else if (actionIndex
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

            if (actionIndex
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

            Painter.drawButton(confirmRect[0], confirmRect[1], 0x6, confirmRect[2], 2601, !(actionIndex
                    == 0x4));
        } else if (pendingState
                == 2) {
            drawDetail();
        }
    }

}
