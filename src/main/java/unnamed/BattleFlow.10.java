package unnamed;

public final class BattleFlow {

    // ===== 布局参数 =====
    private static int SPACING = TextPainter.lineHeight();
    private static int rowHeight = UiFrame.buttonHeight(8);
    /**
     * Integer arithmetic scales the padding with screen width: 240 gives 5 and 480 gives 10. BTN_W
     * and POPUP_H read this value, so they must stay declared after it, or Java rejects the
     * forward reference.
     */
    private static int BTN_PAD = 5 * screenWidth / 240;
    /**
     * Stays 0 until layoutBattle or showProcessScreen computes it from the current area width.
     */
    private static int contentWidth = 0;
    private static int POPUP_MIN_HEIGHT = 0;
    /**
     * With a padding of 5 this gives 50; the process and result screens use it to size and place
     * their small buttons.
     */
    private static int BTN_W = 40 + 2 * BTN_PAD;
    /**
     * With a padding of 5 this gives 70. The two wide buttons on the result screen add 30 to it.
     */
    private static int POPUP_H = 60 + 2 * BTN_PAD;

    private static short[] listRect;
    private static short[] titleRect;
    private static byte listFocus;
    private static short[] summaryRect;
    private static short[] spoilsRect;
    private static short[] generalsRect;
    private static byte pageFocus;
    private static boolean dataReady;
    private static byte menuIndex;
    private static byte menuFocus;
    private static short[] loseRect;
    public static String[] texts;
    public static byte[] selectedIndices;
    public static byte[] issueFlowBytes;
    public static String[] messageList;
    public static boolean active;

    // ===== 当前战报 =====
    private static int reportIndex;
    static long altBattleTime;
    private static short[] returnButtonRect;
    private static byte returnFocus;
    private static byte viewMode;
    private static String processText;
    private static byte processFocus;
    private static byte processSource;
    private static short[] detailRect;
    private static byte popupMode;
    private static byte btnPos;
    private static short detailHeight;
    /**
     * One pair of image ids per tab. showBattleResult reads the rows in order, so the row count
     * must cover its tab loop.
     */
    private static short[][] tabImages = {{2385, 2384}, {2389, 2388}, {2357, 2356}};
    private static byte enemyLoseFocus;
    private static byte enemyLoseTab;
    private static int enemyEneLoseFocus;
    private static int enemyEneLoseTab;

    // ===== 战报列表数据 =====
    private static String[][] reportTitles;
    private static long[][] reportTimes;
    private static String[] targetNames;
    private static String[] resultNames;
    private static String[][] capturedGenerals;
    private static String[][] captureRewards;
    private static int[] killCounts;
    private static int[] lossCounts;
    private static String[] spoilsTexts;
    private static String[][] generalInfos;
    private static String[] resultTexts;

    // ===== 单条战报数据 =====
    private static String singleTarget;
    private static String singleResult;
    private static String[] singleCaptured;
    private static String[] singleRewards;
    private static int singleKills;
    private static int singleLosses;
    private static String singleSpoils;
    private static String[] singleGenerals;
    private static boolean singleReport = false;

    // ===== 战斗过程分页 =====
    private static int pageCount;
    private static int currentPage;
    private static int lineCount;
    private static int linesPerPage;
    private static String[] processLines;


    //================== 核心渲染 ==================
    static void drawBattle() {
        // 第1步：渲染战报基础信息区域
        if (viewMode == 0) {

            UiFrame.drawPanel(6, UiFrame.areaX + 1, UiFrame.areaY, UiFrame.areaWidth - 2, 60);//绘制上方标题栏
            UiFrame.drawBar(UiFrame.areaX, UiFrame.areaY, 9, UiFrame.areaWidth, 2911, false);
            TabStrip.draw("battle"); //绘制标签页

            ButtonList.draw("battle", btnPos == 1, true); //显示按钮

            // Any non-zero value other than 1 or 2, such as the -1 set by showBattleResult, draws
            // nothing past the buttons.
            if (popupMode != 0) {
                if (popupMode == 1) {
                    UiFrame.drawPanel(5, detailRect[0], detailRect[1], detailRect[2], detailHeight);
                    int buttIndex = detailRect[0] + 5;
                    int downIndex = detailRect[1] + 5;
                    // Single-report mode reads the single* fields. List mode indexes the arrays by
                    // reportIndex. A null value means retrieval failed, and an empty string means
                    // there are no spoils.
                    if (singleReport) {
                        if (singleSpoils != null) {
                            if (singleSpoils.equals("")) {
                                UiFrame.drawText(LocalText.get(1719, "di_\u63d0\u793a\u65e0\u6218\u5229\u54c1", null), buttIndex,
                                        detailRect[1] + 5, 0, 13421772);
                            } else {
                                TextPainter.setColor(13421772);
                                TextPainter.drawWrapped(singleSpoils, buttIndex, detailRect[1] + 5, buttIndex, downIndex, detailRect[2] - 10, detailHeight - 10);
                            }
                        } else {
                            UiFrame.drawText(LocalText.get(1406, "di_\u5185\u5bb9\u53d6\u5931\u8d25", null), buttIndex, detailRect[1] + 5, 0, 13421772);
                        }
                    } else {
                        if (spoilsTexts == null || spoilsTexts[reportIndex] == null) {
                            UiFrame.drawText(LocalText.get(1406, "di_\u5185\u5bb9\u53d6\u5931\u8d25", null), buttIndex, detailRect[1] + 5, 0, 13421772);
                        } else if (spoilsTexts[reportIndex].equals("")) {
                            UiFrame.drawText(LocalText.get(1719, "di_\u63d0\u793a\u65e0\u6218\u5229\u54c1", null), buttIndex, detailRect[1] + 5, 0, 13421772);
                        } else {
                            TextPainter.setColor(13421772);
                            TextPainter.drawWrapped(spoilsTexts[reportIndex], buttIndex, detailRect[1] + 5, buttIndex, downIndex, detailRect[2] - 10, detailHeight - 10);
                        }
                    }
                } else if (popupMode == 2) {
                    drawBattleGenes();
                }
                return;
            }
            UiFrame.drawPanel(5, detailRect[0], detailRect[1], detailRect[2] + 5, detailHeight);
            ScrollArea.drawBar("battledetail", detailRect[2] + UiFrame.areaX + 3, detailRect[1], detailHeight); //滚动条
            short scrollY = ScrollArea.state("battledetail")[5];
            int[] clip = TextPainter.getClip();
            TextPainter.setClip(detailRect[0], detailRect[1] + 5, detailRect[2] + 5, detailHeight - 10);
            // Rows from index 3 on step by the taller of line height and button height. Each row
            // is placed at i times its step, not at a running total. With SPACING 16 and rowHeight
            // 20, rows land at 0, 16, 32, 60, 80, 100, 120.
            int dw = SPACING > rowHeight ? SPACING : rowHeight;
            int buttIndex = detailRect[0] + 5;
            // Subtracting the scroll offset moves the text up. The clip set above hides whatever
            // scrolls out of the panel.
            int downIndex = detailRect[1] + 5 - scrollY;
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
            if (singleReport) {
                values = new String[] {
                        UiFrame.formatTime(ArenaMenu.getRecordValue(altBattleTime)),
                        (!(singleTarget != null) || singleTarget.equals("")) ? string : singleTarget,
                        (!(singleResult != null) || singleResult.equals("")) ? string : singleResult,
                        (singleCaptured == null) ? string
                                : new StringBuffer().append(singleCaptured.length).append("").toString(),
                        (singleRewards == null) ? string
                                : new StringBuffer().append(singleRewards.length).append("").toString(),
                        (!(singleTarget != null) || singleTarget.equals("")) ? string
                                : new StringBuffer().append(singleKills).append("").toString(),
                        (!(singleTarget != null) || singleTarget.equals("")) ? string
                                : new StringBuffer().append(singleLosses).append("").toString() };
            } else {
                // Kills and losses are shown only when the target name for this index exists.
                // killCounts and lossCounts must then be non-null and at least reportIndex + 1
                // long.
                values = new String[] {
                        (reportTimes == null || reportTimes[0] == null) ? string : UiFrame.formatTime(reportTimes[0][reportIndex]),
                        (!(targetNames != null)
                                || targetNames[reportIndex] == null) ? string
                                : targetNames[reportIndex],
                        (!(resultNames != null)
                                || resultNames[reportIndex] == null) ? string
                                : resultNames[reportIndex],
                        (!(capturedGenerals != null)
                                || capturedGenerals[reportIndex] == null) ? string
                                : new StringBuffer().append(capturedGenerals[reportIndex].length).append("").toString(),
                        (!(captureRewards != null)
                                || captureRewards[reportIndex] == null) ? string
                                : new StringBuffer().append(captureRewards[reportIndex].length).append("").toString(),
                        (!(targetNames != null)
                                || targetNames[reportIndex] == null) ? string
                                : new StringBuffer().append(killCounts[reportIndex]).append("").toString(),
                        (!(targetNames != null)
                                || targetNames[reportIndex] == null) ? string
                                : new StringBuffer().append(lossCounts[reportIndex]).append("").toString() };
            }

            for (int i = 0; i < labels.length; i++) {
                int headY = SPACING;
                if (i >= 3) {
                    headY = dw;
                }
                UiFrame.drawText(labels[i], buttIndex, downIndex + i * headY, 0, 13421772);
                UiFrame.drawText(values[i], buttIndex + TextPainter.stringWidth(labels[i]), downIndex + i * headY, 0, 8321219);
            }
            ButtonList.draw("battledetail", btnPos == 0, false);
            // The clip is restored before drawing the ornament. It sits 28 pixels above the panel
            // and would be cut off by the panel clip.
            TextPainter.setClip(clip[0], clip[1], clip[2], clip[3]);
            Ornament.draw(detailRect[0] + detailRect[2] - 21, detailRect[1] - 28);
            return;
        } //显示战斗过程
        if (viewMode == 1) {
            drawResultText();
            return;
        } //显示结果详情
        if (viewMode == 2) {
            TitleBar.show((short) 2921);
            int buttIndex = UiFrame.areaX + 5;
            int downIndex = UiFrame.contentY + 5;
            UiFrame.drawPanel(5, buttIndex, downIndex, contentWidth, 2 * SPACING + 6);
            if (singleReport) {
                UiFrame.drawText(ArenaMenu.getRecordName(altBattleTime), buttIndex + 5, downIndex + 5, 0, 16383799);
                UiFrame.drawText(UiFrame.formatTime(ArenaMenu.getRecordValue(altBattleTime)), buttIndex + 5, downIndex + 5 + SPACING, 0,
                        16383799);
            } else {
                // In list mode reportTitles[0], reportTimes[0] and resultTexts must be non-null
                // and hold reportIndex; this branch does not check them.
                UiFrame.drawText(reportTitles[0][reportIndex], buttIndex + 5, downIndex + 5, 0,
                        16383799);
                UiFrame.drawText(UiFrame.formatTime(reportTimes[0][reportIndex]), buttIndex + 5, downIndex + 5 + SPACING, 0, 16383799);
            }
            // This skips the header panel (2 * SPACING + 6) plus a 5 pixel gap.
            int downIndex2 = downIndex + (2 * SPACING + 11);
            UiFrame.drawPanel(5, buttIndex, downIndex2, contentWidth, POPUP_MIN_HEIGHT);
            ScrollArea.drawBar("battle", buttIndex + contentWidth - 5, downIndex2 + 3,
                    POPUP_MIN_HEIGHT - 6);
            if (singleReport) {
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
                            contentWidth - 20, POPUP_MIN_HEIGHT - 10);
                }
            } else if (resultTexts[reportIndex] == null) {
                UiFrame.drawLabel(LocalText.get(133, "di_\u5185\u5bb9\u83b7\u53d6", null), buttIndex + 5, downIndex2 + 5,
                        8321219, 0, 0);
            } else if (resultTexts[reportIndex].equals("")) {
                UiFrame.drawLabel(LocalText.get(1663, "di_\u65e0\u6218\u5f79\u7ed3\u679c", null), buttIndex + 5,
                        downIndex2 + 5, 8321219, 0, 0);
            } else {
                TextPainter.setColor(8321219);
                TextPainter.drawWrapped(resultTexts[reportIndex], buttIndex + 5,
                        downIndex2 - ScrollArea.state("battle")[5] + 5,
                        buttIndex + 5, downIndex2 + 5,
                        contentWidth - 20, POPUP_MIN_HEIGHT - 10);
            }
            UiFrame.drawBar(returnButtonRect[0], returnButtonRect[1], 8, returnButtonRect[2], 2547,
                    returnFocus == 1);
            return;
        }
        if (viewMode == 3) {
            UiFrame.drawPanel(6, UiFrame.areaX + 1, UiFrame.areaY, UiFrame.areaWidth - 2, 60);
            UiFrame.drawBar(UiFrame.areaX, UiFrame.areaY, 9, UiFrame.areaWidth, 3132, false);
            TabStrip.draw("enemylose");
            if (enemyLoseTab == 0) {
                drawEnemyLose();
            } else if (enemyLoseTab == 1) {
                drawOwnUnits();
            }
            ButtonList.draw("enemylose", enemyLoseFocus == 1, true);
            return;
        }
        if (viewMode == 4) {
            UiFrame.drawPanel(6, UiFrame.areaX + 1, UiFrame.areaY, UiFrame.areaWidth - 2, 60);
            UiFrame.drawBar(UiFrame.areaX, UiFrame.areaY, 9, UiFrame.areaWidth, 3107, false);
            TabStrip.draw("enemyEnelose");
            ButtonList.draw("enemyEnelose", enemyEneLoseFocus == 1, true);
            if (enemyEneLoseTab == 0) {
                drawEnemyGene();
                return;
            }
            if (enemyEneLoseTab == 1) {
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
        contentWidth = UiFrame.areaWidth - 5 - 5;
        // The height left after margins, the return button row and the two-line header. With
        // contentHeight 260, rowHeight 20 and SPACING 16: 260 - 20 - 20 - 38 = 182.
        int gh = UiFrame.contentHeight - 20 - rowHeight - (2 * SPACING + 6);
        POPUP_MIN_HEIGHT = gh;
        int qy = UiFrame.areaY + UiFrame.areaHeight - 5 - rowHeight;
        returnButtonRect = new short[]{(short) (UiFrame.areaX + UiFrame.areaWidth - 5 - BTN_W), (short) qy, (short) BTN_W, (short) rowHeight};
        short[] ph = {(short) (UiFrame.areaX + 5), (short) (UiFrame.contentY + 10 + (6 + 2 * SPACING) + 5), (short) contentWidth,
                (short) (gh - 10)};
        // The process screen also uses the "battle" scroll area, so it is rebuilt here before the
        // result text is measured into it.
        ScrollArea.reset("battle");
        ScrollArea.create("battle", ph);
        // A null result leaves the scroll content unset. drawBattle then shows the loading label
        // instead of text.
        if (singleReport) {
            if (singleResult != null) {
                int height = UiFrame.wrappedHeight(singleResult, contentWidth - 30);
                ScrollArea.setContent("battle", contentWidth - 10, height);
            }
        } else if (resultTexts[reportIndex] != null) {
            int height = UiFrame.wrappedHeight(resultTexts[reportIndex], contentWidth - 30);
            ScrollArea.setContent("battle", contentWidth - 10, height);
        }
        returnFocus = 1;
    }

    public static void showProcessScreen(int index) {
        processSource = (byte) index;
        contentWidth = UiFrame.areaWidth - 5 - 5;
        // The reserved space leaves room for two rows of buttons below the text.
        POPUP_MIN_HEIGHT = UiFrame.contentHeight - 20 - 2 * rowHeight;
        String listName = "process";
        String[] btnNames = { "process_war", "process_up", "process_page", "process_down", "process_return" };
        ButtonList.reset(listName, true);
        Buttons.define(btnNames[0], 8, 3136, 3136, "", POPUP_H);
        Buttons.define(btnNames[1], 8, 2612, 2612, "", BTN_W);
        Buttons.define(btnNames[2], 8, -1, -1, "0/0", BTN_W);
        Buttons.define(btnNames[3], 8, 2617, 2617, "", BTN_W);
        Buttons.define(btnNames[4], 8, 2547, 2547, "", BTN_W);
        // Positions are added only when the list is empty, so repeated entry does not stack
        // duplicate buttons.
        if (ButtonList.count(listName) == 0) {
            // The gap between the four bottom buttons. With areaWidth 240 and BTN_W 50: (240 - 200
            // - 10) / 3 = 10, so the buttons start at +5, +65, +125 and +185.
            int finish = (UiFrame.areaWidth - 4 * BTN_W - 10) / 3;
            int aid = UiFrame.areaHeight + UiFrame.areaY - 5 - rowHeight;
            ButtonList.add(listName, btnNames[0], UiFrame.areaX + 5,
                    UiFrame.areaY + UiFrame.areaHeight - 10 - 2 * rowHeight);
            ButtonList.add(listName, btnNames[1], UiFrame.areaX + 5, aid);
            ButtonList.add(listName, btnNames[2], UiFrame.areaX + 5 + BTN_W + finish, aid);
            ButtonList.add(listName, btnNames[3], UiFrame.areaX + 5 + 2 * (finish + BTN_W), aid);
            ButtonList.add(listName, btnNames[4], UiFrame.areaX + UiFrame.areaWidth - 5 - BTN_W, aid);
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
                new short[] { (short) (UiFrame.areaX + 5), (short) (UiFrame.contentY + 10), (short) contentWidth, (short) (POPUP_MIN_HEIGHT - 10) });
        // The loading text is the marker for a page with no lines yet. Page navigation checks for
        // this prefix to decide whether to ask for the page.
        processText = LocalText.get(133, "di_\u5185\u5bb9\u83b7\u53d6", null);
        Buttons.setLabel("process_page", new StringBuffer().append(currentPage).append("/").append(pageCount).toString());
        if (processLines == null) {
            return;
        }
        // Pages are 1-based. With linesPerPage 10 and lineCount 25, page 3 covers lines 20 to 24
        // and page 4 returns early. Page 0 gives a negative start, so the loading text stays.
        int end = index * linesPerPage > lineCount ? lineCount : index * linesPerPage;
        int start = (index - 1) * linesPerPage;
        if (start > lineCount) {
            return;
        }
        if (start >= 0) {
            String results = "";
            // Null lines are skipped and every kept line ends with a newline. If every line is
            // null, the loading text stays.
            for (int i = start; i < end; i++) {
                if (processLines[i] != null) {
                    results = new StringBuffer().append(results).append(processLines[i]).append("\n").toString();
                }
            }
            if (!results.equals("")) {
                processText = results;
            }
        }
        int height = UiFrame.wrappedHeight(processText, contentWidth - 20);
        ScrollArea.setContent("battle", contentWidth - 10, height);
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
                TargetView.openTargetDetail(altBattleTime, 4);
            } else if (selectIndex == 1) {
                if (currentPage > 1) {
                    // The decrement and increment happen before showPage so that its page label is
                    // current.
                    showPage(--currentPage);
                    // A fetch is requested only when the page came back as the loading text.
                    // processSource picks which report source to ask.
                    if (processText.startsWith(LocalText.get(133, "di_\u5185\u5bb9\u83b7\u53d6", null))) {
                        if (processSource == 0) {
                            requestProcessPage(altBattleTime, currentPage);
                        } else if (processSource == 1) {
                            EnemyReports.requestProcessPage(altBattleTime, currentPage);
                        }
                    }
                }
            } else if (selectIndex == 2) {
                String label = LocalText.get(115, "di_\u6807\u9898\u8f93\u5165\u9875\u7801", null);
                String value = new StringBuffer().append(currentPage).append("").toString();
                KeyInput.openTextBox("compage", label, value, 0, 1, 5, 1, false);
            } else if (selectIndex == 3) {
                if (currentPage < pageCount) {
                    showPage(++currentPage);
                    if (processText.startsWith(LocalText.get(133, "di_\u5185\u5bb9\u83b7\u53d6", null))) {
                        if (processSource == 0) {
                            requestProcessPage(altBattleTime, currentPage);
                        } else if (processSource == 1) {
                            EnemyReports.requestProcessPage(altBattleTime, currentPage);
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
            if (page >= 1 && page <= pageCount) {
                currentPage = page;
                if (processSource == 0) {
                    // The fetch is requested before showPage, and unlike the arrow buttons it is
                    // requested whether or not lines are already cached.
                    requestProcessPage(altBattleTime, currentPage);
                } else if (processSource == 1) {
                    EnemyReports.requestProcessPage(altBattleTime, currentPage);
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
        UiFrame.drawPanel(5, n, buttIndex, contentWidth, POPUP_MIN_HEIGHT);
        ScrollArea.drawBar("battle", n + contentWidth - 5, buttIndex + 3,
                POPUP_MIN_HEIGHT - 6);
        if (processText == null) {
            UiFrame.drawLabel(LocalText.get(133, "di_\u5185\u5bb9\u83b7\u53d6", null), n + 5, buttIndex + 5, 8321219, 0, 0);
        } else if (processText.equals("")) {
            UiFrame.drawLabel(LocalText.get(1663, "di_\u65e0\u6218\u5f79\u7ed3\u679c", null), n + 5, buttIndex + 5, 8321219,
                    0, 0);
        } else {
            short z = ScrollArea.state("battle")[5];
            TextPainter.setColor(8321219);
            TextPainter.drawWrapped(processText, n + 5, buttIndex - z + 5,
                    n + 5, buttIndex + 5, contentWidth - 20, POPUP_MIN_HEIGHT - 10);
        }
        ButtonList.draw("process", processFocus == 1, true);
    }

    private static void showBattleResult() {
        // The tab strip images take up the top of the content area, so the detail panel starts
        // below them.
        int upPage = ImageStore.frameHeight(1876, 0);
        detailRect = new short[] { (short) (UiFrame.areaX + 5), (short) (UiFrame.contentY + upPage + 5),
                (short) (UiFrame.areaWidth - 15), (short) (UiFrame.contentHeight - upPage - 5 - 5) };
        // This leaves room for the two button rows under the detail panel.
        detailHeight = (short) (detailRect[3] - 2 * rowHeight - 10);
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
        popupMode = -1;
        ButtonList.reset(listName, true);
        Buttons.define(btnNames[0], 8, 2921, 2921, null, POPUP_H + 30);
        Buttons.define(btnNames[1], 8, 2857, 2857, null, POPUP_H + 30);
        Buttons.define(btnNames[2], 8, 2643, 2643, "\u5220\u9664", BTN_W);
        Buttons.define(btnNames[3], 8, 2547, 2547, "\u8fd4\u56de", BTN_W);
        if (ButtonList.count(listName) == 0) {
            int qy = UiFrame.areaY + UiFrame.areaHeight - 10 - 2 * rowHeight;
            // With areaWidth 240, POPUP_H 70 and BTN_W 50: (240 - 10 - 200) / 2 = 15. The delete
            // button then sits at +120 and the return button at +185.
            int gaps = (UiFrame.areaWidth - 10 - (POPUP_H + 30 + 2 * BTN_W)) / 2;
            ButtonList.add(listName, btnNames[0], UiFrame.areaX + 5, qy);
            ButtonList.add(listName, btnNames[1], UiFrame.areaX + 5, qy + 5 + rowHeight);
            if (singleReport) {
                // The delete button is still added, but off-screen to the left. The list then
                // keeps four entries, and the return button stays at index 3 in both modes.
                ButtonList.add(listName, btnNames[2], -BTN_W, rowHeight);
            } else {
                ButtonList.add(listName, btnNames[2], UiFrame.areaX + 5 + POPUP_H + 30 + gaps, qy + 5 + rowHeight);
            }
            ButtonList.add(listName, btnNames[3], UiFrame.areaX + UiFrame.areaWidth - 5 - BTN_W, qy + 5 + rowHeight);
        }
        // Selects index 1. btnPos 1 gives the "battle" button row focus, while 0 gives it to the
        // detail buttons and the generals list.
        ButtonList.setSelected(listName, 1);
        btnPos = 1;
    }

    private static void handleBattleDetail() {
        byte qa = ButtonList.selectedIndex("battledetail");
        if (qa == 0) {
            viewMode = 4;
            initEnemyEneLose();
        } else if (qa == 1) {
            viewMode = 3;
            initEnemyLose();
        } else if (qa == 2) {
            viewMode = 4;
            initEnemyEneLose();
            // Same views as 0 and 1, but the tab index is cleared to -1 and the strip is set to
            // tab 1. With -1, drawBattle draws neither tab body until the index is updated.
            enemyEneLoseTab = -1;
            TabStrip.select("enemyEnelose", 1);
        } else if (qa == 3) {
            viewMode = 3;
            initEnemyLose();
            enemyLoseTab = -1;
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
                boolean focus = ItemList.selected(tag) == i && btnPos == 0;
                UiFrame.drawPanel(5, x, y + p - scrollY, w, itemHeight);

				int TextY = y - scrollY + p;
                String toolTip;
				// singleGenerals, or generalInfos[reportIndex], needs at least as many entries as
				// the list has items.
				toolTip = singleReport ? singleGenerals[i] : generalInfos[reportIndex][i];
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

}
