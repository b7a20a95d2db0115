package unnamed;

public final class BattleFlow {

    private static int screenWidth = ScreenUtil.getWidth();
    private static int baseHeight = ScreenUtil.getHeight();
    /**
     * Button width: 40 plus buttonMargin on each side.
     */
    private static int buttonSize = 40 + 2 * BattleFlow.buttonMargin;

    private static short[] panelRect;
    private static short[] anchorBounds;
    private static short[] buttonRect;
    private static short[] bodyRect;
    private static byte bulkAction;
    private static byte flagC;
    private static int actionIndex;
    private static int selectedIndex;
    private static String[] itemTitles;
    private static byte[] courseTypes;
    private static long[] itemCooldowns;
    private static long[] endTimes;
    private static int cachedIndexA;
    private static int cachedIndexB;
    private static String autoFaqTitle;
    private static String detailText;
    private static String faqPhone;
    private static byte[][] dataBlocksA;
    private static String[][] nameTable;
    private static String[][] nameTableB;
    private static String activeName;
    private static short[] cancelRect;
    private static short[] gridShortsB;
    private static short[] confirmRect;
    private static boolean awaitingInput;
    private static short[] feedbackRect;
    private static String closingText;
    private static byte gridByte;
    private static String commentText;
    private static short[] csRect0;
    private static short[] csRect1;
    private static short[] csRect2;
    private static short[] commentRect;
    private static short[] backRect;
    private static short[] csRectSend;
    private static boolean busy;
    private static int highlightIndex;
    private static boolean locked;
    private static int[][] matrixInts;
    private static short[] listRect;
    private static int[] savedClip;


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
        actionIndex = 5;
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
                Painter.drawBar(confirmRect[0], confirmRect[1], 6, confirmRect[2], 0x295D, actionIndex != 3);
            } else if (courseTypes[selectedIndex] != 5) {
                Painter.drawBar(confirmRect[0], confirmRect[1], 6, confirmRect[2], 0x0A29, actionIndex != 3);
            }
        }
        if (courseTypes[selectedIndex] != 3 && courseTypes[selectedIndex] != 4 && courseTypes[selectedIndex] != 5) {
            Painter.drawBar(cancelRect[0], cancelRect[1], 6, cancelRect[2], 0x295E, actionIndex != 2);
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
        for (int row = 0; row < nameTableB[selectedIndex].length; row++) {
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
                if (actionIndex == 4) {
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
                if (actionIndex == 4) {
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
            Painter.drawBar(csRectSend[0], csRectSend[1], 6, csRectSend[2], 0x295D, actionIndex != 1);
            Painter.drawBar(backRect[0], backRect[1], 6, backRect[2], 0x9F3, actionIndex != 0);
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
            if (actionIndex == 2) {
                Painter.drawFrame(3, csRect0[0] - 5, csRect0[1] - 5, csRect0[2] + 10, csRect0[3] + 10);
            } else if (actionIndex == 3) {
                Painter.drawFrame(3, csRect1[0] - 5, csRect1[1] - 5, csRect1[2] + 10, csRect1[3] + 10);
            } else if (actionIndex == 4) {
                Painter.drawFrame(3, csRect2[0] - 5, csRect2[1] - 5, csRect2[2] + 10, csRect2[3] + 10);
            } else if (actionIndex == 5) {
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
        actionIndex = 2;
    }

    /**
     * Focus model: actionIndex -1 means nothing focused, 1 to 5 are the tabs or buttons, and 6 is
     * the list, with highlightIndex as the list row. Always returns -1, even after a touch has
     * been handled.
     */
    private static int handleInput() {
        if (Input.isKeyPressed(2)) {
            if (actionIndex == -1) {
                actionIndex = 1;
                Input.clearKeys();
            } else if (actionIndex < 6) {
                actionIndex++;
                Input.clearKeys();
                if (actionIndex == 6) {
                    highlightIndex = 0;
                }
            } else if (actionIndex == 6) {
                // pollSelection encodes a list row three ways: 0 to count-1 is the row itself,
                // 10000 or more is row + 10000, and -100 or less is -(row + 100). For example,
                // 10003 and -103 both mean row 3.
                int selection;
                if ((selection = CityIndex.pollSelection("Game_annoice", 3)) >= 0 && selection < CityIndex.itemCount("Game_annoice")) {
                    actionIndex = 6;
                    highlightIndex = selection;
                    Input.clearKeys();
                } else if (selection <= -100) {
                    actionIndex = 6;
                    highlightIndex = -selection - 100;
                    Input.clearKeys();
                } else if (selection >= 10000) {
                    actionIndex = 6;
                    highlightIndex = selection - 10000;
                    Input.clearKeys();
                }
            }
        } else if (Input.isKeyPressed(1)) {
            if (actionIndex == 6) {
                int selection;
                if ((selection = CityIndex.pollSelection("Game_annoice", 3)) >= 0 && selection < CityIndex.itemCount("Game_annoice")) {
                    actionIndex = 6;
                    highlightIndex = selection;
                    Input.clearKeys();
                } else if (selection < 0) {
                    actionIndex = 5;
                    highlightIndex = 0;
                    Input.clearKeys();
                } else if (selection <= -100) {
                    actionIndex = 6;
                    highlightIndex = -selection - 100;
                    Input.clearKeys();
                } else if (selection >= 10000) {
                    actionIndex = 6;
                    highlightIndex = selection - 10000;
                    Input.clearKeys();
                }
            } else if (actionIndex > 1) {
                actionIndex--;
                Input.clearKeys();
            } else if (actionIndex < 1) {
                actionIndex = 1;
                Input.clearKeys();
            }
        }
        String listName = new StringBuilder().append("Game_annoice").toString();
        int selection;
        // Runs every call, whatever key was pressed, so a touch on the list moves focus to it even
        // without key input.
        if ((selection = CityIndex.pollSelection("Game_annoice", 3)) >= 10000) {
            actionIndex = 6;
            highlightIndex = selection - 10000;
            Input.clearKeys();
            Painter.requestRepaint();
        } else if (selection <= -100) {
            highlightIndex = -selection - 100;
            actionIndex = 6;
            Input.clearKeys();
        }
        // The touch areas come from matrixInts in layoutOptions. Area i gives actionIndex i + 1,
        // and only the first hit counts.
        for (int i = 0; i < 5; i++) {
            if (Input.isTouchedIn(1, matrixInts[i][0], matrixInts[i][1], matrixInts[i][2], matrixInts[i][3])) {
                actionIndex = i + 1;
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
        actionIndex = -1;
        flagC = 0;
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

}
