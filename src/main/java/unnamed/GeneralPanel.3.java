package unnamed;

/**
 * Static draw state and layout for the general management screens. Each value of phase selects one
 * page, and most pages read rectangles and cached general data held in these fields.
 */
public final class GeneralPanel {
    private static int lineHeight;
    private static int margin;
    private static int panelWidth;
    private static int panelHeight;
    private static int listHeight;
    private static int buttonHeight;
    private static int buttonWidth;
    /**
     * Mode 2 switches the detail page to its own pair of action buttons.
     */
    static byte mode = 0;
    private static byte activeSlot;
    public static long[] generalIds;
    private static String[] generalNames;
    private static short[] attributeValues;
    private static String[] generalLabels;
    private static int[] levels;
    /**
     * The size of this image is used as the portrait size when offsetting the text beside a
     * portrait.
     */
    private static short fontId = 2126;
    private static String[] itemNames;
    private static short[] costValues;
    private static byte[] byteBuffer;
    private static short[][] itemStats;
    static int selectedIndex;
    /**
     * Selects which page drawPanel draws. Values that no branch handles draw nothing beyond the
     * background.
     */
    static byte phase;
    private static String[] popupKeys;
    static int selectedIndex2;
    private static byte layout = 0;
    private static int hoverIndex;
    private static short[] buttonRect2;
    private static short[] confirmRect;
    private static short[] backRect;
    private static short[] backRect2;
    private static short[] closeRect;
    private static short[] centerRect;
    private static boolean dataReady;
    static byte panelMode = 0;
    private static byte subMode;
    private static String generalName;
    private static int actionIndex;
    /**
     * Focused control on the detail page: 0 is back, 1 is the growth controls, 2 to 4 are the
     * action buttons, and 5 is the last button.
     */
    private static int layoutStyle = 2;
    private static short[] panelRect;
    private static short[] buttonStates;
    private static short[] contentRect;
    private static short[] backButtonRect;
    private static short[] buttonWidths;
    private static short[] attackRect;
    private static short[] buttonAlpha;
    private static short[] buttonFlags;
    private static short[] buttonHover;
    static String emptyText;
    private static byte pendingCurrency;
    private static boolean cancelPending;
    private static byte tileCursor;
    private static int tileCount;
    private static int expBonus;
    private static long copperRate;
    private static long endTime;
    /**
     * Each row holds x, y, width and height, in that order. Rows 0 and 2 are number boxes, rows 1
     * and 3 are image buttons, and rows 4 and 5 are push buttons.
     */
    private static int[][] detailButtonBounds;
    private static int growUpCount;
    private static int growUpSelected;
    private static boolean loadingDone;
    private static boolean awaitingConfirm;
    private static boolean confirmSent;
    private static byte colorMode;
    private static int colorIndex;
    private static int colorCount;
    private static boolean colorDirty;
    private static byte colorFlag;
    private static String detailKey;
    private static short detailX;
    private static short detailY;
    private static short anchorX;
    private static int commandLimit;
    private static String listDrawKey;
    private static String drawListKey;
    private static String[] emptyNames;
    private static String listTitle;
    private static int[] optionRectB;
    private static int[] leftRect;
    private static int[] closeRect2;
    private static int[] backRect3;
    private static int leftWidth;
    private static int rankTotal;
    private static int optionIndex;
    private static String famousPanelKey;
    private static byte modeNone;
    private static byte modeFirst;
    private static byte modeDetail;
    private static byte modeConfirmCost;
    private static byte modeCharged;

    // Draws the page of the panel selected by the current phase.
    public static void drawPanel() {
        // The background is painted first so that every page draws over it.
        if (Screen.hasBackground) {
            TextMetrics.drawBackground(Screen.backgroundColors[Screen.currentTheme()][0], Screen.backgroundColors[Screen.currentTheme()][1], 0, 0, Display.width(), Display.height());
        }
        if (phase == 0) {
            // The frame is drawn 5 px outside the popup bounds on every side.
            Painter.drawBox(4, ButtonBar.bounds(popupKeys[0])[0] - 5, ButtonBar.bounds(popupKeys[0])[1] - 5, ButtonBar.bounds(popupKeys[0])[2] + 10, ButtonBar.bounds(popupKeys[0])[3] + 10);
            ButtonBar.drawPopup(popupKeys[0], true);
        } else if (phase == 1) {
            Screen.setTitleImage((short) 2766);
            int a1 = ResourceSync.itemCount(20L);
            int a2 = ResourceSync.itemCount(172L);
            int a3 = ResourceSync.itemCount(364L);
            Painter.drawBox(5, Painter.contentX + 5, Painter.contentY + 5, panelWidth, panelHeight);
            // The button image depends on whether the player holds any of the item.
            if (a1 > 0) {
                Painter.drawButton(buttonRect2[0], buttonRect2[1], 8, buttonRect2[2], 2899, layout == 1);
            } else {
                Painter.drawButton(buttonRect2[0], buttonRect2[1], 8, buttonRect2[2], 2560, layout == 1);
            }
            if (a2 > 0) {
                Painter.drawButton(confirmRect[0], confirmRect[1], 8, confirmRect[2], 2899, layout == 0);
            } else {
                Painter.drawButton(confirmRect[0], confirmRect[1], 8, confirmRect[2], 2560, layout == 0);
            }
            Painter.drawButton(backRect[0], backRect[1], 8, backRect[2], a3 > 0 ? 2899 : 2560, layout == 6);
            Painter.drawButton(backRect2[0], backRect2[1], 8, backRect2[2], 2889, layout == 3);
            Painter.drawButton(closeRect[0], closeRect[1], 8, closeRect[2], 2547, layout == 4);
            Painter.drawButton(centerRect[0], centerRect[1], 8, centerRect[2], 7967, layout == 4);
            // This bar separates the summary text from the buttons and sits 5 px above the close
            // button.
            Painter.drawLabelBar(Painter.contentX, closeRect[1] - 5, 10, panelWidth + 5, "", false);
            String[] ss = {new StringBuffer().append(Strings.get(1209, "di_\u5c06\u9886\u6570", null)).append(":").toString(), new StringBuffer().append(Strings.get(1810, "di_\u6807\u9898\u5237\u65b0", null)).append(":").toString(), Strings.get(1210, "di_\u62db\u8d24\u91d1\u699c", null), Strings.get(1211, "di_\u62db\u8d24\u4ee4", null), new StringBuffer().append("\u3010 ").append(GoodsTable.name(364)).append("\u3011").toString()};
            // The first value is the number of generals owned over the maximum allowed.
            String[] ss1 = {new StringBuffer().append(GeneralCache.generals(0).length).append("/").append(PlayerInfo.maxGenerals()).toString(), Painter.formatTime((long)(int)PlayerInfo.refreshTime()), new StringBuffer().append(a2).append(Strings.get(858, "di_\u4e2a", null)).toString(), new StringBuffer().append(a1).append(Strings.get(858, "di_\u4e2a", null)).toString(), new StringBuffer().append(a3).append(Strings.get(858, "di_\u4e2a", null)).toString()};
            TextMetrics.setColor(3381657);
            TextMetrics.drawString(new StringBuffer().append(ss[0]).append(ss1[0]).toString(), Painter.contentX + 10, Painter.contentY + 8, 0);
            // This line is right-aligned to the panel's right edge.
            TextMetrics.drawString(new StringBuffer().append(ss[1]).append(ss1[1]).toString(), Painter.contentX + panelWidth - TextMetrics.stringWidth(new StringBuffer().append(ss[1]).append(ss1[1]).toString()), Painter.contentY + 8, 0);
            // The three item lines sit at 1/4, 2/4 and 3/4 of the panel height. With a height of
            // 120, that is 30, 60 and 90 px below the top.
            TextMetrics.drawString(new StringBuffer().append(ss[2]).append(ss1[2]).toString(), Painter.contentX + 10, Painter.contentY + 5 + panelHeight / 4, 0);
            TextMetrics.drawString(new StringBuffer().append(ss[3]).append(ss1[3]).toString(), Painter.contentX + 10, Painter.contentY + 5 + (panelHeight << 1) / 4, 0);
            TextMetrics.drawString(new StringBuffer().append(ss[4]).append(ss1[4]).toString(), Painter.contentX + 10, Painter.contentY + 5 + panelHeight * 3 / 4, 0);
            int i1 = 10 + panelHeight + Painter.contentY;
            int i2 = Painter.contentX + 5;
            ListWidget.layout("itemlist_recruit", Painter.contentX + Painter.contentWidth - 10, i1, listHeight);
            // An empty list shows one of two messages, chosen by dataReady.
            if (ListWidget.itemCount("itemlist_recruit") <= 0) {
                Painter.drawBox(5, Painter.contentX + 5, i1, panelWidth, listHeight);
                Painter.drawStyledText(dataReady ? Strings.get(1212, "di_\u62db\u52df\u5217\u8868", null) : Strings.get(1213, "di_\u53ef\u62db\u5c06\u9886", null), Painter.contentX + 10, i1 + 5, 8321219, 0, 0);
            } else {
                short s1 = ListWidget.state("itemlist_recruit")[4];
                // Row height is the list's total height (state[5]) shared evenly among the items,
                // minus a 3 px gap. For example, 300 over 3 items gives 97. The enclosing branch
                // guarantees at least one item, so this never divides by zero.
                int i3 = ListWidget.state("itemlist_recruit")[5] / ListWidget.itemCount("itemlist_recruit") - 3;
                // The current clip is saved here and restored once the loop ends, so pages drawn
                // after the list are not cut to the list area.
                int[] is = TextMetrics.getClip();
                TextMetrics.setClip(Painter.contentX, i1, panelWidth, listHeight);
                for (int i4 = 0; i4 < ListWidget.itemCount("itemlist_recruit"); i4++) {
                    int e1;
                    // A row is drawn only if part of it is visible. Its top, relative to the
                    // scroll offset s1, must be above the list bottom, and its bottom must be
                    // below the list top. With s1 = 100, listHeight = 200 and row height 97,
                    // offsets from 4 to 299 are drawn.
                    if ((e1 = ListWidget.itemOffset("itemlist_recruit", i4)) - s1 < listHeight && e1 - s1 + i3 > 0) {
                        short s2 = ListWidget.state("itemlist_recruit")[2];
                        int i5 = i3;
                        short s3 = s2;
                        int i6 = i1 + e1 - s1;
                        int i7 = i2;
                        int i8 = i4;
                        Painter.drawBox(5, i7, i6, s3, i5);
                        // The hover frame is drawn only while focus is on the list (layout 2).
                        if (i8 == hoverIndex && layout == 2) {
                            Painter.drawBox(3, i7 - 1, i6 - 3, s3 + 2, i5 + 4);
                        }
                        short c1;
                        // The portrait is centred vertically within the row.
                        Font2.drawImage(c1 = Painter.portraitImage(costValues[i8], 0), i7 + margin, i6 + (i5 - Font2.imageHeight(c1, 0)) / 2, 0);
                        int i9 = i7 + 2 * margin + Font2.imageWidth(c1, 0);
                        int i10 = i6 + 3;
                        // Each stat column reserves the icon width, the width of "100" and a
                        // margin. The x offsets below are built from multiples of these three
                        // widths.
                        int a9 = Font2.imageWidth(2013, 0);
                        int a10 = TextMetrics.stringWidth("100");
                        Painter.drawText(new StringBuffer().append(itemNames[i8]).append("[").append(GeneralCache.typeName(byteBuffer[i8])).append("]").toString(), i9, i10, 0, 3381657);
                        i10 += 20;
                        Font2.drawImage(2010, i9, i10 + 3, 0);
                        String s4 = "";
                        // The rating bands are below 60, 60 to 69, 70 to 79, and 80 or more. Every
                        // value falls in exactly one band, so the label and colour are always set
                        // before the string is drawn.
                        if (itemStats[i8][3] < 60) {
                            TextMetrics.setColor(8321219);
                            s4 = Strings.get(1214, "di_\u666e\u901a", null);
                        } else if (itemStats[i8][3] >= 60 && itemStats[i8][3] < 70) {
                            TextMetrics.setColor(6280918);
                            s4 = Strings.get(1215, "di_\u826f\u597d", null);
                        } else if (itemStats[i8][3] >= 70 && itemStats[i8][3] < 80) {
                            TextMetrics.setColor(15121270);
                            s4 = Strings.get(1216, "di_\u4f18\u79c0", null);
                        } else if (itemStats[i8][3] >= 80) {
                            TextMetrics.setColor(16383799);
                            s4 = Strings.get(1217, "di_\u5353\u8d8a", null);
                        }
                        TextMetrics.drawString(new StringBuffer().append(itemStats[i8][3]).append("(").append(s4).append(")").toString(), i9 + a9 + margin, i10, 0);
                        i10 += 16;
                        Font2.drawImage(2013, i9, i10 + 3, 0);
                        Painter.drawText(new StringBuffer().append(itemStats[i8][0]).append("").toString(), i9 + a9 + margin, i10, 0, Screen.colors[2]);
                        Font2.drawImage(2012, i9 + a9 + a10 + 2 * margin, i10 + 3, 0);
                        Painter.drawText(new StringBuffer().append(itemStats[i8][1]).append("").toString(), i9 + a9 * 2 + a10 + 3 * margin, i10, 0, Screen.colors[2]);
                        Font2.drawImage(2014, i9 + 2 * a9 + a10 * 2 + 3 * margin, i10 + 3, 0);
                        Painter.drawText(new StringBuffer().append(itemStats[i8][2]).append("").toString(), i9 + a9 * 3 + a10 * 2 + 4 * margin, i10, 0, Screen.colors[2]);
                    }
                }
                TextMetrics.setClip(is[0], is[1], is[2], is[3]);
            }
            TextMetrics.setColor(8321219);
        } else if (phase == 2) {
            // While a transfer confirmation is both awaited and sent, it replaces the whole page.
            // The return skips every other drawing.
            if (awaitingConfirm && confirmSent) {
                TransferManager.drawConfirm();
                return;
            }
            // The detail page is drawn only while loadingDone is false. Once it is true, only the
            // waiting screen shows.
            if (!loadingDone) {
                Painter.drawBox(6, panelRect[0], panelRect[1], panelRect[2], panelRect[3]);
                Font2.drawImage(Painter.portraitImage(attributeValues[selectedIndex2], 0), panelRect[0] + 5, panelRect[1] + 5, 0);
                Painter.drawBox(7, panelRect[0] + 10 + Font2.imageWidth(fontId, 0), panelRect[1] + 5, panelRect[2] - (12 + Font2.imageWidth(fontId, 0)), Font2.imageHeight(fontId, 0));
                // Splits the spare portrait height into three equal gaps around two text lines. A
                // 60 px portrait with 16 px text gives (60 - 32) / 3 = 9.
                int i1 = (Font2.imageHeight(fontId, 0) - 2 * TextMetrics.fontHeight()) / 3;
                Painter.drawText(generalNames[selectedIndex2], panelRect[0] + 10 + Font2.imageWidth(fontId, 0) + margin, panelRect[1] + 5 + i1, 0, 8321219);
                Painter.drawText(new StringBuffer().append(generalLabels[selectedIndex2]).append("(").append(Strings.get(2267, "re_\u7b49\u7ea7", new String[][] {{"\u7b49\u7ea7", new StringBuffer().append("").append(GeneralCache.level(0, GeneralCache.indexOf(0, generalIds[selectedIndex2]))).toString()}})).append(") ").toString(), panelRect[0] + 10 + Font2.imageWidth(fontId, 0) + margin, panelRect[1] + 5 + i1 * 2 + TextMetrics.fontHeight(), 0, 16383799);
                DialogStore.drawLabel("general_labelname");
                // actionIndex picks the tab drawn in the content area. Tab 3 draws its own frame,
                // so no box is drawn for it.
                if (actionIndex == 0) {
                    Painter.drawBox(5, contentRect[0], contentRect[1], contentRect[2], contentRect[3]);
                    drawGeneralInfo();
                } else if (actionIndex == 1) {
                    Painter.drawBox(5, contentRect[0], contentRect[1], contentRect[2], contentRect[3]);
                    drawSoldierPanel();
                } else if (actionIndex == 2) {
                    Painter.drawBox(5, contentRect[0], contentRect[1], contentRect[2], contentRect[3]);
                    drawEquipSlots();
                } else if (actionIndex == 3) {
                    drawSkillBook();
                } else if (actionIndex == 4) {
                    Painter.drawBox(5, contentRect[0], contentRect[1], contentRect[2], contentRect[3]);
                    // Splits the spare content height into six equal gaps around four text lines
                    // and one image. Every row below advances by a line height plus this gap.
                    int i2 = (contentRect[3] - (TextMetrics.fontHeight() << 2) - Font2.imageHeight(10099, 0)) / 6;
                    int i3 = contentRect[1] + i2;
                    int a1 = Font2.imageWidth(10099, 0);
                    Font2.drawImage(10099, contentRect[0] + (contentRect[2] - a1) / 2, i3 + TextMetrics.fontHeight() + i2, 0);
                    TextMetrics.setColor(8321219);
                    TextMetrics.drawWrapped(Strings.get(2425, "di_\u5c06\u9886\u57f9\u517b\u8bf4\u660e", null), contentRect[0] + 5, i3, contentRect[0] + 5, i3, contentRect[2], 2 * TextMetrics.fontHeight());
                    int i4 = i3 + (TextMetrics.fontHeight() + i2);
                    TextMetrics.setColor(16777215);
                    int a3;
                    // Counts above 999 are capped to the text "999+" so the number fits the image.
                    // The text is right-aligned to the image's right edge, which sits at
                    // (contentRect[2] + a1) / 2 because the image is centred.
                    if ((a3 = ResourceSync.itemCount(286L)) > 999) {
                        TextMetrics.drawString("999+", contentRect[0] + (contentRect[2] + a1) / 2 - TextMetrics.stringWidth("999+"), i4 + Font2.imageHeight(10099, 0) - TextMetrics.fontHeight(), 0);
                    } else {
                        TextMetrics.drawString(new StringBuffer().append("").append(a3).toString(), contentRect[0] + (contentRect[2] + a1) / 2 - TextMetrics.stringWidth(new StringBuffer().append("").append(a3).toString()), i4 + Font2.imageHeight(10099, 0) - TextMetrics.fontHeight(), 0);
                    }
                    TextMetrics.setColor(8321219);
                    TextMetrics.drawString(Strings.get(2438, "di_\u5c06\u795e\u9b42", null), contentRect[0] + (contentRect[2] - TextMetrics.stringWidth(Strings.get(2438, "di_\u5c06\u795e\u9b42", null))) / 2, i4 + Font2.imageHeight(10099, 0), 0);
                    int i5 = i4 + (Font2.imageHeight(10099, 0) + i2);
                    int a4 = GeneralCache.indexOf(activeSlot, generalIds[selectedIndex2]);
                    Painter.drawStyledText(new StringBuffer().append(Strings.get(1238, "di_\u6210\u957f\u503c", null)).append(GeneralCache.growth(activeSlot, a4)).toString(), contentRect[0] + 5, i5, 8321219, 0, 0);
                    int i6 = i5 + (TextMetrics.fontHeight() + i2);
                    Painter.drawStyledText(Strings.get(2436, "di_\u4fdd\u5e95\u6b21\u6570", null), contentRect[0] + 5, i6, 8321219, 0, 0);
                    int i7 = i6 + (TextMetrics.fontHeight() + i2);
                    Painter.drawStyledText(Strings.get(2437, "di_\u57f9\u517b\u6b21\u6570", null), contentRect[0] + 5, i7, 8321219, 0, 0);
                    Painter.drawInputBox(detailButtonBounds[0][0], detailButtonBounds[0][1], 11, detailButtonBounds[0][2], false);
                    Painter.drawInputBox(detailButtonBounds[2][0], detailButtonBounds[2][1], 11, detailButtonBounds[2][2], false);
                    int a7 = Font2.imageWidth(2089, 0);
                    int b1 = Font2.imageHeight(2089, 0);
                    int a8 = Font2.imageWidth(2094, 0);
                    int b2 = Font2.imageHeight(2094, 0);
                    Font2.drawImage(2089, detailButtonBounds[1][0], detailButtonBounds[1][1], 0);
                    Font2.drawImage(2094, detailButtonBounds[1][0] + (a7 - a8) / 2, detailButtonBounds[1][1] + (b1 - b2) / 2, 2);
                    Font2.drawImage(2089, detailButtonBounds[3][0], detailButtonBounds[3][1], 0);
                    Font2.drawImage(2094, detailButtonBounds[3][0] + (a7 - a8) / 2, detailButtonBounds[3][1] + (b1 - b2) / 2, 0);
                    Font2.imageHeight(Painter.numberImages[5], 0);
                    short[] ss = {GeneralCache.growthLow(activeSlot, a4), GeneralCache.growthHigh(activeSlot, a4)};
                    int i8 = 0;
                    int i9 = 0;
                    // When the upper growth value is zero, placeholder symbols are drawn instead
                    // of a low-high range.
                    if (ss[1] == 0) {
                        int b4 = Painter.drawNumber(5, 1, -1, detailButtonBounds[0][0], detailButtonBounds[0][1], false);
                        // The width of a single digit, b4, is the spacing unit. The separator
                        // symbol is centred in the box, and one symbol 13 sits a digit's width to
                        // each side of it.
                        Painter.drawSymbol(11, 5, detailButtonBounds[0][0] + (detailButtonBounds[0][2] - b4) / 2, detailButtonBounds[0][1]);
                        Painter.drawSymbol(13, 5, detailButtonBounds[0][0] + (detailButtonBounds[0][2] - b4 * 3) / 2, detailButtonBounds[0][1]);
                        Painter.drawSymbol(13, 5, detailButtonBounds[0][0] + (detailButtonBounds[0][2] + b4) / 2, detailButtonBounds[0][1]);
                    } else {
                        int b4 = Painter.drawNumber(5, 1, -1, detailButtonBounds[0][0], detailButtonBounds[0][1], false);
                        int b5 = Painter.drawNumber(5, ss[0], -1, detailButtonBounds[0][0], detailButtonBounds[0][1], false);
                        Painter.drawSymbol(11, 5, detailButtonBounds[0][0] + (detailButtonBounds[0][2] - b4) / 2, detailButtonBounds[0][1]);
                        // The low value is placed to end just left of the centred separator, and
                        // the high value starts just right of it. The earlier calls with false are
                        // used only for the widths they return.
                        Painter.drawNumber(5, ss[0], -1, detailButtonBounds[0][0] + (detailButtonBounds[0][2] - b4) / 2 - b5, detailButtonBounds[0][1], true);
                        Painter.drawNumber(5, ss[1], -1, detailButtonBounds[0][0] + (detailButtonBounds[0][2] + b4) / 2, detailButtonBounds[0][1], true);
                    }
                    int b4 = Painter.drawNumber(5, growUpCount, -1, detailButtonBounds[2][0], detailButtonBounds[2][1], false);
                    Painter.drawNumber(5, growUpCount, -1, detailButtonBounds[2][0] + (detailButtonBounds[2][2] - b4) / 2, detailButtonBounds[2][1], true);
                    Painter.drawButton(detailButtonBounds[4][0], detailButtonBounds[4][1], 8, detailButtonBounds[4][2], 8116, layoutStyle == 1 && growUpSelected == 3);
                    Painter.drawButton(detailButtonBounds[5][0], detailButtonBounds[5][1], 8, detailButtonBounds[5][2], 2659, layoutStyle == 1 && growUpSelected == 4);
                    if (layoutStyle == 1) {
                        // growUpSelected + 1 selects a row of detailButtonBounds, so
                        // growUpSelected must stay within the rows defined for this page. The
                        // highlight is 5 px larger on every side.
                        Painter.drawBox(3, detailButtonBounds[growUpSelected + 1][0] - 5, detailButtonBounds[growUpSelected + 1][1] - 5, detailButtonBounds[growUpSelected + 1][2] + 10, detailButtonBounds[growUpSelected + 1][3] + 10);
                    }
                }
                Painter.drawButton(backButtonRect[0], backButtonRect[1], 8, backButtonRect[2], iconPairs[19][0], layoutStyle == 0);
                // Mode 2 shows only its own two buttons. Otherwise tab 3 shows a single button,
                // and tab 4 shows none of the action buttons.
                if (mode == 2) {
                    Painter.drawButton(buttonAlpha[0], buttonAlpha[1], 8, buttonAlpha[2], 2593, layoutStyle == 2);
                    Painter.drawButton(buttonWidths[0], buttonWidths[1], 8, buttonWidths[2], 2595, layoutStyle == 3);
                } else if (actionIndex == 3) {
                    Painter.drawButton(buttonFlags[0], buttonFlags[1], 8, buttonFlags[2], 2652, layoutStyle == 2);
                } else if (actionIndex != 4) {
                    // The image on this button depends on whether the general's state is 5.
                    if (GeneralCache.state(0, GeneralCache.indexOf(0, generalIds[selectedIndex2])) == 5) {
                        Painter.drawButton(buttonWidths[0], buttonWidths[1], 8, buttonWidths[2], 2904, layoutStyle == 3);
                    } else {
                        Painter.drawButton(buttonWidths[0], buttonWidths[1], 8, buttonWidths[2], 2578, layoutStyle == 3);
                    }
                    Painter.drawButton(buttonAlpha[0], buttonAlpha[1], 8, buttonAlpha[2], 2546, layoutStyle == 2);
                    if (GeneralCache.state(0, GeneralCache.indexOf(0, generalIds[selectedIndex2])) == 9) {
                        Painter.drawButton(attackRect[0], attackRect[1], 8, attackRect[2], 2649, layoutStyle == 4);
                        long l1;
                        // The cooldown is divided by 1000 to turn milliseconds into seconds.
                        if ((l1 = GeneralCache.cooldown(0, GeneralCache.indexOf(0, generalIds[selectedIndex2])) / 1000L) > 0L) {
                            new StringBuffer().append("").append(Painter.formatTime(l1)).toString();
                        }
                        TextMetrics.setColor(8321219);
                    } else {
                        Painter.drawButton(attackRect[0], attackRect[1], 8, attackRect[2], 2649, layoutStyle == 4);
                    }
                }
                Painter.drawButton(buttonHover[0], buttonHover[1], 8, buttonHover[2], iconPairs[13][0], layoutStyle == 5);
                Messages.drawIndicator(buttonStates[0] + buttonStates[2] - Font2.imageWidth(10800, 0) - 3, buttonStates[1] - 3);
            } else {
                Screen.drawWaiting();
            }
        } else if (phase != 5) {
            if (phase == 6) {
                Downloader.drawProgress();
            } else if (phase == 7) {
                drawRename(0);
            } else if (phase != 8) {
                if (phase == 9) {
                    TransferManager.drawTransfer();
                } else if (phase == 10) {
                    Screen.setTitleImage((short) 2578);
                    Painter.drawBox(5, Painter.contentX + 5, Painter.contentY + 5, panelWidth, panelHeight);
                    ButtonBar.drawPopup("train", tileCursor == 1);
                    ProgressBarRegistry.drawScrollBar("infopanel_train", Painter.contentX + panelWidth - 5, Painter.contentY + 10, panelHeight - 10);
                    int i1 = Painter.contentX + 10;
                    // Content is shifted up by the scroll offset held in state[5] of the train
                    // panel registry. The clip set below keeps the shifted text inside the panel.
                    int i2 = Painter.contentY + 10 - ProgressBarRegistry.state("infopanel_train")[5];
                    int[] is = TextMetrics.getClip();
                    TextMetrics.setClip(Painter.contentX + 10, Painter.contentY + 10, panelWidth - 10, panelHeight - 10);
                    Font2.drawImage(Painter.portraitImage(attributeValues[selectedIndex2], 0), i1, i2, 0);
                    int a2 = GeneralCache.indexOf(activeSlot, generalIds[selectedIndex2]);
                    Painter.drawText(generalNames[selectedIndex2], i1 + margin + Font2.imageWidth(fontId, 0), i2, 0, 8321219);
                    Painter.drawText(new StringBuffer().append("(").append(generalLabels[selectedIndex2]).append(Strings.get(2267, "re_\u7b49\u7ea7", new String[][] {{"\u7b49\u7ea7", new StringBuffer().append("").append(GeneralCache.level(activeSlot, a2)).toString()}})).append(")").toString(), i1 + margin + Font2.imageWidth(fontId, 0) + TextMetrics.stringWidth(generalNames[selectedIndex2]), i2, 0, 16383799);
                    String s1 = Strings.get(1236, "di_\u7ecf\u9a8c", null);
                    String s2 = Strings.get(1292, "di_\u4fee\u70bc\u65f6\u95f4", null);
                    int i3 = i2 + TextMetrics.fontHeight();
                    Painter.drawText(s1, i1 + margin + Font2.imageWidth(fontId, 0), i3, 0, 8321219);
                    Painter.drawText(new StringBuffer().append(GeneralCache.experience(activeSlot, a2)).append(" / ").append(GeneralCache.experienceMax(activeSlot, a2)).toString(), i1 + margin + Font2.imageWidth(fontId, 0) + TextMetrics.stringWidth(s1), i3, 0, 16383799);
                    int i4 = i3 + TextMetrics.fontHeight();
                    Painter.drawText(new StringBuffer().append(Strings.get(1919, "di_\u6807\u9898\u94dc\u94b1", null)).append("\uff1a").toString(), i1 + margin + Font2.imageWidth(fontId, 0), i4, 0, 8321219);
                    Painter.drawText(new StringBuffer().append(PlayerInfo.copper()).append("").toString(), i1 + margin + Font2.imageWidth(fontId, 0) + TextMetrics.stringWidth(s1), i4, 0, 16383799);
                    int i5 = i4 + TextMetrics.fontHeight();
                    Painter.drawText(s2, i1 + margin, i5, 0, 8321219);
                    Font2.drawImage(1879, i1 + TextMetrics.stringWidth(s2), i5 + 3, 0);
                    Painter.drawLabelBar(i1 + TextMetrics.stringWidth(s2) + Font2.imageWidth(1879, 0) + margin, i5 + 3, 11, TextMetrics.stringWidth(s2), new StringBuffer().append(tileCount).append("").toString(), false);
                    Font2.drawImage(1878, i1 + 2 * TextMetrics.stringWidth(s2) + Font2.imageWidth(1879, 0) + 2 * margin, i5 + 3, 0);
                    int i6 = i5 + TextMetrics.fontHeight();
                    Painter.drawLabelBar(i1, i6, 10, panelWidth + 10, "", false);
                    int i7 = i6 + Font2.imageHeight(1997, 0);
                    TextMetrics.setColor(Screen.colors[2]);
                    // A negative expBonus marks values that have not arrived yet. In that case all
                    // three placeholders in the message get the same fallback text.
                    if (expBonus >= 0) {
                        String s3;
                        TextMetrics.drawWrapped(s3 = Strings.get(1293, "re_\u8bf4\u660e\u4fee\u70bc\u4e00\u65f6", new String[][] {{"\u6570\u91cf", new StringBuffer().append(expBonus).append("").toString()}, {"\u6570\u91cf1", new StringBuffer().append(copperRate).append("").toString()}, {"\u6570\u91cf2", new StringBuffer().append(endTime).append("").toString()}}), i1, i7, Painter.contentX + 10, Painter.contentY + 10, panelWidth - 10, panelHeight - 10);
                    } else {
                        String s3;
                        TextMetrics.drawWrapped(s3 = Strings.get(1293, "re_\u8bf4\u660e\u4fee\u70bc\u4e00\u65f6", new String[][] {{"\u6570\u91cf", "\u83b7\u53d6\u4e2d"}, {"\u6570\u91cf1", "\u83b7\u53d6\u4e2d"}, {"\u6570\u91cf2", "\u83b7\u53d6\u4e2d"}}), i1, i7, Painter.contentX + 10, Painter.contentY + 10, panelWidth - 10, panelHeight - 10);
                    }
                    TextMetrics.setClip(is[0], is[1], is[2], is[3]);
                } else if (phase == 11) {
                    Painter.drawDialog();
                } else if (phase == 12) {
                    TransferManager.drawExchange();
                } else if (phase == 13) {
                    Downloader.drawProgress();
                } else if (phase == 22) {
                    if (pendingCurrency == -1) {
                        Painter.drawBox(4, ButtonBar.bounds("prousetype")[0] - 5, ButtonBar.bounds("prousetype")[1] - 5, ButtonBar.bounds("prousetype")[2] + 10, ButtonBar.bounds("prousetype")[3] + 10);
                        ButtonBar.drawButtons("prousetype", true, true);
                    } else {
                        Painter.drawDialog();
                    }
                } else if (phase == 15) {
                    Screen.setTitleImage((short) 2578);
                    int i1 = Painter.contentX + 5;
                    int i2 = Painter.contentY + 5;
                    Painter.drawBox(5, i1, i2, panelWidth, panelHeight);
                    TextMetrics.setColor(8321219);
                    int i3 = 0;
                    int i4;
                    // Dividing by 10000 turns the copper total into whole units, and one is always
                    // added. A product of 15000 (rate 300, 50 tiles) gives 2. An exact 20000 gives
                    // 3, and anything under 10000 gives 1. The product is long because copperRate
                    // is long, so a large tile count cannot overflow int here.
                    if (copperRate * tileCount < 10000L) {
                        i4 = 1;
                    } else {
                        i4 = (int)(copperRate * tileCount / 10000L + 1L);
                    }
                    String s1;
                    // Each amount in the message is scaled by the number of tiles, except the
                    // rounded unit count from above.
                    TextMetrics.drawWrapped(s1 = Strings.get(1295, "re_\u63d0\u793a\u786e\u5b9a\u4fee\u70bc", new String[][] {{"\u6570\u91cf", new StringBuffer().append(tileCount).append("").toString()}, {"\u6570\u91cf1", new StringBuffer().append(copperRate * tileCount).append("").toString()}, {"\u6570\u91cf2", new StringBuffer().append(i4).append("").toString()}, {"\u6570\u91cf3", new StringBuffer().append(expBonus * tileCount).append("").toString()}}), i1 + 5, i2 + 5, i1 + 5, i2, panelWidth - 20, panelHeight);
                    ButtonBar.drawButtons("trainsure", true, false);
                } else if (phase == 16) {
                    if (!cancelPending) {
                        Screen.setTitleImage((short) 2904);
                        int i1 = Painter.contentX + 5;
                        int i2 = Painter.contentY + 5;
                        int a1 = GeneralCache.indexOf(0, generalIds[selectedIndex2]);
                        Painter.drawBox(5, i1, i2, panelWidth, panelHeight);
                        Painter.drawText(new StringBuffer().append(generalNames[selectedIndex2]).append("(").append(Strings.get(2267, "re_\u7b49\u7ea7", new String[][] {{"\u7b49\u7ea7", new StringBuffer().append("").append(levels[selectedIndex2]).toString()}})).append(")").toString(), i1 + 5, i2 + 5, 0, 16383799);
                        int i3 = i2 + lineHeight;
                        String s1;
                        Painter.drawText(s1 = new StringBuffer().append(Strings.get(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", null)).append("\uff1a").toString(), i1 + 5, i3 + 5, 0, 3328089);
                        // The training time left is divided by 1000 before formatting.
                        Painter.drawText(Painter.formatTime(GeneralCache.trainingTimeLeft(0, a1) / 1000L), i1 + 5 + TextMetrics.stringWidth(s1), i3 + 5, 0, 8321219);
                        ButtonBar.drawButtons("trainning", true, false);
                    } else {
                        Painter.drawDialog();
                    }
                } else if (phase == 17) {
                    drawGeneralInfo4();
                } else if (phase == 18) {
                    draw();
                } else if (phase == 20) {
                    Painter.drawDialog();
                } else if (phase == 14) {
                    Painter.drawDialog();
                } else if (phase == 23) {
                    if (colorMode != 0) {
                        if (colorMode == 2) {
                            drawSkillPage();
                        } else if (colorMode != 4) {
                        } else {
                            if (!colorDirty) {
                                Screen.setTitleImage((short) 2545);
                                String s1 = "skillcheck";
                                ButtonBar.drawButtons("skillcheck", true, true);
                                int i1 = Painter.contentX + 5;
                                int i2 = Painter.contentY + 5;
                                Painter.drawBox(5, i1, i2, panelWidth, panelHeight);
                                int b1 = Font2.imageHeight(2126, 0);
                                int a1 = Font2.imageWidth(2126, 0);
                                Font2.drawImage(2126, i1 + 5, i2 + 5, 0);
                                Painter.drawText(GoodsTable.name(colorIndex), i1 + 10 + a1, i2 + 5, 0, 8321219);
                                TextMetrics.setColor(6280918);
                                int a2 = TextMetrics.drawWrapped(GoodsTable.description(colorIndex), i1 + 10 + a1, i2 + 5 + lineHeight, i1 + 10 + a1, i2 + 5 + lineHeight, panelWidth - a1 - 15, panelHeight);
                                int i3;
                                // The separator goes below whichever ends lower: the wrapped
                                // description (whose end y is returned by drawWrapped) or the icon
                                // plus 10 px.
                                if (i2 + 5 + b1 < a2) {
                                    i3 = a2;
                                } else {
                                    i3 = i2 + 10 + b1;
                                }
                                Painter.drawLabelBar(i1, i3, 10, panelWidth - 10, "", false);
                                i3 += 3;
                                Painter.drawText(Strings.get(1317, "di_\u6280\u80fd\u6548\u679c", null), i1, i3, 0, 3328089);
                                int i4 = i3 + lineHeight;
                                TextMetrics.setColor(6280918);
                                // The effect text gets the panel height left after the
                                // description, measured from the panel top.
                                TextMetrics.drawWrapped(SkillTable.effect(colorCount), i1 + 5, i4, i1 + 5, i4, panelWidth - 10, panelHeight - (a2 - (Painter.contentY + 5)));
                            } else {
                                Painter.drawDialog();
                            }
                        }
                    } else {
                        Painter.drawDialog();
                    }
                } else if (phase == 24) {
                    if (colorFlag == 24) {
                        Screen.setTitleImage((short) 2860);
                        int b1 = Painter.rowHeight(8);
                        int i1 = 40 + 2 * margin;
                        int i2 = Painter.contentX + 5;
                        int i3 = Painter.frameY + 10 + Font2.imageHeight(2933, 0);
                        // List height is the space from below the title image down to the frame
                        // bottom. It leaves room for three button rows plus 22 px of margins.
                        int i4 = Painter.frameY + Painter.frameHeight - 2 - b1 - 20 - i3 - b1 * 2;
                        // The input field width leaves room for one button beside it.
                        int i5 = Display.width() - 2 * Painter.contentX - 10 - i1;
                        short s1 = ProgressBarRegistry.state(listDrawKey)[5];
                        Screen.drawFrame();
                        Painter.drawBox(5, i2, i3, Display.width() - 10 - 2 * Painter.contentX, i4);
                        Painter.drawScrollText(listTitle, i2 + 5, i3 + 5 - s1, i2 + 5, i3 + 5, Display.width() - 10 - 2 * Painter.contentX - 10, i4 - 15, 16777215, 0);
                        ProgressBarRegistry.drawScrollBar(listDrawKey, i2 + Display.width() - 10 - 2 * Painter.contentX - 8, i3 + 2, i4 - 4);
                        // The text field is focused only while commandLimit is 0.
                        Painter.drawTextField(i2 + 5, i3 + i4 + 5, i5 - 20, TextMetrics.fontHeight() + 5, emptyNames[0], commandLimit == 0);
                        ButtonBar.drawButtons(drawListKey, true, false);
                    } else if (colorFlag == 26) {
                        DialogHelper.drawDialog();
                    } else if (colorFlag == 28) {
                        Screen.setTitleImage((short) 2860);
                        int[] is = TextMetrics.getClip();
                        // The clip stops above the button row, so scrolled text never covers the
                        // buttons.
                        TextMetrics.setClip(Painter.contentX, Painter.contentY + 5, Painter.contentWidth, Painter.contentHeight - buttonHeight - 15);
                        short s1 = ProgressBarRegistry.state(famousPanelKey)[5];
                        int i1 = Painter.contentX + 5;
                        // All three sections move together with the scroll offset s1. Each section
                        // starts 5 px after the previous box.
                        int i2 = Painter.frameY + 10 + Font2.imageHeight(2933, 0) + 5 - s1;
                        Painter.drawBox(5, i1, i2, Display.width() - 10 - 2 * Painter.contentX, leftWidth);
                        String s2 = Strings.get(1323, "re_\u67e5\u5c06\u4ea4\u6362", new String[][] {{"\u540d\u5c06", detailKey}, {"\u6570\u91cf", new StringBuffer().append(detailX).append("").toString()}});
                        String s3 = Strings.get(1324, "re_\u65e0\u52c7\u58eb\u4ee4", new String[][] {{"\u6570\u91cf", new StringBuffer().append(detailY).append("").toString()}});
                        String s4 = new StringBuffer().append("\n").append(Strings.get(1325, "di_\u53d6\u5f97\u5c06\u9886\u753b\u518c", null)).toString();
                        Painter.drawScrollText(s2, i1 + 5, i2 + 5, i1 + 5, Painter.contentY + 5, Display.width() - 10 - 2 * Painter.contentX - 10, Painter.contentHeight - buttonHeight - 15, 16777215, 0);
                        i2 += 5;
                        int i3 = i2 + leftWidth;
                        Painter.drawBox(5, i1, i3, Display.width() - 10 - 2 * Painter.contentX, rankTotal);
                        Painter.drawScrollText(s3, i1 + 5, i3 + 5, i1 + 5, Painter.contentY + 5, Display.width() - 10 - 2 * Painter.contentX - 10, Painter.contentHeight - buttonHeight - 15, 16777215, 0);
                        i3 += 5;
                        int i4 = i3 + rankTotal;
                        // The last box stretches down to 5 px above the close button.
                        Painter.drawBox(5, i1, i4, Display.width() - 10 - 2 * Painter.contentX, closeRect2[1] - i4 - 5);
                        ProgressBarRegistry.drawScrollBar(famousPanelKey, i1 + Display.width() - 10 - 2 * Painter.contentX - 5, Painter.contentY + 10, Painter.contentHeight - buttonHeight - 10);
                        Painter.drawScrollText(s4, i1 + 5, i4 + 5, i1 + 5, Painter.contentY + 5, Display.width() - 10 - 2 * Painter.contentX - 10, Painter.contentHeight - buttonHeight - 15, 16777215, 0);
                        Painter.drawButton(optionRectB[0], optionRectB[1], 8, optionRectB[2], 2571, optionIndex == 1);
                        Painter.drawButton(leftRect[0], leftRect[1], 8, leftRect[2], 2896, optionIndex == 0);
                        // The clip is restored before the close and back buttons are drawn, so
                        // they stay visible whatever the scroll position.
                        TextMetrics.setClip(is[0], is[1], is[2], is[3]);
                        Painter.drawButton(closeRect2[0], closeRect2[1], 8, closeRect2[2], 2547, optionIndex == 3);
                        Painter.drawButton(backRect3[0], backRect3[1], 8, backRect3[2], 2877, optionIndex == 2);
                    } else if (colorFlag == 30) {
                        DialogHelper.drawDialog();
                    } else if (colorFlag == 32) {
                        DialogHelper.drawDialog();
                    } else if (colorFlag == 34) {
                        DialogHelper.drawDialog();
                    } else if (colorFlag == 38) {
                        DialogHelper.drawDialog();
                    } else if (colorFlag == 40) {
                        DialogHelper.drawDialog();
                    } else if (colorFlag == 42) {
                        drawRegisterList();
                    } else if (colorFlag == 43) {
                        drawGeneralInfo3();
                    } else if (colorFlag == 44) {
                        drawFamousItemList();
                    } else if (colorFlag == 45) {
                        DialogHelper.drawDialog();
                    } else if (colorFlag == 46) {
                        DialogHelper.drawDialog();
                    } else if (colorFlag == 47) {
                        DialogHelper.drawDialog();
                    } else if (colorFlag == 48) {
                        DialogHelper.drawDialog();
                    } else if (colorFlag == 50) {
                        ChargeSession.draw();
                    }
                } else if (phase == 26) {
                    drawPrisonPanel();
                } else if (phase == 27) {
                    Painter.drawDialog();
                } else if (phase == 29) {
                    Painter.drawDialog();
                } else if (phase == 30) {
                    // modeNone holds the current sub-page and is compared against the fixed mode
                    // constants. A value matching none of them draws nothing.
                    if (modeNone == modeFirst) {
                        drawGeneralInfoPanel();
                    } else if (modeNone == modeDetail) {
                        drawPanel2();
                    } else if (modeNone == modeConfirmCost) {
                        Screen.drawWaiting();
                    } else if (modeNone == modeCharged) {
                        Painter.drawDialog();
                    }
                }
            }
        }
    }

    static {
        lineHeight = TextMetrics.fontHeight();
        // The margin scales with screen width at 3 px per 240 px, so 480 px gives 6. Integer
        // division makes it 0 on screens narrower than 80 px.
        margin = 3 * GeneralPanel.screenWidth / 240;
        // The panel sizes start at zero and must be assigned before any page that uses them is
        // drawn.
        panelWidth = 0;
        panelHeight = 0;
        listHeight = 0;
        buttonHeight = Painter.rowHeight(8);
        // A button is 40 px wide plus a margin on each side.
        buttonWidth = 40 + 2 * margin;
        popupKeys = new String[] {"general_commmandlist_popup", "General_SURE_CANCEL", "General_AdvanceOneLoyal"};
        panelRect = new short[4];
        buttonStates = new short[4];
        contentRect = new short[4];
        backButtonRect = new short[4];
        buttonWidths = new short[4];
        attackRect = new short[4];
        buttonAlpha = new short[4];
        buttonFlags = new short[4];
        buttonHover = new short[4];
        emptyText = "";
        tileCursor = 0;
        awaitingConfirm = false;
        confirmSent = false;
        listDrawKey = "Infopanel_GenralListDraw";
        drawListKey = "GeralDrawList";
        emptyNames = new String[] {""};
        // The title text is built once, when the class initialises, so it holds the lord name as
        // it was at that moment.
        listTitle = Strings.get(1362, "re_\u8bf4\u660e\u5305\u6253\u542c", new String[][] {{"\u541b\u4e3b\u540d", PlayerInfo.lordName()}});
        famousPanelKey = "infopanel_famousgeneral";
        // These are the sub-page values that modeNone is compared against in phase 30.
        modeNone = 0;
        modeFirst = 1;
        modeDetail = 2;
        modeConfirmCost = 3;
        modeCharged = 4;
    }
}
