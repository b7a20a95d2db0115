package unnamed;

public final class CityBuildMenu {
    public static int mode;
    /**
     * This is read once at class load. A later font change is not picked up.
     */
    private static int fontHeight = Gfx.fontHeight();
    /**
     * Multiply before dividing so integer division keeps precision. A width of 480 gives 5 * 480 /
     * 240 = 10.
     */
    private static int scaleX = 5 * screenWidth / 240;
    /**
     * A height of 640 gives 5 * 640 / 320 = 10.
     */
    private static int scaleY = 5 * screenHeight / 320;
    static int panelWidth = 0;
    static int panelHeight = 0;
    private static int listType;
    private static int listSubType;
    static long[] fiefStamps;
    static long[] fiefTimesB;
    static long[] itemIds2;
    static int pendingAction = 0;
    static boolean dirty = false;
    /**
     * Focus: 0 is the list, 1 to 4 are buttons.
     */
    static int activeTab = 0;  // 焦点: 0=列表, 1-4=按钮
    private static int[] headerRect;
    private static int[] secondTabRect;
    private static int[] firstTabRect;
    private static int[] countLabelRect;
    private static int[] extraButtonRect;
    private static boolean showPaging;   // 分页显示开关
    private static long[] extraIds;
    static int contentWidth;
    private static int[] closeButtonRect;
    private static int detailKind;
    private static String message;
    private static short returnScreen;
    private static int drawMode;
    private static byte sourceKind;
    static int pendingCommand;
    private static short[] itemIds;
    static int currentCategory;
    private static String[] cityNames;
    private static String[] cityTypes;
    private static int[][] cityCoords;
    private static byte[] taxRates;    // 税率
    private static int[] cityX;
    private static int[] cityY;
    private static byte[][] cityTraits;  // [i][0]=天赋
    private static int[][] costTable;
    public static int cityBuildings;
    public static int currentPage;
    public static int[] cityCounts;
    public static String[] garrisonNames;
    public static byte[] garrisonLevels;
    public static byte[] garrisonTroopTypes;
    public static int[] garrisonCounts;
    public static String[] commanderNames;
    public static byte[] garrisonKinds;
    public static String[] garrisonOwners;


    static void drawItemList() {
        if (listType == 0) {
            if (listSubType == 5) {
                Ui.setTitle((short)2849);
            } else {
                Ui.setTitle((short)2753);
            }
        } else if (listType == 1) {
            Ui.setTitle((short)2744);
        } else if (listType == 2) {
            Ui.setTitle((short)2863);
        } else if (listType == 3) {
            Ui.setTitle((short)2916);
        }
        ScrollList.drawScrollBar("itemlist", Frame.x + Frame.width - 10, Frame.contentY + 5, ScrollList.getState("itemlist")[3]);

        // Focus index 4 is this button. Indexes 1 to 3 are shared by the paging buttons and, in
        // list type 1 sub type 3, the extra button.
        Frame.drawButton(headerRect[0], headerRect[1], 8, headerRect[2], 2547, activeTab == 4);
        if (showPaging) {
            Frame.drawButton(firstTabRect[0], firstTabRect[1], 8, firstTabRect[2], 2612, activeTab == 1);
            Frame.drawButton(secondTabRect[0], secondTabRect[1], 8, secondTabRect[2], 2617, activeTab == 2);
            Frame.drawTextButton(countLabelRect[0], countLabelRect[1], 8, countLabelRect[2], new StringBuffer().append(currentPage).append("/").append(cityBuildings).toString(), activeTab == 3);
        }

        if (listType == 1 && listSubType == 3) {
            Frame.drawButton(extraButtonRect[0], extraButtonRect[1], 8, extraButtonRect[2], 2546, activeTab == 1);
        }
        int x = Frame.x + 10;
        // The scroll offset is already subtracted here, so each row's screen top is y - 5 plus its
        // own item offset.
        int y = Frame.contentY + 10 - ScrollList.getState("itemlist")[4];
        int listWidth = ScrollList.getState("itemlist")[2] - 10;
        int itemHeight = contentWidth;
        // The dirty flag wins over any existing rows. While it is set, only the single box with
        // the request text is shown.
        if (ScrollList.getItemCount("itemlist") == 0 || dirty) {
            // 空列表或正在请求数据
            Frame.drawBox(5, x - 5, Frame.contentY + 5, listWidth + 10, ScrollList.getState("itemlist")[3]);
            Frame.drawTextBlock(dirty ? Texts.get(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null)
                    : Texts.get(5, "di_\u5217\u8868\u4e3a\u7a7a", null), x, Frame.contentY + 10, 13421772, 0, 0);
        } else {
            Ui.resetDrawState();
            // The previous clip is saved so it can be restored after the rows. The loop must not
            // exit early, or the narrowed clip would leak to later drawing.
            int[] clip = Gfx.getClip();
            Gfx.setClip(x - 5, Frame.contentY + 5 - 3, listWidth, ScrollList.getState("itemlist")[3]);
            for (int i = 0; i < ScrollList.getItemCount("itemlist"); i++) {
                int y1;
                // 只绘制可见的列表项
                if ((y1 = ScrollList.getItemOffset("itemlist", i)) - ScrollList.getState("itemlist")[4] < ScrollList.getState("itemlist")[3]
                        && y1 - ScrollList.getState("itemlist")[4] + itemHeight > 0) {
                    Frame.drawBox(5, x - 5, y - 5 + y1, listWidth, itemHeight);
                    // pendingAction is the selected row index. It is highlighted only while focus
                    // is on the list (activeTab 0).
                    if (pendingAction == i && activeTab == 0) {
                        // 选中高亮
                        Frame.drawBox(3, x - 7, y - 8 + y1, listWidth + 4, itemHeight + 6);
                    }
                    if (listType == 0) {
                        int rowY = y - 5 + y1;
                        int rowX = x;
                        int iconHeight = Images.height(64, 0);
                        int iconWidth = Images.width(64, 0);
                        short portrait;
                        if (listSubType == 1) {
                            portrait = Frame.imageFor(Units.portraitOf(0, Retinue.levels[i]), 0);
                            Frame.drawText(new StringBuffer().append(Retinue.names[i]).append("(")
                                    .append(Texts.get(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", new StringBuffer().append(Retinue.levels[i]).append("").toString()}}))
                                    .append(")").toString(), rowX + iconWidth + scaleX, rowY + (itemHeight - 3 * fontHeight) / 4, 0, 16383799);
                            // The three text lines get equal gaps of (itemHeight - 3 * fontHeight)
                            // / 4. With itemHeight 60 and fontHeight 12 the gap is 6, so the lines
                            // start at 6, 24 and 42 within the row.
                            Frame.drawText(Retinue.titles[i], rowX + iconWidth + scaleX, rowY + 2 * (itemHeight - 3 * fontHeight) / 4 + fontHeight, 0, 16383799);
                            Frame.drawText(new StringBuffer().append(Texts.get(2171, "di_\u6240\u5728\u57ce", null)).append("\uff1a").append(Retinue.cityName).append("(").append(Retinue.cityX).append(",").append(Retinue.cityY).append(")").toString(), rowX + iconWidth + scaleX, rowY + 3 * (itemHeight - 3 * fontHeight) / 4 + 2 * fontHeight, 0, 3381657);
                        } else if (listSubType == 3) {
                            portrait = Frame.imageFor(Units.portraitOf(0, Allies.levels[i]), 0);
                            Frame.drawText(new StringBuffer().append(Allies.names[i]).append("(").append(Texts.get(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", new StringBuffer().append(Allies.levels[i]).append("").toString()}})).append(")").toString(), rowX + iconWidth + scaleX, rowY, 0, 16383799);
                            String status = Texts.get(243, "di_\u6b63\u5e38", null);
                            if (Allies.status == 1) {
                                status = Texts.get(244, "di_\u514d\u6218", null);
                            } else if (Allies.status == 2) {
                                status = Texts.get(245, "di_\u65b0\u624b\u4fdd\u62a4", null);
                            }

                            Frame.drawText(new StringBuffer().append(Texts.get(1978, "di_\u6807\u9898\u72b6\u6001", null)).append(":").append(status).toString(), rowX + iconWidth + scaleX, rowY + itemHeight / 3, 0, 15204202);
                            Frame.drawText(new StringBuffer().append(Texts.get(2171, "di_\u6240\u5728\u57ce", null)).append("\uff1a").append(Allies.cityNames[i]).append("(").append(Allies.cityXs[i]).append(",").append(Allies.cityYs[i]).append(")").toString(), rowX + iconWidth + scaleX, rowY + itemHeight * 2 / 3, 0, 3381657);
                        } else if (listSubType == 4) {
                            portrait = Frame.imageFor(Units.portraitOf(0, Contacts.faces[i]), 0);
                            Frame.drawText(Contacts.titles[i], rowX + iconWidth + 10, rowY, 0, 8321219);
                            Frame.drawText(new StringBuffer().append(Contacts.names[i]).append("(").append(Texts.get(2267, "re_\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", new StringBuffer().append("").append(Contacts.levels[i]).toString()}})).append(")").toString(), rowX + iconWidth + 10, rowY + 16, 0, 16383799);
                            String status = Texts.get(243, "di_\u6b63\u5e38", null);
                            if (Contacts.states[i] == 1) {
                                status = Texts.get(244, "di_\u514d\u6218", null);
                            } else if (Contacts.states[i] == 2) {
                                status = Texts.get(245, "di_\u65b0\u624b\u4fdd\u62a4", null);
                            }

                            Frame.drawText(new StringBuffer().append(Texts.get(1978, "di_\u6807\u9898\u72b6\u6001", null)).append(":").append(status).toString(), rowX + iconWidth + 10, rowY + 32, 0, 15204202);
                        } else {
                            int unitIndex;
                            long location;
                            // These calls are chained. The unit index comes from fiefStamps[i],
                            // its location from the unit, and the city index from the location. A
                            // negative city index skips the city line below.
                            int cityIndex = Cities.indexOf(location = Units.locationOf(unitIndex = Units.indexOf(fiefStamps[i])));
                            portrait = Frame.imageFor(Units.portraitOf(0, Units.levelOf(unitIndex)), 0);
                            // This shift also moves the portrait, because the portrait is drawn
                            // after the branch using the same rowX.
                            rowX += 5;
                            Frame.drawText(new StringBuffer().append(Units.nameOf(unitIndex)).append("(").append(Texts.get(2267, "re_\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", new StringBuffer().append("").append(Units.levelOf(unitIndex)).toString()}})).append(")").toString(), rowX + iconWidth, rowY + 3, 0, 13421772);
                            if (cityIndex >= 0) {
                                // substring(0, 1) needs a type name of at least one character,
                                // otherwise it throws StringIndexOutOfBoundsException.
                                String typeInitial = Cities.typeName(Cities.typeOf(location)).substring(0, 1);
                                Frame.drawText(new StringBuffer().append(Cities.nameOf(location)).append("(").append(typeInitial).append(" ").append(Cities.xOf(location)).append(",").append(Cities.yOf(location)).append(")").toString(), rowX + iconWidth, rowY + itemHeight / 2, 0, 3328089);
                            }
                        }

                        // Every sub-branch above assigns portrait, so it is always set here. It is
                        // drawn after the text.
                        Images.drawAligned(portrait, rowX, rowY + (itemHeight - iconHeight) / 2, 0, false);
                    } else if (listType == 1) {
                        int rowY = y - 5 + y1;
                        int officer = Officers.indexOf(0, itemIds2[i]);
                        short portrait;
                        int portraitHeight = Images.height(portrait = Frame.imageFor(Officers.portraitOf(0, officer), 0), 0);
                        int portraitWidth = Images.width(portrait, 0);
                        Images.draw(portrait, x + 5, rowY + (itemHeight - portraitHeight) / 2, 0);
                        // In sub type 3, a non-negative extraIds entry adds an overlay image at
                        // the row's top left.
                        if (listSubType == 3 && extraIds[i] >= 0L) {
                            Images.draw(1640, x + 5, rowY + 5, 0);
                        }

                        int textX = x + portraitWidth + 10;
                        int lineY = rowY;
                        boolean selected = pendingAction == i && activeTab == 0;
                        Gfx.setColor(selected ? 5242587 : Ui.colors[2]);
                        Gfx.drawString(Officers.nameAt(0, i), textX, rowY, 0);
                        Gfx.setColor(selected ? 16383799 : Ui.colors[2]);
                        if (Officers.stateOf(0, officer) == 0) {
                            Gfx.drawString(new StringBuffer().append("(")
                                    .append(Texts.get(32, "res_\u5c06\u9886\u7b49\u7ea7",
                                            new String[][]{{"\u7b49\u7ea7", new StringBuffer().append(Officers.levelAt(0, i))
                                                    .append("").toString()}}))
                                    .append(Officers.titleOf(0, officer)).append(")").toString(),
                                    textX + Gfx.stringWidth(Officers.nameAt(0, i)) + scaleX, rowY, 0);
                        } else if (Officers.stateOf(0, officer) == 9) {
                            Gfx.drawString("(\u89e3\u96c7)", textX + Gfx.stringWidth(Officers.nameAt(0, i)) + scaleX, rowY, 0);
                        } else {
                            Gfx.drawString(new StringBuffer().append("(")
                                    .append(Labels.stateNames[Officers.stateOf(0, officer)]).append(")").toString(),
                                    textX + Gfx.stringWidth(Officers.nameAt(0, i)) + scaleX, rowY, 0);
                        }

                        lineY += 20;
                        Gfx.setColor(selected ? 5242587 : Ui.colors[2]);
                        Images.draw(2004, textX, lineY + 4, 0);
                        long troops = DataTables.troopCount(Officers.troopOf(0, officer));
                        int troopType = DataTables.troopType(itemIds2[i]);
                        String troopText;
                        // Both the troop count and the troop type must be non-negative. Otherwise
                        // the fallback text is shown instead of count/capacity(type).
                        if (troops >= 0L && troopType >= 0) {
                            troopText = new StringBuffer().append(DataTables.troopCount(Officers.troopOf(0, officer))).append("/").append(Officers.troopCapacityOf(0, officer)).append("(").append(TroopDefs.nameOf(troopType)).append(")").toString();
                        } else {
                            troopText = Texts.get(30, "di_\u672a\u914d\u5175", null);
                        }

                        Gfx.drawString(troopText, textX + Images.width(2013, 0) + 5, lineY, 0);
                        lineY += 20;
                        Images.draw(2007, textX, lineY + 3, 0);
                        Gfx.drawString(new StringBuffer().append(Officers.pointsOf(0, officer)).append("/").append(Officers.pointsCapOf(0, officer)).toString(), textX + Images.width(2013, 0) + scaleX, lineY, 0);
                    } else if (listType == 2) {
                        int rowY = y - 5 + y1;
                        int cityIcon;
                        int iconWidth = Images.width(cityIcon = Cities.iconOf(Cities.typeOf(fiefTimesB[i])), 0);
                        Images.draw(cityIcon, x, rowY + (itemHeight - Images.height(cityIcon, 0)) / 2, 0);
                        int textX = x + (iconWidth + scaleX);
                        if (listSubType == 0 || listSubType == 1) {
                            Frame.drawText(Cities.nameOf(fiefTimesB[i]), textX, rowY, 0, 16383799);
                            Frame.drawText(new StringBuffer().append(Texts.get(190, "di_\u89c4\u6a21", null)).append(Cities.typeName(Cities.typeOf(fiefTimesB[i]))).toString(), textX, rowY + 18, 0, 6280918);
                            Frame.drawText(new StringBuffer().append(Texts.get(852, "di_\u5750\u6807", null)).append("(").append(Cities.xOf(fiefTimesB[i])).append(",").append(Cities.yOf(fiefTimesB[i])).append(")").toString(), textX, rowY + 36, 0, 13421772);
                        } else {
                            // The same one-character rule applies to cityTypes[i].
                            String typeInitial = cityTypes[i].substring(0, 1);
                            Frame.drawText(new StringBuffer().append(cityNames[i]).append("(").append(typeInitial).append(" ").append(cityCoords[i][0]).append(cityCoords[i][1]).append(")").toString(), textX, rowY, 0, 16383799);
                            Frame.drawText(new StringBuffer().append(Texts.get(194, "di_\u7a0e\u7387", null)).append(taxRates[i]).append("%").toString(), textX, rowY + 18, 0, 6280918);
                            Frame.drawText(new StringBuffer().append(Texts.get(193, "di_\u5929\u8d4b", null)).append(Cities.typeOf(cityTraits[i][0])).append("").toString(), textX + Gfx.stringWidth(new StringBuffer().append(Texts.get(194, "di_\u7a0e\u7387", null)).append(taxRates[i]).append("%").toString()) + scaleX, rowY + 18, 0, 15204202);
                            Frame.drawText(new StringBuffer().append(Texts.get(1984, "di_\u6807\u9898\u5c01\u5730", null)).append(cityX[i]).append("/").append(cityY[i]).toString(), textX, rowY + 36, 0, 13421772);
                        }

                    } else if (listType == 3) {
                        int rowY = y + y1 - 5;
                        boolean selected = i == pendingAction && activeTab == 0;
                        short portrait;
                        Images.draw(portrait = Frame.imageFor(cityCounts[i], 0), x + 5, rowY + 5, 0);
                        int portraitWidth = Images.width(portrait, 0);
                        Frame.drawText(garrisonNames[i], x + 5 + scaleX + portraitWidth, rowY, 0,
                                selected ? 8321219 : Ui.colors[2]);
                        Frame.drawText(new StringBuffer().append("(")
                                        .append(Texts.get(32, "res_\u5c06\u9886\u7b49\u7ea7",
                                                new String[][]{
                                                        {"\u7b49\u7ea7", new StringBuffer().append(garrisonLevels[i])
                                                                .append("").toString()}
                                                })).append(")").toString(),
                                x + 5 + 2 * scaleX + portraitWidth + Gfx.stringWidth(garrisonNames[i]),
                                rowY, 0, selected ? 16383799 : Ui.colors[2]);
                        Frame.drawText(new StringBuffer().append(Texts.get(31, "di_\u5e26\u5175", null))
                                        .append(TroopDefs.nameOf(garrisonTroopTypes[i]))
                                        .append(garrisonCounts[i]).toString(),
                                x + 5 + scaleX + portraitWidth, rowY + 20, 0,
                                selected ? 6280918 : Ui.colors[2]);
                        String ownerText;
                        if (garrisonKinds[i] == 1) {
                            ownerText = new StringBuffer()
                                    .append(garrisonOwners[i]).append("\u7684\u4f63\u5175\u90e8\u961f").toString();
                        } else {
                            ownerText = new StringBuffer()
                                    .append(Texts.get(1969, "di_\u6807\u9898\u541b\u4e3b", null)).append(
                                            "\uff1a").append(commanderNames[i]).toString();
                        }

                        Frame.drawText(ownerText, x + 5 + scaleX + portraitWidth, rowY + 40, 0,
                                selected ? 16383799 : Ui.colors[2]);
                    }
                }
            }

            // Restore the clip saved before the row loop.
            Gfx.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
    }

    /**
     * This must run before handleInput2 or drawDetails, because both read closeButtonRect and
     * panel sizes set here from the current Frame geometry.
     */
    static void open(int kind, String text, short screenId) {
        // 重置位置/尺寸
        closeButtonRect = new int[]{Frame.x + Frame.width - (40 + 2 * scaleX), Frame.y + Frame.height - scaleY - 5 - Frame.buttonHeight(8), 40 + scaleX, Frame.buttonHeight(8)};
        // The panel leaves 5 pixels on each side of the frame.
        panelWidth = Frame.width - 10;
        // The content height loses the margins, two vertical scale gaps and one button row. For
        // example, 300 - 10 - 20 - 30 = 240.
        panelHeight = Frame.contentHeight - 10 - 2 * scaleY - Frame.buttonHeight(8);
        // Unregister first so reopening replaces the view instead of keeping old bounds.
        ScrollViews.unregister("illu");
        ScrollViews.register("illu", new short[]{(short)(Frame.x + 5), (short)(Frame.contentY + 10), (short)(panelWidth - 10), (short)panelHeight});
        // Null becomes an empty string so textHeight and drawWrapped always get a string.
        if (text == null) {
            text = "";
        }

        int textHeight = Frame.textHeight(text, panelWidth - 10);
        // The scrollable content height is the text wrapped at the same width used for drawing.
        ScrollViews.setBounds("illu", panelWidth - 10, textHeight);
        detailKind = kind;
        message = text;
        returnScreen = screenId;
    }

    /**
     * Returns 0 once the dialog reaches state 2, either reported by Frame or from key mask 65536,
     * and clears the message. Otherwise it returns -1.
     */
    static int handleInput2() {
        int state;
        if ((state = Frame.dialogState()) == 0) {
            // A tap on the close button is consumed before closing, so the tap does not reach
            // other handlers. Scrolling still runs afterwards in the same call.
            if (Input.touchedIn(1, closeButtonRect[0], closeButtonRect[1], closeButtonRect[2], closeButtonRect[3])) {
                Input.consume();
                Frame.close();
            }

            ScrollViews.handleInput("illu", 3);
            if (Input.isPressed(262144)) {
                Frame.close();
                Input.consume();
            } else if (Input.isPressed(65536)) {
                state = 2;
            }
        }

        if (state == 2) {
            message = "";
            return 0;
        } else {
            return -1;
        }
    }

    static void drawDetails() {
        // -1 means no title id, so the title text is cleared instead.
        if (returnScreen != -1) {
            Ui.setTitle(returnScreen);
        } else {
            Ui.setTitleText(null);
        }

        Frame.drawBox(5, Frame.x + 5, Frame.contentY + 5, panelWidth, panelHeight);
        Frame.drawButton(closeButtonRect[0], closeButtonRect[1], 8, closeButtonRect[2], Labels.iconPairs[13][0], true);
        ScrollViews.draw("illu", Frame.x + Frame.width - 15, ScrollViews.getState("illu")[1], ScrollViews.getState("illu")[3] - 10);
        int[] clip = Gfx.getClip();
        // Kind 0 ignores message and draws four fixed image and text sections. Each drawWrapped
        // returns the y where the next section starts.
        if (detailKind == 0) {
            // The clip is narrowed to the panel interior and restored at the end of this branch.
            Gfx.setClip(Frame.x + 10, Frame.contentY + 10, panelWidth - 10, panelHeight - 10);
            int[] textClip = Gfx.getClip();
            // State index 5 is the scroll offset, subtracted so the content moves up as the view
            // scrolls.
            int lineY = Frame.contentY + 10 - ScrollViews.getState("illu")[5];
            int lineX = Frame.x + 10;
            Gfx.fontHeight();
            Images.draw(2490, lineX, lineY, 0);
            lineY += Images.height(2490, 0);
            lineY = Gfx.drawWrapped(Texts.get(853, "di_1\u70b9\u6b66\u529b", null), lineX, lineY, textClip[0], textClip[1], textClip[2], textClip[3]);
            Images.draw(2491, lineX, lineY, 0);
            lineY += Images.height(2491, 0);
            lineY = Gfx.drawWrapped(Texts.get(854, "di_1\u70b9\u667a\u529b", null), lineX, lineY, textClip[0], textClip[1], textClip[2], textClip[3]);
            Images.draw(2489, lineX, lineY, 0);
            lineY += Images.height(2489, 0);
            lineY = Gfx.drawWrapped(Texts.get(855, "di_1\u70b9\u7edf\u5e05", null), lineX, lineY, textClip[0], textClip[1], textClip[2], textClip[3]);
            Images.draw(2493, lineX, lineY, 0);
            lineY += Images.height(2493, 0);
            Gfx.drawWrapped(Texts.get(856, "di_\u8bf4\u660e\u6210\u957f\u503c", null), lineX, lineY, textClip[0], textClip[1], textClip[2], textClip[3]);
            Gfx.setClip(clip[0], clip[1], clip[2], clip[3]);
        } else if (detailKind == 1 || detailKind == 2) {
            Gfx.setColor(Ui.colors[2]);
            // Kinds 1 and 2 pass the clip bounds to drawWrapped directly and do not change the
            // graphics clip.
            short scrollOffset = ScrollViews.getState("illu")[5];
            Gfx.drawWrapped(message, Frame.x + 10, Frame.contentY + 10 - scrollOffset, Frame.x + 10, Frame.contentY + 10, panelWidth - 20, panelHeight - 10);
        }
    }

    /**
     * sourceKind 0 marks a list built from GoodsTable by category. loadItems uses 1 for a
     * caller-supplied array.
     */
    static void loadCategory(int category, int selectedItem) {
        sourceKind = 0;
        currentCategory = category;
        pendingCommand = selectedItem;
        // itemIds stays null while the table data is still requested. refreshItemList then runs
        // with no items.
        itemIds = null;
        drawMode = 0;
        if (GoodsTable.needsRequest()) {
            GoodsTable.request();
        } else {
            itemIds = GoodsTable.itemsOf(category);
        }

        refreshItemList();
    }

    static void loadItems(short[] items, int command) {
        sourceKind = 1;
        pendingCommand = command;
        // The caller's array is stored by reference, so later changes to it show up here.
        itemIds = items;
        drawMode = 0;
        refreshItemList();
    }

}
