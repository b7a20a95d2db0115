package unnamed;

public final class GeneralPanel {
    private static int screenWidth = ScreenUtil.getWidth();
    private static int screenHeight = ScreenUtil.getHeight();
    private static int lineHeight = TextMetrics.lineHeight();
    /**
     * Scales with screen width: 3 at 240 and 6 at 480. Integer division gives 2 at 200.
     */
    private static int panelMargin = 3 * screenWidth / 240;
    private static int cellHeight = 3 * screenHeight / 320;
    private static int panelWidth = 0;
    private static int panelHeight = 0;
    private static int buttonHeight = Painter.itemHeight(8);
    /**
     * The button width used by the confirm group.
     */
    private static int rowHeight = 60 + 2 * panelMargin;
    static byte generalState = 0;
    private static byte mode;
    public static long[] generalIds;
    private static long[] itemIds;
    private static String[] itemNames;
    private static byte[] generalStars;
    private static short[] costValues;
    private static byte[] byteBuffer;
    private static short[][] itemStats;
    static int selectedIndex;
    static byte phase;
    private static boolean busy = false;
    static int selectedIndex2;
    private static int busyState;
    private static int layoutStyle = 2;
    private static short[] contentRect = new short[4];
    private static byte tileCursor = 0;
    private static int tileCount;
    private static String trainTimeText = "0";
    private static int[] copperRect;
    private static int[] colWidths;
    private static long copperRate;
    private static long endTime;
    private static int[] fillRect;
    private static int[] armorButtons;
    private static int[] accessoryButtons;
    private static byte commandMode = 0;
    private static int addSoResult;
    private static byte[] availableItems;
    private static int rowCount;
    private static long lastRefresh;
    private static int focusIndex;
    private static short[] focusIcons;
    private static short[] armorSlot;
    private static short[] helmetSlot;
    private static short[] bootSlot;
    private static byte rankMode;
    private static long[] availableIds;
    /**
     * Maps the highlighted slot to its availableIds index.
     */
    private static int[] slotOrder = {1, 2, 0, 3};
    private static long itemId;
    private static long ownerId;
    private static int pendingCount;
    private static short anchorX;

    /**
     * Handles the training-time dialog each pass: typed input, the step keys and areas, the
     * progress bar and the "train" button group. The count is kept between 1 and 32767 whenever it
     * is adjusted here.
     */
    private static void updateTrainTime() {
        String input;
        // Empty or non-numeric input leaves both the text and the count as they were.
        if (!(input = Input.getString("trainTime", trainTimeText)).equals("") && ScreenUtil.isNumeric(input)) {
            trainTimeText = input;
            tileCount = ScreenUtil.parseInt(input);
        }

        // 32768 or more is rejected. The count falls back to 5 and the stored input is dropped, so
        // the same value is not read again on the next pass.
        if (tileCount >= 32768) {
            tileCount = 5;
            trainTimeText = new StringBuffer().append(tileCount).append("").toString();
            Input.clearValue("trainTime");
            Painter.showMessage(Strings.translate(2298, "re_\u63d0\u793a\u4fee\u70bc\u65f6\u95f4\u8d85\u8fc7\u4e0a\u9650", null));
        } else {
            // Key 4 or a tap in copperRect steps the count down. It only does so while the text is
            // numeric, and never below 1.
            if (Input.isKeyDown(4) || Input.hitArea(1, copperRect[0], copperRect[1], copperRect[2], copperRect[3])) {
                if (ScreenUtil.isNumeric(trainTimeText)) {
                    if (tileCount > 1) {
                        --tileCount;
                    }

                    // Text and stored input are rewritten together after each step, so the shown
                    // value and the count stay equal.
                    trainTimeText = new StringBuffer().append(tileCount).append("").toString();
                    Input.clearValue("trainTime");
                }
            } else if (!Input.isKeyDown(8) && !Input.hitArea(1, colWidths[0], colWidths[1], colWidths[2], colWidths[3])) {
                if (Input.isKeyDown(262144)) {
                    tileCursor = 1;
                    ChatModule.setValue("train", 1);
                    Painter.hideDialog();
                    Input.consume();
                } else if (Input.isKeyDown(131072)) {
                    tileCursor = 1;
                    ChatModule.setValue("train", 0);
                    Painter.hideDialog();
                    Input.consume();
                }
            } else if (ScreenUtil.isNumeric(trainTimeText)) {
                // With both rates set, the upper bound is the larger of the two per-unit limits.
                // For example, coins 1000 at rate 50 gives 20, and timer 600 over 60 gives 10, so
                // the limit is 20. A count already at or above the limit is set to it, which can
                // lower it. With either rate at zero there is no bound here, and the 32768 check
                // above applies on the next pass.
                if (copperRate > 0L && endTime > 0L) {
                    long coinLimit = GameState.getCoins() / copperRate;
                    long timeLimit;
                    int limit;
                    if ((limit = (int)((timeLimit = TimerSettings.getValue() / endTime) > coinLimit ? timeLimit : coinLimit)) > tileCount) {
                        ++tileCount;
                    } else {
                        tileCount = limit;
                    }
                } else {
                    ++tileCount;
                }

                trainTimeText = new StringBuffer().append(tileCount).append("").toString();
                Input.clearValue("trainTime");
            }

            // A result of 2 from the progress bar moves the cursor to the buttons.
            if (ProgressBarRegistry.handleInput("infopanel_train", tileCursor == 0 ? 3 : 2) == 2) {
                tileCursor = 1;
                Input.consume();
            }

            // Once progress value [3] reaches [7], the cursor moves to the buttons by itself.
            if (tileCursor == 0 && ProgressBarRegistry.getState("infopanel_train")[3] >= ProgressBarRegistry.getState("infopanel_train")[7]) {
                tileCursor = 1;
            }

            if (ChatModule.getValue("train") == 0 && (Input.isKeyDown(1) || Input.isKeyUp(1))) {
                tileCursor = 0;
            }

            String selection;
            // A selection ending in "2" acts on the current value of "train". One ending in "1"
            // only moves the cursor.
            if ((selection = ChatModule.getSelection("train", tileCursor == 1 ? 3 : 2)).endsWith("2")) {
                byte choice;
                if ((choice = ChatModule.getValue("train")) == 0) {
                    if (ScreenUtil.isNumeric(trainTimeText)) {
                        // The text is parsed again before confirming, so an over-limit value typed
                        // since the last pass stops here and the phase does not change.
                        if ((tileCount = ScreenUtil.parseInt(trainTimeText)) >= 32768) {
                            Painter.showMessage(Strings.translate(2298, "re_\u63d0\u793a\u4fee\u70bc\u65f6\u95f4\u8d85\u8fc7\u4e0a\u9650", null));
                            return;
                        }

                        // Phase 15 opens the confirm group. The first button sits at the left
                        // edge, the second is centred and the third at the right. The centre is
                        // (screenWidth - rowHeight) / 2: at width 240, rowHeight is 66 and the
                        // middle button starts at 87.
                        phase = 15;
                        panelWidth = Painter.width - 10;
                        panelHeight = Painter.bottom - 10 - buttonHeight;
                        String group = "trainsure";
                        String[] buttons = new String[]{"cointrain", "goldtrain", "trainreturn"};
                        int centerX = (screenWidth - rowHeight) / 2;
                        int buttonY = Painter.top + Painter.height - 5 - buttonHeight;
                        ChatModule.setEnabled(group, true);
                        Button.addButton(buttons[0], 8, 2661, 2661, "\u94dc\u94b1\u4fee\u70bc", rowHeight);
                        Button.addButton(buttons[1], 8, 2654, 2654, "\u9ec4\u91d1\u4fee\u70bc", rowHeight);
                        Button.addButton(buttons[2], 8, 2547, 2547, "\u8fd4\u56de", rowHeight);
                        ChatModule.closeGroup(group);
                        ChatModule.placeButton(group, buttons[0], Painter.left + 5, buttonY);
                        ChatModule.placeButton(group, buttons[1], centerX, buttonY);
                        ChatModule.placeButton(group, buttons[2], Painter.left + Painter.width - 5 - rowHeight, buttonY);
                    }
                } else {
                    if (choice == 1) {
                        phase = 2;
                        ChatModule.setEnabled("train", true);
                        return;
                    }

                    if (choice == 2) {
                        Input.openTextInput(0, "trainTime", Strings.translate(1292, "di_\u4fee\u70bc\u65f6\u95f4", null), trainTimeText, 0, 1, 8, 1, false);
                    }
                }

            } else {
                if (selection.endsWith("1")) {
                    tileCursor = 1;
                    Input.consume();
                }

            }
        }
    }

    /**
     * Returns 0 once a request has been sent and -1 otherwise. The two shortcut keys preselect
     * value 2 or 0 before the selection is read.
     */
    private static int requestOnlineTrain() {
        if (Input.isKeyDown(262144)) {
            Painter.hideDialog();
            ChatModule.setValue("trainsure", 2);
        } else if (Input.isKeyDown(131072)) {
            Painter.hideDialog();
            ChatModule.setValue("trainsure", 0);
        }

        String selection;
        if ((selection = ChatModule.getSelection("trainsure", 3)).endsWith("2")) {
            byte choice;
            if ((choice = ChatModule.getValue("trainsure")) == 0) {
                // Value 0 is the first button and sends mode 0. Value 1 sends mode 1. Value 2 goes
                // back to phase 10.
                sendGeneralAddPointMixed(generalIds[selectedIndex2], tileCount, 0);
                Painter.showToast(Strings.translate(1294, "di_\u8054\u7f51\u4fee\u70bc\u8bf7\u6c42", null));
                return 0;
            }

            if (choice == 1) {
                sendGeneralAddPointMixed(generalIds[selectedIndex2], tileCount, 1);
                Painter.showToast(Strings.translate(1294, "di_\u8054\u7f51\u4fee\u70bc\u8bf7\u6c42", null));
                return 0;
            }

            if (choice == 2) {
                phase = 10;
                openTrainMenu();
            }

            // The group is enabled again only when nothing was sent.
            ChatModule.setEnabled("trainsure", true);
        }

        return -1;
    }

    /**
     * Lays out three equal-width buttons on one row, two text lines below the content top, and
     * builds the troop list. It must run before drawSoldierPanel, which reads availableItems
     * without a null check.
     */
    private static void initLayout() {
        int rowY = contentRect[1] + 5 + 2 * TextMetrics.lineHeight();
        fillRect = new int[]{contentRect[0] + 5, rowY, 40 + 2 * cellHeight, Painter.itemHeight(8)};
        armorButtons = new int[]{(screenWidth - (40 + 2 * panelMargin)) / 2, rowY, 40 + 2 * cellHeight, Painter.itemHeight(8)};
        accessoryButtons = new int[]{contentRect[0] + contentRect[2] - 5 - (40 + 2 * cellHeight), rowY, 40 + 2 * cellHeight, Painter.itemHeight(8)};
        commandMode = 3;
        layoutStyle = 1;
        int count = 0;

        // The first pass counts and the second fills, so availableItems holds exactly the troops
        // with a level above 0, in TroopDefs order. With none it is empty.
        for (int i = 0; i < TroopDefs.getIds().length; ++i) {
            if (BuildingData.getBuildingLevel(selectedIndex, TroopDefs.getIds()[i]) > 0) {
                ++count;
            }
        }

        availableItems = new byte[count];
        int slot = 0;

        for (int i = 0; i < TroopDefs.getIds().length; ++i) {
            if (BuildingData.getBuildingLevel(selectedIndex, TroopDefs.getIds()[i]) > 0) {
                availableItems[slot] = TroopDefs.getIds()[i];
                ++slot;
            }
        }

        CityIndex.createList("itemlist_addso");
        if (CityIndex.register("itemlist_addso", new short[]{(short)(contentRect[0] + 5), (short)(accessoryButtons[1] + TextMetrics.lineHeight() + Painter.itemHeight(8)), (short)(contentRect[2] - 15), (short)(contentRect[1] + contentRect[3] - 10 - (accessoryButtons[1] + accessoryButtons[3] + TextMetrics.lineHeight()))}) == 0) {
            for (int i = 0; i < availableItems.length; ++i) {
                CityIndex.setScroll("itemlist_addso", Painter.itemHeight(12) - 3);
            }
        }

        // rowCount and lastRefresh are taken from the selected general's record, and the soldier
        // actions below depend on both.
        int generalIndex = GeneralRegistry.findIndex(mode, generalIds[selectedIndex2]);
        rowCount = DataTables.getSlot(GeneralRegistry.getRecord(mode, generalIndex));
        lastRefresh = DataTables.getMaxCount(GeneralRegistry.getRecord(mode, generalIndex));
    }

    /**
     * Runs the action for commandMode. Busy state 9 blocks every action. A negative rowCount stops
     * modes 0 to 2 with a message.
     */
    private static void applySoldierMode() {
        if (busyState == 9) {
            Painter.showMessage(Strings.translate(2297, "di_\u63d0\u793a\u7b49\u5f85\u89e3\u96c7", null));
        } else {
            int idleCount = BuildingData.getBuildingLevel(selectedIndex, rowCount);
            int maxCount;
            int generalIndex = GeneralRegistry.findIndex(mode, generalIds[selectedIndex2]);
            if (generalState == 2) {
                Painter.showMessage(Strings.translate(1296, "di_\u63d0\u793a\u4fd8\u864f\u4e0d\u914d", null));
                Input.consume();
            }

            if (commandMode == 0) {
                // In mode 0 the count sent is the general's count capped at lastRefresh +
                // idleCount. For example, 500 with 200 + 100 gives 300. A result of 0 sends
                // nothing.
                if ((maxCount = GeneralRegistry.getCount(mode, generalIndex)) > lastRefresh + idleCount) {
                    maxCount = (int)(lastRefresh + idleCount);
                }

                if (rowCount < 0) {
                    Painter.showMessage(Strings.translate(1297, "di_\u63d0\u793a\u5148\u914d\u5175", null));
                    return;
                }

                if (maxCount == 0) {
                    Painter.showMessage(Strings.translate(1246, "di_\u63d0\u793a\u65e0\u53ef\u8c03\u5175", null));
                    return;
                }

                sendGeneralWithSoldier(generalIds[selectedIndex2], 0, rowCount, maxCount);
                Painter.showToast(Strings.translate(1247, "di_\u8054\u7f51\u8865\u6ee1\u5175\u529b", null));
            } else {
                String troopName;
                if (commandMode == 1) {
                    if (rowCount < 0) {
                        Painter.showMessage(Strings.translate(1246, "di_\u63d0\u793a\u65e0\u53ef\u8c03\u5175", null));
                        return;
                    }

                    sendGeneralWithSoldier(generalIds[selectedIndex2], 0, rowCount, 0);
                    Painter.showToast(Strings.translate(1298, "di_\u8054\u7f51\u89e3\u9664\u5175\u529b", null));
                } else if (commandMode == 2) {
                    // Mode 2 needs some soldiers, either already held or idle. The dialog then
                    // offers 0 up to the same cap as mode 0.
                    if (lastRefresh == 0L && idleCount == 0) {
                        Painter.showMessage(Strings.translate(1246, "di_\u63d0\u793a\u65e0\u53ef\u8c03\u5175", null));
                        return;
                    }

                    if (rowCount < 0) {
                        Painter.showMessage(Strings.translate(2102, "di_\u5c06\u9886\u672a\u914d", null));
                        return;
                    }

                    phase = 13;
                    focusIndex = rowCount;
                    long limit;
                    if ((limit = GeneralRegistry.getCount(mode, generalIndex)) > lastRefresh + idleCount) {
                        limit = lastRefresh + idleCount;
                    }

                    AlertScreen.show(0L, limit, (new StringBuffer()).append(Strings.translate(1299, "di_\u5e26\u5175\u6570\u91cf", null)).append(lastRefresh + idleCount).toString(), Strings.translate(2078, "di_\u5e26\u5175\u6570", null));
                    Input.consume();
                } else if (commandMode == 3) {
                    // Mode 3 needs a non-empty list, and addSoResult must index into
                    // availableItems.
                    if (availableItems == null || availableItems.length <= 0) {
                        return;
                    }

                    int freeCount = BuildingData.getBuildingLevel(selectedIndex, availableItems[addSoResult]);
                    maxCount = GeneralRegistry.getCount(mode, generalIndex);
                    if (freeCount <= 0) {
                        Painter.showMessage(Strings.translate(1246, "di_\u63d0\u793a\u65e0\u53ef\u8c03\u5175", null));
                        return;
                    }

                    phase = 13;
                    focusIndex = availableItems[addSoResult];
                    troopName = TroopDefs.getName(availableItems[addSoResult]);
                    String current;
                    String currentText;
                    if ((current = TroopDefs.getName(rowCount)) != null && !current.equals("")) {
                        currentText = (new StringBuffer()).append(current).append(" ").append(lastRefresh).append("/").append(maxCount).toString();
                    } else {
                        currentText = Strings.translate(2043, "di_\u6807\u9898\u65e0", null);
                    }

                    // The upper bound is the smaller of the idle count of the chosen troop and the
                    // general's count.
                    AlertScreen.show(0L, freeCount < maxCount ? (long) freeCount : maxCount, (new StringBuffer()).append("\u3010").append(Strings.translate(2081, "di_\u8c03\u6574\u5e26\u5175\u6570", null)).append("\u3011\n").append(Strings.translate(780, "di_\u5f53\u524d\u7a7a\u95f2", null)).append(troopName).append(" ").append(freeCount).append("\n").append(Strings.translate(1300, "di_\u5c06\u9886\u5e26\u5175", null)).append(":").append(currentText).toString(), Strings.translate(2078, "di_\u5e26\u5175\u6570", null));
                    Input.consume();
                }

            }
        }
    }

    /**
     * A non-zero status replaces the whole panel with a message, with status 3 getting its own
     * text. Otherwise it draws the current troop, the count, the three buttons and the clipped
     * troop list.
     */
    private static void drawSoldierPanel() {
        int generalIndex = GeneralRegistry.findIndex(mode, generalIds[selectedIndex2]);
        int status;
        if ((status = GeneralRegistry.getStatus(mode, generalIndex)) != 0) {
            Painter.drawFrame(5, contentRect[0], contentRect[1], contentRect[2], contentRect[3]);
            if (status == 3) {
                Painter.drawText(Strings.translate(1296, "di_\u63d0\u793a\u4fd8\u864f\u4e0d\u914d", null), contentRect[0] + 5, contentRect[1] + 10, 0, 8321219);
            } else {
                Painter.drawText(Strings.translate(1301, "di_\u65e0\u6cd5\u914d\u5175", null), contentRect[0] + 5, contentRect[1] + 10, 0, 8321219);
            }

        } else {
            String title = Strings.translate(31, "di_\u5e26\u5175", null);
            String countLabel = (new StringBuffer()).append(Strings.translate(2257, "di_\u5175\u6570", null)).append("\uff1a").toString();
            Painter.drawText(title, contentRect[0] + 5, contentRect[1] + 5, 0, 3381657);
            String troopName;
            if ((troopName = TroopDefs.getName(rowCount)) == null || troopName.equals("")) {
                troopName = Strings.translate(2043, "di_\u6807\u9898\u65e0", null);
            }

            Painter.drawText(troopName, contentRect[0] + 5 + TextMetrics.textWidth(title), contentRect[1] + 5, 0, 3381657);
            Painter.drawText(countLabel, contentRect[0] + 5, contentRect[1] + 5 + TextMetrics.lineHeight(), 0, 3381657);
            if (lastRefresh < 0L) {
                Painter.drawText(Strings.translate(30, "di_\u672a\u914d\u5175", null), contentRect[0] + 5 + TextMetrics.textWidth(countLabel), contentRect[1] + 5 + TextMetrics.lineHeight(), 0, 8321219);
            } else {
                Painter.drawText((new StringBuffer()).append(lastRefresh).append("/").append(GeneralRegistry.getCount(mode, generalIndex)).toString(), contentRect[0] + 5 + TextMetrics.textWidth(countLabel), contentRect[1] + 5 + TextMetrics.lineHeight(), 0, 8321219);
            }

            Painter.drawButton(fillRect[0], fillRect[1], 8, fillRect[2], iconPairs[10][0], commandMode == 0 && layoutStyle == 1);
            Painter.drawButton(armorButtons[0], armorButtons[1], 8, armorButtons[2], iconPairs[18][0], commandMode == 1 && layoutStyle == 1);
            Painter.drawButton(accessoryButtons[0], accessoryButtons[1], 8, accessoryButtons[2], iconPairs[17][0], commandMode == 2 && layoutStyle == 1);
            Painter.drawInputBox(fillRect[0], accessoryButtons[1] + accessoryButtons[3], 10, contentRect[2] - 10, "", false);
            Painter.drawText(Strings.translate(1302, "di_\u66f4\u6362\u5175\u79cd", null), contentRect[0] + 5, accessoryButtons[1] + accessoryButtons[3] + 5, 0, DialogManager.colors[2]);
            int listY = accessoryButtons[1] + accessoryButtons[3] + 5 + TextMetrics.lineHeight();
            int listX = contentRect[0] + 5 + panelMargin;
            short scroll = CityIndex.getRect("itemlist_addso")[4];
            // rows are clipped to the list area, at least one icon high
            int[] clip = TextMetrics.getClip();
            // The clip is at least one icon high plus 10, even when the list area is shorter.
            TextMetrics.setClip(contentRect[0], listY - 3, contentRect[2], CityIndex.getRect("itemlist_addso")[3] < Fonts.getHeight(2127, 0) + 10 ? Fonts.getHeight(2127, 0) + 10 : (int) CityIndex.getRect("itemlist_addso")[3]);
            CityIndex.setBounds("itemlist_addso", contentRect[0] + contentRect[2] - 10, listY, CityIndex.getRect("itemlist_addso")[3]);
            if (layoutStyle == 1 && commandMode == 3) {
                Painter.drawInputBox(contentRect[0] + 5, listY + CityIndex.getItemPos("itemlist_addso", addSoResult) - scroll, 12, contentRect[2] - 15, "", false);
            }

            for (int i = 0; i < availableItems.length; ++i) {
                int itemY;
                // A row is drawn only if part of it lies inside the list: its top above the list
                // bottom and its bottom below the list top.
                if ((itemY = CityIndex.getItemPos("itemlist_addso", i)) - scroll < CityIndex.getRect("itemlist_addso")[3] && itemY - scroll + Painter.itemHeight(12) > 0) {
                    short icon;
                    Fonts.drawImage(icon = Painter.getIcon(TroopDefs.getIconId(availableItems[i]), 1), listX, listY + itemY - scroll, 0);
                    Painter.drawText(TroopDefs.getName(availableItems[i]), listX + panelMargin + Fonts.getWidth(icon, 0), listY + itemY - scroll, 0, i == addSoResult && layoutStyle == 1 && commandMode == 3 ? 8321219 : 3381657);
                    Painter.drawText((new StringBuffer()).append(BuildingData.getBuildingLevel(selectedIndex, availableItems[i])).append("").toString(), listX + 3 * panelMargin + Fonts.getWidth(icon, 0) + TextMetrics.textWidth(TroopDefs.getName(availableItems[i])), listY + itemY - scroll, 0, i == addSoResult && layoutStyle == 1 && commandMode == 3 ? 8321219 : DialogManager.colors[2]);
                }
            }

            // The saved clip is restored so later drawing is not cut to the list.
            TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
    }

    /**
     * Checks run in order: busy state 9, then equipment not yet loaded (availableIds null), then
     * any other busy state.
     */
    private static void startEquipUpgrade() {
        if (busyState == 9) {
            Painter.showMessage(Strings.translate(2297, "di_\u63d0\u793a\u7b49\u5f85\u89e3\u96c7", null));
        } else if (availableIds == null) {
            Painter.showMessage(Strings.translate(2096, "di_\u66f4\u65b0\u88c5\u5907\u4e2d", null));
        } else if (busyState != 0) {
            Painter.showMessage(Strings.translate(2136, "di_\u65e0\u7a7a\u95f2\u4e0d\u6362", null));
        } else {
            phase = 18;
            // slotOrder maps the highlighted slot to its index in availableIds: 0 to 1, 1 to 2, 2
            // to 0, 3 to 3.
            itemId = availableIds[slotOrder[rankMode]];
            int count = 1;
            pendingCount = 1;
            open(itemId, slotOrder[rankMode], ownerId, 0);
        }
    }

    /**
     * Draws the four equipment slots over a centred frame. On screens under 320 high the frame is
     * pinned to the content top instead of being centred vertically.
     */
    private static void drawEquipSlots() {
        int frameWidth = Fonts.getWidth(2119, 0);
        int frameHeight = Fonts.getHeight(2119, 0);
        int frameX = (screenWidth - frameWidth) / 2;
        int frameY = contentRect[1] + (contentRect[3] - frameHeight) / 2;
        if (screenHeight < 320) {
            frameY = contentRect[1];
        }

        Fonts.drawImage(2119, frameX, frameY, 0);

        for (int slot = 0; slot < 4; ++slot) {
            int padX = 0;
            int padY = 0;
            int padIcon = 0;
            int imageId;
            short slotX;
            short slotY;
            if (slot == 0) {
                imageId = 2121;
                int iconId;
                // Each slot shows its default image unless the mapped id is present (not -1) and
                // its icon exists. The indices follow slotOrder.
                if (availableIds != null && availableIds[1] != -1L && Fonts.exists(iconId = SoundCleaner.getIconId(availableIds[1]))) {
                    imageId = iconId;
                }

                slotX = focusIcons[0];
                slotY = focusIcons[1];
            } else if (slot == 1) {
                imageId = 2124;
                int iconId;
                if (availableIds != null && availableIds[2] != -1L && Fonts.exists(iconId = SoundCleaner.getIconId(availableIds[2]))) {
                    imageId = iconId;
                }

                slotX = armorSlot[0];
                slotY = armorSlot[1];
            } else if (slot == 2) {
                imageId = 2122;
                int iconId;
                if (availableIds != null && availableIds[0] != -1L && Fonts.exists(iconId = SoundCleaner.getIconId(availableIds[0]))) {
                    imageId = iconId;
                }

                slotX = helmetSlot[0];
                slotY = helmetSlot[1];
            } else {
                imageId = 2123;
                int iconId;
                if (availableIds != null && availableIds[3] != -1L && Fonts.exists(iconId = SoundCleaner.getIconId(availableIds[3]))) {
                    imageId = iconId;
                }

                slotX = bootSlot[0];
                slotY = bootSlot[1];
            }

            Fonts.drawImage(Painter.getIcon(imageId, 0), slotX, slotY, 0);
        }

        if (layoutStyle == 1) {
            // 50,50 stands for "no slot found". The highlight frame is drawn only when tipX is
            // past 50, and it uses focusIcons' size for every slot.
            short tipX = 50;
            short tipY = 50;
            if (rankMode == 0 && focusIcons != null) {
                tipX = focusIcons[0];
                tipY = focusIcons[1];
            } else if (rankMode == 1 && armorSlot != null) {
                tipX = armorSlot[0];
                tipY = armorSlot[1];
            } else if (rankMode == 2 && helmetSlot != null) {
                tipX = helmetSlot[0];
                tipY = helmetSlot[1];
            } else if (rankMode == 3 && bootSlot != null) {
                tipX = bootSlot[0];
                tipY = bootSlot[1];
            }

            if (tipX > 50) {
                Painter.drawFrame(3, tipX - 4, tipY - 4, focusIcons[2] + 8, focusIcons[3] + 8);
            }

            if (availableIds != null) {
                int slotIndex = slotOrder[rankMode];
                String name = SoundCleaner.getName(availableIds[slotIndex]);
                int effect = SoundCleaner.getEffect(availableIds[slotIndex]);
                int bonus = SoundCleaner.getBonus(availableIds[slotIndex]);
                int quality = SoundCleaner.getQuality(availableIds[slotIndex]);
                String qualityName = SoundCleaner.getDescription(availableIds[slotIndex]);
                String levelText = (new StringBuffer()).append(SoundCleaner.getLevelNum(availableIds[slotIndex])).append(SoundCleaner.unitSuffix).toString();
                // The tooltip opens below the slot, offset by armorSlot's height.
                drawEquipTooltip(tipX, tipY + armorSlot[3], name, effect, levelText, bonus, qualityName, quality);
                return;
            }

            drawEquipTooltip(tipX, tipY + armorSlot[3], null, -1, null, -1, null, -1);
        }
    }

    /**
     * A null name draws the loading text and an empty name draws the no-equipment text. Otherwise
     * it draws the name line, the quality stars and the wrapped description.
     */
    private static void drawEquipTooltip(int x, int y, String name, int effect, String description, int level, String qualityName, int stars) {
        // The width is taken from a four-star quality line, so every tooltip has the same width.
        int width = TextMetrics.textWidth((new StringBuffer()).append(Strings.translate(1813, "di_\u6807\u9898\u54c1\u8d28", null)).append("：★★★★(").append(Strings.translate(1217, "di_\u5353\u8d8a", null)).append(")").toString());
        int textHeight = 0;
        if (description != null) {
            textHeight = Painter.wrappedHeight(description, width - 10);
        }

        short areaX = contentRect[0];
        short areaY = contentRect[1];
        short areaWidth = contentRect[2];
        short areaHeight = contentRect[3];
        int height = 2 * lineHeight + 10 + textHeight;
        // The box is shifted left or up to stay inside contentRect, but never past its left or top
        // edge. For example, with an area of 0 to 240, x 200 and width 100 moves to 140.
        if (x + width > areaX + areaWidth) {
            x = areaX + areaWidth - width;
            if (x < areaX) {
                x = areaX;
            }
        }

        if (y + height > areaY + areaHeight) {
            y = areaY + areaHeight - height;
            if (y < areaY) {
                y = areaY;
            }
        }

        // Text is drawn only when the panel animation returns true, inset 5 from the box.
        if (updatePanelAnimation(x, y, width, height, width / 5, height / 5, 30)) {
            x += 5;
            y += 5;
            if (name == null) {
                Painter.drawText(Strings.translate(1351, "di_\u8054\u7f51\u88c5\u5907\u66f4\u65b0", null), x, y, 0, 8321219);
            } else if (name.equals("")) {
                Painter.drawText(Strings.translate(1303, "di_\u6ca1\u6709\u88c5\u5907", null), x, y, 0, 8321219);
            } else {
                int quality;
                // The color comes from the highlighted slot's quality, clamped to the
                // qualityColors range and then taken modulo the four colors here.
                if ((quality = SoundCleaner.getQuality(availableIds[slotOrder[rankMode]])) < 0) {
                    quality = 0;
                }

                if (quality >= SoundCleaner.qualityColors.length) {
                    quality = SoundCleaner.qualityColors.length - 1;
                }

                int[] colors = new int[]{14013395, 2342629, 2420745, 16776960};
                Painter.drawText((new StringBuffer()).append(name).append("+").append(effect).append("(").append(Strings.translate(2267, "re_\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", (new StringBuffer()).append("").append(level).toString()}})).append(")").toString(), x, y, 0, colors[quality % 4]);
                // The line starts with one star, so `stars` 3 draws four.
                String starText = "★";
                if (stars > 0) {
                    for (int i = 0; i < stars; ++i) {
                        starText = (new StringBuffer()).append(starText).append("★").toString();
                    }
                }

                Painter.drawText((new StringBuffer()).append(Strings.translate(1813, "di_\u6807\u9898\u54c1\u8d28", null)).append(":").append(starText).append("(").append(qualityName).append(")").toString(), x, y + lineHeight, 0, colors[quality % 4]);
                TextMetrics.drawWrapped(description, x, y + 2 * lineHeight, x, y, width - 5, height);
            }
        }
    }

}
