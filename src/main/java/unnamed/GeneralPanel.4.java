package unnamed;

/**
 * Holds the state and drawing for the general list, the general detail view, the recruit list
 * layout and the prison view. Everything is static, so each view exists once and is shared by all
 * callers.
 */
public final class GeneralPanel {
    private static int screenWidth = Display.getWidth();
    private static int screenHeight = Display.getHeight();
    private static int lineHeight = TextMetrics.getFontHeight();
    /**
     * The margin scales with screen width at 3 px per 240 px. A width of 480 gives 6, and widths
     * under 80 give 0 because of integer division.
     */
    private static int margin = 3 * GeneralPanel.screenWidth / 240;
    /**
     * Starts at 3 px per 320 px of height, e.g. 640 gives 6. openGeneralList and onGeneralSelected
     * overwrite it with their own formulas.
     */
    private static int cellHeight = 3 * GeneralPanel.screenHeight / 320;
    private static int panelWidth = 0;
    private static int panelHeight = 0;
    private static int listHeight = 0;
    private static int buttonHeight = Painter.getFrameHeight(8);
    /**
     * With a margin of 6 this is 52 px. It is the width of the standard bottom buttons.
     */
    private static int buttonWidth = 40 + 2 * GeneralPanel.margin;
    /**
     * This is also used as the width of the wide buttons: back, center, and the prison rescue and
     * give-up buttons.
     */
    private static int rowHeight = 60 + 2 * GeneralPanel.margin;
    static byte mode = 0;
    private static byte listKind;
    public static long[] generalIds;
    private static String[] generalNames;
    private static short[] headIcons;
    private static String[] jobNames;
    private static int[] levels;
    private static int[][] generalStats;
    private static short headFrameIcon = 2126;
    private static long[] itemIds;
    static int cityIndex;
    static long fiefId;
    static byte phase;
    static int actionCode;
    private static boolean busy = false;
    /**
     * Index 0 is the key of the command popup built in onGeneralSelected.
     */
    private static String[] popupKeys = {"general_commmandlist_popup", "General_SURE_CANCEL", "General_AdvanceOneLoyal"};
    static String responseKey = "responsing";
    static int selectedIndex;
    private static int focusArea;
    private static int generalStatus;
    private static short[] listRect;
    private static short[] buttonRect;
    static String generalTabKey = "generalTabName";
    private static byte layout = 0;
    private static int hoverIndex;
    private static short[] cancelRect;
    private static short[] confirmRect;
    private static short[] batchRect;
    private static short[] backRect;
    private static short[] closeRect;
    private static short[] centerRect;
    private static boolean dataReady;
    private static byte subMode;
    private static String generalName;
    private static byte jobType;
    private static byte generalLevel;
    private static boolean isFamous;
    private static short[] abilities;
    private static short portraitId;
    public static long prisonerId;
    private static byte prisonMode;
    public static byte prisonState;
    private static byte prisonSubMode;
    private static int troopIndex;
    private static int[] colorValues = {13879753, 12765440, 13244697, 10692264, 16737792};
    private static short auxValue;
    private static String[] cachedNames;
    private static short[] cachedIcons;
    private static byte[] cachedFlags;
    private static long[] cachedIds;

    /**
     * Clears the lists and the cached arrays, so the next open has to fill them again.
     */
    public static void releaseCache() {
        releaseLists();
        cachedNames = null;
        cachedIcons = null;
        cachedFlags = null;
        cachedIds = null;
    }

    /** A result ending in "2" is a chosen command, one ending in "1" is a pending response. */
    static String readCommandResult(String name) {
        // Cleared on every call, so it only holds a pending response from the latest poll.
        responseKey = "";
        String result;
        if ((result = ButtonBar.pollResult(name, 3)).endsWith("2")) {
            // Strips the one-character marker, so "x2" becomes "x".
            return result.substring(0, result.length() - 1);
        }
        if (result.endsWith("1")) {
            responseKey = result;
            return result;
        }
        // Returned when nothing was chosen and nothing is pending.
        return "no";
    }

    /**
     * Loads the generals for the mode and resets the selection and focus to the first row. The
     * frame rectangles are built only while contentRect is null and are reused after that.
     */
    static void openGeneralList(byte newMode) {
        loadGenerals(newMode);
        cellHeight = 3 * screenHeight / 240;
        selectedIndex = 0;
        focusArea = 0;
        if (WindowFrame.contentRect == null) {
            int frameHeight = screenHeight;
            int frameWidth;
            // The frame is the screen width minus 20, but never under 240. A 480 px screen gives
            // 460, and a 240 px screen gives 240 with x at 0.
            if ((frameWidth = screenWidth - 20) < 240) {
                frameWidth = 240;
            }
            // The frame is centered. Its height is the full screen, so y is always 0.
            WindowFrame.frameRect = new short[]{(short) ((screenWidth - frameWidth) / 2), (short) ((screenHeight - frameHeight) / 2),
                    (short) frameWidth, (short) frameHeight};
            // Insets are 10 px on each side, 35 px at the top and 70 px in total height. A 460x640
            // frame gives 440x570.
            WindowFrame.innerRect = new short[]{(short) (WindowFrame.frameRect[0] + 10), (short) (WindowFrame.frameRect[1] + 35),
                    (short) (WindowFrame.frameRect[2] - 20), (short) (WindowFrame.frameRect[3] - 70)};
            // The content area sits another 5 px in and below the title, and is 10 px smaller plus
            // the title height.
            WindowFrame.contentRect = new short[]{(short) (WindowFrame.innerRect[0] + 5),
                    (short) (WindowFrame.innerRect[1] + WindowFrame.titleHeight + 5), (short) (WindowFrame.innerRect[2] - 10),
                    (short) (WindowFrame.innerRect[3] - WindowFrame.titleHeight - 10)};
        }
        listRect = WindowFrame.contentRect;
        ListWidget.prepare(generalTabKey);
        // Rows are added only when setBounds returns 0, one 60 px row per general id.
        if (ListWidget.setBounds(generalTabKey, listRect) == 0) {
            for (int row = 0; row < generalIds.length; row++) {
                ListWidget.addRow(generalTabKey, 60);
            }
        }
        // Entry 3 of the list state shrinks by one button height, which keeps the list clear of
        // the button row below it.
        ListWidget.getState(generalTabKey)[3] -= Painter.getFrameHeight(8);
        // The button is 80 px wide and right-aligned with a 2 px gap. It sits cellHeight plus its
        // own height above the bottom of innerRect.
        buttonRect = new short[]{(short) (WindowFrame.innerRect[0] + WindowFrame.innerRect[2] - 80 - 2),
                (short) (WindowFrame.innerRect[1] + WindowFrame.innerRect[3] - cellHeight - Painter.getFrameHeight(8)), 80,
                (short) Painter.getFrameHeight(8)};
    }

    /**
     * Mode 0 lists this fief's generals and mode 1 lists all generals, both with kind 0. Mode 2
     * lists this fief's kind 1 generals. Any other mode keeps the previous generalIds.
     */
    static void loadGenerals(byte newMode) {
        mode = newMode;
        if (newMode == 0) {
            generalIds = GeneralCache.getGeneralIds(fiefId, 0);
            listKind = 0;
        } else if (mode == 1) {
            generalIds = GeneralCache.getAllGeneralIds(0);
            listKind = 0;
        } else if (mode == 2) {
            generalIds = GeneralCache.getGeneralIds(fiefId, 1);
            listKind = 1;
        }
        int length;
        // All per-row arrays share generalIds' length and are indexed by list row, not by cache
        // index.
        generalNames = new String[length = generalIds.length];
        headIcons = new short[length];
        generalStats = new int[length][4];
        jobNames = new String[length];
        levels = new int[length];
        for (int row = 0; row < length; row++) {
            // The list row and the cache position differ, so each row looks up its cache index.
            int index = GeneralCache.indexOf(listKind, generalIds[row]);
            headIcons[row] = GeneralCache.getHeadIcon(listKind, index);
            generalNames[row] = GeneralCache.getName(listKind, index);
            jobNames[row] = GeneralCache.getJobName(listKind, index);
            levels[row] = GeneralCache.getLevel(listKind, index);
            // The stat columns are 0 force, 1 intellect, 2 leadership and 3 breakout.
            generalStats[row][0] = GeneralCache.getForce(listKind, index);
            generalStats[row][1] = GeneralCache.getIntellect(listKind, index);
            generalStats[row][2] = GeneralCache.getLeadership(listKind, index);
            generalStats[row][3] = GeneralCache.getBreakout(listKind, index);
        }
    }

    /**
     * Returns 1 when the button or a row was tapped, 2 to leave the list, 3 on key 2 while the
     * button has focus, and 0 otherwise. focusArea 0 means the list and 1 means the button.
     */
    static int updateGeneralList() {
        boolean confirm = false;
        // A tap on the button is handled before the list is polled, and the input is consumed so
        // the list does not see it.
        if (KeyInput.isPointerIn(1, buttonRect[0], buttonRect[1], buttonRect[2], buttonRect[3])) {
            focusArea = 1;
            Painter.playClick();
            KeyInput.clear();
            return 1;
        }
        if (focusArea != 0) {
            if (KeyInput.isPressed(2)) {
                return 3;
            }
            if (KeyInput.isPressed(1)) {
                // With no generals there is no row to move to, so key 1 leaves the list instead.
                if (generalIds.length == 0) {
                    return 2;
                }
                focusArea = 0;
                KeyInput.clear();
            } else if (KeyInput.isPressed(65536)) {
                confirm = true;
            }
        }
        // An empty list keeps focus on the button.
        if (generalIds.length == 0) {
            focusArea = 1;
        } else {
            if ((selectedIndex = ListWidget.poll(generalTabKey, 3)) == -1) {
                selectedIndex = 0;
                return 2;
            }
            // the list reports a confirmed row as index + 10000 and a tapped row as -(index + 100)
            if (selectedIndex == generalIds.length) {
                if (--selectedIndex < 0) {
                    selectedIndex = 0;
                }
                focusArea = 1;
            } else if (selectedIndex >= 10000) {
                selectedIndex -= 10000;
                confirm = true;
            } else if (selectedIndex <= -100) {
                selectedIndex = -selectedIndex - 100;
                focusArea = 0;
                return 1;
            }
        }
        if (confirm) {
            // confirm is set either by key 65536 while the button has focus or by a confirmed row.
            onGeneralSelected();
        }
        return 0;
    }

    static void onGeneralSelected() {
        // Focus on the button opens the recruit list at row 0.
        if (focusArea == 1) {
            openRecruitList(0);
            Painter.showToast(I18n.get(51, "di_\u63d0\u793a\u62db\u52df\u5c06\u9886", null));
            return;
        }
        if (focusArea == 0) {
            WindowFrame.activePanel = 4;
            int index = GeneralCache.indexOf(listKind, generalIds[selectedIndex]);
            // Status 3 opens the prison view in mode 0 instead of the command popup.
            if (GeneralCache.getStatus(listKind, index) == 3) {
                Screen.needsRedraw = true;
                openPrison(generalIds[selectedIndex], 0);
                phase = 26;
            } else {
                Painter.initPopupButtons(buttonKeys, iconPairs, margin);
                phase = 0;
                cellHeight = 960 / screenHeight;
                // The popup fits five entries. Each entry is a frame-7 height plus cellHeight plus
                // 5 px.
                int popupHeight = 5 * (Painter.getFrameHeight(7) + cellHeight + 5);
                int popupWidth = 50 + 2 * margin + 10;
                ButtonBar.create(popupKeys[0], false);
                // Popup items are added only when setBounds returns 0.
                if (ButtonBar.setBounds(popupKeys[0], (screenWidth - popupWidth) / 2, (screenHeight - popupHeight) / 2,
                        popupWidth, popupHeight) == 0) {
                    int generalIndex = GeneralCache.indexOf(listKind, generalIds[selectedIndex]);
                    generalStatus = GeneralCache.getStatus(listKind, generalIndex);
                    troopIndex = ArmyData.findArmy(GeneralCache.getArmyId(listKind, generalIndex));
                    int available = FiefStore.countAvailable(cityIndex, troopIndex);
                    // Any non-zero status gives items 1, 0 and 4, and status 2 also gets item 22
                    // first. Status 0 gets item 3 only when the general's army is found and
                    // FiefStore reports more than 0 available for it, followed by items 2, 1, 0
                    // and 4.
                    if (generalStatus != 0) {
                        if (generalStatus == 2) {
                            ButtonBar.addItem(popupKeys[0], buttonKeys[22]);
                        }
                        ButtonBar.addItem(popupKeys[0], buttonKeys[1]);
                        ButtonBar.addItem(popupKeys[0], buttonKeys[0]);
                        ButtonBar.addItem(popupKeys[0], buttonKeys[4]);
                    } else {
                        if (troopIndex >= 0 && available > 0) {
                            ButtonBar.addItem(popupKeys[0], buttonKeys[3]);
                        }
                        ButtonBar.addItem(popupKeys[0], buttonKeys[2]);
                        ButtonBar.addItem(popupKeys[0], buttonKeys[1]);
                        ButtonBar.addItem(popupKeys[0], buttonKeys[0]);
                        ButtonBar.addItem(popupKeys[0], buttonKeys[4]);
                    }
                }
            }
            // Both branches end by clearing busy and the loading state and requesting a redraw.
            busy = false;
            Screen.setLoading(false);
            Screen.needsRedraw = true;
        }
    }

    static void drawGeneralList() {
        ListWidget.drawScrollbar(generalTabKey, listRect[0] + listRect[2] - 3, listRect[1], listRect[3] - Painter.getFrameHeight(8));
        short scrollY = ListWidget.getState(generalTabKey)[4];
        int rowCount;
        // With no rows, an empty panel and a message are drawn instead of the list.
        if ((rowCount = ListWidget.getRowCount(generalTabKey)) <= 0) {
            Painter.drawPanel(5, listRect[0], listRect[1], listRect[2], listRect[3] - Painter.getFrameHeight(8));
            Painter.drawLabel(I18n.get(1206, "di_\u5c01\u5730\u65e0\u5c06", null), listRect[0] + 5, listRect[1] + 10, 8321219, 0, 0);
        } else if (rowCount > 0) {
            // Row height is the total content height (state entry 5) split evenly, minus a 3 px
            // gap. For example 340 px over 5 rows gives 65.
            int rowH = ListWidget.getState(generalTabKey)[5] / ListWidget.getRowCount(generalTabKey) - 3;
            int[] clip = TextMetrics.getClip();
            // The previous clip is saved and restored after the loop, so the rows cannot paint
            // outside the list.
            TextMetrics.setClip(listRect[0], listRect[1] - 3, listRect[2], listRect[3] - Painter.getFrameHeight(8));
            for (int row = 0; row < generalIds.length; row++) {
                int rowY;
                // only rows inside the visible area are drawn
                if ((rowY = ListWidget.getRowY(generalTabKey, row)) - scrollY < listRect[3] - Painter.getFrameHeight(8)
                        && rowY - scrollY + rowH > 0) {
                    int x = listRect[0] + margin;
                    int y = listRect[1] + rowY - scrollY;
                    int width = listRect[2] - 2 * margin;
                    int height = rowH;
                    Painter.drawPanel(5, x, y, width, height);
                    boolean highlighted = row == selectedIndex && focusArea == 0 && WindowFrame.focusMode == 1;
                    Font2.drawImage(Painter.resolveIcon(headIcons[row], 0), x + margin,
                            y + (height - Font2.getHeight(headFrameIcon, 0)) / 2, 0);
                    int textX = x + Font2.getWidth(headFrameIcon, 0) + 2 * margin;
                    int lineY = y;
                    int index = GeneralCache.indexOf(listKind, generalIds[row]);
                    // The rank indexes colorValues, so it must be in 0..4.
                    TextMetrics.setColor(colorValues[GeneralCache.getRank(listKind, index)]);
                    TextMetrics.drawString(generalNames[row], textX, y, 0);
                    TextMetrics.setColor(highlighted ? 13421772 : Screen.textColors[2]);
                    TextMetrics.setColor(highlighted ? 13421772 : Screen.textColors[2]);
                    if (index == -1) {
                        openGeneralList((byte) 0);
                    } else {
                        String levelText = "(" + jobNames[row] + " "
                                + I18n.get(2267, "re_\u7b49\u7ea7",
                                new String[][]{{"\u7b49\u7ea7", "" + levels[row]}})
                                + ")";
                        // Status 3 puts a second line under the name with the captor's name.
                        if (GeneralCache.getStatus(0, index) == 3) {
                            TextMetrics.drawString(levelText, textX + TextMetrics.stringWidth(generalNames[row]) + margin, y, 0);
                            TextMetrics.drawString(I18n.get(1208, "re_\u63d0\u793a\u88ab\u4eba\u4fd8\u864f",
                                    new String[][]{{"\u541b\u4e3b\u540d", GeneralCache.getCaptorName(generalIds[row])}}),
                                    textX, y + height / 2, 0);
                        } else {
                            // Status 9 draws its status text in a separate color after the level
                            // text. Other statuses are appended to the level text.
                            if (GeneralCache.getStatus(0, index) == 9) {
                                TextMetrics.drawString(levelText, textX + TextMetrics.stringWidth(generalNames[row]) + margin, y, 0);
                                TextMetrics.setColor(16711680);
                                TextMetrics.drawString(statusNames[GeneralCache.getStatus(0, index)],
                                        textX + TextMetrics.stringWidth(generalNames[row]) + TextMetrics.stringWidth(levelText) + margin,
                                        y, 0);
                            } else {
                                TextMetrics.drawString(levelText + statusNames[GeneralCache.getStatus(0, index)],
                                        textX + TextMetrics.stringWidth(generalNames[row]) + margin, y, 0);
                            }
                            // The troop line is 20 px below the name and the points line is
                            // another 16 px down.
                            lineY += 20;
                            TextMetrics.setColor(highlighted ? 3328089 : Screen.textColors[2]);
                            int army = ArmyData.getArmyOf(generalIds[row]);
                            String troopText;
                            // A negative army means no troops are assigned, so a text replaces the
                            // count/capacity figure.
                            if (army < 0) {
                                troopText = I18n.get(30, "di_\u672a\u914d\u5175", null);
                            } else {
                                troopText = ArmyData.getTroopCount(GeneralCache.getArmyId(listKind, index)) + "/"
                                        + GeneralCache.getTroopCapacity(listKind, index)
                                        + "(" + TroopTypes.getName(army) + ")";
                            }
                            Font2.drawImage(2008, textX, lineY + (lineHeight - Font2.getHeight(2008, 0)) / 2, 0);
                            TextMetrics.drawString(troopText, textX + Font2.getWidth(2008, 0) + margin, lineY, 0);
                            lineY += 16;
                            Font2.drawImage(2007, textX, lineY + (lineHeight - Font2.getHeight(2007, 0)) / 2, 0);
                            TextMetrics.drawString(GeneralCache.getCurrentPoints(listKind, index) + "/"
                                    + GeneralCache.getMaxPoints(listKind, index),
                                    textX + Font2.getWidth(2013, 0) + margin, lineY, 0);
                            // The troop type icon sits 5 px in from the bottom-right corner.
                            // Generals without an army get a fixed icon there.
                            if (army >= 0) {
                                short troopIcon;
                                Font2.drawImage(troopIcon = Painter.resolveIcon(TroopTypes.getIcon(army), 1),
                                        x + width - 5 - Font2.getWidth(troopIcon, 0),
                                        y + height - 5 - Font2.getHeight(troopIcon, 0), 0);
                            } else {
                                Font2.drawImage(2125, x + width - 5 - Font2.getWidth(2125, 0),
                                        y + height - 5 - Font2.getHeight(2125, 0), 0);
                            }
                        }
                        // The highlight frame is drawn after the row content so it stays on top.
                        // It extends 1 px on each side and 3 px above and below.
                        if (highlighted) {
                            Painter.drawPanel(3, x - 1, y - 3, width + 2, height + 6);
                        }
                    }
                }
            }
            TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        // The count shows this fief's generals over all generals. The flag passed in is true when
        // the measured text is wider than the gap left of the button.
        MarqueeText.draw("selfFiefGeneralNum",
                I18n.get(1207, "di_\u672c\u5c01\u5c06\u6570", null) + GeneralCache.getGeneralIds(fiefId, 0).length
                + "/" + GeneralCache.getAllGeneralIds(0).length, listRect[0], buttonRect[1],
                buttonRect[0] - (Painter.areaX + 5) - 5,
                TextMetrics.stringWidth("\u672c\u5c01\u5730\u5c06\u9886\u6570:" + GeneralCache.getGeneralIds(fiefId, 0).length
                + "/" + GeneralCache.getAllGeneralIds(0).length) > buttonRect[0] - (Painter.areaX + 5) - 5, 16383799);
        // Drawn 3 px above the button row to divide it from the list.
        Painter.drawSeparator(listRect[0], buttonRect[1] - 3, 10, listRect[2], "", false);
        Painter.drawButton(buttonRect[0], buttonRect[1], 8, buttonRect[2], 2766, focusArea == 1 && WindowFrame.focusMode == 1);
    }

    /**
     * The header holds the title and three stacked buttons, and the list takes the remaining
     * content height. Rows are added only when itemIds is set.
     */
    private static void layoutRecruitList() {
        hoverIndex = 0;
        layout = 2;
        panelWidth = Painter.areaWidth - 10;
        panelHeight = Screen.titleHeight + 8 + 2 * buttonHeight + buttonHeight + 3;
        listHeight = Painter.contentHeight - panelHeight - buttonHeight - 20;
        int width = buttonWidth;
        short[] bounds = {(short) (Painter.areaX + margin), (short) (Painter.contentTop + panelHeight + 10),
                (short) (Painter.areaWidth - 20), (short) listHeight};
        ListWidget.prepare("itemlist_recruit");
        if (ListWidget.setBounds("itemlist_recruit", bounds) == 0 && itemIds != null) {
            for (int row = 0; row < itemIds.length; row++) {
                ListWidget.addRow("itemlist_recruit", 60);
            }
        }
        ListWidget.select("itemlist_recruit", 0);
        // Confirm, cancel and batch stack on the right with 3 px gaps, at offsets 0,
        // buttonHeight+3 and 2*buttonHeight+6 below the title.
        confirmRect = new short[]{(short) (Painter.areaX + panelWidth - width), (short) (Painter.contentTop + 5 + Screen.titleHeight + 3),
                (short) width, (short) buttonHeight};
        cancelRect = new short[]{(short) (Painter.areaX + panelWidth - width),
                (short) (Painter.contentTop + 5 + Screen.titleHeight + 3 + buttonHeight + 3), (short) width, (short) buttonHeight};
        batchRect = new short[]{(short) (Painter.areaX + panelWidth - width),
                (short) (Painter.contentTop + 5 + Screen.titleHeight + 9 + (buttonHeight << 1)), (short) width, (short) buttonHeight};
        // The back, close and center buttons share one bottom row: left, right and centered.
        backRect = new short[]{(short) (Painter.areaX + 5), (short) (Painter.areaY + Painter.areaHeight - 5 - buttonHeight),
                (short) rowHeight, (short) buttonHeight};
        closeRect = new short[]{(short) (Painter.areaX + Painter.areaWidth - buttonWidth - 5),
                (short) (Painter.areaY + Painter.areaHeight - 5 - buttonHeight), (short) width, (short) buttonHeight};
        centerRect = new short[]{(short) (Painter.areaX + (Painter.areaWidth - rowHeight) / 2),
                (short) (Painter.areaY + Painter.areaHeight - 5 - buttonHeight), (short) rowHeight, (short) buttonHeight};
        dataReady = false;
    }

    /**
     * The recruit button is added only when withRecruit is 1. Buttons are added only to an empty
     * bar, so reopening does not duplicate them.
     */
    public static void openGeneralDetail(int withRecruit) {
        String panel = "comGeneral";
        String[] buttons = {"comGeneral_recruit", "comGeneral_return"};
        panelWidth = Painter.areaWidth - 10;
        panelHeight = Painter.contentHeight - 15 - buttonHeight;
        ButtonBar.create(panel, true);
        ButtonFactory.register(buttons[0], 8, 2589, 2589, "", buttonWidth);
        ButtonFactory.register(buttons[1], 8, 2547, 2547, "", buttonWidth);
        if (ButtonBar.getItemCount(panel) == 0) {
            int buttonY = Painter.areaY + Painter.areaHeight - 5 - buttonHeight;
            if (withRecruit == 1) {
                ButtonBar.addButton(panel, buttons[0], Painter.areaX + 5, buttonY);
            }
            ButtonBar.addButton(panel, buttons[1], Painter.areaX + Painter.areaWidth - 5 - buttonWidth, buttonY);
        }
        ProgressBarRegistry.reset(panel);
        ProgressBarRegistry.setBounds(panel, new short[]{(short) (Painter.areaX + 5), (short) (Painter.contentTop + 5),
                (short) panelWidth, (short) panelHeight});
        short portrait;
        int portraitHeight = Font2.getHeight(portrait = portraitId, 0);
        String description = I18n.get(1218, "di_\u8bf4\u660e\u5c06\u9886", null);
        // The scroll height covers the portrait, a 5 px gap, seven text lines and the wrapped
        // description.
        int contentHeight = portraitHeight + 5 + 7 * lineHeight + Painter.measureWrappedHeight(description, panelWidth - 20);
        ProgressBarRegistry.setContentSize(panel, panelWidth, contentHeight);
        // The view opens with the button bar active (subMode 1) rather than the scroll area
        // (subMode 0).
        subMode = 1;
    }

    /**
     * abilities is stored as given, not copied. drawGeneralDetail reads entries 0..4, so it needs
     * at least five.
     */
    public static void setGeneralDetail(String name, byte job, byte level, boolean famous, short[] stats, short portrait) {
        generalName = name;
        jobType = job;
        generalLevel = level;
        isFamous = famous;
        abilities = stats;
        portraitId = portrait;
    }

    public static String updateGeneralDetail() {
        String panel = "comGeneral";
        // Focus switches to the buttons when the scroll area returns 2, or when it has scrolled to
        // the end while scrolling was active.
        if (ProgressBarRegistry.poll("comGeneral", subMode == 0 ? 3 : 2) == 2
                || ProgressBarRegistry.getState(panel)[3] >= ProgressBarRegistry.getState(panel)[7] && subMode == 0) {
            subMode = 1;
            KeyInput.clear();
        }
        // Key 1 on the first button moves focus back to the scroll area.
        if (subMode == 1 && ButtonBar.getFocusIndex(panel) == 0 && (KeyInput.isPressed(1) || KeyInput.isHeld(1))) {
            subMode = 0;
            KeyInput.clear();
        }
        // These keys trigger return or recruit directly, whatever the current focus.
        if (KeyInput.isPressed(262144)) {
            subMode = 1;
            Painter.playClick();
            ButtonBar.trigger(panel, "comGeneral_return");
            KeyInput.clear();
        } else if (KeyInput.isPressed(131072)) {
            subMode = 1;
            Painter.playClick();
            ButtonBar.trigger(panel, "comGeneral_recruit");
            KeyInput.clear();
        }
        String result;
        // Returns the chosen command without its trailing "2", or "" when nothing was chosen.
        if ((result = ButtonBar.pollResult(panel, subMode == 1 ? 3 : 2)).endsWith("2")) {
            return result.substring(0, result.length() - 1);
        }
        return "";
    }

    public static void drawGeneralDetail() {
        Screen.setTitleIcon((short) 5976);
        String panel = "comGeneral";
        ButtonBar.draw("comGeneral", subMode == 1, false);
        int x = Painter.areaX + 5;
        int y = Painter.contentTop + 5;
        Painter.drawPanel(5, x, y, panelWidth, panelHeight);
        x += 5;
        y += 5;
        short portrait;
        int portraitHeight = Font2.getHeight(portrait = portraitId, 0);
        int portraitWidth = Font2.getWidth(portrait, 0);
        String famousTag = "";
        if (isFamous) {
            famousTag = "(" + I18n.get(1219, "di_\u540d\u5c06", null) + ")";
        }
        Font2.drawImage(portrait, x, y, 0);
        Painter.drawText(generalName + famousTag, x + portraitWidth + 5, y + 3, 0, 16383799);
        Painter.drawText(I18n.get(1220, "di_\u804c\u4e1a", null) + ":" + GeneralCache.getJobTitle(jobType),
                x + portraitWidth + 5, y + portraitHeight / 2, 0, 13421772);
        int top = y + (portraitHeight + 5);
        Painter.drawSeparator(x - 2, top - 2, 10, panelWidth - 4, "", false);
        ProgressBarRegistry.drawScrollbar(panel, x + panelWidth - 15, top + 3, panelHeight - portraitHeight - 20);
        int[] clip = TextMetrics.getClip();
        TextMetrics.setClip(x, top - 3, panelWidth, panelHeight - portraitHeight - 20);
        int textTop = top;
        // The text rows scroll up by entry 5 of the scroll state.
        int rowY = top - ProgressBarRegistry.getState(panel)[5];
        short[] statIcons = {-1, 2010, 2013, 2012, 2014, -1};
        // labels and values are parallel, six entries each. Each label is drawn 3 px above its
        // value.
        String[] labels = {I18n.get(223, "di_\u7b49\u7ea7", null) + ":",
                I18n.get(1995, "di_\u6807\u9898\u6210\u957f", null) + ":",
                I18n.get(1221, "di_\u6b66\u529b", null) + ":",
                I18n.get(1222, "di_\u667a\u529b", null) + ":",
                I18n.get(1223, "di_\u7edf\u5e05", null) + ":",
                I18n.get(1224, "di_\u7a81\u56f4", null) + ":"};
        String[] values = {"" + I18n.get(2267, "re_\u7b49\u7ea7",
                new String[][]{{"\u7b49\u7ea7", "" + generalLevel}}),
                "" + abilities[0],
                "" + abilities[1],
                "" + abilities[2],
                "" + abilities[3],
                "" + abilities[4]};
        for (int line = 0; line < labels.length; line++) {
            Painter.drawText(labels[line], x + 3, rowY + line * lineHeight - 3, 0, 3381657);
            Painter.drawText(values[line], x + TextMetrics.stringWidth(labels[line]) + 3, rowY + line * lineHeight, 0, 8321219);
        }
        // The description starts directly below the six rows.
        int descriptionY = rowY + values.length * lineHeight;
        TextMetrics.setColor(3328089);
        TextMetrics.drawWrapped(I18n.get(1225, "di_\u5c06\u9886\u8bf4\u660e", null) + "\n"
                + I18n.get(1218, "di_\u8bf4\u660e\u5c06\u9886", null), x, descriptionY, x, textTop, panelWidth - 20,
                panelHeight - portraitHeight - 20);
        TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * prisonType 0 shows rescue and give-up buttons. Any other value shows buttons 3 and 4
     * instead. The return button is always added.
     */
    public static void openPrison(long generalId, int prisonType) {
        prisonerId = generalId;
        prisonMode = (byte) prisonType;
        String panel = "GeneralPrison";
        String[] buttons = {"GeneralPrison_rescue", "GeneralPrison_giveup", "GeneralPrison_return", "GeneralPrison_purchase",
                "GeneralPrison_rescue_relieve"};
        panelWidth = Painter.areaWidth - 10;
        panelHeight = Painter.contentHeight - 15 - buttonHeight;
        ButtonBar.create(panel, true);
        ButtonFactory.register(buttons[0], 8, 3221, 3221, "", rowHeight);
        ButtonFactory.register(buttons[1], 8, 3212, 3212, "", rowHeight);
        ButtonFactory.register(buttons[2], 8, 2547, 2547, "\u8fd4\u56de", buttonWidth);
        ButtonFactory.register(buttons[3], 8, 2593, 2593, "\u529d\u964d", buttonWidth);
        ButtonFactory.register(buttons[4], 8, 2595, 2595, "\u91ca\u653e", buttonWidth);
        if (ButtonBar.getItemCount(panel) == 0) {
            int buttonY = Painter.areaY + Painter.areaHeight - 5 - buttonHeight;
            // mode 0: own general held captive; otherwise a captive held by the player
            if (prisonMode == 0) {
                ButtonBar.addButton(panel, buttons[0], Painter.areaX + 5, buttonY);
                ButtonBar.addButton(panel, buttons[1], (screenWidth - rowHeight) / 2, buttonY);
            } else {
                ButtonBar.addButton(panel, buttons[3], Painter.areaX + 5, buttonY);
                ButtonBar.addButton(panel, buttons[4], (screenWidth - buttonWidth) / 2, buttonY);
            }
            ButtonBar.addButton(panel, buttons[2], Painter.areaX + Painter.areaWidth - 5 - buttonWidth, buttonY);
        }
        ProgressBarRegistry.reset(panel);
        ProgressBarRegistry.setBounds(panel, new short[]{(short) (Painter.areaX + 10), (short) (Painter.contentTop + 10),
                (short) (Painter.areaWidth - 25), (short) (panelHeight - 10)});
        // The content height is fixed at 15 text lines.
        int contentHeight = 15 * lineHeight;
        ProgressBarRegistry.setContentSize(panel, Painter.areaWidth - 25, contentHeight);
        // Resets the sub-mode and state so each opening starts fresh.
        prisonSubMode = 1;
        prisonState = 0;
        Screen.needsRedraw = true;
    }
}
