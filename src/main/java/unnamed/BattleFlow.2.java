package unnamed;

// Menu screen with a list page, a document page, a mail page, a system page and a
// customer-service page. update() runs once per frame and routes input to the active page.
public final class BattleFlow {
    /**
     * Screen metrics are read once when the class loads; the layouts below are derived from these
     * values.
     */
    private static int screenWidth = Device.getScreenWidth();
    private static int lineHeight = TextFont.getHeight();
    private static int buttonHeight = Ui.scaledHeight(8);
    /**
     * Integer division: a 240 px screen gives 5, and a 320 px screen gives 6.
     */
    private static int scaleUnit = 5 * BattleFlow.screenWidth / 240;
    private static int composeGap = 0;
    private static int composeWidth = 0;
    private static int composeHeight = 0;
    /**
     * A 240 px screen gives a tab width of 50 here and 70 for serviceTabWidth.
     */
    private static int tabWidth = 40 + 2 * BattleFlow.scaleUnit;
    private static int serviceTabWidth = 60 + 2 * BattleFlow.scaleUnit;
    /**
     * 0 is the main page. The constants below name the other page states, and update() dispatches
     * on them.
     */
    private static int pageState;
    private static int subPageState = 1;
    private static int overlayState = 2;
    private static int subPageAltState = 3;
    private static int detailState = 4;
    private static int replyState = 5;
    private static int batchConfirmState = 7;
    private static short[][] iconPairs = {{2332, 2327}, {2333, 2328}, {2334, 2329}, {2335, 2330}, {10587, 2638}};
    private static short[] panelRect;
    private static short[] titleRect;
    private static short[] rect_header;
    private static short[] closeButtonRect;
    private static short[] firstButtonRect;
    private static short[] secondButtonRect;
    private static byte batchAction;
    private static byte batchCategory;
    private static byte topFocus;
    private static byte currentMenu;
    private static short list_item_height;
    private static byte buttonFocus;
    private static short[] docTab1Rect;
    private static short[] docTab2Rect;
    private static short[] docTab3Rect;
    private static short[] docTab4Rect;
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
    private static short[] composeButton3Rect;
    private static short[] receiverFieldRect;
    private static short[] titleFieldRect;
    private static short[] contentFieldRect;
    private static String mailReceiver = "";
    private static String mailTitle = "";
    private static String mailContent = "";
    public static String[] menuLabels;
    public static byte[] menuFlags;
    private static short[] sysTab1Rect;
    private static short[] sysTab2Rect;
    private static short[] sysTab3Rect;
    private static short[] sysTab4Rect;
    private static byte sysTab;
    private static int serviceTab;
    private static int serviceFocus;
    private static short[] serviceTab1Rect;
    private static short[] serviceTab2Rect;
    private static short[] serviceActionRect;
    private static int selectedTicket;
    private static long[] ticketIds;
    private static byte[] ticketStates;
    private static long[] ticketReplyIds;
    private static byte serviceView;
    private static String[] faqCategories;
    private static String[][] faqQuestions;
    private static int faqCategory;
    private static int faqQuestion;
    private static String faqTitleText;
    private static String askDetailText;
    private static String phoneText;
    private static boolean waitingFaqChoice;
    private static byte faqChoiceStep;
    private static boolean confirmingSolve;
    private static String followUpText;
    private static short[] followUpRect;
    private static short[] urgeRect;
    private static short[] secondaryButtonRect;
    private static boolean ratingMode;
    private static String ratingText;
    private static short[] ratingOption1Rect;
    private static short[] ratingOption2Rect;
    private static short[] ratingOption3Rect;
    private static short[] ratingOption4Rect;
    private static short[] ratingConfirmRect;
    private static short[] ratingCancelRect;
    private static boolean waitingDialog;
    private static int queryPage;
    private static boolean waitingRequest;
    private static short[] queryListRect;
    private static long[] listIds;
    private static boolean refreshRequested;
    private static int[] pageValues;

    /**
     * Runs one frame of the menu and returns -1 only when the menu should close; every other path
     * returns 0. Handlers are tried in priority order: an open dialog, a wait dialog, a pending
     * request and a pending FAQ choice each take the whole frame. Only after those does the active
     * pageState get input.
     */
    public static int update() {
        if (Ui.dialogShowing) {
            if (confirmingSolve) {
                int dialogResult;
                if ((dialogResult = Ui.getDialogResult()) == 0) {
                    // Confirming the solve dialog sends the selected ticket as solved with a zero
                    // rating and an empty comment. selectedTicket must index ticketIds here.
                    sendSolveAndPraise(ticketIds[selectedTicket], (byte) 0, (short) 0, "");
                    confirmingSolve = false;
                    Ui.setDialogVisible(false);
                } else if (dialogResult == 1) {
                    confirmingSolve = false;
                    Ui.setDialogVisible(false);
                }
            } else if (Ui.getDialogResult() == 0) {
                Ui.setDialogVisible(false);
            }
        } else if (waitingDialog) {
            // The wait flag clears either when polling reports 0 or when the dialog's own state
            // has dropped to 0, so a dialog closed elsewhere does not leave the menu blocked.
            if (WaitDialog.poll() == 0) {
                waitingDialog = false;
            } else if (WaitDialog.state == 0) {
                waitingDialog = false;
            }
        } else if (waitingRequest) {
            // Any non-negative poll result ends the wait; negative results keep all page input
            // blocked.
            if (RequestQueue.poll() >= 0) {
                waitingRequest = false;
            }
        } else if (waitingFaqChoice) {
            // The choice dialog reports a confirmed selection with a state ending in "2"
            String choiceState = ChoiceDialog.getState("ChooseFAQ", 3);
            // A choice counts as made only when the dialog state ends in "2"; until then choice
            // stays -1 and the dialog is polled again next frame.
            byte choice = choiceState.endsWith("2") ? ChoiceDialog.getSelectedIndex("ChooseFAQ") : (byte) -1;
            if (choice >= 0) {
                waitingFaqChoice = false;
                // faqChoiceStep selects which list the shared "ChooseFAQ" dialog was showing: 0 is
                // categories, 1 is questions within faqCategory.
                if (faqChoiceStep == 0) {
                    faqCategory = choice;
                    if (choice == 0) {
                        // Choosing category 0 leaves the frame at once. waitingFaqChoice is
                        // already cleared, and faqQuestion, the title text and the focus keep
                        // their old values.
                        return 0;
                    }
                    faqQuestion = -1;
                    faqTitleText = "";
                    serviceFocus = 5;
                } else if (faqChoiceStep == 1) {
                    faqQuestion = choice;
                    // Category indices start at 1 for faqQuestions, so category c reads
                    // faqQuestions[c - 1]. A choice equal to that question count is the entry
                    // after the last listed question, and it opens free-text title input instead
                    // of picking a stored question.
                    if (choice != 0 && faqQuestion == faqQuestions[faqCategory - 1].length) {
                        Input.openTextInput("autoFAQtitledetail_input",
                                "\u8bf7\u8f93\u5165\u4f60\u60f3\u8981\u63cf\u8ff0\u7684\u95ee\u9898", faqTitleText, 0, 2, 20, 0,
                                false);
                    }
                    serviceFocus = 1;
                }
            }
        } else if (pageState == 0) {
            int command = Ui.getCommand();
            int confirmPressed = 0;
            if (command == 0) {
                // The close button accepts touches only outside rating mode. On the service page
                // it also needs the ticket list view (tab 0, view 0) or the query tab, so the
                // ticket detail and FAQ views can reuse that area.
                if (!ratingMode && (currentMenu != 4 || currentMenu == 4 && serviceTab == 0 && serviceView == 0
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
                    if (!ratingMode) {
                        TabBar.update("menu", 2);
                    }
                    byte selectedMenu = (byte) TabBar.getSelected("menu");
                    // The refresh request is read and cleared in the same frame, so it fires once.
                    // On the service page (menu 4) it is dropped without a rebuild.
                    boolean refresh = refreshRequested;
                    refreshRequested = false;
                    // A rebuild runs when the tab bar selection changes, when a refresh was asked
                    // for, or when the layout is dirty. The page then gets its input only from the
                    // next frame on.
                    if (refresh && currentMenu != 4 || selectedMenu != currentMenu || isLayoutDirty()) {
                        currentMenu = selectedMenu;
                        if (currentMenu == 0) {
                            // Two text lines plus padding, but never under 50. For example,
                            // lineHeight 16 gives 36, raised to 50; lineHeight 24 gives 52.
                            list_item_height = (short) (2 * (lineHeight + 2));
                            if (list_item_height < 50) {
                                list_item_height = 50;
                            }
                            ListBox.clearAll();
                            // listIds must be replaced together with the list items, because item
                            // indices from ListBox are used as indices into listIds.
                            listIds = getRecordIds(0);
                            if (ListBox.create("all", rect_header) == 0) {
                                for (int index = 0; index < listIds.length; index++) {
                                    ListBox.addItem("all", list_item_height);
                                }
                            }
                            buttonFocus = 0;
                            topFocus = 0;
                            Screen.repaint();
                        } else if (currentMenu == 1) {
                            list_item_height = (short) (2 * (lineHeight + 2));
                            if (list_item_height < 50) {
                                list_item_height = 50;
                            }
                            ListBox.clearAll();
                            ListBox.create("doc",
                                    new short[]{rect_header[0], (short) (rect_header[1] + Ui.scaledHeight(12) + 10),
                                            rect_header[2], (short) (rect_header[3] - Ui.scaledHeight(12))});
                            // With screenWidth 240, scaleUnit is 5 and tabW is 50. Four tabs plus
                            // 15 px of gaps then need 215 px of panel width.
                            int tabW = 40 + 2 * scaleUnit;
                            int tabGap = 5;
                            // The gap test uses the width before the 82-to-90 widening below, so a
                            // widened tab row can be wider than the check assumed.
                            if (tabW * 4 + 15 > rect_header[2]) {
                                tabGap = 0;
                            }
                            // tabW is 82 only when scaleUnit is 21, which means screen widths 1008
                            // to 1055. Only that case is widened to 90.
                            if (tabW == 82) {
                                tabW += 8;
                            }
                            int tabH = Ui.scaledHeight(12);
                            docTab1Rect = new short[]{(short) (rect_header[0] + 5), rect_header[1], (short) tabW, (short) tabH};
                            docTab2Rect = new short[]{(short) (rect_header[0] + 5 + tabW + tabGap), rect_header[1], (short) tabW,
                                    (short) tabH};
                            docTab3Rect = new short[]{(short) (rect_header[0] + 5 + 2 * (tabW + tabGap)), rect_header[1],
                                    (short) tabW, (short) tabH};
                            docTab4Rect = new short[]{(short) (rect_header[0] + 5 + 3 * (tabW + tabGap)), rect_header[1],
                                    (short) tabW, (short) tabH};
                            buttonFocus = 0;
                            // -1 is never a real tab. On the next frame previousDocTab equals -1,
                            // and the doc handler treats that as a change and loads tab 0.
                            docTab = -1;
                        } else if (currentMenu == 2) {
                            list_item_height = (short) (2 * (lineHeight + 2));
                            if (list_item_height < 50) {
                                list_item_height = 50;
                            }
                            ListBox.clearAll();
                            ListBox.create("mail",
                                    new short[]{rect_header[0], (short) (rect_header[1] + Ui.scaledHeight(12) + 10),
                                            rect_header[2], (short) (rect_header[3] - Ui.scaledHeight(12))});
                            int tabW = 40 + 2 * scaleUnit;
                            int tabH = Ui.scaledHeight(12);
                            if (tabW == 82) {
                                tabW += 8;
                            }
                            mailTab1Rect = new short[]{(short) (rect_header[0] + 5), rect_header[1], (short) tabW, (short) tabH};
                            mailTab2Rect = new short[]{(short) (rect_header[0] + 5 + tabW + 5), rect_header[1], (short) tabW,
                                    (short) tabH};
                            mailTab3Rect = new short[]{(short) (rect_header[0] + 5 + 2 * (tabW + 5)), rect_header[1],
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
                            list_item_height = (short) (2 * (lineHeight + 2));
                            if (list_item_height < 50) {
                                list_item_height = 50;
                            }
                            ListBox.remove("sys");
                            ListBox.create("sys",
                                    new short[]{rect_header[0], (short) (rect_header[1] + Ui.scaledHeight(12) + 10),
                                            rect_header[2], (short) (rect_header[3] - Ui.scaledHeight(12))});
                            int tabW = 40 + 2 * scaleUnit;
                            int tabH = Ui.scaledHeight(12);
                            int tabGap = 5;
                            if (tabW * 4 + 15 > rect_header[2]) {
                                tabGap = 0;
                            }
                            if (tabW == 82) {
                                tabW += 8;
                            }
                            sysTab1Rect = new short[]{(short) (rect_header[0] + 5), rect_header[1], (short) tabW, (short) tabH};
                            sysTab2Rect = new short[]{(short) (rect_header[0] + 5 + tabW + tabGap), rect_header[1], (short) tabW,
                                    (short) tabH};
                            sysTab3Rect = new short[]{(short) (rect_header[0] + 5 + 2 * (tabW + tabGap)), rect_header[1],
                                    (short) tabW, (short) tabH};
                            sysTab4Rect = new short[]{(short) (rect_header[0] + 5 + 3 * (tabW + tabGap)), rect_header[1],
                                    (short) tabW, (short) tabH};
                            buttonFocus = 0;
                            // -1 forces the system handler to load a tab on the next frame; -1 and
                            // 0 both end up on tab 0.
                            sysTab = -1;
                        } else if (currentMenu == 4) {
                            int tabH = Ui.scaledHeight(12);
                            serviceTab1Rect = new short[]{(short) (rect_header[0] + 5), rect_header[1], (short) serviceTabWidth,
                                    (short) tabH};
                            serviceTab2Rect = new short[]{(short) (rect_header[0] + 10 + serviceTabWidth), rect_header[1],
                                    (short) serviceTabWidth, (short) tabH};
                            serviceActionRect = new short[]{titleRect[0], (short) (titleRect[1] + titleRect[3] + 3),
                                    (short) serviceTabWidth, (short) buttonHeight};
                            secondaryButtonRect = new short[]{rect_header[0], closeButtonRect[1], (short) serviceTabWidth,
                                    (short) buttonHeight};
                            ratingMode = false;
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
                                } else if (Input.isTouched(1, docTab1Rect[0], docTab1Rect[1], docTab1Rect[2], docTab1Rect[3])) {
                                    docTab = 0;
                                    Input.consumeKeys();
                                } else if (Input.isTouched(1, docTab2Rect[0], docTab2Rect[1], docTab2Rect[2], docTab2Rect[3])) {
                                    docTab = 1;
                                    Input.consumeKeys();
                                } else if (Input.isTouched(1, docTab3Rect[0], docTab3Rect[1], docTab3Rect[2], docTab3Rect[3])) {
                                    docTab = 2;
                                    Input.consumeKeys();
                                } else if (Input.isTouched(1, docTab4Rect[0], docTab4Rect[1], docTab4Rect[2], docTab4Rect[3])) {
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
                                                    new short[]{rect_header[0], (short) (rect_header[1] + Ui.scaledHeight(12)),
                                                            rect_header[2], (short) (rect_header[3] - Ui.scaledHeight(12))});
                                            ListBox.clearItems("doc");
                                            // listIds is reassigned in the same expression that
                                            // sizes the list, so item i always matches listIds[i]
                                            // for the shown tab.
                                            int length = (listIds = collectIdsByType(17, 2)).length;
                                            for (int index = 0; index < length; index++) {
                                                ListBox.addItem("doc", list_item_height);
                                            }
                                        } else if (docTab == 2) {
                                            ListBox.remove("doc");
                                            ListBox.create("doc",
                                                    new short[]{rect_header[0], (short) (rect_header[1] + Ui.scaledHeight(12)),
                                                            rect_header[2], (short) (rect_header[3] - Ui.scaledHeight(12))});
                                            ListBox.clearItems("doc");
                                            int length = (listIds = collectIdsByType(16, 2)).length;
                                            for (int index = 0; index < length; index++) {
                                                ListBox.addItem("doc", list_item_height);
                                            }
                                        } else if (docTab == 3) {
                                            ListBox.remove("doc");
                                            ListBox.create("doc",
                                                    new short[]{rect_header[0], (short) (rect_header[1] + Ui.scaledHeight(12)),
                                                            rect_header[2], (short) (rect_header[3] - Ui.scaledHeight(12))});
                                            int length = (listIds = collectIdsByType(18, 2)).length;
                                            for (int index = 0; index < length; index++) {
                                                ListBox.addItem("doc", list_item_height);
                                            }
                                        }
                                    } else {
                                        // The -1 sentinel and tab 0 share this branch, which is
                                        // why docTab is forced to 0 here.
                                        docTab = 0;
                                        ListBox.remove("doc");
                                        ListBox.create("doc",
                                                new short[]{rect_header[0], (short) (rect_header[1] + Ui.scaledHeight(12)),
                                                        rect_header[2], (short) (rect_header[3] - Ui.scaledHeight(12))});
                                        ListBox.clearItems("doc");
                                        int length = (listIds = collectIdsByType(19, 0)).length;
                                        for (int index = 0; index < length; index++) {
                                            ListBox.addItem("doc", list_item_height);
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
                                            mailReceiver = Input.getText("receiver");
                                        }
                                        String titleInput;
                                        if (!(titleInput = Input.getText("title")).equals("")) {
                                            mailTitle = Input.getText("title");
                                        }
                                        String contentInput;
                                        if (!(contentInput = Input.getText("content")).equals("")) {
                                            mailContent = Input.getText("content");
                                        }
                                        // A receiver equal to Lang entry 1659 is cleared.
                                        // receiverMode ends at 0 on both paths.
                                        if (mailReceiver.equals(Lang.get(1659, "di_\u5ba2\u670d", null))) {
                                            receiverMode = 0;
                                            mailReceiver = "";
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
                                        fields[3] = receiverFieldRect;
                                        fields[4] = titleFieldRect;
                                        fields[5] = contentFieldRect;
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
                                            requestMailList();
                                        } else if (mailTab == 2) {
                                            // Lay out the compose form: three buttons on top, three fields, send button below
                                            ListBox.clearItems("mail");
                                            // The compose form needs rect_header and the line and
                                            // button heights. It is laid out only when tab 2 is
                                            // entered, so all compose rects are stale until then.
                                            int formButtonWidth = 50 + 2 * scaleUnit;
                                            int tabH = Ui.scaledHeight(12);
                                            // Six equal gaps share the height left after the tab
                                            // strip, two button rows and three text lines.
                                            // Example: a height of 300 with tabH 24, buttonHeight
                                            // 20 and lineHeight 16 gives (300 - 24 - 40 - 48) / 6
                                            // = 31.
                                            composeGap = (rect_header[3] - tabH - 2 * buttonHeight - 3 * lineHeight) / 6;
                                            // Four equal gaps around three buttons. With a panel
                                            // width of 240 and scaleUnit 5, the buttons are 60
                                            // wide with gaps of 15, at x + 15, x + 90 and x + 165.
                                            // A panel narrower than three buttons gives a negative
                                            // gap.
                                            int buttonGap = (rect_header[2] - formButtonWidth * 3) / 4;
                                            composeButton1Rect = new short[]{(short) (rect_header[0] + buttonGap),
                                                    (short) (rect_header[1] + tabH + composeGap), (short) formButtonWidth,
                                                    (short) buttonHeight};
                                            composeButton2Rect = new short[]{(short) (rect_header[0] + buttonGap * 2 + formButtonWidth),
                                                    (short) (rect_header[1] + tabH + composeGap), (short) formButtonWidth,
                                                    (short) buttonHeight};
                                            composeButton3Rect = new short[]{
                                                    (short) (rect_header[0] + buttonGap * 3 + formButtonWidth * 2),
                                                    (short) (rect_header[1] + tabH + composeGap), (short) formButtonWidth,
                                                    (short) buttonHeight};
                                            // The send button is centred on the whole screen, not
                                            // on the panel, and sits one gap above the panel's
                                            // bottom edge.
                                            composeSendRect = new short[]{(short) ((screenWidth - formButtonWidth) / 2),
                                                    (short) (rect_header[1] + rect_header[3] - buttonHeight - composeGap),
                                                    (short) formButtonWidth, (short) buttonHeight};
                                            // Four fifths of the panel width. 240 gives 192, so
                                            // each field is 96 wide.
                                            composeWidth = (rect_header[2] << 2) / 5;
                                            // Continuing the example: 300 - 24 - 40 - 124 = 112 px
                                            // for the three field rows, so fieldGap is (112 - 48)
                                            // / 4 = 16.
                                            composeHeight = rect_header[3] - tabH - 2 * buttonHeight - 4 * composeGap;
                                            int fieldsTop = composeButton3Rect[1] + buttonHeight + composeGap;
                                            int fieldWidth = composeWidth / 2;
                                            int labelWidth = TextFont.getWidth(new StringBuffer()
                                                    .append(Lang.get(1660, "di_\u6536\u4ef6\u4eba", null)).append("\uff1a")
                                                    .toString());
                                            // All three rows are offset by the width of the
                                            // receiver label, and label plus field are centred on
                                            // the screen.
                                            int fieldsLeft = (screenWidth - labelWidth - fieldWidth) / 2;
                                            int fieldGap = (composeHeight - 3 * lineHeight) / 4;
                                            receiverFieldRect = new short[]{(short) (fieldsLeft + labelWidth),
                                                    (short) (fieldsTop + fieldGap), (short) fieldWidth, (short) lineHeight};
                                            titleFieldRect = new short[]{(short) (fieldsLeft + labelWidth),
                                                    (short) (fieldsTop + 2 * fieldGap + lineHeight), (short) fieldWidth,
                                                    (short) lineHeight};
                                            contentFieldRect = new short[]{(short) (fieldsLeft + labelWidth),
                                                    (short) (fieldsTop + 3 * fieldGap + 2 * lineHeight), (short) fieldWidth,
                                                    (short) lineHeight};
                                            buttonFocus = 0;
                                        }
                                    } else {
                                        mailTab = 0;
                                        ListBox.remove("mail");
                                        ListBox.create("mail",
                                                new short[]{rect_header[0], (short) (rect_header[1] + Ui.scaledHeight(12)),
                                                        rect_header[2], (short) (rect_header[3] - Ui.scaledHeight(12))});
                                        // Mail tab 0 and the -1 sentinel both load the list
                                        // through this branch.
                                        int length = (listIds = collectIdsByType(32, 2)).length;
                                        for (int index = 0; index < length; index++) {
                                            ListBox.addItem("mail", list_item_height);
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
                                            showSysTab2();
                                        } else if (sysTab == 2) {
                                            showSysTab3();
                                        } else if (sysTab == 3) {
                                            showSysTab4();
                                        }
                                    } else {
                                        sysTab = 0;
                                        showSysTab1();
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
                            if (ratingMode) {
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
                                } else if (Input.isTouched(1, ratingConfirmRect[0], ratingConfirmRect[1], ratingConfirmRect[2],
                                        ratingConfirmRect[3])) {
                                    serviceFocus = 0;
                                    Ui.consumeTouch();
                                } else if (Input.isTouched(1, ratingCancelRect[0], ratingCancelRect[1], ratingCancelRect[2],
                                        ratingCancelRect[3])) {
                                    serviceFocus = 1;
                                    Ui.consumeTouch();
                                } else if (Input.isTouched(1, ratingOption1Rect[0] - 5, ratingOption1Rect[1] - 5,
                                        ratingOption1Rect[2] + 10, ratingOption1Rect[3] + 10)) {
                                    serviceFocus = 2;
                                    Ui.consumeTouch();
                                } else if (Input.isTouched(1, ratingOption2Rect[0] - 5, ratingOption2Rect[1] - 5,
                                        ratingOption2Rect[2] + 10, ratingOption2Rect[3] + 10)) {
                                    serviceFocus = 3;
                                    Ui.consumeTouch();
                                } else if (Input.isTouched(1, ratingOption3Rect[0] - 5, ratingOption3Rect[1] - 5,
                                        ratingOption3Rect[2] + 10, ratingOption3Rect[3] + 10)) {
                                    serviceFocus = 4;
                                    Ui.consumeTouch();
                                } else if (Input.isTouched(1, ratingOption4Rect[0] - 5, ratingOption4Rect[1] - 5,
                                        ratingOption4Rect[2] + 10, ratingOption4Rect[3] + 10)) {
                                    serviceFocus = 5;
                                    Ui.consumeTouch();
                                }
                                String ratingInput;
                                // Rating text is taken only when it is non-empty and new. The
                                // input is then cleared and committed, so each entry is copied
                                // once.
                                if (!(ratingInput = Input.getText("CS_conns_Evaluate_input")).equals("")
                                        && !ratingText.equals(ratingInput)) {
                                    ratingText = ratingInput;
                                    Input.clearText("CS_conns_Evaluate_input");
                                    Input.commitText();
                                }
                            } else {
                                int previousServiceTab = serviceTab;
                                if (Input.isTouched(1, serviceTab1Rect[0], serviceTab1Rect[1], serviceTab1Rect[2],
                                        serviceTab1Rect[3])) {
                                    serviceTab = 0;
                                    Ui.consumeTouch();
                                } else if (Input.isTouched(1, serviceTab2Rect[0], serviceTab2Rect[1], serviceTab2Rect[2],
                                        serviceTab2Rect[3])) {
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
                                        queryPage = -1;
                                        waitingRequest = false;
                                        int tabH = Ui.scaledHeight(12);
                                        int textHeight = TextFont.getHeight();
                                        int iconWidth = Images.getWidth(10106, 0);
                                        int iconHeight = Images.getHeight(10106, 0);
                                        int iconRowHeight = iconHeight;
                                        // Icons wrap onto a second row when five of them don't fit
                                        if (iconWidth * 5 + 12 >= rect_header[2] - 10) {
                                            iconRowHeight = (iconHeight << 1) + 10;
                                        }
                                        // The query list starts below the tab strip, one text line
                                        // and the icon rows, with 5 and 10 px margins. Its height
                                        // is cut by the same amounts so it stays inside
                                        // rect_header.
                                        queryListRect = new short[]{(short) (rect_header[0] + 5),
                                                (short) (rect_header[1] + tabH + 5 + textHeight + iconRowHeight + 10),
                                                (short) (rect_header[2] - 10),
                                                (short) (rect_header[3] - tabH - 5 - iconRowHeight - 10 - textHeight)};
                                        ServiceQuery.start(0);
                                        Ui.showMessage(Lang.get(1683, "di_\u8054\u7f51\u8bf7\u6c42\u5185\u5bb9", null));
                                    }
                                } else if (serviceTab == 0) {
                                    // In the ticket list view, focus 2 is the ticket list, 1 is
                                    // the action button and 0 is the close button.
                                    if (serviceView == 0) {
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
                                                if (ticketIds != null && ticketIds.length > 0) {
                                                    if (selectedTicket < ticketIds.length) {
                                                        if (++selectedTicket >= ticketIds.length) {
                                                            selectedTicket = 0;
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
                                                if (ticketIds != null && ticketIds.length > 0) {
                                                    // Moving up from the action button lands on the last
                                                    // ticket, or on -1 when there are none.
                                                    selectedTicket = ticketIds.length - 1;
                                                } else {
                                                    selectedTicket = -1;
                                                }
                                                Input.consumeKeys();
                                            } else if (serviceFocus == 2) {
                                                if (selectedTicket > 0) {
                                                    selectedTicket--;
                                                    Input.consumeKeys();
                                                }
                                            } else if (serviceFocus == -1) {
                                                serviceFocus = 2;
                                                selectedTicket = -1;
                                                if (ticketIds != null && ticketIds.length > 0) {
                                                    selectedTicket = 0;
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
                                                selectedTicket = listResult - 10000;
                                                Ui.consumeTouch();
                                                serviceFocus = 2;
                                                topFocus = 0;
                                            } else if (listResult <= -100) {
                                                selectedTicket = -listResult - 100;
                                                serviceFocus = 2;
                                                topFocus = 0;
                                            }
                                        }
                                    } else if (serviceView == 1) {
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
                                        } else if (Input.isTouched(1, secondaryButtonRect[0], secondaryButtonRect[1],
                                                secondaryButtonRect[2], secondaryButtonRect[3])) {
                                            serviceFocus = 4;
                                            Ui.consumeTouch();
                                        } else if (Input.isTouched(1, rect_header[0] + 5, rect_header[1] + tabH + 10,
                                                rect_header[2], tabH)) {
                                            serviceFocus = 5;
                                            Ui.consumeTouch();
                                        } else if (Input.isTouched(1, rect_header[0] + 5, rect_header[1] + (tabH << 1) + 15,
                                                rect_header[2], tabH)) {
                                            serviceFocus = 1;
                                            Ui.consumeTouch();
                                        } else if (Input.isTouched(1, rect_header[0] + 5, rect_header[1] + tabH * 3 + 20,
                                                rect_header[2], rect_header[3] - (tabH << 2) - 30)) {
                                            serviceFocus = 2;
                                            Ui.consumeTouch();
                                        } else if (Input.isTouched(1, rect_header[0] + 10 + TextFont.getWidth("\u624b\u673a\u53f7\uff1a"),
                                                rect_header[1] + rect_header[3] - 5 - tabH, rect_header[2], tabH)) {
                                            serviceFocus = 3;
                                            Ui.consumeTouch();
                                        }
                                        if (faqCategories != null) {
                                            // In the last category the title text is always taken.
                                            // In other categories it is taken only when the
                                            // free-text question entry is chosen.
                                            if (faqCategory == faqCategories.length) {
                                                String titleInput;
                                                if (!(titleInput = Input.getText("autoFAQtitledetail_input")).equals("")
                                                        && !faqTitleText.equals(titleInput)) {
                                                    faqTitleText = titleInput;
                                                    Input.clearText("autoFAQtitledetail_input");
                                                    Input.commitText();
                                                }
                                            } else {
                                                String titleInput;
                                                if (faqCategory != 0 && faqCategory != -1
                                                        && faqQuestion == faqQuestions[faqCategory - 1].length
                                                        && !(titleInput = Input.getText("autoFAQtitledetail_input")).equals("")
                                                        && !faqTitleText.equals(titleInput)) {
                                                    faqTitleText = titleInput;
                                                    Input.clearText("autoFAQtitledetail_input");
                                                    Input.commitText();
                                                }
                                            }
                                        }
                                        String detailInput = Input.getText("faqask_detail_input");
                                        if (faqQuestions != null && !detailInput.equals("") && !askDetailText.equals(detailInput)) {
                                            askDetailText = detailInput;
                                            Input.clearText("faqask_detail_input");
                                            Input.commitText();
                                        }
                                        String phoneInput;
                                        // A phone number is stored only when Device.isPhoneNumber
                                        // accepts it. Other text is left in the input and checked
                                        // again each frame.
                                        if (!(phoneInput = Input.getText("faqask_user_phone_num_input")).equals("")
                                                && Device.isPhoneNumber(phoneInput) && !phoneText.equals(phoneInput)) {
                                            phoneText = phoneInput;
                                            Input.clearText("faqask_user_phone_num_input");
                                            Input.commitText();
                                        }
                                    } else if (serviceView == 2) {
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
                                                    if (ticketStates[selectedTicket] != 3 && ticketStates[selectedTicket] != 4) {
                                                        if (ticketStates[selectedTicket] == 5) {
                                                            serviceFocus = 0;
                                                            Input.consumeKeys();
                                                        } else if (ticketReplyIds[selectedTicket] != 0L) {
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
                                                if (ticketStates[selectedTicket] != 3 && ticketStates[selectedTicket] != 4) {
                                                    if (ticketStates[selectedTicket] == 5) {
                                                        serviceFocus = 0;
                                                        Input.consumeKeys();
                                                    } else if (ticketReplyIds[selectedTicket] != 0L) {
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
                                                if (ticketStates[selectedTicket] != 3 && ticketStates[selectedTicket] != 4
                                                        && ticketStates[selectedTicket] != 5) {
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
                                                if (ticketStates[selectedTicket] != 3 && ticketStates[selectedTicket] != 4) {
                                                    if (ticketStates[selectedTicket] == 5) {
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
                                                if (ticketStates[selectedTicket] != 3 && ticketStates[selectedTicket] != 4) {
                                                    if (ticketReplyIds[selectedTicket] != 0L) {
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
                                        } else if (Input.isTouched(1, secondaryButtonRect[0], secondaryButtonRect[1],
                                                secondaryButtonRect[2], secondaryButtonRect[3])) {
                                            // The secondary button takes no touch for state 5
                                            // tickets, which matches key navigation never offering
                                            // it.
                                            if (ticketStates[selectedTicket] != 5) {
                                                serviceFocus = 3;
                                                Ui.consumeTouch();
                                            }
                                        } else if (Input.isTouched(1, followUpRect[0], followUpRect[1], followUpRect[2],
                                                followUpRect[3])) {
                                            if (ticketStates[selectedTicket] != 3 && ticketStates[selectedTicket] != 4
                                                    && ticketStates[selectedTicket] != 5) {
                                                serviceFocus = 2;
                                                Ui.consumeTouch();
                                            }
                                        } else if (Input.isTouched(1, urgeRect[0], urgeRect[1], urgeRect[2], urgeRect[3])
                                                && ticketStates[selectedTicket] != 3 && ticketStates[selectedTicket] != 4
                                                && ticketStates[selectedTicket] != 5 && ticketReplyIds[selectedTicket] == 0L) {
                                            // Urge is offered only for tickets without a reply id
                                            // and not in states 3, 4 or 5.
                                            serviceFocus = 4;
                                            Ui.consumeTouch();
                                        }
                                        String followUpInput;
                                        if (!(followUpInput = Input.getText("addnewques_input")).equals("")
                                                && !followUpText.equals(followUpInput)) {
                                            followUpText = followUpInput;
                                            Input.clearText("addnewques_input");
                                            Input.commitText();
                                        }
                                        // Runs every frame as well as inside the key handling
                                        // above, so the text view also updates in frames where
                                        // focus moved.
                                        TextView.update(detailView, 3);
                                    }
                                } else if (serviceTab == 1) {
                                    updateServiceQueryTab();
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
        } else if (pageState == subPageState) {
            if (updateSubPage() == 0) {
                pageState = 0;
            }
        } else if (pageState == overlayState) {
            // The overlay is closed before pageState returns to 0, so the main page never runs
            // with it still open.
            if (updateOverlay() == 0) {
                closeOverlay();
                pageState = 0;
            }
        } else if (pageState == subPageAltState) {
            if (updateSubPage() == 0) {
                pageState = 0;
            }
        } else if (pageState == detailState) {
            if (updateDetailPage() == 0) {
                pageState = 0;
            }
        } else if (pageState == replyState) {
            if (updateReplyPage() == 0) {
                pageState = 0;
            }
        } else if (pageState == batchConfirmState) {
            int dialogResult;
            // Result 0 runs the chosen batch action on batchCategory, passing -1L in place of a
            // single message id, and shows its message. Only result 1 sets pageState back to 0.
            if ((dialogResult = Ui.getDialogResult()) == 0) {
                String message = "";
                if (batchAction == 0) {
                    sendDelMsg(0, batchCategory, -1L);
                    message = Lang.get(412, "di_\u8054\u7f51\u5168\u90e8\u5220\u9664", null);
                } else if (batchAction == 1) {
                    sendDelMsg(1, batchCategory, -1L);
                    message = Lang.get(1657, "di_\u5168\u90e8\u5df2\u8bfb", null);
                }
                Ui.showMessage(message);
            } else if (dialogResult == 1) {
                pageState = 0;
            }
        }
        return 0;
    }
}
