package unnamed;

public final class GeneralPanel {
    private static int screenWidth = DeviceInfo.screenWidth();
    private static int screenHeight = DeviceInfo.screenHeight();
    private static int lineHeight = Gfx.fontHeight();
    /**
     * Scales with screen width using integer division: 240 gives 3, 320 gives 4, 480 gives 6.
     * These static values are computed once, at class load.
     */
    private static int margin = 3 * GeneralPanel.screenWidth / 240;
    /**
     * Scales with screen height: 320 gives 3, 640 gives 6.
     */
    private static int cellHeight = 3 * GeneralPanel.screenHeight / 320;
    private static int panelWidth = 0;
    private static int panelHeight = 0;
    private static int buttonHeight = Ui.buttonHeight(8);
    private static int buttonWidth = 40 + 2 * GeneralPanel.margin;
    /**
     * With a margin of 3 this is 66. It is used as the button width in the currency and
     * training-cancel menus.
     */
    private static int rowHeight = 60 + 2 * GeneralPanel.margin;
    static byte mode = 0;
    private static byte activeSlot;
    public static long[] generalIds;
    private static String[] generalNames;
    private static short[] attributeValues;
    private static String[] generalLabels;
    private static int[] levels;
    private static int[][] cachedRects;
    private static short fontId = 2126;
    private static long[] itemIds;
    static int selectedIndex;
    static byte phase;
    private static String[] popupKeys = {"general_commmandlist_popup", "General_SURE_CANCEL", "General_AdvanceOneLoyal"};
    static String responseKey = "responsing";
    static int generalIndex;
    private static int busyState;
    public static byte cursorStyle;
    private static int layoutStyle = 2;
    private static short[] contentRect = new short[4];
    private static String stateInfoKey = "generalstateinfo";
    static String emptyText = "";
    private static int renameState = 0;
    private static short[][][] renameButtonPos;
    private static short[][][] renameButtonSize;
    private static short[][] renameButtonIcon;
    private static byte pendingCurrency;
    private static boolean cancelPending;
    private static byte tileCursor = 0;
    private static int tileCount;
    private static String trainTimeText = "0";
    private static int[] copperRect;
    private static int[] colWidths;
    private static short anchorX;

    private static void drawGeneralInfo() {
        int y = contentRect[1] + 5;
        int x = contentRect[0] + 5;
        int lineIndex = 0;
        String panelKey = "Infopanel_State";
        short scrollOffset;
        if (mode == 2) {
            // Element 5 of the scroll state is the scroll offset. Subtracting it from y moves the
            // text up as the panel scrolls.
            scrollOffset = ScrollPanel.getState(panelKey)[5];
            y -= scrollOffset;
            ScrollPanel.drawScrollBar(panelKey, contentRect[0] + contentRect[2] - 7, contentRect[1] + 3, contentRect[3] - 6);
        } else {
            scrollOffset = ScrollPanel.getState(stateInfoKey)[5];
            y -= scrollOffset;
            ScrollPanel.drawScrollBar(stateInfoKey, contentRect[0] + contentRect[2] - 7, contentRect[1] + 3,
                    contentRect[3] - 6);
        }
        int[] clip = Gfx.getClip();
        // On screens taller than 240 the clip is trimmed 5 pixels top and bottom. On smaller ones
        // the whole content rect is used.
        Gfx.setClip(contentRect[0], contentRect[1] + (Screen.height <= 240 ? 0 : 5),
                contentRect[2], contentRect[3] - (Screen.height <= 240 ? 0 : 10));
        try {
            int attributeBase = Generals.indexOf(activeSlot, generalIds[generalIndex]);
            int marchType = Marches.marchType(generalIds[generalIndex]);
            int actionId = Marches.actionId(generalIds[generalIndex]);
            String actionName = Texts.get(2088, "di_\u653b\u5360", null);
            if (actionId >= 0) {
                int rawType = Marches.actionType(actionId);
                actionName = Marches.actionName(rawType);
            }
            String targetName = Marches.targetName(generalIds[generalIndex]);
            String marchText = null;
            // the en-route text depends on the march type
            if (marchType == 3) {
                marchText = Texts.get(1275, "re_\u6d88\u706d\u9014\u4e2d",
                        new String[][]{{"\u76ee\u6807", targetName}});
            } else if (marchType == 4) {
                marchText = Texts.get(1276, "re_\u963b\u51fb\u9014\u4e2d",
                        new String[][]{{"\u76ee\u6807", targetName}});
            } else {
                marchText = Texts.get(1277, "re_\u5728\u9014\u4e2d",
                        new String[][]{{"\u7c7b\u578b", actionName}, {"\u76ee\u6807", targetName}});
            }
            String stateRows[] = {Texts.get(1278, "re_\u8425\u6551\u5269\u4f59",
                        new String[][]{{"\u5c01\u5730\u540d", Fiefs.name(selectedIndex)}}), marchText,
                    Texts.get(1281, "re_\u5728\u9a7b\u9632",
                            new String[][]{{"\u5730\u540d", Marches.garrisonName(generalIds[generalIndex])}}),
                    Texts.get(1270, "di_\u88ab\u4fd8\u864f", null),
                    Texts.get(1279, "di_\u5df2\u6b7b\u4ea1", null),
                    Texts.get(1280, "di_\u4fee\u70bc\u4e2d", null),
                    Texts.get(1273, "di_\u4f5c\u6218\u4e2d", null),
                    Texts.get(1274, "di_\u5f85\u62db\u52df", null),
                    Texts.get(167, "di_\u6309\u94ae\u8fd4\u56de", null), "\u8f9e"
                    };
            // busyState picks the row by position, so the order of stateRows must follow
            // busyState's values, and busyState must be 0 to 9. An index outside that throws into
            // the catch below, which skips the rest of the drawing.
            Ui.drawString(stateRows[busyState], x, y, 0, 6280918);
            y += Screen.lineSpacing;
            String troopLabel = Texts.get(31, "di_\u5e26\u5175", null);
            Ui.drawString(troopLabel, x, y, 0, 3381657);
            if (Troops.type(generalIds[generalIndex]) < 0) {
                Ui.drawString(Texts.get(2043, "di_\u6807\u9898\u65e0", null),
                        x + Gfx.stringWidth(troopLabel), y, 0, 8321219);
            } else {
                Ui.drawString(TroopTypes.name(Troops.type(generalIds[generalIndex])) + Troops.count(
                        generalIds[generalIndex]) + "/" + Generals.maxTroops(activeSlot, attributeBase),
                        x + Gfx.stringWidth(troopLabel), y, 0, 8321219);
            }
            y += Screen.lineSpacing;
            String attrRows[] = null;
            String attrVals[] = null;
            String expLabel = Texts.get(1236, "di_\u7ecf\u9a8c", null);
            String loyaltyLabel = Texts.get(1237, "di_\u5fe0\u8bda\u5ea6", null);
            String staminaLabel = Texts.get(2172, "di_\u4f53\u529b", null);
            String prisonFiefLabel = Texts.get(1282, "di_\u6536\u62bc\u5c01\u5730", null);
            Texts.get(1283, "di_\u5c01\u5730\u5f52\u5c5e", null);
            String cityLabel = Texts.get(708, "di_\u63d0\u793a\u6240\u5728\u57ce\u6c60", null) + "\uff1a";
            String persuadeLabel = Texts.get(1244, "di_\u529d\u964d\u6b21\u6570", null);
            String rescueLabel = Texts.get(1240, "di_\u8425\u6551\u6b21\u6570", null);
            Texts.get(1243, "di_\u529d\u964d\u5269\u4f59", null);
            // Mode 2 shows nine rows. prisonFiefLabel and rescueLabel appear twice each, pairing
            // with fief name and player name, and with rescue count and rescue time left. attrRows
            // and attrVals must stay the same length, because the loop indexes both.
            if (mode == 2) {
                attrRows = new String[]{expLabel, loyaltyLabel, staminaLabel, prisonFiefLabel, prisonFiefLabel,
                        cityLabel, persuadeLabel, rescueLabel, rescueLabel};
                attrVals = new String[]{
                    Generals.experience(activeSlot, attributeBase) + "/" + Generals.maxExperience(activeSlot, attributeBase),
                    Generals.loyalty(activeSlot, attributeBase) + "/" + Generals
                    .maxLoyalty(activeSlot, attributeBase),
                    Generals.stamina(activeSlot, attributeBase) + "/" + Generals.maxStamina(activeSlot, attributeBase),
                    Fiefs.name(selectedIndex), Player.name(),
                    Cities.name(Fiefs.cityId(selectedIndex)),
                    Generals.persuadeCount(1, attributeBase) + "",
                    Generals.rescueCount(1, attributeBase) + "",
                    Ui.formatTime((long) (Generals.rescueTimeLeft(attributeBase) / 1000))};
            } else {
                String commandText = Texts.get(1284, "di_\u63d0\u793a\u7edf\u5e05\u672a\u5f00", null);
                int recommendCount = Generals.commandSkill(generalIndex);
                if (recommendCount >= 0) {
                    int attrPairs[][] = Skills.effects(recommendCount);
                    // Guards null or empty effect data. Only the first value of the first pair is
                    // shown, so 15 becomes "+15%".
                    if (attrPairs != null && attrPairs.length > 0 && attrPairs[0].length > 0) {
                        commandText = Texts.get(1285, "di_\u7edf\u5e05\u80fd\u529b", null) + "+" +
                                attrPairs[0][0] + "%";
                    }
                }
                long cdRemaining = Generals.remainingTime(
                        Generals.indexOf(activeSlot, generalIds[generalIndex])) / 1000;
                String timeText = "";
                // The countdown text is built only while time remains. Otherwise the fifth row
                // stays blank.
                if (cdRemaining > 0) {
                    timeText = Texts.get(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", null) + "\uff1a" +
                            Ui.formatTime(cdRemaining);
                }

                attrRows = new String[]{expLabel, loyaltyLabel, staminaLabel, commandText, ""};
                attrVals = new String[]{
                    Generals.experience(activeSlot, attributeBase) + "/" + Generals.maxExperience(activeSlot, attributeBase),
                    Generals.loyalty(activeSlot, attributeBase) + "/" + Generals
                    .maxLoyalty(activeSlot, attributeBase),
                    Generals.stamina(activeSlot, attributeBase) + "/" + Generals.maxStamina(activeSlot, attributeBase),
                    "", timeText};
            }
            for (int m = 0; m < attrRows.length; m++) {
                Ui.drawString(attrRows[m], contentRect[0] + 5, y + m * Screen.lineSpacing, 0, 3381657);
                Ui.drawString(attrVals[m], x + Gfx.stringWidth(attrRows[m]), y + m * Screen.lineSpacing, 0, 8321219);
            }
        } catch (Exception exception) {
        }
        // This runs even after an exception, because the catch swallows it. The status row and
        // menu below are therefore always drawn unclipped.
        Gfx.setClip(clip[0], clip[1], clip[2], clip[3]);
        drawStatusRow(scrollOffset, Menus.selected(panelKey));
        if (mode != 2) {
            Menus.draw(panelKey, layoutStyle == 1, false);
        }
    }

    /**
     * Builds three focusable buttons indexed [button][0][axis]: 0 is the name input box, 1 is
     * confirm at bottom left, 2 is cancel at bottom right. Button 0's position and width must
     * match the input box drawn in drawRename, so focus hit-testing lines up with what is shown.
     */
    static void layoutRename() {
        panelWidth = Ui.contentWidth - 10;
        panelHeight = Ui.contentHeight - 15 - 2 * (cellHeight + Ui.buttonHeight(8));
        renameButtonPos = new short[3][1][2];
        renameButtonSize = new short[3][1][2];
        renameButtonIcon = new short[3][1];
        String newNameLabel = Texts.get(1797, "di_\u6807\u9898\u65b0\u540d\u5b57", null);
        renameButtonPos[0][0][0] = (short) (Ui.contentX + 5 + 2 * margin + Gfx
                .stringWidth(newNameLabel));
        renameButtonPos[0][0][1] = (short) ((screenHeight - 4 * Gfx
                .fontHeight()) / 2 + Gfx.fontHeight());
        renameButtonSize[0][0][0] = (short) ((panelWidth - Gfx.stringWidth(newNameLabel)) *
                3 / 4);
        renameButtonSize[0][0][1] = (short) Ui.buttonHeight(8);
        renameButtonPos[1][0][0] = (short) (Ui.contentX + 5);
        renameButtonPos[1][0][1] = (short) (Ui.contentY + Ui.contentHeight - 5 -
                buttonHeight);
        renameButtonIcon[1][0] = iconPairs[16][0];
        renameButtonSize[1][0][0] = (short) buttonWidth;
        renameButtonSize[1][0][1] = (short) buttonHeight;
        renameButtonPos[2][0][0] = (short) (Ui.contentX + Ui.contentWidth - 5 -
                buttonWidth);
        renameButtonPos[2][0][1] = (short) (Ui.contentY + Ui.contentHeight - 5 -
                buttonHeight);
        renameButtonIcon[2][0] = iconPairs[13][0];
        renameButtonSize[2][0][0] = (short) buttonWidth;
        renameButtonSize[2][0][1] = (short) buttonHeight;
        // Focus starts on the input box.
        renameState = 0;
    }

    /**
     * Returns -1 while the rename screen stays open. For kind 1 it returns 1 once a name of at
     * least two characters is confirmed, and 0 on cancel. Kind 0 sends the rename request itself,
     * moves to phase 2 and still returns -1.
     */
    static int handleRename(int kind) {
        String newNameLabel;
        // While a dialog is up, input only dismisses it. Focus and text handling resume on the
        // next call.
        if (Ui.dialogShown) {
            if (Ui.dialogResult() >= 0) {
                Ui.setDialogShown(false);
            }
            return -1;
        }
        if (Input.isPressed(131072)) {
            Ui.clickFeedback();
            renameState = 1;
            Input.clear();
        } else if (Input.isPressed(262144)) {
            Ui.clickFeedback();
            renameState = 2;
            Input.clear();
        }
        // A result of 100 or more means the focused button was activated, and subtracting 100
        // gives its index, so 101 is confirm and 102 is cancel. A result of -100 or less is mapped
        // back with -r - 100, so -102 gives 2.
        renameState = Ui.updateButtonFocus(renameState,
                renameButtonPos, renameButtonSize, 0, 0, 3);
        // The text is read on every call, so drawRename always shows the current entry.
        emptyText = Input.getText("changename");
        if (renameState >= 100) {
            renameState -= 100;
            if (renameState == 0) {
                newNameLabel = Texts.get(1797, "di_\u6807\u9898\u65b0\u540d\u5b57", null);
                if (kind == 0) {
                    Input.openTextBox("changename", newNameLabel, emptyText, 0, 1, 4, 0, false);
                } else if (kind == 1) {
                    Input.openTextBox("changename", newNameLabel, emptyText, 0, 2, 10, 0, false);
                }
            } else if (renameState == 1) {
                // Null and empty names are rejected before any length check.
                if (emptyText == null || emptyText.equals("")) {
                    Ui.showMessage(Texts
                            .get(715, "di_\u63d0\u793a\u540d\u5b57\u4e0d\u4e3a\u7a7a", null));
                } else if (kind == 0) {
                    // Kind 0 names are limited to four characters. Kind 1 names need at least two.
                    if (emptyText.length() > 4) {
                        Ui.showMessage(Texts
                                .get(1287, "di_\u5c06\u540d\u5b57\u957f", null));
                    } else {
                        Ui.showWaiting(Texts.get(1288, "di_\u63d0\u793a\u5c06\u9886\u6539\u540d",
                                null));
                        long generalId = generalIds[generalIndex];
                        String name = emptyText;
                        String key = "generalRename";
                        byte data[] = null;
                        // The packet holds the general id, then the name, in that order. It is
                        // released only after toBytes has produced the bytes to send.
                        Packets.begin(key);
                        Packets.putLong(key, generalId);
                        Packets.putString(key, name);
                        data = Packets.toBytes(key);
                        Packets.release(key);
                        Net.send((short) 4628, data);
                        // After sending, the text box closes and the panel returns to phase 2
                        // without waiting for a reply.
                        layoutStyle = 1;
                        Input.closeTextBox();
                        Input.clear();
                        Ui.resetPanel();
                        phase = 2;
                    }
                } else if (kind == 1) {
                    if (emptyText.length() >= 2) {
                        return 1;
                    }

                    Ui.showMessage(Texts
                            .get(1289, "di_\u8054\u7f51\u5c0f\u4e8e2\u4f4d", null));
                }
            } else if (renameState == 2) {
                if (kind == 0) {
                    layoutStyle = 1;
                    Input.closeTextBox();
                    Input.clear();
                    Ui.resetPanel();
                    phase = 2;
                } else if (kind == 1) {
                    layoutStyle = 1;
                    Input.closeTextBox();
                    Input.clear();
                    return 0;
                }
            }
        } else if (renameState <= -100) {
            renameState = -renameState - 100;
        }
        return -1;
    }

    static void drawRename(int kind) {
        if (kind == 0) {
            Screen.setTitle((short) 2757);
        } else if (kind == 1) {
            Screen.setTitle((short) 3672);
        }
        // Centres a block four font lines tall. With a screen height of 320 and a font height of
        // 16, top is (320 - 64) / 2 = 128.
        int top = (screenHeight - 4 * Gfx.fontHeight()) / 2;
        Ui.drawFrame(5, Ui.contentX + 5, Ui.contentY + 5, panelWidth, panelHeight);
        String newNameLabel = Texts.get(1797, "di_\u6807\u9898\u65b0\u540d\u5b57", null);
        String oldNameLabel = Texts.get(719, "di_\u539f\u540d\u5b57", null);
        if (kind == 0) {
            Ui.drawString(oldNameLabel + generalNames[generalIndex], Ui.contentX + 5 +
                    2 * margin, top, 0, Screen.colors[2]);
        } else if (kind == 1) {
            Ui.drawString(oldNameLabel + Player.name(), Ui.contentX + 5 + 2 * margin,
                    top, 0, Screen.colors[2]);
        }
        Ui.drawString(newNameLabel, Ui.contentX + 5 + 2 * margin, top + Gfx.fontHeight(), 0,
                Screen.colors[2]);
        // Same x and width as renameButtonPos[0] in layoutRename. Changing one without the other
        // breaks focus hit-testing.
        Ui.drawInputBox(Ui.contentX + 5 + 2 * margin + Gfx.stringWidth(newNameLabel),
                top + Gfx.fontHeight(), (panelWidth - Gfx.stringWidth(newNameLabel)) * 3 /
                4, Gfx.fontHeight(), emptyText, renameState == 0);
        Ui.drawButton(renameButtonPos[1][0][0], renameButtonPos[1][0][1], 8,
                renameButtonSize[1][0][0], renameButtonIcon[1][0], renameState == 1);
        Ui.drawButton(renameButtonPos[2][0][0], renameButtonPos[2][0][1], 8,
                renameButtonSize[2][0][0], renameButtonIcon[2][0], renameState == 2);
    }

    private static void openProuseMenu() {
        // -1 means no currency has been chosen yet.
        pendingCurrency = -1;
        String menuKey = "prousetype";
        String itemKeys[] = {"prousetype_gold", "prousetype_coin", "prousetype_return"};
        // Three rows of button height plus 10. A button height of 20 gives 90, and the menu is
        // centred on screen.
        int menuHeight = 3 * (Ui.buttonHeight(7) + 10);
        Menus.clear(menuKey, true);
        Buttons.define(itemKeys[0], 7, 3217, 3217, "\u4f7f\u7528\u9ec4\u91d1", rowHeight);
        Buttons.define(itemKeys[1], 7, 3218, 3218, "\u4f7f\u7528\u94dc\u94b1", rowHeight);
        Buttons.define(itemKeys[2], 7, 2547, 2547, "\u8fd4\u56de", rowHeight);
        if (Menus.openAt(menuKey, (screenWidth - rowHeight) / 2,
                (screenHeight - menuHeight) / 2, rowHeight, menuHeight) == 0) {
            Menus.add(menuKey, itemKeys[0]);
            Menus.add(menuKey, itemKeys[1]);
            Menus.add(menuKey, itemKeys[2]);
        }
    }

    /**
     * Returns 2 for gold, 1 for copper, 0 for return, and -1 until a choice is confirmed. The menu
     * is cleared once a choice is read, so it must be reopened before it can be used again.
     */
    private static int checkProuseResult() {
        String menuKey = "prousetype";
        String menuState;
        if ((menuState = Menus.state("prousetype", 3)).endsWith("2")) {
            byte choice = Menus.selected(menuKey);
            Menus.clear(menuKey, true);
            if (choice == 0) {
                return 2;
            }
            if (choice == 1) {
                return 1;
            }
            if (choice == 2) {
                return 0;
            }
        }
        return -1;
    }

    /**
     * A result of buttonKeys[11] moves to phase 12 and waits for response 4637. buttonKeys[12]
     * goes back to phase 2. Any other result leaves the phase unchanged.
     */
    private static void handlePopupResult() {
        String result;
        if ((result = parseValue(popupKeys[1])).equals(buttonKeys[11])) {
            phase = 12;
            Responses.await(3, 4637);
        } else if (result.equals(buttonKeys[12])) {
            phase = 2;
        } else if (result.equals(responseKey)) {
            // still waiting for the response
        }
    }

    /**
     * The wait phase ends only when no responses are pending.
     */
    private static void handleWaitExit() {
        if (Responses.pendingCount() == 0) {
            phase = 2;
        }
    }

    private static void openTrainCancelMenu() {
        panelWidth = Ui.contentWidth - 10;
        panelHeight = Ui.contentHeight - 10 - buttonHeight;
        String menuKey = "trainning";
        String itemKeys[] = {"canceltrain", "trainreturn"};
        int buttonY = Ui.areaY + Ui.areaHeight - 5 - buttonHeight;

        Menus.clear(menuKey, true);
        Buttons.define(itemKeys[0], 8, 2657, 2657, "\u53d6\u6d88\u4fee\u70bc", rowHeight);
        Buttons.define(itemKeys[1], 8, 2547, 2547, "\u8fd4\u56de", rowHeight);
        Menus.open(menuKey);
        Menus.addAt(menuKey, itemKeys[0], Ui.contentX + 5, buttonY);
        Menus.addAt(menuKey, itemKeys[1], Ui.contentX + Ui.contentWidth - 5 - rowHeight, buttonY);
        // Cleared so that updateTrainCancel starts on the menu, not on the confirm dialog.
        cancelPending = false;
    }

    /**
     * Works in two stages, the menu and then a confirm dialog. Returns 0 once the cancel request
     * is sent or return is chosen, and -1 otherwise.
     */
    private static int updateTrainCancel() {
        if (cancelPending) {
            int result;
            // 0 confirms and sends the request. 1 goes back to the menu. Any other value keeps
            // waiting on the dialog.
            if ((result = Ui.dialogResult()) == 0) {
                long generalId = generalIds[generalIndex];
                String key = "reqGeneralPracticeCancel";
                byte data[] = null;
                Packets.begin(key);
                Packets.putLong(key, generalId);
                data = Packets.toBytes(key);
                Packets.release(key);
                Net.send((short) 4645, data);
                Ui.showWaiting(Texts.get(1290, "di_\u8054\u7f51\u53d6\u6d88\u4fee\u70bc", null));
                return 0;
            }
            if (result == 1) {
                cancelPending = false;
            }
        } else {
            // The two shortcut keys only move the menu selection. Activation still comes through
            // the menu state below.
            if (Input.isPressed(262144)) {
                Ui.clickFeedback();
                Menus.select("trainning", 1);
                Input.clear();
            } else if (Input.isPressed(131072)) {
                Ui.clickFeedback();
                Menus.select("trainning", 0);
                Input.clear();
            }
            String menuState;
            if ((menuState = Menus.state("trainning", 3)).endsWith("2")) {
                byte choice;
                if ((choice = Menus.selected("trainning")) == 0) {
                    cancelPending = true;
                    Ui.showConfirm(Texts.get(1291, "di_\u63d0\u793a\u53d6\u6d88\u4fee\u70bc",
                            null), 0);
                } else if (choice == 1) {
                    return 0;
                }
            }
        }
        return -1;
    }

    private static void openTrainMenu() {
        String menuKey = "train";
        String itemKeys[] = {"train_sure", "train_return", "train_setTime"};
        Menus.clear(menuKey, true);
        int buttonY = Ui.areaY + Ui.areaHeight - 5 - buttonHeight;
        Buttons.define(itemKeys[0], 8, 2570, 2570, "", buttonWidth);
        Buttons.define(itemKeys[1], 8, 2547, 2547, "", buttonWidth);
        if (Menus.open(menuKey) == 0) {
            Menus.addAt(menuKey, itemKeys[0], Ui.contentX + 5, buttonY);
            Menus.addAt(menuKey, itemKeys[1], Ui.contentX + Ui.contentWidth - 5 - buttonWidth, buttonY);
        }
        panelWidth = Ui.contentWidth - 10;
        panelHeight = Ui.contentHeight - 15 - buttonHeight;
        ScrollPanel.reset("infopanel_train");
        ScrollPanel.setBounds("infopanel_train", new short[]{
            (short) (Ui.contentX + 5), (short) (Ui.contentY + 10),
            (short) (panelWidth - 10), (short) (panelHeight - 10)});
        // All three placeholders get the same text until real values replace them.
        String trainInfo = Texts.get(1293, "re_\u8bf4\u660e\u4fee\u70bc\u4e00\u65f6",
                new String[][]{{"\u6570\u91cf", "\u83b7\u53d6\u4e2d"},
                    {"\u6570\u91cf1", "\u83b7\u53d6\u4e2d"},
                    {"\u6570\u91cf2", "\u83b7\u53d6\u4e2d"}});
        String timeLabel = Texts.get(1292, "di_\u4fee\u70bc\u65f6\u95f4", null);
        // Five lines plus the wrapped description. A line height of 16 and 48 wrapped pixels give
        // 128.
        int contentHeight = 5 * lineHeight + Ui.wrappedHeight(trainInfo, panelWidth - 10);
        ScrollPanel.setContentSize("infopanel_train", panelWidth - 10, contentHeight);
        // The starting tile, count and time text must agree. Five tiles start with the text "5".
        tileCursor = 1;
        tileCount = 5;
        trainTimeText = "5";
        // Sits right of the time label, vertically centred on the third text line, three image
        // widths wide.
        copperRect = new int[]{
            Ui.contentX + 10 + Gfx.stringWidth(timeLabel),
            Ui.contentY + 10 + 3 * Gfx.fontHeight() + 3 - Images.height(1879, 0) / 2,
            3 * Images.width(1879, 0), 2 * Images.height(1879, 0)};
        // Same shape as copperRect, shifted right by one more label width plus two margins.
        colWidths = new int[]{
            Ui.contentX + 10 + 2 * Gfx.stringWidth(timeLabel) + 2 * margin,
            Ui.contentY + 10 + 3 * Gfx.fontHeight() + 3 - Images.height(1879, 0) / 2,
            3 * Images.width(1879, 0), 2 * Images.height(1879, 0)};
        // Because colWidths[2] equals copperRect[2], this width is the gap between copperRect's
        // right edge and colWidths' left edge. A label of 60, margin 3 and image width 10 give 66
        // - 30 = 36.
        Buttons.resize(itemKeys[2], colWidths[0] - (copperRect[0] + colWidths[2]),
                colWidths[3]);
        // Placed at copperRect's right edge, so the button ends exactly at colWidths[0].
        Menus.addAt(menuKey, itemKeys[2], copperRect[0] + copperRect[2], copperRect[1]);
    }

}
