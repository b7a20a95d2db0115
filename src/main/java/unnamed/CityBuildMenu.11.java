package unnamed;

/**
 * Static state and drawing for the city garrison panel: an info box, a scrollable garrison list,
 * two side buttons and a bottom button, plus an idle-soldier list. The rects stay null until
 * initLayout has run.
 */
public final class CityBuildMenu {

    public static int mode;
    private static int screenWidth = ScreenUtil.getWidth();
    private static int screenHeight = ScreenUtil.getHeight();
    private static int fontHeight2 = ConfigLoader.getFontHeight();
    /**
     * Horizontal spacing grows with screen width at 5 px per 240 px. A 480 px wide screen gives
     * 10.
     */
    private static int scaleX = 5 * screenWidth / 240;
    private static int innerGap = 0;
    static int containerWidth2 = 0;
    static int containerHeight2 = 0;
    static int listHeight2 = 0;
    private static int rowHeight2 = Painter.getButtonHeight(8);
    /**
     * -1 means no city is chosen. The expel path in handleConfirm then falls back to the first
     * city id.
     */
    static long targetId = -1L;
    static int cityIndex;
    static short[] panelRect2;
    static short[] innerRect;
    static short[] bodyRect;
    static int focusState;
    private static int[] buildButtonRect;
    static final int headerHeight = Fonts.getImageHeight(1876, 0);
    static short[] optionIds = {1, 2, 3, 4, 5, 6, 8};
    static int listOffset;
    private static int selectedSoldier;
    private static int selectedGarrison;
    private static byte bottomTabHover;
    private static int[] upperButtonRect;
    private static int[] lowerButtonRect;
    static short rowAreaHeight;
    private static int[] bottomButtonRect;
    private static int buildBtnState;
    private static String cityName;
    private static int[][] costTable;
    public static int cityFood;
    public static int cityPopulation;
    public static int cityTroops;
    /**
     * The arrays from cachedList to garrisonOwners run in parallel and are indexed by garrison
     * row.
     */
    public static long[] cachedList;
    public static int[] cityCounts;
    public static String[] garrisonNames;
    public static byte[] generalLevels;
    public static byte[] troopTypes;
    public static int[] soldierCounts;
    public static long[] fiefEndTimes;
    public static String[] commanderNames;
    public static byte[] mercenaryFlags;
    public static String[] garrisonOwners;

    /**
     * Draws the idle troops of the city at cityIndex as a clipped, scrollable list. Each row shows
     * an icon, the name with its count, and two lines of three stats.
     */
    private static void drawIdleSoldiers() {
        int left = bodyRect[0] + 5;
        short top = bodyRect[1];
        int count;
        if ((count = CityIndex.getItemCount("idlesoldier")) <= 0) {
            Painter.drawFrame(5, left, top, bodyRect[2] - 10, bodyRect[3]);
            Painter.drawText(I18n.translate(2087, "di_封地没兵", null), left + 5, top + 10, 8321219, 0, 0);
        } else {
            CityIndex.drawScrollBar("idlesoldier", bodyRect[0] + bodyRect[2] - 5, bodyRect[1] + 5, CityIndex.getMetrics("idlesoldier")[3]);
            // The height in metrics slot 5 is shared equally between the rows, less 3 px of gap.
            // For example, 300 over 4 rows gives 72.
            int rowHeight = CityIndex.getMetrics("idlesoldier")[5] / count - 3;
            int rowWidth = CityIndex.getMetrics("idlesoldier")[2];
            int scrollY = CityIndex.getMetrics("idlesoldier")[4];
            int[] savedClip = ConfigLoader.getClip();
            ConfigLoader.setClip(left - 5, top - 3, bodyRect[2], bodyRect[3] - 5);
            int listTop = top - scrollY;

            for (int row = 0; row < count; ++row) {
                int rowY;
                // rowY is list-relative, so scrollY is taken off before testing. Only rows at
                // least partly inside the visible body height are drawn.
                if ((rowY = CityIndex.getItemY("idlesoldier", row)) - scrollY < bodyRect[3] - 5 && rowY - scrollY + rowHeight > 0) {
                    Painter.drawFrame(5, left, listTop + rowY, rowWidth, rowHeight);
                    if (row == selectedSoldier && focusState == 1) {
                        Painter.drawFrame(3, left - 2, listTop - 3 + rowY, rowWidth + 4, rowHeight + 6);
                    }

                    byte troopType;
                    short icon;
                    // getIdleTroops must hold at least count entries for this city, or the lookup
                    // fails.
                    int iconHeight = Fonts.getImageHeight(icon = Painter.getIconImage(TroopDefs.getIconId(troopType = BuildingData.getIdleTroops(cityIndex)[row]), 0), 0);
                    int iconWidth = Fonts.getImageWidth(icon, 0);
                    Fonts.drawImage(icon, left + 5, listTop + (rowHeight - iconHeight) / 2 + rowY, 0);
                    Painter.drawString(new StringBuffer().append(TroopDefs.getName(troopType)).append("(").append(I18n.translate(349, "di_数量", null)).append(BuildingData.getTroopCount(cityIndex, troopType)).append(")").toString(), left + iconWidth + 10, listTop + rowY, 0, 13421772);
                    int attack = TroopDefs.getAttack(troopType);
                    int defense = TroopDefs.getDefense(troopType);
                    int health = TroopDefs.getHealth(troopType);
                    int speed = TroopDefs.getSpeed(troopType);
                    int range = TroopDefs.getRange(troopType);
                    int capacity = TroopDefs.getCapacity(troopType);
                    int statX = left + 10 + iconWidth;
                    int statY = listTop + 20 + rowY;
                    int statIconWidth = Fonts.getImageWidth(2007, 0);
                    int statIconHeight = Fonts.getImageHeight(2007, 0);
                    // Each stat column is one icon plus the width of "100", so values of up to
                    // three digits don't run into the next icon.
                    int numberWidth = ConfigLoader.stringWidth("100");
                    // stat icons are centred on the text line
                    int iconY = (fontHeight2 - statIconHeight) / 2 + statY;
                    Fonts.drawImage(2009, statX, iconY, 0);
                    Painter.drawString(new StringBuffer().append(attack).append("").toString(), statX + statIconWidth, statY, 0, 3328089);
                    Fonts.drawImage(2016, statX + statIconWidth + numberWidth, iconY, 0);
                    Painter.drawString(new StringBuffer().append(defense).append("").toString(), statX + 2 * statIconWidth + numberWidth, statY, 0, 3328089);
                    Fonts.drawImage(2007, statX + 2 * (statIconWidth + numberWidth), iconY, 0);
                    Painter.drawString(new StringBuffer().append(health).append("").toString(), statX + 3 * statIconWidth + 2 * numberWidth, statY, 0, 3328089);
                    // The second stat line sits 16 px below the first. Its text uses statY + 16 to
                    // match.
                    iconY += 16;
                    Fonts.drawImage(2011, statX, iconY, 0);
                    Painter.drawString(new StringBuffer().append(speed).append("").toString(), statX + statIconWidth, statY + 16, 0, 3328089);
                    Fonts.drawImage(2015, statX + statIconWidth + numberWidth, iconY, 0);
                    Painter.drawString(new StringBuffer().append(range).append("").toString(), statX + 2 * statIconWidth + numberWidth, statY + 16, 0, 3328089);
                    Fonts.drawImage(2008, statX + 2 * (statIconWidth + numberWidth), iconY, 0);
                    Painter.drawString(new StringBuffer().append(capacity).append("").toString(), statX + 3 * statIconWidth + 2 * numberWidth, statY + 16, 0, 3328089);
                }
            }

            // Restores the caller's clip so later drawing isn't confined to the list.
            ConfigLoader.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        }
    }

    /**
     * Must run before handleInput or either draw method. source is kept as BattleReset.sourceType,
     * and 0 or 1 picks the branches used throughout.
     */
    static void initLayout(int source) {
        BattleReset.sourceType = (byte) source;
        short[] panelSize;
        short panelWidth = (panelSize = DialogManager.getPanelSize())[0];
        short panelHeight = panelSize[1];
        panelRect2 = new short[]{(short) ((screenWidth - panelWidth) / 2), (short) ((screenHeight - panelHeight) / 2), (short) panelWidth, (short) panelHeight};
        // The inner area is inset 10 px on each side and 35 px top and bottom.
        innerRect = new short[]{(short) (panelRect2[0] + 10), (short) (panelRect2[1] + 35), (short) (panelRect2[2] - 20), (short) (panelRect2[3] - 70)};
        containerWidth2 = (bodyRect = new short[]{(short) (innerRect[0] + 5), (short) (innerRect[1] + headerHeight + 5), (short) (innerRect[2] - 10), (short) (innerRect[3] - headerHeight - 10)})[2] - 10;
        // The info box is two text lines with 3 px of padding each. innerGap has the same height
        // so drawGarrison can step past the box.
        innerGap = containerHeight2 = 2 * (ConfigLoader.getFontHeight() + 3);
        int buttonHeight = Painter.getButtonHeight(8);
        // The list gets whatever body height is left after two button heights, the info box and 15
        // px of spacing.
        listHeight2 = bodyRect[3] - buttonHeight * 2 - containerHeight2 - 15;
        CityIndex.reset("garrison");
        // The list top is two title rows plus the info box plus 12 px. The clip in drawGarrison
        // uses the same offset, so the two must change together.
        short[] listRect = new short[]{(short) (bodyRect[0] + 5), (short) (bodyRect[1] + 2 * rowHeight2 + containerHeight2 + 5 + 5 + 2), (short) (containerWidth2 - 15), (short) listHeight2};
        rowAreaHeight = 60;
        // Rows are added only when create returns 0, data has arrived and the viewer may see the
        // garrison. Every row is 60 px high.
        if (CityIndex.create("garrison", listRect) == 0 && cachedList != null && (GameState.findCardIndex() != 5 || BuildingData.isOwnedCity(targetId))) {
            for (int row = 0; row < cachedList.length; ++row) {
                CityIndex.addItem("garrison", rowAreaHeight);
            }
        }

        int smallButtonHeight = Painter.getButtonHeight(8);
        // At a 240 px wide screen this button is 40 + 2 * 5 = 50 px wide, right-aligned 5 px
        // inside the body.
        upperButtonRect = new int[]{bodyRect[0] + bodyRect[2] - (40 + 2 * scaleX) - 5, bodyRect[1] + 5, 40 + 2 * scaleX, smallButtonHeight};
        lowerButtonRect = new int[]{bodyRect[0] + bodyRect[2] - (50 + 2 * scaleX) - 5, bodyRect[1] + containerHeight2 + buttonHeight + 10, 50 + 2 * scaleX, smallButtonHeight};
        int bottomWidth = 50 + 2 * scaleX;
        // Keyboard focus returns to the upper button on every layout.
        bottomTabHover = 0;
        bottomButtonRect = new int[]{innerRect[0] + (innerRect[2] - bottomWidth) / 2, innerRect[1] + innerRect[3] + 3, bottomWidth, buttonHeight};
    }

    /**
     * Focus values: 0 upper button, 1 lower button, 2 garrison list, 3 bottom button. Returns 1
     * for a touched button or row, 2 for moving up past the upper button, 3 for moving down past
     * the bottom button, and 0 otherwise.
     */
    static int handleInput() {
        int confirm = 0;
        if (Input.isTouched(1, upperButtonRect[0], upperButtonRect[1], upperButtonRect[2], upperButtonRect[3])) {
            bottomTabHover = 0;
            Painter.playClick();
            Input.consume();
            return 1;
        } else if (Input.isTouched(1, lowerButtonRect[0], lowerButtonRect[1], lowerButtonRect[2], lowerButtonRect[3])) {
            bottomTabHover = 1;
            Painter.playClick();
            Input.consume();
            return 1;
        } else {
            if (Input.isTouched(1, bottomButtonRect[0], bottomButtonRect[1], bottomButtonRect[2], bottomButtonRect[3])) {
                if (GameStateMachine.getState() == 12) {
                }
            } else if (bottomTabHover != 2) {
                if (Input.isKeyPressed(2)) {
                    Input.consume();
                    // Moving down skips the list when it has no rows, going straight from 1 to 3.
                    if (++bottomTabHover == 2 && CityIndex.getItemCount("garrison") == 0) {
                        bottomTabHover = 3;
                    } else if (bottomTabHover == 4) {
                        return 3;
                    }
                } else if (Input.isKeyPressed(1)) {
                    Input.consume();
                    if (bottomTabHover > 0) {
                        --bottomTabHover;
                        // Moving up skips an empty list in the same way, going from 3 to 1.
                        if (bottomTabHover == 2 && CityIndex.getItemCount("garrison") == 0) {
                            --bottomTabHover;
                        }
                    } else if (bottomTabHover == 0) {
                        return 2;
                    }
                } else if (Input.isKeyPressed(65536)) {
                    Input.consume();
                    confirm = 1;
                }
            }

            if (CityIndex.getItemCount("garrison") > 0) {
                // the list reports a confirmed row as index + 10000 and a touched row as -(index + 100)
                if ((selectedGarrison = CityIndex.pollSelection("garrison", 3)) == -1) {
                    // -1 means focus left the top of the list.
                    bottomTabHover = 1;
                } else if (selectedGarrison == CityIndex.getItemCount("garrison")) {
                    // A result equal to the row count means focus left the bottom of the list.
                    bottomTabHover = 3;
                } else if (selectedGarrison >= 10000) {
                    selectedGarrison -= 10000;
                    bottomTabHover = 2;
                    handleConfirm();
                } else if (selectedGarrison <= -100) {
                    selectedGarrison = -selectedGarrison - 100;
                    bottomTabHover = 2;
                    // A touch only selects the row and returns without confirming it.
                    return 1;
                }
            }

            if (confirm != 0) {
                // The flag is set only on the key path, before handleConfirm runs.
                DialogManager.keyConfirmed = true;
                handleConfirm();
            }

            return 0;
        }
    }

    /**
     * Acts on the focused control: 0 opens the city screen, 1 enters list mode, 2 opens the expel
     * menu for the selected garrison row. Card index 5 is shown hint 827 unless sourceType is 0
     * and the target is an owned city.
     */
    static void handleConfirm() {
        if (BattleReset.sourceType == 1 && GameState.findCardIndex() == 5) {
            Painter.showToast(I18n.translate(827, "di_提示游民操作", null));
        } else if (BattleReset.sourceType == 1 || GameState.findCardIndex() != 5 || BuildingData.isOwnedCity(targetId)) {
            if (bottomTabHover == 0) {
                if (BattleReset.sourceType == 0) {
                    mode = 6;
                    BattleReset.selectCity(targetId);
                    BattleReset.openScreen(null, 6, targetId, BuildingData.getCityName(BuildingData.indexOf(targetId)));
                } else {
                    PanelReset.returnState = PanelReset.currentState;
                    if (!BattleReset.isActive(BattleReset.activeTarget)) {
                        BattleReset.activate();
                    }

                    BattleReset.openScreen(null, 5, PanelReset.cityId, ShopLoader.getName(PanelReset.cityId));
                }

                buildBtnState = 0;
            } else if (bottomTabHover == 1) {
                int officeLevel = ShopLoader.getOfficeLevel(PanelReset.cityId);
                int requiredRank;
                // office level mapped to the rank needed to manage it
                switch (officeLevel) {
                    case 2:
                    case 3:
                        requiredRank = 2;
                        break;
                    case 4:
                    case 5:
                        requiredRank = 3;
                        break;
                    case 6:
                    case 7:
                        requiredRank = 4;
                        break;
                    case 8:
                        requiredRank = 5;
                        break;
                    default:
                        // Office levels outside 2 to 8 need a rank equal to the level itself.
                        requiredRank = officeLevel;
                }

                // Indexed by findCardIndex, which must lie in 0..5. Index 0 gives rank 5 and index
                // 5 gives rank 0. For example, card index 2 has rank 3, so office level 6, which
                // needs 4, is refused unless the player owns the city.
                byte[] rankLevels = new byte[]{5, 4, 3, 2, 1, 0};
                // Refuses only when sourceType is 1, the card index isn't 5, the player isn't the
                // owner and the rank is too low.
                if ((BattleReset.sourceType != 1 || GameState.findCardIndex() != 5) && !GameState.getNickname().equals(ShopLoader.getOwnerName(PanelReset.cityId)) && rankLevels[GameState.findCardIndex()] < requiredRank && BattleReset.sourceType == 1 && GameState.findCardIndex() != 5) {
                    Painter.showToast(I18n.translate(828, "di_提示官职太低", null));
                } else if (cachedList != null) {
                    if (BattleReset.sourceType == 0) {
                        mode = 6;
                    } else {
                        PanelReset.returnState = PanelReset.currentState;
                    }

                    buildBtnState = 4;
                    setupListMode(3, 0);
                }
            } else if (bottomTabHover == 2) {
                // Rows past the end of fiefEndTimes, or with an end time of -1, do nothing.
                if (fiefEndTimes == null || selectedGarrison >= fiefEndTimes.length || fiefEndTimes[selectedGarrison] == -1L) {
                    return;
                }

                if (BattleReset.sourceType == 1 && GameState.findCardIndex() == 5) {
                    return;
                }
                int officeLevel = ShopLoader.getOfficeLevel(PanelReset.cityId);
                int requiredRank;
                switch (officeLevel) {
                    case 2:
                    case 3:
                        requiredRank = 2;
                        break;
                    case 4:
                    case 5:
                        requiredRank = 3;
                        break;
                    case 6:
                    case 7:
                        requiredRank = 4;
                        break;
                    case 8:
                        requiredRank = 5;
                        break;
                    default:
                        requiredRank = officeLevel;
                }
                byte[] rankLevels = {5, 4, 3, 2, 1, 0};
                if (!GameState.getNickname().equals(ShopLoader.getOwnerName(PanelReset.cityId)) && rankLevels[GameState.findCardIndex()] < requiredRank && BattleReset.sourceType == 1 && GameState.findCardIndex() != 5) {
                    return;
                }
                if (BattleReset.sourceType == 0) {
                    mode = 6;
                } else {
                    PanelReset.returnState = PanelReset.currentState;
                }

                buildBtnState = 10;
                // With no target, the first city id is taken and GeneralPanel is pointed at it. An
                // empty list or an id of 0 or less stops here.
                if (targetId == -1L) {
                    if (BuildingData.getCityIds() == null || BuildingData.getCityIds().length == 0) {
                        return;
                    }

                    if ((targetId = BuildingData.getCityId(0)) <= 0L) {
                        return;
                    }
                    cityIndex = BuildingData.indexOf(targetId);

                    GeneralPanel.lastTick = targetId;
                    GeneralPanel.selectedIndex = cityIndex;
                } else {
                    cityIndex = BuildingData.indexOf(targetId);
                }

                // indexOf gives -1 when the id isn't known.
                if (cityIndex == -1) {
                    return;
                }

                cityName = BuildingData.getCityName(cityIndex);
                // Only fiefEndTimes bounds are checked above, so cachedList must be at least as
                // long.
                openExpelMenu(cachedList[selectedGarrison], fiefEndTimes[selectedGarrison], 0);
            }
        } else {
            Painter.showToast(I18n.translate(827, "di_提示游民操作", null));
        }
    }

    /**
     * Draws the info box, the garrison list and the two side buttons. Access rules match
     * handleConfirm, so a viewer who may not act also sees a hint instead of the data.
     */
    static void drawGarrison() {
        int top = bodyRect[1] + 5;
        int left = bodyRect[0] + 5;
        // Focus is read from whichever panel opened this one.
        boolean focused = BattleReset.sourceType == 0 ? focusState == 1 : PanelReset.focusState == 1;
        int titleHeight = Painter.getButtonHeight(8);
        int labelHeight = Fonts.getImageHeight(2481, 0);
        Fonts.drawImage(2481, left, top + titleHeight - labelHeight, 0);
        Painter.drawFrame(5, left, top += titleHeight, containerWidth2, containerHeight2);
        if (BattleReset.sourceType == 1 && GameState.findCardIndex() == 5) {
            Painter.drawString(I18n.translate(829, "di_提示游民查看", null), left + 5, top + (containerHeight2 - ConfigLoader.getFontHeight()) / 2, 0, 6280918);
        } else if (GameState.findCardIndex() != 5 || BattleReset.sourceType == 1 || BuildingData.isOwnedCity(targetId)) {
            Painter.drawString(new StringBuffer().append(I18n.translate(2195, "di_驻防部队", null)).append("：").append(cityFood).append("/").append(cityPopulation).toString(), left + 5, top + 3, 0, 6280918);
            Painter.drawString(new StringBuffer().append(I18n.translate(830, "di_士兵人数", null)).append(cityTroops).toString(), left + 5, top + ConfigLoader.getFontHeight() + 6, 0, 6280918);
        } else {
            Painter.drawString(I18n.translate(829, "di_提示游民查看", null), left + 5, top + (containerHeight2 - ConfigLoader.getFontHeight()) / 2, 0, 6280918);
        }

        // Steps past the info box to the list title.
        Fonts.drawImage(2482, left, (top += innerGap + 5) + titleHeight - labelHeight, 0);
        var listTop = top + titleHeight + 2;
        int officeLevel = ShopLoader.getOfficeLevel(PanelReset.cityId);
        int requiredRank;
        // office level mapped to the rank needed to view its garrison
        switch (officeLevel) {
            case 2:
            case 3:
                requiredRank = 2;
                break;
            case 4:
            case 5:
                requiredRank = 3;
                break;
            case 6:
            case 7:
                requiredRank = 4;
                break;
            case 8:
                requiredRank = 5;
                break;
            default:
                requiredRank = officeLevel;
        }

        byte[] rankLevels = new byte[]{5, 4, 3, 2, 1, 0};
        if (BattleReset.sourceType == 1 && GameState.findCardIndex() == 5) {
            Painter.drawFrame(5, left, listTop, containerWidth2, listHeight2);
            Painter.drawString(I18n.translate(829, "di_提示游民查看", null), left + 5, listTop + 3, 0, 6280918);
        } else if (GameState.findCardIndex() != 5 || BattleReset.sourceType == 1 || BuildingData.isOwnedCity(targetId)) {
            if (!GameState.getNickname().equals(ShopLoader.getOwnerName(PanelReset.cityId)) && rankLevels[GameState.findCardIndex()] < requiredRank && GameState.findCardIndex() != 5 && BattleReset.sourceType == 1) {
                Painter.drawFrame(5, left, listTop, containerWidth2, listHeight2);
                Painter.drawString(I18n.translate(828, "di_提示官职太低", null), left + 5, listTop + 3, 0, 6280918);
            } else {
                Painter.drawFrame(5, left, listTop, containerWidth2, listHeight2);
                int[] savedClip = ConfigLoader.getClip();
                // The same top as listRect in initLayout, started 3 px higher so the highlight
                // frame above a row isn't cut off.
                ConfigLoader.setClip(bodyRect[0], bodyRect[1] + 2 * rowHeight2 + containerHeight2 + 5 + 5 + 2 - 3, bodyRect[2], listHeight2 + 3);
                CityIndex.drawScrollBar("garrison", left + containerWidth2 - 2, listTop, listHeight2);
                int rowWidth = containerWidth2 - 5;
                short rowHeight = rowAreaHeight;
                if (cachedList == null) {
                    Painter.drawFrame(5, left, listTop, containerWidth2, listHeight2);
                    Painter.drawString(I18n.translate(53, "di_联网数据请求", null), left + 5, listTop + 5, 0, 8321219);
                } else if (cachedList.length == 0) {
                    Painter.drawFrame(5, left, listTop, containerWidth2, listHeight2);
                    Painter.drawString(I18n.translate(831, "di_无驻防将", null), left + 5, listTop + 5, 0, 8321219);
                } else {
                    // Stops at the smaller of cityCounts and the list's row count. The other
                    // parallel arrays must be at least that long.
                    for (int row = 0; row < (cityCounts.length >= CityIndex.getItemCount("garrison") ? CityIndex.getItemCount("garrison") : cityCounts.length); ++row) {
                        int rowY = CityIndex.getItemY("garrison", row);
                        short scrollY = CityIndex.getMetrics("garrison")[4];
                        if (rowY - CityIndex.getMetrics("garrison")[4] < listHeight2 + 3 && rowY - CityIndex.getMetrics("garrison")[4] + rowHeight > 0) {
                            Painter.drawFrame(5, left, listTop + rowY - scrollY, rowWidth, rowHeight);
                            boolean highlighted = row == selectedGarrison && bottomTabHover == 2 && focused;
                            short icon;
                            int iconWidth = Fonts.getImageWidth(icon = Painter.getIconImage(cityCounts[row], 0), 0);
                            Fonts.drawImage(icon, left + 5, listTop + rowY + 5 - scrollY, 0);
                            Painter.drawString(garrisonNames[row], left + 5 + scaleX + iconWidth, listTop + rowY - scrollY, 0, highlighted ? 8321219 : DialogManager.textColors[2]);
                            Painter.drawString(new StringBuffer().append("(").append(I18n.translate(32, "res_将领等级", new String[][]{{"等级", new StringBuffer().append(generalLevels[row]).append("").toString()}})).append(")").toString(), left + 5 + 2 * scaleX + iconWidth + ConfigLoader.stringWidth(garrisonNames[row]), listTop + rowY - scrollY, 0, highlighted ? 16383799 : DialogManager.textColors[2]);
                            Painter.drawString(new StringBuffer().append(I18n.translate(31, "di_带兵", null)).append(TroopDefs.getName(troopTypes[row])).append(soldierCounts[row]).toString(), left + 5 + scaleX + iconWidth, listTop + rowY + 20 - scrollY, 0, highlighted ? 6280918 : DialogManager.textColors[2]);
                            Object tag = null;
                            String ownerText;
                            // Only in state 12 are mercenary rows labelled with the owner's name
                            // instead of the commander.
                            if (GameStateMachine.getState() == 12) {
                                if (mercenaryFlags[row] == 1) {
                                    ownerText = new StringBuffer().append(garrisonOwners[row]).append(I18n.translate(2588, "di_的佣兵部队", null)).toString();
                                } else {
                                    ownerText = new StringBuffer().append(I18n.translate(1969, "di_标题君主", null)).append("：").append(commanderNames[row]).toString();
                                }
                            } else {
                                ownerText = new StringBuffer().append(I18n.translate(1969, "di_标题君主", null)).append("：").append(commanderNames[row]).toString();
                            }

                            Painter.drawString(ownerText, left + 5 + scaleX + iconWidth, listTop + rowY + 40 - scrollY, 0, highlighted ? 16383799 : DialogManager.textColors[2]);
                            // The highlight frame is drawn last so it lies over the row's text.
                            if (highlighted) {
                                Painter.drawFrame(3, left - 2, listTop + rowY - 3 - scrollY, rowWidth + 4, rowHeight + 6);
                            }
                        }
                    }
                }

                ConfigLoader.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
            }
        } else {
            Painter.drawFrame(5, left, listTop, containerWidth2, listHeight2);
            Painter.drawString(I18n.translate(829, "di_提示游民查看", null), left + 5, listTop + 3, 0, 6280918);
        }

        Painter.drawButton(upperButtonRect[0], upperButtonRect[1], 8, upperButtonRect[2], 2544, bottomTabHover == 0 && focused);
        Painter.drawButton(lowerButtonRect[0], lowerButtonRect[1], 8, lowerButtonRect[2], 2581, bottomTabHover == 1 && focused);
    }
}
