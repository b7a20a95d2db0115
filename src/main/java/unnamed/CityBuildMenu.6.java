package unnamed;

/**
 * Static UI state for the city building menu. menuState selects what renderBuildMenu draws, and
 * pageIndex holds the building type of the selected slot.
 */
public final class CityBuildMenu {
    public static int mode;
    private static int fontHeight = ConfigLoader.getFontHeight();
    private static int screenWidth = ScreenUtil.getWidth();
    private static int screenHeight = ScreenUtil.getHeight();
    private static int fontHeight2 = ConfigLoader.getFontHeight();
    /**
     * Scales with screen width. For example, 240 px gives 5 and 480 px gives 10.
     */
    private static int scaleX = 5 * screenWidth / 240;
    /**
     * Same idea vertically. For example, 320 px high gives 5.
     */
    private static int scaleY = 5 * screenHeight / 320;
    static int panelWidth = 0;
    static int panelHeight = 0;
    static int listHeight2 = 0;
    private static int counter = 0;
    private static int buttonHeight = Painter.getStyleHeight(8);
    /**
     * At 240 px wide this is 40 + 10 = 50. buttonWidth2 below gives 70.
     */
    private static int buttonWidth = 40 + (scaleX * 2);
    private static int buttonWidth2 = 60 + (scaleX * 2);
    static long targetId = -1;
    static int cityIndex;
    private static boolean fiefTransferPending = false;
    private static int tabIndex;
    private static int[] cachedLayout = null;
    /**
     * This is the height of image 1876, which the house screen uses as its header height.
     */
    static final int ITEM_LIMIT = Fonts.getImageHeight(1876, 0);
    static int slotIndex = 0;
    static int menuState;
    private static byte autoReturn;
    private static int lastFrame;
    private static byte houseMode = 0;
    static int animTimer;
    /**
     * Building type for each row of the "choosehouse" list. It is indexed by animTimer, the
     * selected row, so it needs one entry per houseRows row (seven each).
     */
    static short[] iconIds = new short[]{1, 2, 3, 4, 5, 6, 8};
    /**
     * One list item per row, added in order by openHouseMenu. A row's position is the index later
     * looked up in iconIds.
     */
    private static short[][] houseRows = new short[][]{
        {2281, 2273},
        {2282, 2274},
        {2283, 2275},
        {2284, 2276},
        {2285, 2277},
        {2286, 2278},
        {2287, 2279}
    };
    private static int fadeLevel;
    private static byte checkFlag;
    static int pageIndex;
    private static byte alphaA;
    private static byte alphaB;
    private static byte cancelState;
    private static byte cancelChoice = 0;
    static boolean dirty = false;
    private static int[][] costTable;
    public static String[] garrisonNames;
    public static byte[] primaryBytes;
    public static byte[] secondaryBytes;
    public static int[] intValues;
    public static long[] fiefEndTimes;
    public static String[] commanderNames;

    /**
     * Draws the build menu by state. 1 draws the popup, 3 draws a sub-screen picked by pageIndex,
     * 4 draws house details, 5 the item menu, 6 the cancel prompt and 20 a dialog.
     */
    static void renderBuildMenu() {
        // The background is drawn only when it is visible and either its mode is 0 or the game
        // state is not 9.
        if (DialogManager.backgroundVisible && (DialogManager.getBackgroundMode() == 0 || GameStateMachine.getState() != 9)) {
            ConfigLoader.drawBackground(DialogManager.backgroundColors[DialogManager.getBackgroundIndex()][0], DialogManager.backgroundColors[DialogManager.getBackgroundIndex()][1], 0, 0, ScreenUtil.getWidth(), ScreenUtil.getHeight());
        }
        if (menuState == 1) {
            // The frame is drawn 10 px wider on each side of the popup bounds (x - 10, width +
            // 20).
            Painter.drawBox(4, ChatModule.getBounds("buildPop")[0] - 10, ChatModule.getBounds("buildPop")[1], ChatModule.getBounds("buildPop")[2] + 20, ChatModule.getBounds("buildPop")[3]);
            ChatModule.drawPanel("buildPop", true, true);
            return;
        }
        if (menuState == 3) {
            // Building types 0 to 2 share the check screen, and alphaA selects its sub-view. Both
            // houseIds and labels have exactly three entries, so this bound guards their indexing.
            if (pageIndex < 3) {
                if (alphaA == 0) {
                    short[] houseIds;
                    DialogManager.setTitleImage((houseIds = new short[]{2777, 2867, 2765})[pageIndex]);
                    Painter.drawBox(5, Painter.contentX + 5, Painter.contentY + 5, panelWidth, panelHeight);
                    ChatModule.drawButtons("checkhouse", checkFlag == 1);
                    // Index 5 of the list state is the scroll offset. It is subtracted from the
                    // text start below, so the text scrolls up inside the clip.
                    short checkOffset = ProgressBarRegistry.getState("buildcheck")[5];
                    int top = Painter.contentY + 10;
                    int left = Painter.contentX + 10;
                    byte level = BuildingData.getLevel(cityIndex, slotIndex);
                    String[] labels = new String[]{I18n.translate(750, "di_\u589e\u94dc\u91cf", null), I18n.translate(751, "di_\u589e\u4eba\u9650", null), I18n.translate(752, "di_\u589e\u7cae\u91cf", null)};
                    byte kind;
                    short icon;
                    int textWidth = Fonts.getImageWidth(icon = Painter.resolveImage(BuildingData.getImageKey(kind = BuildingData.getType(cityIndex, slotIndex), level), 0), 0);
                    int textHeight = Fonts.getImageHeight(icon, 0);
                    Fonts.drawImage(icon, left, top, 0);
                    Painter.drawText(new StringBuffer().append(BuildingData.getName(kind)).append(I18n.translate(2267, "re_\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", new StringBuffer().append("").append(level).toString()}})).toString(), left + textWidth + 5, top, 0, 16383799);
                    Painter.drawText(labels[pageIndex], left + textWidth + 5, top + textHeight - fontHeight2, 0, 13421772);
                    int bottom = top + (textHeight + 5);
                    Painter.drawSeparator(left - 3, bottom - 3, 10, panelWidth - 4, "", false);
                    ProgressBarRegistry.draw("buildcheck", left + panelWidth - 13, bottom, listHeight2);
                    Object placeholder = null;
                    // The clip is narrowed to the scrolling text area. It must be restored before
                    // returning, or later drawing in the frame would be cut off.
                    int[] savedClip = ConfigLoader.getClip();
                    ConfigLoader.setClip(left, bottom, panelWidth - 10, listHeight2);
                    int lineY = bottom - checkOffset;
                    ConfigLoader.setColor(3328089);
                    int afterY = ConfigLoader.drawWrappedText(BuildingData.getDescription(kind), left, lineY, left, bottom, panelWidth - 15, panelHeight - 20 - textHeight);
                    // Each page lists its effect lines one fontHeight2 apart, starting where the
                    // wrapped description ended.
                    if (pageIndex == 0) {
                        Painter.drawText(I18n.translate(753, "di_\u5efa\u7b51\u6548\u679c", null), left, afterY, 0, 3328089);
                        int y1 = afterY + fontHeight2;
                        // pageIndex equals the building type here, so it serves as the type
                        // argument for the yield lookup.
                        Painter.drawText(new StringBuffer().append(I18n.translate(1919, "di_\u6807\u9898\u94dc\u94b1", null)).append("+").append(BuildingData.getCopperYield(pageIndex, level)).append("/").append(I18n.translate(614, "di_\u5c0f\u65f6", null)).toString(), left, y1, 0, 3328089);
                        int y2 = y1 + fontHeight2;
                        Painter.drawText(I18n.translate(754, "di_\u5c01\u5730\u4ea7\u94b1", null), left, y2, 0, 3328089);
                        int y3 = y2 + fontHeight2;
                        Painter.drawText(new StringBuffer().append("").append(BuildingData.getFiefCopper(cityIndex)).append("/").append(I18n.translate(614, "di_\u5c0f\u65f6", null)).toString(), left, y3, 0, 3328089);
                        int y4 = y3 + fontHeight2;
                        Painter.drawText(I18n.translate(2198, "di_\u603b\u4ea7\u94b1", null), left, y4, 0, 3328089);
                        int y5 = y4 + fontHeight2;
                        Painter.drawText(new StringBuffer().append("").append(GameState.getTotalCopper()).append("/").append(I18n.translate(614, "di_\u5c0f\u65f6", null)).toString(), left, y5, 0, 3328089);
                    } else if (pageIndex == 1) {
                        Painter.drawText(I18n.translate(753, "di_\u5efa\u7b51\u6548\u679c", null), left, afterY, 0, 3328089);
                        int y1 = afterY + fontHeight2;
                        Painter.drawText(new StringBuffer().append(I18n.translate(2158, "di_\u4eba\u53e3\u4e0a\u9650", null)).append("+").append(BuildingData.getPopulationBonus(pageIndex, level)).toString(), left, y1, 0, 3328089);
                        int y2 = y1 + fontHeight2;
                        Painter.drawText(I18n.translate(755, "di_\u4eba\u53e3\u5360\u7528", null), left, y2, 0, 3328089);
                        int y3 = y2 + fontHeight2;
                        Painter.drawText(new StringBuffer().append(GameState.getPopulationUsed()).append("/").append(GameState.getPopulationLimit()).toString(), left, y3, 0, 3328089);
                    } else if (pageIndex == 2) {
                        Painter.drawText(I18n.translate(753, "di_\u5efa\u7b51\u6548\u679c", null), left, afterY, 0, 3328089);
                        int y1 = afterY + fontHeight2;
                        Painter.drawText(new StringBuffer().append(I18n.translate(613, "di_\u4ea7\u91cf", null)).append(BuildingData.getFoodYield(pageIndex, level)).append("/").append(I18n.translate(614, "di_\u5c0f\u65f6", null)).toString(), left, y1, 0, 3328089);
                        int y2 = y1 + fontHeight2;
                        Painter.drawText(I18n.translate(756, "di_\u5c01\u5730\u4ea7\u7cae", null), left, y2, 0, 3328089);
                        int y3 = y2 + fontHeight2;
                        Painter.drawText(new StringBuffer().append("").append(BuildingData.getFiefFood(cityIndex)).append("/").append(I18n.translate(614, "di_\u5c0f\u65f6", null)).toString(), left, y3, 0, 3328089);
                        int y4 = y3 + fontHeight2;
                        Painter.drawText(new StringBuffer().append("\u3010").append(I18n.translate(1786, "di_\u6807\u9898\u603b\u4ea7\u7cae", null)).append("\u3011").toString(), left, y4, 0, 3328089);
                        int y5 = y4 + fontHeight2;
                        Painter.drawText(new StringBuffer().append("").append(GameState.getTotalFood()).append("/").append(I18n.translate(614, "di_\u5c0f\u65f6", null)).toString(), left, y5, 0, 3328089);
                    }
                    ConfigLoader.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
                    return;
                }
                if (alphaA == 1) {
                    drawBuildPanel();
                    return;
                }
                if (alphaA == 2) {
                    drawRemoveMenu();
                    return;
                }
                if (alphaA == 3) {
                    drawRemoveConfirm();
                    return;
                }
                // alphaA values outside 0 to 4 draw nothing.
                if (alphaA != 4) {
                    return;
                }
                drawItemMenu();
                return;
            }
            // Type 3 uses cancelState to choose its sub-view. States 6, 7 and 8 all fall through
            // to the shared dialog.
            if (pageIndex == 3) {
                if (cancelState == 0) {
                    drawMainPanel();
                    return;
                }
                if (cancelState == 1) {
                    drawBuildPanel();
                    return;
                }
                if (cancelState == 2) {
                    drawRemoveMenu();
                    return;
                }
                if (cancelState == 3) {
                    drawRemoveConfirm();
                    return;
                }
                if (cancelState == 4) {
                    drawItemMenu();
                    return;
                }
                if (cancelState == 5) {
                    drawInfoPanel();
                    return;
                }
                if (cancelState == 6) {
                    Painter.drawDialog();
                    return;
                }
                if (cancelState != 7) {
                    if (cancelState == 8) {
                        Painter.drawDialog();
                        return;
                    }
                    return;
                }
                Painter.drawDialog();
                return;
            }
            // Types above 3 use alphaB. State 6 pumps the recruit network exchange from the render
            // call instead of drawing.
            if (alphaB == 0) {
                drawMilitaryPanel();
                return;
            }
            if (alphaB == 5) {
                drawRecruitPanel();
                return;
            }
            if (alphaB == 1) {
                drawBuildPanel();
                return;
            }
            if (alphaB == 2) {
                drawRemoveMenu();
                return;
            }
            if (alphaB == 3) {
                drawRemoveConfirm();
                return;
            }
            if (alphaB == 4) {
                drawItemMenu();
                return;
            }
            if (alphaB == 6) {
                pumpRecruitNetwork();
                return;
            }
            if (alphaB == 7) {
                drawSoldierDetail();
                return;
            }
            if (alphaB != 8) {
                if (alphaB == 9) {
                    Painter.drawDialog();
                    return;
                }
                return;
            }
            Painter.drawDialog();
            return;
        }
        if (menuState == 4) {
            drawHouseDetails();
            return;
        }
        if (menuState == 5) {
            drawItemMenu();
            return;
        }
        if (menuState == 6) {
            DialogManager.setTitleImage((short) 2738);
            String[] cancelLabels = new String[]{I18n.translate(2229, "di_\u53d6\u6d88\u5347\u7ea7\u5efa\u7b51", null), I18n.translate(2154, "di_\u53d6\u6d88\u62c6\u9664", null)};
            Painter.drawBox(5, Painter.contentX + 5, Painter.contentY + 5, panelWidth, panelHeight);
            ConfigLoader.setColor(5242587);
            ConfigLoader.drawWrappedText(cancelLabels[cancelChoice], Painter.contentX + 10, Painter.contentY + 10, Painter.contentX + 10, Painter.contentY + 5, panelWidth - 20, panelHeight);
            ChatModule.drawButtons("cancelbuild", true);
            return;
        }
        if (menuState == 20) {
            Painter.drawDialog();
        }
    }

    /**
     * Picks the popup layout from the slot state. State 0 gets layout 1 (create, return). State 1
     * below max level gets layout 0 (level, check, return), and at max level gets layout 11
     * (check, return). State 2 gets layout 2 and state 3 gets layout 10, both with speed, cancel
     * and return. Any other state keeps the previous lastFrame.
     */
    private static void setupBuildPopup() {
        int buildState;
        if ((buildState = BuildingData.getState(cityIndex, slotIndex)) == 0) {
            lastFrame = 1;
        } else if (buildState == 1) {
            if (BuildingData.getLevel(cityIndex, slotIndex) < BuildingData.getMaxLevel(targetId, BuildingData.getType(cityIndex, slotIndex))) {
                lastFrame = 0;
            } else {
                lastFrame = 11;
            }
        } else if (buildState == 2) {
            lastFrame = 2;
        } else if (buildState == 3) {
            lastFrame = 10;
        }
        int popupWidth = buttonWidth2;
        // The full popup is four style-7 rows high. The two-button layouts subtract one row.
        int popupHeight = Painter.getStyleHeight(7) << 2;
        String popupId = "buildPop";
        String[] buttonIds = new String[]{"buildPop_level", "buildPop_check", "buildPop_create", "buildPop_speed", "buildPop_cancel", "buildPop_return", "buildPop_speedremove"};
        short[] normalIcons = new short[]{2573, 2545, 2946, 2945, 2937, 2938, 2945};
        short[] hoverIcons = new short[]{2573, 2545, 2946, 2945, 2937, 2938, 2945};
        // The popup is centered on screen.
        int popupY = (screenHeight - popupHeight) / 2;
        int popupX = (screenWidth - popupWidth) / 2;
        int spare = 0;
        ChatModule.clearPanel(popupId, true);
        // All seven buttons are defined on every call, even though each layout adds only some of
        // them.
        for (int idx = 0; idx < normalIcons.length; idx++) {
            Button.define(buttonIds[idx], 7, normalIcons[idx], hoverIcons[idx], "", buttonWidth2);
        }
        if (lastFrame == 0) {
            int clicked;
            // Buttons are added only when openPanelAt returns 0. Any other result leaves the
            // panel's contents untouched.
            if ((clicked = ChatModule.openPanelAt(popupId, popupX, popupY, popupWidth, popupHeight)) == 0) {
                ChatModule.addButton(popupId, buttonIds[0]);
                ChatModule.addButton(popupId, buttonIds[1]);
                ChatModule.addButton(popupId, buttonIds[5]);
                return;
            }
        } else if (lastFrame == 1) {
            int clicked;
            if ((clicked = ChatModule.openPanelAt(popupId, popupX, popupY, popupWidth, popupHeight - Painter.getStyleHeight(7))) == 0) {
                ChatModule.addButton(popupId, buttonIds[2]);
                ChatModule.addButton(popupId, buttonIds[5]);
                return;
            }
        } else if (lastFrame == 2) {
            int clicked;
            if ((clicked = ChatModule.openPanelAt(popupId, popupX, popupY, popupWidth, popupHeight)) == 0) {
                ChatModule.addButton(popupId, buttonIds[3]);
                ChatModule.addButton(popupId, buttonIds[4]);
                ChatModule.addButton(popupId, buttonIds[5]);
                return;
            }
        } else if (lastFrame == 10) {
            int clicked;
            if ((clicked = ChatModule.openPanelAt(popupId, popupX, popupY, popupWidth, popupHeight)) == 0) {
                ChatModule.addButton(popupId, buttonIds[3]);
                ChatModule.addButton(popupId, buttonIds[4]);
                ChatModule.addButton(popupId, buttonIds[5]);
                return;
            }
        } else {
            int clicked;
            if (lastFrame == 11 && (clicked = ChatModule.openPanelAt(popupId, popupX, popupY, popupWidth, popupHeight - Painter.getStyleHeight(7))) == 0) {
                ChatModule.addButton(popupId, buttonIds[1]);
                ChatModule.addButton(popupId, buttonIds[5]);
                return;
            }
        }
    }

    /**
     * Rebuilds the house-selection screen: the type list, the create/return buttons and the
     * scrolling detail area.
     */
    private static void openHouseMenu() {
        houseMode = 1;
        int areaHeight = Painter.contentHeight;
        int areaWidth = Painter.contentWidth;
        int headerHeight = Fonts.getImageHeight(1876, 0);
        scaleX = 5 * screenWidth / 240;
        // The selection is read before the list is removed, so reopening keeps the same row
        // highlighted.
        int savedIndex = MenuLoader.getSelectedIndex("choosehouse");
        MenuLoader.remove("choosehouse");
        if (MenuLoader.create("choosehouse", new short[]{(short) Painter.contentX, (short) Painter.contentY, (short) areaWidth, (short) areaHeight})) {
            for (int idx = 0; idx < houseRows.length; idx++) {
                MenuLoader.addItem("choosehouse", houseRows[idx], "");
            }
            if (savedIndex >= 0) {
                MenuLoader.setSelectedIndex("choosehouse", savedIndex);
            }
        }
        // The detail area fills what is left below the header and above the buttons, with 15 px of
        // margin.
        panelHeight = areaHeight - headerHeight - buttonHeight - 15;
        panelWidth = areaWidth - 10;
        String houseId = "buildHouse";
        ChatModule.clearPanel("buildHouse", true);
        Button.define("buildHouse_create", 8, 2563, 2563, "", buttonWidth);
        Button.define("buildHouse_return", 8, 2547, 2547, "", buttonWidth);
        if (ChatModule.openPanel(houseId) == 0) {
            int btnX = Painter.contentX + 5;
            int btnY = Painter.frameY + Painter.frameHeight - 5 - buttonHeight;
            ChatModule.addButtonAt(houseId, "buildHouse_create", btnX, btnY);
            ChatModule.addButtonAt(houseId, "buildHouse_return", btnX + panelWidth - buttonWidth, btnY);
        }
        ProgressBarRegistry.unregister("choosehouse");
        // State layout is x, y, width, height, two zeros, width, then content height. Index 7
        // (content height) is 12 * fontHeight2 + 25, so with a 12 px font it is 169.
        ProgressBarRegistry.register("choosehouse", new short[]{(short) (Painter.contentX + 5), (short) (headerHeight + Painter.contentY + 5), (short) panelWidth, (short) panelHeight, 0, 0, (short) panelWidth, (short) (12 * fontHeight2 + 25)});
        // Start the details scrolled to the top.
        ProgressBarRegistry.getState("choosehouse")[5] = 0;
    }

    /**
     * Handles input on the house-selection screen. houseMode 1 means the buttons have focus and 0
     * means the detail list scrolls. Returns 0 when the screen closes and -1 otherwise.
     */
    static int handleBuildInput() {
        MenuLoader.handleInput("choosehouse", 3);
        // A new row resets the scroll and gives focus back to the buttons.
        if (animTimer != MenuLoader.getSelectedIndex("choosehouse")) {
            ProgressBarRegistry.getState("choosehouse")[5] = 0;
            houseMode = 1;
        }
        animTimer = MenuLoader.getSelectedIndex("choosehouse");
        int listState;
        // Focus leaves the list when the list reports 2, or when its content (index 7) is shorter
        // than its view (index 3) so there is nothing to scroll.
        if ((listState = ProgressBarRegistry.handleInput("choosehouse", houseMode == 0 ? 3 : 2)) == 2 || (ProgressBarRegistry.getState("choosehouse")[7] < ProgressBarRegistry.getState("choosehouse")[3] && houseMode == 0)) {
            houseMode = 1;
            Input.clearKeys();
        }
        // Key 1 moves focus from the buttons into the list, but only while the first button is
        // selected.
        if (ChatModule.getSelectedIndex("buildHouse") == 0 && (Input.isKeyPressed(1) || Input.isKeyHeld(1)) && houseMode == 1) {
            houseMode = 0;
            Input.clearKeys();
        }
        // These two keys jump straight to the first or the last button.
        if (Input.isKeyPressed(131072)) {
            houseMode = 1;
            Painter.playClick();
            ChatModule.setSelectedIndex("buildHouse", 0);
            Input.clearKeys();
        } else if (Input.isKeyPressed(262144)) {
            houseMode = 1;
            Painter.playClick();
            ChatModule.setSelectedIndex("buildHouse", ChatModule.getButtonCount("buildHouse") - 1);
            Input.clearKeys();
        }
        String actionResult;
        // A result ending in "2" is treated as activating the selected button.
        if ((actionResult = ChatModule.handleInput("buildHouse", houseMode == 1 ? 3 : 2)).endsWith("2")) {
            byte buildResult;
            if ((buildResult = ChatModule.getSelectedIndex("buildHouse")) == 0) {
                int pending = 0;
                fadeLevel = 0;
                // checkBuildBlock returns "yes" to allow building. Any other string is shown to
                // the player as the reason.
                if ((Painter.checkResult = checkBuildBlock(iconIds[animTimer], 1)).equals("yes")) {
                    // With room in the queue the build is sent and the screen closes. A full queue
                    // whose first entry still has time left only alerts. Otherwise the player is
                    // asked to confirm, and menuState 20 keeps that dialog drawn.
                    if (BuildingData.getQueueSize(cityIndex) < BuildingData.getQueueLimit(cityIndex)) {
                        sendFiefMoveSimple(0, targetId, BuildingData.getSlotId(cityIndex, slotIndex), iconIds[animTimer]);
                        Painter.showToast(I18n.translate(737, "di_\u5efa\u9020", null));
                        ChatModule.clearPanel("buildHouse", true);
                        ProgressBarRegistry.unregister("choosehouse");
                        // The selection sound plays only on the j2me platform.
                        if (PlatformInfo.getPlatform().equals("j2me")) {
                            Audio.play(1, 1, "choose.mp3", 1);
                        }
                        return 0;
                    } else if (BuildingData.getQueueTime(cityIndex, 0) > 0) {
                        Painter.showAlert(I18n.translate(738, "di_\u63d0\u793a5\u4e2a\u961f\u5217", null));
                    } else {
                        autoReturn = 0;
                        Object placeholder2 = null;
                        String message = I18n.translate(2101, "di_\u4f7f\u7528\u5fad\u5f79", null);
                        menuState = 20;
                        Painter.showConfirm(message, 0);
                    }
                } else {
                    Painter.showAlert(Painter.checkResult);
                }
            } else if (buildResult == 1) {
                ChatModule.clearPanel("buildHouse", true);
                ProgressBarRegistry.unregister("choosehouse");
                return 0;
            }
        }
        return -1;
    }

    /**
     * Draws the house-selection screen: the type list on top, then the selected type's
     * description, yields and build costs in a scrolling, clipped area.
     */
    private static void drawHouseDetails() {
        Painter.drawTitleBar(Painter.contentX, Painter.frameY, 9, Painter.contentWidth, 2563, false);
        Painter.drawBox(6, Painter.contentX + 3, Painter.frameY + Painter.getStyleHeight(9), Painter.contentWidth - 3, ITEM_LIMIT + 5);
        MenuLoader.draw("choosehouse");
        int titleY = Fonts.getImageHeight(1876, 0) + Painter.contentY + 5;
        Painter.drawBox(5, Painter.contentX + 5, titleY, panelWidth, panelHeight);
        ProgressBarRegistry.draw("choosehouse", Painter.contentX + panelWidth - 5, titleY + 5, panelHeight - 10);
        ChatModule.drawButtons("buildHouse", houseMode == 1);
        short stateOffset = ProgressBarRegistry.getState("choosehouse")[5];
        int textX = Painter.contentX + 15;
        Object placeholder = null;
        int[] savedClip = ConfigLoader.getClip();
        ConfigLoader.setClip(textX, titleY + 5, panelWidth - 25, panelHeight - 10);
        // The text start is shifted up by the scroll offset (state index 5).
        int y = titleY + 5 - stateOffset;
        y += 5;
        short icon2;
        Fonts.drawImage(icon2 = Painter.resolveImage(BuildingData.getImageKey(iconIds[animTimer], 1), 0), textX, y, 0);
        ConfigLoader.setColor(DialogManager.textColors[2]);
        int dummy = 0;
        short buildType;
        int descHeight = ConfigLoader.drawWrappedText(BuildingData.getDescription(buildType = iconIds[animTimer]), textX + scaleX + Fonts.getImageWidth(icon2, 0), y, textX + Fonts.getImageWidth(icon2, 0), Fonts.getImageHeight(1876, 0) + Painter.contentY + 5, Painter.contentX + Painter.contentWidth - 2 * scaleX - (textX + Fonts.getImageWidth(icon2, 0) + scaleX), 5 * ConfigLoader.getFontHeight());
        int y2 = y + Fonts.getImageHeight(icon2, 0);
        // The next section starts below whichever ends lower, the icon or the wrapped description.
        // A non-positive return is ignored.
        if (descHeight > y2 && descHeight > 0) {
            y2 = descHeight;
        }
        y2 += 10;
        Painter.drawSeparator(textX, y2, 10, panelWidth - 15, "", false);
        y2 += 10;
        Fonts.drawImage(2485, textX, y2, 0);
        int rowsStart = y2 + (scaleY + Fonts.getImageHeight(2485, 0));
        String[] costLabels = new String[]{I18n.translate(739, "di_\u9700\u8981\u7cae\u98df", null), I18n.translate(740, "di_\u9700\u8981\u94dc\u94b1", null), I18n.translate(741, "di_\u524d\u63d0\u5efa\u7b51", null), I18n.translate(742, "di_\u5efa\u9020\u65f6\u95f4", null)};
        String titleText = I18n.translate(2043, "di_\u6807\u9898\u65e0", null);
        // A required type of -1 means there is no prerequisite building, and the default "none"
        // label is kept.
        if (BuildingData.getRequiredType(buildType, 1) != -1) {
            titleText = BuildingData.getName(BuildingData.getRequiredType(buildType, 1));
        }
        String[] costValues = new String[]{new StringBuffer().append(BuildingData.getFoodCost(buildType, 1)).append("").toString(), new StringBuffer().append(BuildingData.getCopperCost(buildType, 1)).append("").toString(), new StringBuffer().append(I18n.translate(2267, "re_\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", new StringBuffer().append("").append(BuildingData.getRequiredLevel(buildType, 1)).toString()}})).append(titleText).toString(), Painter.formatDuration((long) BuildingData.getBuildTime(buildType, 1))};
        int rowCount = 0;
        // Yield rows appear only when positive. rowCount tracks how many lines were used, so the
        // later blocks move down by that many font heights.
        if (BuildingData.getFoodYield(buildType, 1) > 0) {
            ConfigLoader.setColor(8321219);
            ConfigLoader.drawString(I18n.translate(743, "di_\u7cae\u98df\u4ea7\u91cf", null), textX, rowsStart, 0);
            ConfigLoader.setColor(16383799);
            ConfigLoader.drawString(new StringBuffer().append(BuildingData.getFoodYield(buildType, 1)).append("").toString(), textX + ConfigLoader.stringWidth(I18n.translate(743, "di_\u7cae\u98df\u4ea7\u91cf", null)) + scaleX + 15, rowsStart, 0);
            ++rowCount;
        }
        if (BuildingData.getCopperYield(buildType, 1) > 0) {
            ConfigLoader.setColor(8321219);
            ConfigLoader.drawString(I18n.translate(744, "di_\u94dc\u94b1\u4ea7\u91cf", null), textX, rowsStart + rowCount * ConfigLoader.getFontHeight(), 0);
            ConfigLoader.setColor(16383799);
            ConfigLoader.drawString(new StringBuffer().append(BuildingData.getCopperYield(buildType, 1)).append("").toString(), textX + ConfigLoader.stringWidth(I18n.translate(744, "di_\u94dc\u94b1\u4ea7\u91cf", null)) + scaleX + 15, rowsStart + rowCount * ConfigLoader.getFontHeight(), 0);
            ++rowCount;
        }
        if (BuildingData.getPopulationBonus(buildType, 1) > 0) {
            ConfigLoader.setColor(8321219);
            ConfigLoader.drawString(I18n.translate(729, "di_\u4eba\u53e3\u52a0\u6210", null), textX, rowsStart + rowCount * ConfigLoader.getFontHeight(), 0);
            ConfigLoader.setColor(16383799);
            ConfigLoader.drawString(new StringBuffer().append(BuildingData.getPopulationBonus(buildType, 1)).append("").toString(), textX + ConfigLoader.stringWidth(I18n.translate(744, "di_\u94dc\u94b1\u4ea7\u91cf", null)) + scaleX + 15, rowsStart + rowCount * ConfigLoader.getFontHeight(), 0);
            ++rowCount;
        }
        ConfigLoader.setColor(8321219);
        // The extra unlock line depends on the selected row index, not the building type. Rows 0
        // and 1 add none.
        if (animTimer == 2) {
            ConfigLoader.drawString(I18n.translate(745, "di_\u63d0\u5347\u79d1\u6280", null), textX, rowsStart + rowCount * ConfigLoader.getFontHeight(), 0);
            ++rowCount;
        } else if (animTimer == 3) {
            ConfigLoader.drawString(I18n.translate(746, "di_\u53ef\u62db\u6c11\u5175", null), textX, rowsStart + rowCount * ConfigLoader.getFontHeight(), 0);
            ++rowCount;
        } else if (animTimer == 4) {
            ConfigLoader.drawString(I18n.translate(747, "di_\u53ef\u62db\u5f13\u5175", null), textX, rowsStart + rowCount * ConfigLoader.getFontHeight(), 0);
            ++rowCount;
        } else if (animTimer == 5) {
            ConfigLoader.drawString(I18n.translate(748, "di_\u53ef\u62db\u5f29\u8f66", null), textX, rowsStart + rowCount * ConfigLoader.getFontHeight(), 0);
            ++rowCount;
        } else if (animTimer == 6) {
            ConfigLoader.drawString(I18n.translate(749, "di_\u53ef\u62db\u8f7b\u9a91", null), textX, rowsStart + rowCount * ConfigLoader.getFontHeight(), 0);
            ++rowCount;
        }
        ConfigLoader.setColor(8321219);
        Fonts.drawImage(2484, textX, rowsStart + rowCount * ConfigLoader.getFontHeight() + 5, 0);
        int valuesY = rowsStart + (10 + Fonts.getImageHeight(2485, 0) + rowCount * ConfigLoader.getFontHeight());
        for (int r = 0; r < costLabels.length; ++r) {
            ConfigLoader.drawString(costLabels[r], textX, valuesY + r * ConfigLoader.getFontHeight(), 0);
        }
        ConfigLoader.setColor(16383799);
        for (int r = 0; r < costLabels.length; ++r) {
            ConfigLoader.drawString(costValues[r], textX + ConfigLoader.stringWidth(I18n.translate(744, "di_\u94dc\u94b1\u4ea7\u91cf", null)) + 5 + 20, valuesY + r * ConfigLoader.getFontHeight(), 0);
        }
        // Restores the clip saved before the scrolling content.
        ConfigLoader.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
    }

    /**
     * Stores the slot's building type in pageIndex and opens the matching view. Types below 3 go
     * to the check screen, types above 3 go through handleRecruitClick, and type 3 loads recruit
     * data and resets cancelState.
     */
    private static void routePhase() {
        if ((pageIndex = BuildingData.getType(cityIndex, slotIndex)) < 3) {
            layoutCheckhouse();
            alphaA = 0;
            return;
        } else if (pageIndex > 3) {
            handleRecruitClick();
            return;
        } else if (pageIndex == 3) {
            loadRecruitData();
            cancelState = 0;
        }
    }
}
