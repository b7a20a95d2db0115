package unnamed;

public final class CityBuildMenu
{

    public static int         mode;

    private static int        screenWidth            = Display.width();
    /**
     * The scale grows by 5 per 240 px of width using integer division, so 240 gives 5, 300 gives 6
     * and 480 gives 10.
     */
    private static int        scaleX                 = 5 * CityBuildMenu.screenWidth / 240;
    /**
     * The same rule applies against a 320 px height, so 640 gives 10.
     */
    private static int        scaleY                 = 5 * CityBuildMenu.screenHeight / 320;

    static int                panelWidth             = 0;
    static int                panelHeight            = 0;
    private static int        offsetX                = 0;
    private static int        buttonHeight           = Painter.lineHeight(8);

    /**
     * At a scale of 5 these widths come to 50 and 70 px.
     */
    private static int        buttonWidth            = 40 + 2 * CityBuildMenu.scaleX;
    private static int        buttonWidth2           = 60 + 2 * CityBuildMenu.scaleX;

    static long               targetId               = -1;
    static int                cityIndex;
    static short[]            cityBounds;
    static int                focusState;
    private static short[][]  cityGrid;

    private static int        fiefId;
    static final int          ITEM_LIMIT             = Font2.imageHeight(1876, 0);
    private static int        lastTick;
    private static byte       autoReturn;
    private static int        lastFrame;
    private static byte       houseMode              = 0;
    private static int        maxHealCount;
    private static int        requestedHealCount;
    static int                employStateOne         = 1;
    private static int        woundListFocus;
    private static byte[]     woundedTypes;
    private static int        injuredUnit;
    private static int        healState;
    private static byte       dismissMode;
    private static byte       healType;
    private static String     healText;
    private static int        healCount;
    private static int        selectedUnitType;
    static int                counterT;
    static long[]             goldBalances;
    private static int        prisonRowHeight;
    private static int        listCategory;
    private static int        listSource;

    static long[]             fiefStamps;
    static long[]             fiefTimesB;
    static long[]             itemIds2;

    static int                pendingAction          = 0;
    static boolean            dirty                  = false;
    static int                activeTab              = 0;
    private static int[]      headerRect;
    private static int[]      nextPageRect;
    private static int[]      firstTabRect;
    private static int[]      countLabelRect;
    private static int[]      confirmRect;
    private static boolean    paged;
    private static long[]     markedGenerals;

    static int                contentWidth;

    private static int[][]    costTable;
    private static long       goldAmount;

    public static int         cityBuildings;
    public static int         currentPage;
    public static long[]      cachedList;

    private static void drawWoundedList()
    {
        short left = ListWidget.bounds("woundlist")[0];
        short top = ListWidget.bounds("woundlist")[1];
        short width = ListWidget.bounds("woundlist")[2];
        short height = ListWidget.bounds("woundlist")[3];
        if (ListWidget.size("woundlist") <= 0)
        {
            Painter.drawFrame(5, left, top, width, height);
            Painter.drawText(Strings.get(841, "di_\u5c01\u65e0\u4f24\u5175", null), left + 5, top + 10, 0x7ef8c3, 0, 0);
        } else
        {
            ListWidget.drawScrollBar("woundlist", left + width, top, height);
            // Row height is the list's total content height split evenly, less a 3 px gap, so 300
            // over 5 items gives 57.
            int rowHeight = ListWidget.bounds("woundlist")[5] / ListWidget.size("woundlist") - 3;
            short viewY = ListWidget.bounds("woundlist")[4];
            int[] clipStack = TextMetrics.getClip();
            // The clip is saved first and restored after the loop so that later drawing is not cut
            // to the list area.
            TextMetrics.setClip(left, top - 3, width, height);
            for (int i1 = 0; i1 < ListWidget.size("woundlist"); i1++)
            {
                int offset;
                // A row is drawn only if some part of it lies between the scroll offset and the
                // bottom of the view.
                if ((offset = ListWidget.itemOffset("woundlist", i1)) + rowHeight - viewY > 0 && offset - viewY <= height)
                {
                    // The highlight needs focus on the list panel (focusState 1) and on the list
                    // itself rather than its button bar.
                    int highlighted = ListWidget.selectedIndex("woundlist") == i1 && focusState == 1 && woundListFocus == 0 ? 1 : 0;
                    Painter.drawFrame(5, left, top + offset - viewY, width, rowHeight);
                    short item;
                    // woundedTypes, the list rows and woundedCounts share one index, so they must
                    // keep the same length and order.
                    int iconWidth = Font2.imageWidth(item = Painter.loadImage(UnitNames.iconOf(woundedTypes[i1]), 0), 0);
                    Font2.drawImage(item, left + 5, top + offset - viewY
                            + (rowHeight - Font2.imageHeight(item, 0)) / 2, 0);
                    Painter.drawLabel((new StringBuffer())
                                    .append(Strings.get(843, "di_\u5175\u79cd", null)).append(UnitNames.nameOf(woundedTypes[i1])).
                                    toString(), left + 5 + scaleY + iconWidth, top + offset - viewY, 0, highlighted != 0 ? 0x5fd6d6 : Palette.textColors[2]);
                    Painter.drawLabel((new StringBuffer())
                                    .append(Strings.get(842, "di_\u4f24\u5175\u4eba\u6570", null)).append(BuildingData.woundedCounts(cityIndex)[i1]).
                                    toString(), left + 5 + scaleY + iconWidth, top + offset + 27 - viewY, 0, highlighted != 0 ? 0xf9ff37 : Palette.textColors[2]);
                    if (highlighted != 0)
                        Painter.drawFrame(3, left - 2, top + offset - 3 - viewY, width + 4, rowHeight + 6);
                }
            }

            TextMetrics.setClip(clipStack[0], clipStack[1], clipStack[2], clipStack[3]);
        }
        ButtonBar.draw("woundlist", woundListFocus == 1 && focusState == 1, false);
    }

    /**
     * Runs one step of the wounded-soldier flow and returns 0 to close it or -1 to keep it open.
     * healState picks the step: 6 is the per-type popup, 2 the count dialog, 8 the
     * copper/gold/return menu, 1 the gold confirmation, 9 the dismiss confirmation and 4 the help
     * text.
     */
    private static int updateHealState()
    {
        refreshWoundList();
        // In the menu and confirmation steps the check below is skipped, so those steps carry on
        // even if the chosen type has left the wounded list.
        if (healState == 8 || healState == 9 || healState == 1 && healType == 2
                || healState == 9 && dismissMode == 1)
            ;
        else
        {
            // leave when the selected unit type is no longer among the wounded
            for (int i1 = 0; i1 < woundedTypes.length; i1++)
            {
                if (selectedUnitType == woundedTypes[i1])
                    break;
                // This exit is reached only after every index has failed to match. An empty
                // woundedTypes never gets here, so the flow stays open.
                if (i1 == woundedTypes.length - 1)
                    return 0;
            }

        }
        if (healState == 2)
        {
            int i1;
            // 0 closes the flow and 1 accepts the count, while any other value keeps the dialog
            // open.
            if ((i1 = handleNetworkRecruit()) == 0)
                return 0;
            if (i1 == 1)
            {
                // The requested count is clamped to maxHealCount, so a request for 120 with a
                // maximum of 80 heals 80.
                healCount = requestedHealCount;
                if (healCount > maxHealCount)
                    healCount = maxHealCount;
                sendCurePreInfo(targetId, selectedUnitType, healCount);
                healState = 8;
                setupHealMenu(0, (new StringBuffer())
                        .append(Strings.get(836, "di_\u73b0\u6709\u94dc\u94b1", null)).append(PlayerInfo.copper()).
                        append("\n").
                        append(Strings.get(837, "di_\u73b0\u6709\u9ec4\u91d1", null)).append(GoldStats.gold()).
                        append("\n").
                        append(Strings.get(838, "di_\u6cbb\u7597\u8bf7\u6c42", null)).
                        toString());
            }
        } else
        if (healState == 4)
        {
            if (handleHelpInput() == 0)
                return 0;
        } else
        if (healState == 6)
        {
            String s;
            // The popup is acted on only once its state string ends in "2", and until then it
            // keeps running.
            if ((s = ButtonBar.state("woundpop", 3)).endsWith("2"))
            {
                byte choice;
                if ((choice = ButtonBar.pressedIndex("woundpop")) == 0)
                {
                    healState = 8;
                    // Heal from the popup takes every healable soldier of the type and does not
                    // ask for a count.
                    healCount = BuildingData.healableCount(cityIndex, selectedUnitType);
                    sendCurePreInfo(targetId, selectedUnitType, healCount);
                    setupHealMenu(0, (new StringBuffer())
                            .append(Strings.get(836, "di_\u73b0\u6709\u94dc\u94b1", null)).append(PlayerInfo.copper()).
                            append("\n").
                            append(Strings.get(837, "di_\u73b0\u6709\u9ec4\u91d1", null)).append(GoldStats.gold()).
                            append("\n").
                            append(Strings.get(838, "di_\u6cbb\u7597\u8bf7\u6c42", null)).
                            toString());
                    ButtonBar.reset("woundpop", true);
                } else
                if (choice == 1)
                {
                    // Choice 1 asks for a count first, and step 2 then clamps and sends it.
                    showRecruitDialog(3, woundedTypes[injuredUnit]);
                    healState = 2;
                } else
                if (choice == 2)
                {
                    // dismissMode 0 dismisses the one type at injuredUnit, while 1 is sent in step
                    // 9 with -1 in place of a type.
                    dismissMode = 0;
                    Painter.showConfirm(Strings.get(846, "re_\u9063\u6563\u5175\u79cd", new String[][]
                            {
                                {"\u5175\u79cd\u540d", (new StringBuffer())
                                .append(UnitNames.nameOf(woundedTypes[injuredUnit])).append("").
                                toString()
                            }
                            }), 0);
                    healState = 9;
                    ButtonBar.reset("woundpop", true);
                } else
                if (choice == 3)
                {
                    ButtonBar.reset("woundpop", true);
                    return 0;
                } else
                if (choice == 4)
                {
                    healState = 4;
                    openTextPanel(1, Strings.get(840, "di_\u8bf4\u660e\u4f24\u5175", null), (short)2776);
                }
            }
        } else
        if (healState == 8)
        {
            String s = "healSoldier";
            // These keys move focus straight to the first or the last button of the menu.
            if (KeyInput.isPressed(0x20000))
            {
                Painter.playClick();
                ButtonBar.setFocus(s, 0);
                KeyInput.clear();
            } else
            if (KeyInput.isPressed(0x40000))
            {
                Painter.playClick();
                ButtonBar.setFocus(s, ButtonBar.count(s) - 1);
                KeyInput.clear();
            }
            String s1;
            if ((s1 = ButtonBar.state(s, 3)).endsWith("2"))
            {
                byte choice;
                if ((choice = ButtonBar.pressedIndex(s)) == 0)
                {
                    ButtonBar.reset(s, true);
                    // Copper healing is sent at once with flag 0, whereas gold healing passes the
                    // confirmation in step 1 and is sent with flag 1.
                    sendGeneralWithSoldier(targetId, healType, selectedUnitType, healCount, 0);
                    Painter.showWaiting(Strings.get(844, "di_\u8054\u7f51\u6cbb\u6108\u4f24\u5175", null));
                    return 0;
                }
                if (choice == 1)
                {
                    // Gold must be strictly greater than goldAmount, so an equal amount shows the
                    // shortage notice.
                    if (GoldStats.gold() > goldAmount)
                    {
                        healState = 1;
                        Painter.showConfirm(Strings.get(847, "di_\u63d0\u793a\u9ec4\u91d1\u6cbb\u6108", null), 0);
                    } else
                    {
                        RewardPanel.show(Clock.current(), Strings.get(2098, "di_\u9ec4\u91d1\u4e0d\u8db3", null));
                    }
                } else
                if (choice == 2)
                {
                    ButtonBar.reset(s, true);
                    return 0;
                }
            }
        } else
        if (healState == 1)
        {
            int i1;
            // Result 0 sends and 1 returns to the menu, while any other value keeps waiting.
            if ((i1 = Painter.confirmResult()) == 0)
            {
                String s = "healSoldier";
                ButtonBar.reset(s, true);
                sendGeneralWithSoldier(targetId, healType, selectedUnitType, healCount, 1);
                Painter.showWaiting(Strings.get(844, "di_\u8054\u7f51\u6cbb\u6108\u4f24\u5175", null));
                return 0;
            }
            if (i1 == 1)
                healState = 8;
        } else
        if (healState == 9)
        {
            int i1;
            if ((i1 = Painter.confirmResult()) == 0)
            {
                // A dismissMode other than 0 or 1 sends nothing but still shows the waiting notice
                // and closes.
                if (dismissMode == 1)
                    dismissWounded(targetId, 1, -1);
                else
                if (dismissMode == 0)
                    dismissWounded(targetId, 0, woundedTypes[injuredUnit]);
                Painter.showWaiting(Strings.get(845, "di_\u8054\u7f51\u9063\u6563\u4f24\u5175", null));
                return 0;
            }
            if (i1 == 1)
                return 0;
        }
        return -1;
    }

    /**
     * Stores the heal type and text and builds the three-button heal menu below the panel.
     */
    private static void setupHealMenu(int type, String text)
    {
        healType = (byte)type;
        healText = text;
        panelWidth = Painter.areaWidth - 10;
        panelHeight = Painter.listHeight - buttonHeight - 15;
        String key = "healSoldier";
        String layoutLabels[] = {
            "healSoldier_heal", "healSoldier_gold", "healSoldier_return"
        };
        ButtonBar.reset(key, true);
        Widgets.defineButton(layoutLabels[0], 8, 2901, 2901, Strings.get(2230, "di_\u94dc\u94b1\u6cbb\u7597", null), buttonWidth2);
        Widgets.defineButton(layoutLabels[1], 8, 2876, 2876, Strings.get(2231, "di_\u9ec4\u91d1\u6cbb\u7597", null), buttonWidth2);
        Widgets.defineButton(layoutLabels[2], 8, 2547, 2547, "", buttonWidth);
        // Buttons are added only while the bar is empty, so repeated setup does not stack
        // duplicates.
        if (ButtonBar.size(key) == 0)
        {
            int startY = Painter.areaY + Painter.areaHeight - 5 - buttonHeight;
            ButtonBar.addButton(key, layoutLabels[0], Painter.areaX + 5, startY);
            // The middle button is centred on the screen, so a width of 240 with buttonWidth2 at
            // 70 gives x = 85.
            ButtonBar.addButton(key, layoutLabels[1], (screenWidth - buttonWidth2) / 2, startY);
            ButtonBar.addButton(key, layoutLabels[2], Painter.areaX + Painter.areaWidth - 5 - buttonWidth, startY);
        }
    }

    private static void loadPrisonList()
    {
        ListWidget.remove("prison");
        // Prison rows are twice the font height but never less than 60 px.
        if ((prisonRowHeight = 2 * TextMetrics.fontHeight()) < 60)
            prisonRowHeight = 60;
        goldBalances = GeneralCache.listGenerals(targetId, 1);
        // The old list is removed first and rows are added only when creation returns 0, so the
        // row count follows goldBalances.
        if (ListWidget.create("prison", new short[] {
                    cityBounds[0], cityBounds[1], cityBounds[2], (short)(cityBounds[3] - 5)
                }) == 0)
        {
            for (int i1 = 0; i1 < goldBalances.length; i1++)
                ListWidget.addItem("prison", prisonRowHeight);

        }
    }

    private static void openPrisoner()
    {
        mode = 8;
        // counterT indexes goldBalances and must be within its range.
        PrefStore.showDetail(goldBalances[counterT], 1);
    }

    private static void drawPrisonList()
    {
        int baseY = cityBounds[1] + 3;
        short left = cityBounds[0];
        if (ListWidget.size("prison") <= 0)
        {
            Painter.drawFrame(5, left, cityBounds[1], cityBounds[2], cityBounds[3]);
            Painter.drawText(Strings.get(848, "di_\u63d0\u793a\u5c01\u65e0\u4fd8\u864f", null), left + 5, baseY + 10, 0x7ef8c3, 0, 0);
            return;
        }
        ListWidget.drawScrollBar("prison", cityBounds[0] + cityBounds[2] - 5, cityBounds[1] + 5, cityBounds[3] - 10);
        int[] clipStack = TextMetrics.getClip();
        short scrollY = ListWidget.bounds("prison")[4];
        TextMetrics.setClip(cityBounds[0], cityBounds[1] - 3, cityBounds[2], cityBounds[3]);
        // The loop runs over goldBalances, not the list widget, so the two must have the same
        // length.
        for (int i1 = 0; i1 < goldBalances.length; i1++)
        {
            int itemOffset;
            // skip rows scrolled out of view
            if ((itemOffset = ListWidget.itemOffset("prison", i1)) - ListWidget.bounds("prison")[4] >= ListWidget.bounds("prison")[3] || itemOffset - ListWidget.bounds("prison")[4] + prisonRowHeight <= 0)
                continue;
            int selected = focusState == 1 && counterT == i1 ? 1 : 0;
            Painter.drawFrame(5, left, baseY + itemOffset - scrollY, cityBounds[2] - 10, prisonRowHeight);
            int general = GeneralCache.indexOf(1, goldBalances[i1]);
            short item;
            int leftX = Font2.imageWidth(item = Painter.loadImage(GeneralCache.iconOf(1, general), 0), 0);
            Font2.drawImage(item, left + 5, (baseY + itemOffset) + 3 - scrollY, 0);
            Painter.drawLabel(GeneralCache.nameOf(1, general), left + leftX + scaleX + 5, baseY + itemOffset - scrollY, 0, selected != 0 ? 0x339999 : Palette.textColors[2]);
            // Level and title start after the name's measured width plus one more scaleX gap.
            Painter.drawLabel((new StringBuffer())
                    .append("(").append(Strings.get(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][]
                        {
                            {"\u7b49\u7ea7", (new StringBuffer()).append(GeneralCache.levelOf(1, general)).append("").toString()}
                        })).append(GeneralCache.titleOf(1, general)).append(")").
            toString(), left + leftX + scaleX * 2 + 5 + TextMetrics.stringWidth(GeneralCache.nameOf(1, general)), baseY + itemOffset - scrollY, 0, selected != 0 ? 0xf9ff37 : Palette.textColors[2]);
            // The second text line starts at half the row height.
            Painter.drawLabel((new StringBuffer())
                    .append(Strings.get(1995, "di_\u6807\u9898\u6210\u957f", null)).append(":")
                    .append(GeneralCache.growthOf(1, general)).toString(), left + leftX + scaleX + 5, baseY + itemOffset + prisonRowHeight / 2 - scrollY, 0, selected != 0 ? 0x5fd6d6 : Palette.textColors[2]);
            Painter.drawLabel((new StringBuffer())
                    .append(Strings.get(849, "di_\u5fe0\u8bda", null)).append(GeneralCache.loyaltyOf(1, general)).
                    toString(), left + leftX + scaleX * 2 + 5 + TextMetrics.stringWidth((new StringBuffer())
                                .append(Strings.get(1995, "di_\u6807\u9898\u6210\u957f", null)).append(":")
                                .append(GeneralCache.growthOf(1, general)).toString()), baseY + itemOffset + prisonRowHeight / 2 - scrollY, 0, selected != 0 ? 0xf9ff37 : Palette.textColors[2]);
            if (selected != 0)
                Painter.drawFrame(3, left - 2, (baseY - 3 + itemOffset) - scrollY, cityBounds[2] - 6, prisonRowHeight + 6);
        }

        TextMetrics.setClip(clipStack[0], clipStack[1], clipStack[2], clipStack[3]);
    }

    /**
     * Picks list contents from category i1 and source j1, lays out the bottom buttons and rebuilds
     * "itemlist" with one row per entry. paged adds the previous, next and page-number buttons.
     */
    static void setupListMode(int i1, int j1)
    {
        listCategory = i1;
        listSource = j1;
        int itemCount = 0;
        paged = false;
        if (listCategory == 0)
        {
            if (listSource == 0)
                fiefStamps = BuildingData.fiefIds();
            else
            if (listSource == 1)
            {
                paged = true;
                currentPage = Session.page;
                cityBuildings = Session.pageCount;
                fiefStamps = Session.pageIds;
            } else
            if (listSource == 2)
            {
                paged = false;
                fiefStamps = BuildingData.fiefIdsOf(Session.currentId);
            } else
            if (listSource == 3)
            {
                paged = false;
                // Only the length counts here, and every id stays 0.
                fiefStamps = new long[FiefService.entries.length];
            } else
            if (listSource == 4)
            {
                currentPage = BattleCtl.page;
                cityBuildings = BattleCtl.pageCount;
                if (BattleCtl.resultIds == null)
                    fiefStamps = new long[0];
                else
                    fiefStamps = BattleCtl.resultIds;
                paged = true;
            } else
            if (listSource == 5)
            {
                // every own fief except the current one
                fiefStamps = new long[BuildingData.fiefIds().length - 1];
                // The array is one shorter than fiefIds, so this fill relies on BattleCtl.selfId
                // appearing there exactly once.
                int filled = 0;
                for (int k = 0; k < BuildingData.fiefIds().length; k++)
                    if (BuildingData.fiefIds()[k] != BattleCtl.selfId)
                    {
                        fiefStamps[filled] = BuildingData.fiefIds()[k];
                        filled++;
                    }

            }
            itemCount = fiefStamps.length;
        } else
        if (listCategory == 1)
        {
            if (listSource == 0)
            {
                PrefStore.load((byte)1);
                itemIds2 = PrefStore.entries;
            } else
            if (listSource == 1)
            {
                PrefStore.load((byte)0);
                itemIds2 = PrefStore.entries;
            } else
            if (listSource == 3)
            {
                itemIds2 = GeneralCache.listGenerals(BattleCtl.selfId, 0);
                // -1 means a general is not marked, and each mark sits at the same index as its
                // entry in itemIds2.
                markedGenerals = new long[itemIds2.length];
                for (int k = 0; k < markedGenerals.length; k++)
                    markedGenerals[k] = -1L;

            } else
            if (listSource == 2)
            {
                itemIds2 = BattleCtl.generalIds;
            }
            itemCount = itemIds2.length;
        } else
        if (listCategory == 2)
        {
            if (listSource == 0)
                fiefTimesB = FiefNotifier.cities();
            else
            if (listSource == 1)
            {
                fiefTimesB = FiefNotifier.citiesFor(3, 1);
            } else
            if (listSource == 3)
            {
                // The request goes out, but fiefTimesB is not reassigned here, so the row count
                // comes from the array it already holds, or 0 when it is null.
                Painter.showWaiting(Strings.get(850, "di_\u8054\u7f51\u57ce\u6c60\u5217\u8868", null));
                sendMoveableCities(1);
                paged = true;
            }
            if (fiefTimesB != null)
                itemCount = fiefTimesB.length;
            else
                itemCount = 0;
        } else
        if (listCategory == 3)
        {
            paged = true;
            itemCount = cachedList.length;
        }
        int k = 40 + 2 * scaleX;
        int l = Painter.lineHeight(8);
        // This is the gap between page buttons, so with areaWidth 230 and k 50 it is (230 - 10 -
        // 150 - 30) / 3 = 13.
        int i = (Painter.areaWidth - 10 - k * 3 - 30) / 3;
        // The header button sits at the bottom right. Paged buttons run left to right from areaX +
        // 5: previous, then next at +k, then the page-number field after a further k plus the gap.
        headerRect = (new int[] {
            Painter.areaX + Painter.areaWidth - k - 5, ((Painter.areaY + Painter.areaHeight) - 5) - l, k, l
        });
        if (paged)
        {
            firstTabRect = (new int[] {
                Painter.areaX + 5, ((Painter.areaY + Painter.areaHeight) - 5) - l, k, l
            });
            nextPageRect = (new int[] {
                (Painter.areaX + 5) - -k, ((Painter.areaY + Painter.areaHeight) - 5) - l, k, l
            });
            countLabelRect = (new int[] {
                ((Painter.areaX + 5) - -k) + k + i, ((Painter.areaY + Painter.areaHeight) - 5) - l, k, l
            });
        }
        if (listCategory == 1 && listSource == 3)
            confirmRect = (new int[] {
                Painter.areaX + 5, ((Painter.areaY + Painter.areaHeight) - 5) - l, k, l
            });
        ListWidget.remove("itemlist");
        // Categories 0 to 3 always use 60 px rows, and other values use three font heights with a
        // minimum of 60.
        if (listCategory == 0 || listCategory == 1 || listCategory == 2 || listCategory == 3)
            contentWidth = 60;
        else
        if ((contentWidth = 3 * TextMetrics.fontHeight()) < 60)
            contentWidth = 60;
        if (ListWidget.create("itemlist", new short[] {
                    (short)(Painter.areaX + 5), (short)(Painter.listY + 5), (short)(Painter.areaWidth - 10), (short)((Painter.listHeight - 15) - l)
                }) == 0)
        {
            for (int j = 0; j < itemCount; j++)
                ListWidget.addItem("itemlist", contentWidth);

        }
        // Selection, pendingAction and focus are reset so a new list starts on its first row.
        ListWidget.select("itemlist", 0);
        pendingAction = 0;
        activeTab = 0;
    }

    /**
     * Returns the fiefTimesB entry at the current row, or -1 when there is none. The row must be
     * within range of fiefTimesB.
     */
    public static long getSelectedEntry()
    {
        if (fiefTimesB == null || fiefTimesB.length == 0)
            return -1L;
        else
            return fiefTimesB[pendingAction];
    }

    public static int getSelectedRow()
    {
        return pendingAction;
    }

    /**
     * Handles one frame of list input and returns 0 to leave, 1 when a row is chosen (or the
     * confirm button in marking mode), and -1 to stay. activeTab 0 means focus is on the list, 1
     * to 3 on the paged buttons (previous, next, page number) or the confirm button, and 4 on the
     * header button.
     */
    static int handleListInput()
    {
        boolean confirmed = false;
        int dialogState;
        if ((dialogState = Painter.dialogState()) == 0)
        {
            // A touch on a button takes precedence over list handling in the same frame.
            if (KeyInput.isTouched(1, headerRect[0], headerRect[1], headerRect[2], headerRect[3]))
            {
                activeTab = 4;
                Painter.playClick();
                KeyInput.clear();
            } else
            if (KeyInput.isPressed(0x40000))
            {
                activeTab = 4;
                Painter.playClick();
                KeyInput.clear();
            } else
            if (paged)
            {
                if (KeyInput.isTouched(1, firstTabRect[0], firstTabRect[1], firstTabRect[2], firstTabRect[3]))
                {
                    // While dirty is set, the previous and next buttons ignore touches and every
                    // confirmation below returns -1.
                    if (!dirty)
                    {
                        activeTab = 1;
                        Painter.playClick();
                    }
                    KeyInput.clear();
                } else
                if (KeyInput.isTouched(1, nextPageRect[0], nextPageRect[1], nextPageRect[2], nextPageRect[3]))
                {
                    if (!dirty)
                    {
                        activeTab = 2;
                        Painter.playClick();
                    }
                    KeyInput.clear();
                } else
                if (KeyInput.isTouched(1, countLabelRect[0], countLabelRect[1], countLabelRect[2], countLabelRect[3]))
                {
                    activeTab = 3;
                    Painter.playClick();
                    KeyInput.clear();
                }
            } else
            if (listCategory == 1 && listSource == 3)
                if (KeyInput.isTouched(1, confirmRect[0], confirmRect[1], confirmRect[2], confirmRect[3]))
                {
                    activeTab = 1;
                    Painter.playClick();
                    KeyInput.clear();
                }
            if (activeTab != 0)
            {
                if (KeyInput.isPressed(1))
                {
                    // Moving left from button 1 in paged mode returns focus to the list.
                    if (paged)
                        activeTab--;
                    else
                    if (listCategory == 1 && listSource == 3)
                    {
                        if (activeTab == 3)
                            activeTab = 1;
                        else
                            activeTab--;
                    } else
                        activeTab = 0;
                    KeyInput.release();
                } else
                if (KeyInput.isPressed(0x10000))
                {
                    confirmed = true;
                    KeyInput.release();
                } else
                if (KeyInput.isPressed(2))
                {
                    if (paged)
                    {
                        if (activeTab < 4)
                            activeTab++;
                    } else
                    if (listCategory == 1 && listSource == 3 && activeTab == 1)
                        activeTab = 4;
                    KeyInput.release();
                }
            }
            pendingAction = ListWidget.update("itemlist", activeTab != 0 ? 2 : 3);
            // With an empty list the row codes are ignored and focus falls to the header button.
            if (ListWidget.size("itemlist") != 0)
            {
                // the list reports a confirmed row as 10000 + row and a touched row as -100 - row
                if (pendingAction >= 10000)
                {
                    pendingAction -= 10000;
                    activeTab = 0;
                    confirmed = true;
                    KeyInput.clear();
                } else
                if (pendingAction == ListWidget.size("itemlist"))
                {
                    // A result equal to the size means focus moved past the last row, so the
                    // selection stays on the last row and focus drops to the bottom buttons.
                    pendingAction = ListWidget.size("itemlist") - 1;
                    if (paged)
                        activeTab = 1;
                    else
                    if (listCategory == 1 && listSource == 3)
                        activeTab = 1;
                    else
                        activeTab = 4;
                } else
                if (pendingAction == -1)
                    pendingAction = 0;
                else
                if (pendingAction <= -100)
                {
                    pendingAction = -pendingAction - 100;
                    activeTab = 0;
                }
            } else
            if (activeTab == 0)
                activeTab = 4;
        }
        String s;
        int pageRequested = 0;
        int targetPage = 1;
        // A typed page is taken only if it is numeric and differs from the current page. The field
        // is cleared even when the number lies outside 1..cityBuildings.
        if (!(s = KeyInput.inputText("compage")).equals("") && Display.isNumeric(s) && !s.equals((new StringBuffer())
                .append(currentPage).append("").toString()))
        {
            targetPage = Display.parseNumber(s);
            KeyInput.clearInput("compage");
            if (targetPage >= 1 && targetPage <= cityBuildings)
                pageRequested = 1;
        }
        if (confirmed || dialogState == 2)
        {
            if (activeTab == 4)
            {
                KeyInput.clear();
                return 0;
            }
            if (dirty)
                return -1;
            if (activeTab == 0)
            {
                if (listCategory == 1 && listSource == 3)
                {
                    // Marking toggles. An unmarked general with status 0 and a known unit type
                    // gets marked, and anything else, including one already marked, is cleared.
                    if (markedGenerals[pendingAction] < 0L && GeneralCache.statusOf(0, GeneralCache.indexOf(0, itemIds2[pendingAction])) == 0 && UnitIndex.find(GeneralCache.unitTypeOf(0, GeneralCache.indexOf(0, itemIds2[pendingAction]))) >= 0L)
                    {
                        int markedCount = 0;
                        for (int k = 0; k < markedGenerals.length; k++)
                            if (markedGenerals[k] >= 0L)
                                markedCount++;

                        // At most 5 generals can be marked at once.
                        if (markedCount < 5)
                            markedGenerals[pendingAction] = itemIds2[pendingAction];
                        else
                            Painter.showMessage(Strings.get(630, "di_\u63d0\u793a\u540c\u65f65\u4e2a", null));
                    } else
                    {
                        markedGenerals[pendingAction] = -1L;
                    }
                } else
                {
                    KeyInput.clear();
                    return 1;
                }
            } else
            if (paged)
            {
                if (activeTab == 1)
                {
                    // currentPage changes before the request goes out. On the first or last page
                    // the button does nothing.
                    if (currentPage <= 1)
                        return -1;
                    currentPage--;
                    pageRequested = 1;
                    targetPage = currentPage;
                    KeyInput.clearInput("compage");
                } else
                if (activeTab == 2)
                {
                    if (currentPage >= cityBuildings)
                        return -1;
                    currentPage++;
                    pageRequested = 1;
                    targetPage = currentPage;
                    KeyInput.clearInput("compage");
                } else
                if (activeTab == 3)
                {
                    // This only opens the page input, and the typed value is picked up at the top
                    // of a later call.
                    KeyInput.openInput("compage", Strings.get(115, "di_\u6807\u9898\u8f93\u5165\u9875\u7801", null), (new StringBuffer())
                            .append(currentPage).append("").toString(), 0, 1, 5, 1, false);
                    return -1;
                }
            } else
            if (listCategory == 1 && listSource == 3)
            {
                if (activeTab == 1)
                {
                    KeyInput.clear();
                    return 1;
                }
            }
            KeyInput.clear();
        }
        if (pageRequested != 0)
        {
            if (listCategory == 3)
            {
                // Category 3 pages through requestInfo when BattleCtl.mode is 0 and through
                // Session otherwise.
                if (BattleCtl.mode == 0)
                    requestInfo(targetId, targetPage);
                else
                    Session.requestPage(Session.currentId, null, targetPage);
                Painter.showWaiting(Strings.get(102, "di_\u8054\u7f51\u5237\u65b0\u4e2d", null));
            } else
            if (listCategory == 0)
            {
                if (listSource == 1)
                {
                    Session.setMode(1);
                    Session.requestList(Session.currentId, Session.listType, targetPage);
                    Painter.showWaiting(Strings.get(386, "di_\u8054\u7f51\u7ffb\u9875\u4e2d", null));
                } else
                if (listSource == 4)
                {
                    BattleCtl.setState(0);
                    BattleCtl.requestPage(Session.targetKey, targetPage);
                    BattleCtl.pollCount = 0;
                    // This method sets dirty but never clears it, and while it stays set, paging
                    // and confirming are blocked.
                    dirty = true;
                }
            } else
            if (listCategory == 2)
            {
                if (listSource == 3)
                {
                    Painter.showWaiting(Strings.get(851, "di_\u8054\u7f51\u8fc1\u5c01\u57ce\u6c60", null));
                    sendMoveableCities(targetPage);
                }
            }
        }
        return -1;
    }

}
