package unnamed;

public final class CityBuildMenu {

    /**
     * Public and static, so any caller can switch the dialog state; this class shares one set of
     * layout fields across all its panels.
     */
    public static int mode;

    private static int fontHeight = TextMetrics.getFontHeight();

    private static int screenWidth = ScreenUtil.getWidth();

    private static int screenHeight = ScreenUtil.getHeight();

    private static int fontHeight2 = TextMetrics.getFontHeight();

    /**
     * Horizontal spacing that grows with the screen. Integer math: a 240-pixel-wide screen gives
     * 5, a 480-pixel screen gives 10, and a 100-pixel screen gives 2.
     */
    private static int scaleX = screenWidth * 5 / 240;

    static int panelWidth = 0;

    static int panelHeight = 0;

    static int listHeight2 = 0;

    private static int buttonHeight = Painter.getButtonHeight(8);

    /**
     * Widths follow scaleX. On a 240-pixel screen, buttonWidth is 50 and buttonWidth2 is 70.
     */
    private static int buttonWidth = 40 + scaleX * 2;

    private static int buttonWidth2 = 60 + scaleX * 2;

    static long targetId = -1L;

    static int cityIndex;

    static int slotIndex = 0;

    private static byte checkFlag;

    static int pageIndex;

    private static byte alphaB;

    private static String[] chooseSounds = {"choose.mp3", "choose.mp3", "choose.mp3", "choose.mp3"};

    /**
     * Per-entry queue states for the current building. In this class, 1 marks a waiting entry
     * shown as a list row, and 0 or 3 marks the entry being recruited; 3 also means population is
     * full.
     */
    private static byte[] queueStates;

    /**
     * Index of the entry being recruited, or -1 if there is none. If several entries are 0 or 3,
     * the last one wins.
     */
    private static int sectorIndex;

    /**
     * Focus for the recruiting panel: 1 means the button bar has focus, 0 means the waiting list
     * has focus.
     */
    private static int recruitMode;

    private static byte messageType;

    /**
     * Highlight for the military panel: 0, 1 and 3 match the three drawn buttons, and 2 means a
     * list row is selected.
     */
    private static byte militaryTab;

    private static byte[] audioBuffer;

    private static short[] demolishTabIcon;

    private static short[] buildTabIcon;

    private static short[] hurryBounds;

    private static long durationMode;

    private static int[][] costTable;

    public static long[] fiefEndTimes;
    public static String[] commanderNames;


    public static byte[] byteData;

    public static String[] garrisonOwners;


    /**
     * Lays out the building check view. Buttons are added only while the group state is 0. The
     * upgrade button appears only below max level. Page 0 gets the wide fief button; other pages
     * get the remove button instead.
     */
    private static void layoutCheckhouse() {
        checkFlag = 1;
        panelWidth = Painter.areaWidth - 10;
        panelHeight = Painter.contentHeight - 15 - buttonHeight;
        int startX = Painter.areaX + 5;
        int buttonY = Painter.areaY + Painter.areaHeight - buttonHeight - 5;
        int iconW = Font2.getHeight(Painter.findImage(BuildingData.getIconName(pageIndex, 1), 0), 0);
        listHeight2 = panelHeight - iconW - 15;
        String groupId = "checkhouse";
        String[] widgetNames = {"checkhouse_intoFiefinfo", "checkhouse_level", "checkhouse_remove", "checkhouse_return"};
        ButtonBar.init(groupId, true);
        Widgets.define(widgetNames[0], 8, 2871, 2871, "\u7ba1\u7406\u5c01\u5730", buttonWidth2);
        Widgets.define(widgetNames[1], 8, 2573, 2573, "", buttonWidth);
        Widgets.define(widgetNames[2], 8, 2552, 2552, "", buttonWidth);
        Widgets.define(widgetNames[3], 8, 2547, 2547, "", buttonWidth);
        if (ButtonBar.getState("checkhouse") == 0) {
            if (BuildingData.getLevel(cityIndex, slotIndex) < BuildingData.getMaxLevel(targetId, BuildingData.getBuildingType(cityIndex, slotIndex))) {
                ButtonBar.add(groupId, widgetNames[1], startX, buttonY);
            }
            if (pageIndex == 0) {
                ButtonBar.add(groupId, widgetNames[0], (screenWidth - buttonWidth2) / 2, buttonY);
            } else {
                ButtonBar.add(groupId, widgetNames[2], (screenWidth - buttonWidth) / 2, buttonY);
            }
            ButtonBar.add(groupId, widgetNames[3], startX + panelWidth - buttonWidth, buttonY);
        }
        LayoutRegistry.reset("buildcheck");
        // Bounds are x, y, width, height. The list starts below the building icon.
        LayoutRegistry.setBounds("buildcheck", new short[]{(short) (Painter.areaX + 5), (short) (Painter.contentY + 15 + iconW), (short) panelWidth, (short) listHeight2});
        int textH = Painter.getTextHeight(BuildingData.getDescription(pageIndex), panelWidth - 10);
        // The scroll height is the wrapped description plus room for six extra text lines.
        LayoutRegistry.setContentSize("buildcheck", panelWidth, textH + 6 * fontHeight2);
        LayoutRegistry.getState("buildcheck")[5] = 0;
    }

    /**
     * Picks the panel for a recruiting building: with no queue entries it goes straight to the
     * unit list (alphaB 0); otherwise it shows the queue (alphaB 5).
     */
    private static void handleRecruitClick() {
        queueStates = BuildingData.getQueueStates(cityIndex, slotIndex);
        if (queueStates == null || queueStates.length <= 0) {
            layoutMilitary();
            alphaB = 0;
            return;
        }
        layoutRecruiting();
        alphaB = 5;
        // chooseSounds has four entries, so only pages 4 to 8 may index it.
        if (pageIndex > 8 || pageIndex < 4) return;
        // pages 4..7 use sounds 0..3, page 8 shares the last one
        int sel = pageIndex == 8 ? 5 : 4;
        SoundPlayer2.play(1, 1, chooseSounds[pageIndex - sel], 1);
    }

    /**
     * Builds the recruiting panel: two header panels, a caption, a text line, the waiting list,
     * and the bottom buttons. Focus starts on the buttons.
     */
    private static void layoutRecruiting() {
        int iconW = Font2.getHeight(Painter.findImage(BuildingData.getIconName(BuildingData.getBuildingType(cityIndex, slotIndex), 1), 0), 0);
        int descH = Font2.getHeight(2500, 0);
        panelWidth = Painter.areaWidth - 10;
        panelHeight = iconW + 10;
        listHeight2 = Painter.contentHeight - panelHeight * 2 - descH - fontHeight2 - 15 - buttonHeight;
        String groupId = "recruiting";
        String[] widgetNames = {"recruiting_speed", "recruiting_cancel", "recruiting_recruit", "recruiting_return"};
        int leftBtnX = Painter.areaX + panelWidth - buttonWidth;
        int rightBtnX = Painter.contentY + 10 + panelHeight + descH;
        int actionBtnY = Painter.areaY + Painter.areaHeight - 5 - buttonHeight;
        ButtonBar.init(groupId, true);
        Widgets.define(widgetNames[0], 8, 2585, 2585, "", buttonWidth);
        Widgets.define(widgetNames[1], 8, 2569, 2569, "", buttonWidth);
        Widgets.define(widgetNames[2], 8, 2589, 2589, "", buttonWidth);
        Widgets.define(widgetNames[3], 8, 2547, 2547, "", buttonWidth);
        if (ButtonBar.getState(groupId) == 0) {
            ButtonBar.add(groupId, widgetNames[0], leftBtnX, rightBtnX);
            ButtonBar.add(groupId, widgetNames[1], leftBtnX, rightBtnX + buttonHeight + 5);
            ButtonBar.add(groupId, widgetNames[2], Painter.areaX + 5, actionBtnY);
            ButtonBar.add(groupId, widgetNames[3], Painter.areaX + Painter.areaWidth - 5 - buttonWidth, actionBtnY);
        }
        queueStates = BuildingData.getQueueStates(cityIndex, slotIndex);
        sectorIndex = -1;
        int listTop = Painter.contentY + 5 + panelHeight * 2 + descH + fontHeight2;
        ListWidget.remove("soldierque");
        // List rows are created only for waiting entries (state 1). Row numbers therefore skip the
        // active entry and do not match queue indices.
        if (ListWidget.create("soldierque", new short[]{(short) (Painter.areaX + 5), (short) listTop, (short) panelWidth, (short) listHeight2}) == 0 && queueStates != null) {
            for (int j = 0; j < queueStates.length; ++j) {
                if (queueStates[j] == 1) {
                    ListWidget.addItem("soldierque", 22);
                    continue;
                }
                if (queueStates[j] != 0 && queueStates[j] != 3) continue;
                sectorIndex = j;
            }
        }
        recruitMode = 1;
    }

    /**
     * Runs each frame while the recruiting panel is open. It returns 0 when the return button is
     * confirmed, and -1 to stay open.
     */
    private static int updateRecruitQueue() {
        queueStates = BuildingData.getQueueStates(cityIndex, slotIndex);
        int busySlots = 0;
        int layoutCount = ListWidget.getItemCount("soldierque");
        sectorIndex = -1;
        if (queueStates != null) {
            for (int i = 0; i < queueStates.length; ++i) {
                if (queueStates[i] == 1) {
                    ++busySlots;
                    continue;
                }
                if (queueStates[i] != 0 && queueStates[i] != 3) continue;
                sectorIndex = i;
            }
            // The queue can change between frames, so the list is rebuilt whenever the number of
            // waiting entries no longer matches the row count.
            if (busySlots != layoutCount) {
                ListWidget.clear("soldierque");
                for (int j = 0; j < busySlots; ++j) {
                    ListWidget.addItem("soldierque", 22);
                }
            }
            layoutCount = busySlots;
        } else {
            layoutMilitary();
            alphaB = 0;
        }
        int keyState = Painter.getInputState();
        boolean layoutDirty = false;
        if (keyState == 0) {
            // This key moves focus to the last button (return).
            if (KeyInput.isPressed(262144)) {
                recruitMode = 1;
                Painter.resetFocus();
                ButtonBar.setSelected("recruiting", ButtonBar.getButtonCount("recruiting") - 1);
                KeyInput.clear();
            }
            byte group = ButtonBar.getSelected("recruiting");
            // Focus can only move into the list when it has rows. It moves down from button 1 with
            // key 2, or across from button 2 with key 1.
            if (layoutCount != 0 && recruitMode == 1) {
                if (group == 1 && (KeyInput.isPressed(2) || KeyInput.isRepeated(2))) {
                    recruitMode = 0;
                    KeyInput.clear();
                } else if (group == 2 && (KeyInput.isPressed(1) || KeyInput.isRepeated(1))) {
                    recruitMode = 0;
                    KeyInput.clear();
                }
            }
            String eventId = ButtonBar.handleInput("recruiting", recruitMode == 1 ? 3 : 2);
            // An event ending in "2" counts as a confirm. An event ending in "1" hands focus back
            // to the bar and ends this frame early.
            if (eventId.endsWith("2")) {
                layoutDirty = true;
            } else if (eventId.endsWith("1")) {
                recruitMode = 1;
                return -1;
            }
            int listState = ListWidget.handleInput("soldierque", recruitMode == 0 ? 3 : 2);
            // An empty list cannot hold focus. Otherwise, 10000 or more confirms a row, -100 or
            // less keeps focus in the list, and -1 or a value one past the last row leaves the
            // list for button 1 or button 2.
            if (recruitMode == 0 && layoutCount <= 0) {
                recruitMode = 1;
            } else if (listState >= 10000) {
                layoutDirty = true;
            } else if (listState <= -100) {
                recruitMode = 0;
            } else if (listState == -1) {
                recruitMode = 1;
                ButtonBar.setSelected("recruiting", 1);
                KeyInput.clear();
            } else if (listState == layoutCount && layoutCount > 0) {
                recruitMode = 1;
                ButtonBar.setSelected("recruiting", 2);
                KeyInput.clear();
            }
        }
        if (keyState == 2 || layoutDirty) {
            // Confirming a list row asks to cancel that waiting entry. Message type 1 makes
            // handleCancelRecruit look the row up.
            if (recruitMode == 0) {
                String alertMsg = I18n.get(758, "di_\u63d0\u793a\u7b49\u5f85\u62db\u52df", null);
                setMessage(alertMsg, 1);
                alphaB = 8;
            } else if (recruitMode == 1) {
                byte btnState = ButtonBar.getSelected("recruiting");
                if (btnState == 0) {
                    String alertMsg;
                    byte[] troops = BuildingData.getQueueStates(cityIndex, slotIndex);
                    // Hurrying needs an active entry that is not population-capped (state 3).
                    if (sectorIndex >= 0 && troops[sectorIndex] == 3) {
                        alertMsg = I18n.get(759, "di_\u63d0\u793a\u4eba\u53e3\u5df2\u6ee1", null);
                        Painter.showTip(alertMsg);
                    } else if (sectorIndex >= 0) {
                        openSelector(6, 4672);
                        alphaB = 4;
                        durationMode = 2L;
                    } else {
                        alertMsg = I18n.get(760, "di_\u63d0\u793a\u6b63\u62db\u5175\u79cd", null);
                        Painter.showTip(alertMsg);
                    }
                } else if (btnState == 1) {
                    // Cancelling the active entry uses message type 0, which handleCancelRecruit
                    // sends by sectorIndex.
                    if (sectorIndex >= 0) {
                        String alertMsg = I18n.get(761, "di_\u63d0\u793a\u53d6\u6d88\u62db\u52df", null);
                        setMessage(alertMsg, 0);
                        alphaB = 8;
                    } else {
                        String alertMsg = I18n.get(760, "di_\u63d0\u793a\u6b63\u62db\u5175\u79cd", null);
                        Painter.showTip(alertMsg);
                    }
                } else if (btnState == 2) {
                    layoutMilitary();
                    alphaB = 0;
                } else if (btnState == 3) {
                    return 0;
                }
            }
        }
        return -1;
    }

    private static void drawRecruitPanel() {
        final short[] titleKeys = {2781, 2778, 2780, 2779, 2779};
        // Indexed from page 4, so pageIndex must be 4 to 8. Pages 7 and 8 share a title.
        short titleKey = titleKeys[pageIndex - 4];
        DialogManager.setTitle(titleKey);
        int startX = Painter.areaX + 10;
        int currentY = Painter.contentY + 5;
        // Splits the middle panel so the unit line and the time line sit at one third and two
        // thirds, after two text lines are taken off.
        int progressW = (panelHeight - fontHeight2 * 2) / 3;
        int headerH = Font2.getHeight(2500, 0);
        int fiefW = Font2.getWidth(1989, 0);
        int fiefH = Font2.getHeight(1989, 0);
        Painter.drawFrame(5, startX - 5, currentY, panelWidth, panelHeight);
        final int titleIcon = IconStore.getIcon(0);
        Font2.draw(Painter.findImage(BuildingData.getIconName(pageIndex, BuildingData.getLevel(cityIndex, slotIndex)), 0), startX, currentY + 2, 0);
        Painter.drawString(BuildingData.getBuildingName(pageIndex), startX + Font2.getWidth(titleIcon, 0) + scaleX, currentY, 0, 16383799);
        String levelStr = I18n.get(2267, "re_\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", "" + BuildingData.getLevel(cityIndex, slotIndex)}});
        Painter.drawString(levelStr, startX + Font2.getWidth(titleIcon, 0) + scaleX * 2 + TextMetrics.stringWidth(BuildingData.getBuildingName(pageIndex)), currentY, 0, 16383799);
        String descStr = I18n.get(2227, "di_\u63cf\u8ff0", null) + I18n.get(766, "di_\u9020\u5175\u5de5\u5382", null);
        Painter.drawString(descStr, startX + Font2.getWidth(titleIcon, 0) + scaleX, currentY + 27, 0, 8321219);
        currentY += panelHeight;
        Font2.draw(2500, startX, currentY, 0);
        currentY += headerH;

        Painter.drawFrame(5, startX - 5, currentY, panelWidth, panelHeight);
        final int capIdx = slotIndex;
        if (BuildingData.getQueueUnits(cityIndex, capIdx) != null && sectorIndex >= 0) {
            final short unitId = BuildingData.getQueueUnits(cityIndex, capIdx)[sectorIndex];
            final int currentCount = BuildingData.getQueueCounts(cityIndex, capIdx)[sectorIndex];
            final int maxCount = BuildingData.getQueueTotals(cityIndex, capIdx)[sectorIndex];
            // Shown as remaining over total. With 30 of 100 counted, this reads 70/100.
            final String unitInfo = UnitNames.getName(unitId) + ":" + (maxCount - currentCount) + "/" + maxCount;
            Painter.drawString(unitInfo, startX, currentY + progressW, 0, 6280918);
            final byte popStatus = BuildingData.getQueueStates(cityIndex, capIdx)[sectorIndex];
            // Queue times are divided by 1000 before formatting. Integer division drops the
            // remainder.
            final String statusText = (popStatus == 3) ? I18n.get(762, "di_\u63d0\u793a\u4eba\u53e3\u8fbe\u5230", null) : (I18n.get(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", null) + Painter.formatTime((long) (BuildingData.getQueueTimes(cityIndex, capIdx)[sectorIndex] / 1000)));
            Painter.drawString(statusText, startX, currentY + progressW + progressW + fontHeight2, 0, 6280918);
        }
        currentY += panelHeight;
        Painter.drawString(I18n.get(763, "di_\u7b49\u5f85\u62db\u52df", null), startX, currentY, 0, 16383799);

        int waitCount = 0;
        // Shows one less than the number of queue entries, floored at 0. The capacity on the right
        // is likewise reduced by one.
        if (queueStates != null && (waitCount = queueStates.length - 1) < 0) {
            waitCount = 0;
        }
        final int waitLabelW = TextMetrics.stringWidth(I18n.get(763, "di_\u7b49\u5f85\u62db\u52df", null));
        final int mintedActive = Painter.drawNumber(1, waitCount, -1, startX + waitLabelW, currentY + 3, true);
        final int levelsAdded = Painter.drawSymbol(11, 1, startX + waitLabelW + mintedActive, currentY + 3);
        final int mintedFuture = BuildingData.getQueueCapacity(pageIndex, BuildingData.getLevel(cityIndex, slotIndex));
        Painter.drawNumber(1, mintedFuture - 1, -1, startX + waitLabelW + mintedActive + levelsAdded, currentY + 3, true);

        currentY += fontHeight2;
        Painter.drawFrame(5, startX - 5, currentY, panelWidth, listHeight2);
        if (queueStates != null) {
            // The clip is saved here and restored after the rows, so drawing outside the list box
            // is cut off and other panels are left alone.
            final int[] savedClip = TextMetrics.getClip();
            TextMetrics.setClip(startX, currentY - 3, panelWidth, listHeight2);

            final int itemX = startX;
            final int itemY = currentY;
            final int itemW = panelWidth - 10;
            final int itemH = 25;
            final int scrollBarX = startX + panelWidth - 5;

            ListWidget.drawScrollBar("soldierque", scrollBarX, itemY, listHeight2);
            final short[] listLayout = ListWidget.getState("soldierque");
            final short scrollY = listLayout[4];
            int visibleIndex = 0;

            for (int k = 0; k < queueStates.length; k++) {
                // visibleIndex counts only waiting entries, matching how the list rows were added.
                // It is used for row positions and selection; k indexes the queue arrays.
                if (queueStates[k] == 1) {
                    final int itemOffsetY = ListWidget.getItemY("soldierque", visibleIndex);
                    // Only rows overlapping the visible band are drawn. A row 25 high starting 10
                    // pixels above the top is still drawn.
                    if (itemOffsetY - scrollY < listHeight2 && itemOffsetY - scrollY + itemH > 0) {
                        Painter.drawSeparator(itemX, itemY + itemH - scrollY + itemOffsetY, 10, itemW, "", false);

                        if (visibleIndex == ListWidget.getSelected("soldierque") && recruitMode == 0) {
                            Painter.drawFrame(3, itemX, itemY - scrollY + itemOffsetY, itemW, 30);
                        }

                        final short qUnit = BuildingData.getQueueUnits(cityIndex, slotIndex)[k];
                        final int qAmount = BuildingData.getQueueCounts(cityIndex, slotIndex)[k];
                        final String qName = UnitNames.getName(qUnit) + "  " + qAmount;
                        Painter.drawString(qName, itemX + 8, itemY + 5 - scrollY + itemOffsetY, 0, 3328089);
                        final int qSeconds = BuildingData.getQueueTimes(cityIndex, slotIndex)[k];
                        final String qTimeStr = Painter.formatTime((long) (qSeconds / 1000));
                        final int qRightX = itemX + panelWidth - TextMetrics.stringWidth(qTimeStr) - 15;
                        Painter.drawString(qTimeStr, qRightX, itemY + 5 - scrollY + itemOffsetY, 0, 13421772);
                        Font2.draw(1989, itemX + panelWidth - TextMetrics.stringWidth(qTimeStr) - fiefW - 20, itemY + 5 - scrollY + itemOffsetY + (fontHeight2 - fiefH) / 2, 0);
                    }
                    visibleIndex++;
                }
            }
            TextMetrics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        }
        ButtonBar.draw("recruiting", recruitMode == 1, false);
    }

    /**
     * Stores which cancel the confirm dialog is for: 0 for the active entry, 1 for the selected
     * waiting row.
     */
    private static void setMessage(String message, int messageType1) {
        Painter.showConfirm(message, 0);
        messageType = (byte) messageType1;
    }

    /**
     * Handles the confirm dialog's answer. Result 0 (accept) sends the cancel request; 1 only
     * returns to the queue view. Both leave alphaB at 5.
     */
    private static void handleCancelRecruit() {
        int session = Painter.getConfirmResult();
        if (session == 0) {
            if (messageType == 0) {
                if (BuildingData.getQueueIds(cityIndex, slotIndex) != null && sectorIndex <= BuildingData.getQueueIds(cityIndex, slotIndex).length - 1) {
                    String alertMsg = I18n.get(764, "di_\u8054\u7f51\u53d6\u6d88\u62db\u52df", null);
                    Painter.showWaiting(alertMsg);
                    sendCurePreInfo(targetId, BuildingData.getBuildingId(cityIndex, slotIndex),
                            BuildingData.getQueueIds(cityIndex, slotIndex)[sectorIndex]);
                }
            } else {
                int slot = -1;
                int idx = 0;
                if (queueStates != null) {
                    // Maps the selected list row back to a queue index by counting only waiting
                    // entries. With states {0,1,1} and row 1 selected, slot becomes 2.
                    for (int i = 0; i < queueStates.length; ++i) {
                        if (queueStates[i] != 1) continue;
                        if (ListWidget.getSelected("soldierque") == idx) {
                            slot = i;
                            break;
                        }
                        ++idx;
                    }
                }
                if (slot >= 0 && BuildingData.getQueueIds(cityIndex, slotIndex) != null) {
                    String alertMsg = I18n.get(764, "di_\u8054\u7f51\u53d6\u6d88\u62db\u52df", null);
                    Painter.showWaiting(alertMsg);
                    sendCurePreInfo(targetId, BuildingData.getBuildingId(cityIndex, slotIndex),
                            BuildingData.getQueueIds(cityIndex, slotIndex)[slot]);
                } else {
                    String alertMsg = I18n.get(765, "di_\u63d0\u793a\u6307\u5b9a\u5175\u79cd", null);
                    Painter.showTip(alertMsg);
                    handleRecruitClick();
                }
            }
            alphaB = 5;
        } else if (session == 1) {
            alphaB = 5;
        }
    }

    /**
     * Builds the unit list for a military building, with one 55-high row per unit type the
     * building offers.
     */
    private static void layoutMilitary() {
        byte unitConfig = BuildingData.getBuildingType(cityIndex, slotIndex);
        short iconId = Painter.findImage(BuildingData.getIconName(unitConfig, BuildingData.getLevel(cityIndex, slotIndex)), 0);
        // A negative id means no image was found for this level.
        if (iconId < 0) {
            // fall back to the base-level icon
            iconId = Painter.findImage(BuildingData.getIconName(unitConfig, 0), 0);
        }
        Font2.getHeight(iconId, 0);
        panelWidth = Painter.areaWidth - 10;
        panelHeight = buttonHeight * 2 + 15;
        listHeight2 = Painter.contentHeight - panelHeight - 20 - fontHeight2 - buttonHeight;
        int startX = Painter.areaX + panelWidth - buttonWidth;
        int topY = Painter.contentY + 10;
        int bottomY = Painter.areaY + Painter.areaHeight - 5 - buttonHeight;
        // Button rectangles are x, y, width, height. They are kept for drawMilitaryPanel, which
        // draws the buttons itself.
        hurryBounds = new short[]{(short) startX, (short) topY, (short) buttonWidth, (short) buttonHeight};
        buildTabIcon = new short[]{(short) startX, (short) (topY + buttonHeight + 5), (short) buttonWidth, (short) buttonHeight};
        demolishTabIcon = new short[]{(short) startX, (short) bottomY, (short) buttonWidth, (short) buttonHeight};
        audioBuffer = UnitNames.getUnitTypes(BuildingData.getBuildingType(cityIndex, slotIndex));
        String layoutName = "militay";
        ListWidget.remove("militay");
        short[] listBounds = new short[]{(short) (Painter.areaX + 5), (short) (Painter.contentY + 10 + fontHeight2 + panelHeight), (short) (Painter.areaWidth - 15), (short) listHeight2};
        if (ListWidget.create(layoutName, listBounds) == 0) {
            for (int i4 = 0; i4 < audioBuffer.length; ++i4) {
                ListWidget.addItem(layoutName, 55);
            }
        }
        militaryTab = 0;
    }

    private static void drawMilitaryPanel() {
        final short[] tabTitles = {2781, 2778, 2780, 2779, 2779};
        // Same title table as the recruiting panel, so pageIndex must be 4 to 8 here too.
        final short labelId = tabTitles[pageIndex - 4];
        DialogManager.setTitle(labelId);
        int startX = Painter.areaX + 5;
        int startY = Painter.contentY + 5;
        Painter.drawFrame(5, startX, startY, panelWidth, panelHeight);
        final byte pageIndex1 = BuildingData.getLevel(cityIndex, slotIndex);
        final byte level = BuildingData.getBuildingType(cityIndex, slotIndex);
        final short formationId = Painter.findImage(BuildingData.getIconName(level, pageIndex1), 0);
        final int iconW = Font2.getHeight(formationId, 0);
        final int captionW = Font2.getWidth(formationId, 0);
        Font2.draw(formationId, startX + 5, startY + (panelHeight - iconW) / 2, 0);
        final String levelStr = I18n.get(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", "" + pageIndex1 + ""}});
        final String levelFull = BuildingData.getBuildingName(pageIndex) + "(" + levelStr + ")";
        final int nameY = startY + (panelHeight - DialogManager.textHeight * 2) / 2;
        Painter.drawText(levelFull, startX + captionW + 10, nameY, 16383799, 0, 0);
        Painter.drawText(I18n.get(766, "di_\u9020\u5175\u5de5\u5382", null), startX + captionW + 10, nameY + fontHeight2, 6280918, 0, 0);
        startY += panelHeight + 5;
        Font2.draw(2477, startX, startY - 3, 0);
        Painter.drawSeparator(startX, startY + Font2.getHeight(2477, 0) - 2, 10, panelWidth, "", false);
        Painter.drawButton(hurryBounds[0], hurryBounds[1], 8, hurryBounds[2], 2573, militaryTab == 0);
        Painter.drawButton(buildTabIcon[0], buildTabIcon[1], 8, buildTabIcon[2], 2552, militaryTab == 1);
        Painter.drawButton(demolishTabIcon[0], demolishTabIcon[1], 8, demolishTabIcon[2], 2547, militaryTab == 3);
        String listName = "militay";
        short cancelX = ListWidget.getState("militay")[0];
        short infoY = ListWidget.getState(listName)[1];
        short itemW = ListWidget.getState(listName)[2];
        short visibleH = ListWidget.getState(listName)[3];
        ListWidget.drawScrollBar(listName, cancelX + itemW, infoY, visibleH);
        // Row height is list state entry 5 divided by the row count, less 3 pixels of spacing. For
        // example, an entry of 165 with 3 rows gives 52.
        int itemTopPad = ListWidget.getState(listName)[5] / ListWidget.getItemCount(listName) - 3;
        short scrollOffset = ListWidget.getState(listName)[4];
        int[] clipCappedTabW = TextMetrics.getClip();
        TextMetrics.setClip(cancelX, infoY - 3, itemW, visibleH);
        for (int i = 0; i < ListWidget.getItemCount(listName); ++i) {
            int itemAbsY = ListWidget.getItemY(listName, i);
            // Skips rows that lie wholly above or below the visible band.
            if (itemAbsY + itemTopPad - scrollOffset <= 0 || itemAbsY - scrollOffset > visibleH) continue;
            boolean isSelected = ListWidget.getSelected(listName) == i && militaryTab == 2;
            Painter.drawFrame(5, cancelX, infoY + itemAbsY - scrollOffset, itemW, itemTopPad);
            if (isSelected) {
                Painter.drawFrame(3, cancelX - 2, infoY + itemAbsY - 3 - scrollOffset, itemW + 4, itemTopPad + 6);
            }
            int rowY = infoY + itemAbsY - scrollOffset;
            final byte unitSlot = audioBuffer[i];
            final short unitFormationIcon = Painter.findImage(UnitNames.getIconName(unitSlot), 0);
            final int unitIconH = Font2.getHeight(unitFormationIcon, 0);
            final int unitIconW = Font2.getWidth(unitFormationIcon, 0);
            final int troopCount = BuildingData.getUnitCount(cityIndex, unitSlot);
            final int armorPen = UnitNames.getArmorPen(unitSlot);
            final int attackPow = UnitNames.getAttackPower(unitSlot);
            final int moveSpeed = UnitNames.getMoveSpeed(unitSlot);
            final int supplyCap = UnitNames.getSupplyCap(unitSlot);
            final int defense = UnitNames.getDefense(unitSlot);
            final int attackRadius = UnitNames.getAttackRadius(unitSlot);
            final int reqLevel = UnitNames.getRequiredLevel(unitSlot);
            final String unitDisplayName = UnitNames.getName(unitSlot);
            Font2.draw(unitFormationIcon, cancelX + 5, rowY + (itemTopPad - unitIconH) / 2, 0);
            // Units needing a higher building level are drawn dimmed with the required level in
            // red; others show their current count.
            if (reqLevel > BuildingData.getLevel(cityIndex, slotIndex)) {
                Painter.drawString(unitDisplayName, cancelX + 10 + unitIconW, rowY, 0, DialogManager.colors[2]);
                final String reqLevelT = I18n.get(767, "re_\u9700\u8981\u5175\u8425", new String[][]{{"\u7b49\u7ea7", "" + reqLevel + ""}});
                Painter.drawString(reqLevelT, cancelX + 10 + unitIconW + TextMetrics.stringWidth(unitDisplayName), rowY, 0, 16711680);
            } else {
                Painter.drawString(unitDisplayName + "(" + I18n.get(349, "di_\u6570\u91cf", null) + troopCount + ")", cancelX + 10 + unitIconW, rowY, 0, 13421772);
            }
            int colX = cancelX + 10 + unitIconW;
            int row3Y = rowY + 16;
            int colIconW = Font2.getWidth(2007, 0);
            int rowIconH = Font2.getHeight(2007, 0);
            // Each stat column is one icon plus room for a four-digit number. The grid is two rows
            // of three stats, 16 pixels apart.
            int unitW = TextMetrics.stringWidth("1000");
            // Offset that vertically centres the stat icons on a text line.
            int rowCenter0 = (fontHeight2 - rowIconH) / 2;
            int row4Y = row3Y + rowCenter0;
            Font2.draw(2009, colX, row4Y, 0);
            Painter.drawString(armorPen + "", colX + colIconW, row3Y, 0, 3328089);
            Font2.draw(2016, colX + colIconW + unitW, row4Y, 0);
            Painter.drawString(attackPow + "", colX + colIconW * 2 + unitW, row3Y, 0, 3328089);
            Font2.draw(2007, colX + ((colIconW + unitW) * 2), row4Y, 0);
            Painter.drawString(moveSpeed + "", colX + colIconW * 3 + unitW * 2, row3Y, 0, 3328089);
            row3Y += 16;
            Font2.draw(2011, colX, row3Y + rowCenter0, 0);
            Painter.drawString(supplyCap + "", colX + colIconW, row3Y, 0, 3328089);
            Font2.draw(2015, colX + colIconW + unitW, row3Y + rowCenter0, 0);
            Painter.drawString(defense + "", colX + colIconW * 2 + unitW, row3Y, 0, 3328089);
            Font2.draw(2008, colX + ((colIconW + unitW) * 2), row3Y + rowCenter0, 0);
            Painter.drawString(attackRadius + "", colX + colIconW * 3 + unitW * 2, row3Y, 0, 3328089);
        }
        TextMetrics.setClip(clipCappedTabW[0], clipCappedTabW[1], clipCappedTabW[2], clipCappedTabW[3]);
    }
}
