package unnamed;

public final class GeneralPanel {

    /**
     * The horizontal gap scales with screen width at 3 pixels per 240. A width of 320 gives 4 and
     * 480 gives 6, with integer division truncating.
     */
    private static int textGap = 3 * GeneralPanel.screenWidth / 240;

    private static int bottomBarHeight = Painter.barHeight(8);

    static byte state = 0;

    public static long[] generalIds;

    static int cursorIndex;

    static byte viewMode;

    private static short[] layoutTitle;

    private static short[] layoutList;

    private static short[] layoutInfo;

    private static short[] layoutDetail;

    private static short[] layoutTabs;

    private static short[] layoutPager;

    private static boolean refreshPending;

    private static byte pendingAction;

    // -1 when the general is not stationed in any city
    private static long fiefId;

    private static String fiefName;

    private static String cityName;

    private static byte cityRegion;

    private static short cityX;

    private static short cityY;

    private static String statusText;

    private static String lordName = "";

    private static String targetName;

    private static byte targetRegion;

    private static short targetX;

    private static short targetY;

    private static String targetFiefName;

    private static int targetType;

    private static boolean requestPending;

    private static int[] returnButton;

    private static int registerFocus;

    private static int registerCount;

    private static String registerListKey = "genraldrawlist";

    private static int itemHeight;

    private static int highlightIndex;

    private static int selectedGeneral;

    private static int selectedFamous;

    private static String infoKey = "generanInfo";

    private static int infoFocus;

    private static int infoMode;

    private static int[] pageUpButton;

    private static int[] pageDownButton;

    private static int[] famousReturnButton;

    private static int[] pageButton;

    private static String famousItemListKey = "FamousGenralItemList";

    private static int famousCount;

    private static int famousFocus;

    private static int otherCount;

    private static boolean namesMissing;

    private static int famousListMode;

    private static byte pageState = 0;

    private static byte pageStateOpen = 1;

    private static short[] nationPanel;

    private static short[] nationListRect;

    private static String nationListKey = "famousgeneralItemlist";

    private static String nationBarKey = "famousgeneralcommonlist";

    private static int nationBarFocus;

    private static int nationSelected;

    private static String[] generalNames;

    private static short[] generalIcons;

    private static byte[] generalLevels;

    private static long[] generalExpiry;

    // [0] page count, [1] current page
    private static short[] famousPages;

    private static String[] famousNames;

    private static short[] famousIcons;

    private static byte[] famousLevels;

    private static short[] famousStrength;

    private static short[] famousIntellect;

    private static short[] famousCommand;

    private static short nationPageCount = 0;

    private static short nationPage = 0;

    private static long[] nationGeneralIds;

    private static String[] nationNames;

    private static byte[] nationLevels;

    private static short[] nationIcons;

    private static byte[] nationRanks;

    private static short[] nationStars;

    private static short[] nationStrength;

    private static short[] nationIntellect;

    private static short[] nationCommand;

    private static void setupDrawList() {
        // The button is 40 pixels plus a gap on each side. With textGap 4 it is 48 wide.
        int buttonWidth = 40 + 2 * textGap;
        int buttonHeight = Painter.barHeight(8);
        // The return button is anchored to the panel's bottom-right corner, 5 pixels from the
        // right edge and 2 pixels above the bottom.
        returnButton = new int[] {
                Painter.panelX + Painter.panelWidth - buttonWidth - 5, Painter.panelY + Painter.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight
        };
        registerFocus = 0;
        int count = registerCount;
        int barHeight = Painter.barHeight(8);
        // The old list is removed first, so create returns 0 and the rows are rebuilt with the
        // current registerCount and itemHeight instead of keeping a stale row count.
        ListWidget.remove(registerListKey);
        // Each row is three text lines tall, but never less than 60 pixels.
        itemHeight = 3 * TextMetrics.lineHeight();
        if (itemHeight < 60)
            itemHeight = 60;
        // The area is x, y, width, height. The height leaves room for the bottom bar plus 15-pixel
        // margins above and below it.
        short[] area = {
                (short) (Painter.panelX + 5), (short) (Painter.contentTop + 5), (short) (Painter.panelWidth - 15), (short) (Painter.contentHeight - 15 - barHeight - 15)
        };
        // rows are only added when the list was newly created
        if (ListWidget.create(registerListKey, area) == 0) {
            for (int i = 0; i < count; i++)
                ListWidget.addItem(registerListKey, itemHeight);
        }
        if (count > 0) {
            ListWidget.select(registerListKey, 0);
        } else {
            // With no rows there is nothing to select, so focus moves to the return button (focus
            // 1).
            registerFocus = 1;
        }
        highlightIndex = 0;
    }

    private static void drawRegisterList() {
        Screen.drawTitle((short) 2909);
        int barHeight = Painter.barHeight(8);
        int left = Painter.panelX + 10;
        int rowHeight = itemHeight;
        int listHeight = Painter.panelY + Painter.panelHeight - 2 - barHeight - barHeight - Painter.contentTop - 5;
        if (ListWidget.size(registerListKey) <= 0) {
            Screen.restoreGraphics();
            Painter.drawFrame(5, left - 5, Painter.contentTop + 5, Display.width() - 2 * Painter.panelX - 10, listHeight);
            Painter.drawPlainText(Strings.get(1326, "di_\u65e0\u753b\u518c", null), left, Painter.contentTop + 10, 0xcccccc, 0, 0);
        } else {
            // bounds is read as [2] width, [3] visible height, [4] scroll offset and [5] total
            // content height. Dividing [5] by the row count gives the per-row height used in the
            // visibility test.
            int rowWidth = ListWidget.bounds(registerListKey)[2] - 10;
            // top is shifted up by the scroll offset, so adding each row's itemY places the row on
            // screen.
            int top = Painter.contentTop + 10 - ListWidget.bounds(registerListKey)[4];
            Screen.restoreGraphics();
            ListWidget.drawScrollBar(registerListKey, Painter.panelX + Painter.panelWidth - 10, Painter.contentTop + 5, ListWidget.bounds(registerListKey)[3]);
            // The caller's clip is saved and restored after the loop, so rows scrolled past the
            // list area cannot paint over the bottom buttons.
            int[] clip = TextMetrics.getClip();
            TextMetrics.setClip(left - 5, Painter.contentTop + 5 - 3, rowWidth, ListWidget.bounds(registerListKey)[3]);
            for (int index = 0; index < ListWidget.size(registerListKey); index++) {
                int rowOffset = ListWidget.itemY(registerListKey, index);
                // skip rows outside the visible part of the list
                if (rowOffset - ListWidget.bounds(registerListKey)[4] >= ListWidget.bounds(registerListKey)[3] || rowOffset - ListWidget.bounds(registerListKey)[4] + ListWidget.bounds(registerListKey)[5] / ListWidget.size(registerListKey) - 3 <= 0)
                    continue;
                Painter.drawFrame(5, left - 5, top - 5 + rowOffset, rowWidth, rowHeight);
                // The highlight frame is drawn only while focus is on the list (registerFocus 0).
                if (highlightIndex == index && registerFocus == 0)
                    Painter.drawFrame(3, left - 7, top - 8 + rowOffset, rowWidth + 4, rowHeight + 6);
                int rowY = top - 5 + rowOffset;
                int x = left;
                boolean selected = registerFocus == 0 && selectedGeneral == index;
                // generalIcons, generalNames, generalLevels and generalExpiry are indexed by row
                // and must each hold at least registerCount entries.
                short icon = Painter.resolveIcon(generalIcons[index], 0);
                int iconHeight = Font2.imageHeight(icon, 0);
                int iconWidth = Font2.imageWidth(icon, 0);
                Font2.drawImage(icon, x, rowY + (rowHeight - iconHeight) / 2, 0);
                long remaining = remainingMillis(generalExpiry[index]);
                // This shift applies only to the text, because the icon has already been drawn at
                // the row's left edge.
                x += 5;
                Painter.drawText((new StringBuilder()).append(generalNames[index]).append("(").append(Strings.get(2267, "re_\u7b49\u7ea7", new String[][] {
                        {
                                "\u7b49\u7ea7", (new StringBuilder()).append("").append(generalLevels[index]).toString()
                        }
                })).append(")").toString(), x + iconWidth + textGap, rowY + (rowHeight - iconHeight) / 2, 0, selected ? 0x7ef8c3 : Screen.textColors[2]);
                String expiryLabel = Strings.get(1327, "di_\u5931\u6548\u65f6\u95f4", null);
                // The marquee key is built from the row index, so each row has its own key.
                // Scrolling is switched on only when the label plus time is wider than the row
                // width minus the icon width minus 20 pixels.
                Label.drawMarquee((new StringBuilder()).append(index).append("retaimtime").toString(), (new StringBuilder()).append(expiryLabel).append(Painter.formatTime(remaining / 1000L)).toString(), x + iconWidth + textGap, rowY + (rowHeight - iconHeight) / 2 + TextMetrics.lineHeight(), rowWidth - iconWidth - 10 - 10, TextMetrics.stringWidth((new StringBuilder()).append(expiryLabel).append(Painter.formatTime(remaining / 1000L)).toString()) > rowWidth - iconWidth - 10 - 10, selected ? Screen.textColors[0] : Screen.textColors[2]);
            }

            TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        // Focus 1 is the return button.
        Painter.drawIconButton(returnButton[0], returnButton[1], 8, returnButton[2], 2547, registerFocus == 1);
    }

    private static void drawGeneralInfo3() {
        Screen.drawTitle((short) 3123);
        int barHeight = Painter.barHeight(8);
        // The button bar is refreshed before it is drawn.
        DialogStore.refresh(infoKey);
        ButtonBar.draw(infoKey, infoFocus == 1, false);
        int width = Display.width() - 2 * Painter.panelX - 10;
        int left = Painter.panelX + 5;
        // The detail area starts below the header, at panelY + 60 plus two text lines.
        int detailTop = Painter.panelY + 60 + 2 * TextMetrics.lineHeight();
        // contentTop cancels out, so the header height is always 55 pixels (60 - 5).
        int headerHeight = Painter.contentTop + 60 - Painter.contentTop - 5;
        int headerTop = Painter.panelY + 25;
        int detailHeight = Painter.panelY + Painter.panelHeight - 2 - barHeight - barHeight - Painter.contentTop - 60 - 25;
        Painter.drawFrame(5, left, detailTop + 5 + 5, width, detailHeight);
        Painter.drawFrame(5, left, Painter.panelY + 20 + 5, width, Painter.contentTop + 60 - Painter.contentTop - 5);
        // selectedGeneral must be a valid index into the general arrays.
        short icon = Painter.resolveIcon(generalIcons[selectedGeneral], 0);
        int iconHeight = Font2.imageHeight(icon, 0);
        int iconWidth = Font2.imageWidth(icon, 0);
        // The icon is centred vertically in the header. A 40-pixel icon in the 55-pixel header is
        // offset by 7.
        Font2.drawImage(icon, left + 5, headerTop + (headerHeight - iconHeight) / 2, 0);
        Painter.drawText((new StringBuilder()).append(generalNames[selectedGeneral]).append("(").append(Strings.get(2267, "re_\u7b49\u7ea7", new String[][] {
                {
                        "\u7b49\u7ea7", (new StringBuilder()).append("").append(generalLevels[selectedGeneral]).toString()
                }
        })).append(")").toString(), left + iconWidth + 10, headerTop + (headerHeight - iconHeight) / 2, 0, 0x7ef8c3);
        Painter.drawText((new StringBuilder()).append(Strings.get(1327, "di_\u5931\u6548\u65f6\u95f4", null)).append(Painter.formatTime(remainingMillis(generalExpiry[selectedGeneral]) / 1000L)).toString(), left + iconWidth + 10, headerTop + (headerHeight - iconHeight) / 2 + TextMetrics.lineHeight(), 0, 0xffffff);
        Screen.restoreGraphics();
        String cityLabel = (new StringBuilder()).append(Strings.get(148, "di_\u57ce\u6c60", null)).append(": ").toString();
        String fiefLabel = (new StringBuilder()).append(Strings.get(1984, "di_\u6807\u9898\u5c01\u5730", null)).append(": ").toString();
        String lordLabel = (new StringBuilder()).append(Strings.get(1969, "di_\u6807\u9898\u541b\u4e3b", null)).append(": ").toString();
        // infoMode 0 shows location, 1 shows statusText and 2 shows the target. Any other value
        // draws nothing below the header.
        if (infoMode == 0) {
            // A fiefId of -1 shows only the placeholder line, so the city, fief and lord fields
            // are not read.
            if (fiefId == -1L) {
                Painter.drawWrappedText(Strings.get(1329, "di_\u65e0\u5f52\u5c5e", null), left + 5, detailTop + 10, left + 5, detailTop, width, detailHeight - 10, 0xffffff, 0);
                return;
            }
            Painter.drawWrappedText((new StringBuilder()).append(cityLabel).append(cityName).append("(").append(FiefNotifier.regionPrefix(cityRegion)).append(cityX).append(",").append(cityY).append(")").append("\n").append(fiefLabel).append(fiefName).append("\n").append(lordLabel).append(lordName).toString(), left + 5, detailTop + 10, left + 5, detailTop, width, detailHeight - 10, 0xffffff, 0);
            return;
        }
        if (infoMode == 1) {
            Painter.drawWrappedText(statusText, left + 5, detailTop + 10, left + 5, detailTop, width, detailHeight - 10, 0xffffff, 0);
            return;
        }
        if (infoMode == 2) {
            String text;
            // targetType 0 shows the city with coordinates, 1 adds the target's fief name, and 2
            // uses the resource label. Any other value shows a fixed string with no coordinates.
            if (targetType == 0) {
                text = (new StringBuilder()).append(cityLabel).append(targetName).append("(").append(FiefNotifier.regionPrefix(targetRegion)).append(targetX).append(",").append(targetY).append(")").toString();
            } else if (targetType == 1) {
                text = (new StringBuilder()).append(cityLabel).append(targetName).append("(").append(FiefNotifier.regionPrefix(targetRegion)).append(targetX).append(",").append(targetY).append(")").append("\n").append(fiefLabel).append(targetFiefName).toString();
            } else if (targetType == 2) {
                text = (new StringBuilder()).append(Strings.get(1784, "di_\u6807\u9898\u8d44\u6e90\u70b9", null)).append(": ").append(targetName).append("(").append(FiefNotifier.regionPrefix(targetRegion)).append(targetX).append(",").append(targetY).append(")").toString();
            } else {
                text = (new StringBuilder()).append(Strings.get(2073, "di_\u51fa\u5f81\u4e2d", null)).append("\uff01").toString();
            }
            Painter.drawWrappedText(text, left + 5, detailTop + 10, left + 5, detailTop, width, detailHeight - 10, 0xffffff, 0);
        }
    }

    private static void setupFamousItemList() {
        // This uses the cached bottom bar height instead of recomputing it.
        int barHeight = bottomBarHeight;
        short[] area = {
                (short) (Painter.panelX + 5), (short) (Painter.contentTop + 5), (short) (Painter.panelWidth - 15), (short) (Painter.contentHeight - 15 - barHeight - 15)
        };
        // Unlike the register list, this list is not removed first. An existing list keeps its old
        // rows, and rows are added only on first creation, using famousCount in mode 0 and
        // otherCount in any other mode. itemHeight must already be set.
        if (ListWidget.create(famousItemListKey, area) == 0) {
            for (int i = 0; i < (famousListMode == 0 ? famousCount : otherCount); i++)
                ListWidget.addItem(famousItemListKey, itemHeight);
        }
    }

    private static void drawFamousItemList() {
        // namesMissing is refreshed on every draw from whether the names have arrived.
        boolean missing = famousNames == null;
        namesMissing = missing;
        Screen.drawTitle((short) 2890);
        int barHeight = Painter.barHeight(8);
        int left = Painter.panelX + 10;
        int rowHeight = itemHeight;
        int listHeight = Painter.contentHeight - 15 - barHeight - 15;
        // The page label reads current/total, for example "2/5". It falls back to "0/0" while
        // names or page data are absent.
        Painter.drawTextButton(pageButton[0], pageButton[1], 8, pageButton[2], !missing && famousPages != null ? (new StringBuilder()).append(famousPages[1]).append("/").append(famousPages[0]).toString() : "0/0", famousFocus == 2);
        if (ListWidget.size(famousItemListKey) <= 0) {
            Screen.restoreGraphics();
            Painter.drawFrame(5, left - 5, Painter.contentTop + 5, Display.width() - 2 * Painter.panelX - 10, listHeight);
            // With no rows, the placeholder depends on whether names are missing or a request is
            // pending.
            Painter.drawPlainText(!missing && !requestPending ? Strings.get(1326, "di_\u65e0\u753b\u518c", null) : Strings.get(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null), left, Painter.contentTop + 10, 0xcccccc, 0, 0);
        } else {
            int rowWidth = ListWidget.bounds(famousItemListKey)[2] - 5;
            int top = Painter.contentTop + 10 - ListWidget.bounds(famousItemListKey)[4];
            Screen.restoreGraphics();
            ListWidget.drawScrollBar(famousItemListKey, Painter.panelX + Painter.panelWidth - 10, Painter.contentTop + 5, ListWidget.bounds(famousItemListKey)[3]);
            int[] clip = TextMetrics.getClip();
            TextMetrics.setClip(left - 5, Painter.contentTop + 5 - 3, rowWidth, ListWidget.bounds(famousItemListKey)[3]);
            for (int index = 0; index < ListWidget.size(famousItemListKey); index++) {
                int rowOffset = ListWidget.itemY(famousItemListKey, index);
                // skip rows outside the visible part of the list
                if (rowOffset - ListWidget.bounds(famousItemListKey)[4] >= ListWidget.bounds(famousItemListKey)[3] || rowOffset - ListWidget.bounds(famousItemListKey)[4] + ListWidget.bounds(famousItemListKey)[5] / ListWidget.size(famousItemListKey) - 3 <= 0)
                    continue;
                Painter.drawFrame(5, left - 5, top - 5 + rowOffset, rowWidth, rowHeight);
                if (highlightIndex == index && famousFocus == 4)
                    Painter.drawFrame(3, left - 7, top - 8 + rowOffset, rowWidth + 4, rowHeight + 6);
                int rowY = top - 3 + rowOffset;
                int x = left;
                boolean selected = famousFocus == 4 && selectedFamous == index;
                // Icon 2126 stands in for every row until the icon array arrives.
                short icon = Painter.resolveIcon(famousIcons != null ? (int) famousIcons[index] : 2126, 0);
                int iconHeight = Font2.imageHeight(icon, 0);
                int iconWidth = Font2.imageWidth(icon, 0);
                int statIconHeight = Font2.imageHeight(2013, 0);
                int statIconWidth = Font2.imageWidth(2013, 0);
                // This centres a stat icon within one text line. A 16-pixel line with a 12-pixel
                // icon gives an offset of 2.
                int statIconOffset = (TextMetrics.lineHeight() - statIconHeight) / 2;
                Font2.drawImage(icon, x, rowY + (rowHeight - iconHeight) / 2, 0);
                x += 5;
                // Rows are numbered from 1. While names or levels are null, each row shows the
                // requesting label instead.
                Painter.drawText((new StringBuilder()).append(index + 1).append(". ").append(famousNames != null && famousLevels != null ? (new StringBuilder()).append(famousNames[index]).append("(").append(Strings.get(2267, "re_\u7b49\u7ea7", new String[][] {
                        {
                                "\u7b49\u7ea7", (new StringBuilder()).append("").append(famousLevels[index]).toString()
                        }
                })).append(")").toString() : Strings.get(219, "di_\u8bf7\u6c42\u4e2d", null)).toString(), x + iconWidth + textGap, rowY + (rowHeight - 2 * TextMetrics.lineHeight()) / 2, 0, selected ? 0x7ef8c3 : Screen.textColors[2]);
                Font2.drawImage(2013, x + iconWidth + textGap, rowY + (rowHeight - 2 * TextMetrics.lineHeight()) / 2 + TextMetrics.lineHeight() + statIconOffset, 0);
                // Stat arrays that are still null display as 0.
                Painter.drawText((new StringBuilder()).append(": ").append(famousStrength == null ? 0 : (int) famousStrength[index]).toString(), x + iconWidth + textGap + statIconWidth, rowY + (rowHeight - 2 * TextMetrics.lineHeight()) / 2 + TextMetrics.lineHeight(), 0, selected ? 0xffffff : Screen.textColors[2]);
                // Each x += 5 accumulates, widening the spacing before every following stat group.
                x += 5;
                Font2.drawImage(2012, x + iconWidth + textGap + statIconWidth + TextMetrics.stringWidth((new StringBuilder()).append(": ").append(famousStrength == null ? 0 : (int) famousStrength[index]).toString()), rowY + (rowHeight - 2 * TextMetrics.lineHeight()) / 2 + TextMetrics.lineHeight() + statIconOffset, 0);
                Painter.drawText((new StringBuilder()).append(": ").append(famousIntellect == null ? 0 : (int) famousIntellect[index]).toString(), x + iconWidth + textGap + statIconWidth * 2 + TextMetrics.stringWidth((new StringBuilder()).append(": ").append(famousIntellect == null ? 0 : (int) famousIntellect[index]).toString()), rowY + (rowHeight - 2 * TextMetrics.lineHeight()) / 2 + TextMetrics.lineHeight(), 0, selected ? 0xffffff : Screen.textColors[2]);
                x += 5;
                Font2.drawImage(2014, x + iconWidth + textGap + statIconWidth * 2 + 2 * TextMetrics.stringWidth((new StringBuilder()).append(": ").append(famousIntellect == null ? 0 : (int) famousIntellect[index]).toString()), rowY + (rowHeight - 2 * TextMetrics.lineHeight()) / 2 + TextMetrics.lineHeight() + statIconOffset, 0);
                Painter.drawText((new StringBuilder()).append(": ").append(famousCommand == null ? 0 : (int) famousCommand[index]).toString(), x + iconWidth + textGap + statIconWidth * 3 + 2 * TextMetrics.stringWidth((new StringBuilder()).append(": ").append(famousCommand == null ? 0 : (int) famousCommand[index]).toString()), rowY + (rowHeight - 2 * TextMetrics.lineHeight()) / 2 + TextMetrics.lineHeight(), 0, selected ? 0xffffff : Screen.textColors[2]);
            }

            TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        // Focus codes here are 0 return, 1 page up, 2 page label, 3 page down and 4 list.
        Painter.drawIconButton(famousReturnButton[0], famousReturnButton[1], 8, famousReturnButton[2], 2547, famousFocus == 0);
        Painter.drawIconButton(pageUpButton[0], pageUpButton[1], 8, pageUpButton[2], 2612, famousFocus == 1);
        Painter.drawIconButton(pageDownButton[0], pageDownButton[1], 8, pageDownButton[2], 2617, famousFocus == 3);
    }

    private static void openFamousPanel() {
        // pageState is marked open before anything else is built.
        pageState = pageStateOpen;
        Screen.reset();
        // This page uses a fixed 60-pixel row height, unlike the register list.
        itemHeight = 60;
        nationPanel = new short[] {
                (short) Painter.panelX, (short) Painter.panelY, (short) Painter.panelWidth, (short) Painter.panelHeight
        };
        // The list sits below the title bar and a 25-pixel header strip. Its width leaves 25
        // pixels for the scroll bar, and its height leaves 120 pixels for the hint text and
        // buttons.
        nationListRect = new short[] {
                (short) (nationPanel[0] + 5), (short) (nationPanel[1] + Painter.barHeight(9) + 25 + 5), (short) (nationPanel[2] - 25), (short) (nationPanel[3] - 70 - 50)
        };
        ButtonBar.create(nationBarKey, true);
        // The bar is cleared after creation, so reopening the panel does not place the buttons
        // twice.
        ButtonBar.clear(nationBarKey);
        String[] buttonKeys = {
                "fagendrenation",
                "famgenpageup",
                "famgenpagedown",
                "famgenpagejumppage",
                "famgenpagereturn"
        };
        String[] buttonLabels = {
                "\u62dc\u8bbf\u8bf4\u660e",
                "\u4e0a\u9875",
                "\u4e0b\u9875",
                "",
                "\u8fd4\u56de"
        };
        // The page-number slot has icon -1 and an empty label. Its text is drawn separately over
        // the slot.
        short[] buttonIcons = {
                7966, 2612, 2617, -1, 2547
        };
        short[] pressedIcons = {
                7966, 2612, 2617, -1, 2547
        };
        int buttonWidth = Screen.buttonSlotWidth - 15;
        // Leftover width is split into the four gaps between five buttons. With a panel of 240 and
        // buttons of 40, the gap is (240 - 10 - 200) / 4 = 7.
        int gap = (nationPanel[2] - 10 - buttonWidth * 5) / 4;
        int x = nationPanel[0] + 5;
        // The buttons sit along the bottom edge, 5 pixels up.
        int y = nationPanel[1] + nationPanel[3] - Screen.buttonHeight - 5;
        for (int i = 0; i < buttonKeys.length; i++) {
            Widgets.registerButton(buttonKeys[i], 8, buttonIcons[i], pressedIcons[i], buttonLabels[i], buttonWidth);
            ButtonBar.place(nationBarKey, buttonKeys[i], x, y);
            x += gap + buttonWidth;
        }

        nationBarFocus = 0;
        // The list is recreated so that reopening the panel starts with no rows and no scroll.
        ListWidget.remove(nationListKey);
        ListWidget.create(nationListKey, nationListRect);
        showFamousPage();
    }

    private static void showFamousPage() {
        // Old rows are cleared before the current page's rows are added.
        ListWidget.clearItems(nationListKey);
        // The rectangle is rebuilt lazily, which requires nationPanel to be set already.
        if (nationListRect == null)
            nationListRect = new short[] {
                    (short) (nationPanel[0] + 5), (short) (nationPanel[1] + Painter.barHeight(9) + 25 + 5), (short) (nationPanel[2] - 25), (short) (nationPanel[3] - 70 - 50)
            };
        // the list stays empty until the page data has arrived
        if (nationGeneralIds != null) {
            for (int i = 0; i < nationGeneralIds.length; i++)
                ListWidget.addItem(nationListKey, itemHeight);
        }
        // Row 0 is selected even when the list is empty.
        ListWidget.select(nationListKey, 0);
        KeyInput.setFocus("FamousCompage");
    }

    private static void drawFamousPage() {
        Screen.drawTitle((short) 7965);
        ButtonBar.draw(nationBarKey, nationBarFocus == 1, false);
        String pageText = (new StringBuilder()).append(nationPage).append("/").append(nationPageCount).toString();
        // The page text is centred in the jump-page slot. The slot width matches buttonSlotWidth -
        // 15 used when the bar was built.
        Painter.drawText(pageText, ButtonBar.buttonX(nationBarKey, "famgenpagejumppage") + (Screen.buttonSlotWidth - 15 - TextMetrics.stringWidth(pageText)) / 2, ButtonBar.buttonY(nationBarKey, "famgenpagejumppage") + (Screen.buttonHeight - Screen.fontHeight) / 2, 0, 0xffffff);
        short left = nationListRect[0];
        short top = nationListRect[1];
        short width = nationListRect[2];
        short height = nationListRect[3];
        // The header text sits in the 25-pixel strip above the list, and the hint text in the
        // strip below it.
        Painter.drawText("\u672c\u56fd\u56fd\u738b\u540d\u5c06\u5217\u8868", left + 5, top - 25 + (25 - Screen.fontHeight) / 2, 0, Screen.textColors[2]);
        Painter.drawText("\u63d0\u793a\uff1a\u6309\u5de6\u53f3\u952e\u53ef\u8fdb\u884c\u7ffb\u9875\u64cd\u4f5c\u3002", left + 5, top + height + (25 - Screen.fontHeight) / 2, 0, 0x7ef8c3);
        if (ListWidget.size(nationListKey) <= 0) {
            Screen.restoreGraphics();
            Painter.drawFrame(5, left, top, width, height);
            // A null id array means the page data has not arrived yet. An empty array means the
            // page has no entries. The two cases show different placeholders.
            Painter.drawPlainText(nationGeneralIds == null ? "\u6570\u636e\u8bf7\u6c42\u4e2d\u3002\u3002\u3002" : "\u6682\u65e0\u6570\u636e", left + 5, top + 5, 0xcccccc, 0, 0);
            return;
        }
        Screen.restoreGraphics();
        ListWidget.drawScrollBar(nationListKey, left + width + 8, top, height);
        int[] clip = TextMetrics.getClip();
        TextMetrics.setClip(left, top, width, height);
        short scroll = ListWidget.bounds(nationListKey)[4];
        for (int index = 0; index < ListWidget.size(nationListKey); index++) {
            int rowOffset = ListWidget.itemY(nationListKey, index);
            // This test uses the whole list height rather than one row's height, so rows that are
            // partly visible are still drawn and the clip trims them.
            if (rowOffset + height - scroll <= 0 || rowOffset - scroll > ListWidget.bounds(nationListKey)[3])
                continue;
            Painter.drawFrame(5, left, top + rowOffset - scroll, width, itemHeight);
            // The highlight is drawn only while focus is on the list (nationBarFocus 0).
            if (nationSelected == index && nationBarFocus == 0)
                Painter.drawFrame(3, left - 2, top - 3 + rowOffset - scroll, width + 4, itemHeight + 6);
            drawFamousItem(index, left, top + rowOffset - scroll, itemHeight);
        }

        TextMetrics.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    private static void drawFamousItem(int index, int x, int y, int rowHeight) {
        // Every nation array must be at least as long as nationGeneralIds, because the rows were
        // created from that length.
        short icon = nationIcons[index];
        int iconWidth = Font2.imageWidth(icon, 0);
        int iconHeight = Font2.imageHeight(icon, 0);
        x += 10;
        Font2.drawImage(icon, x, y + (rowHeight - iconHeight) / 2, 0);
        int textX = x + (iconWidth + 20);
        // The name line is placed so that two text lines plus a 6-pixel gap are centred in the
        // row.
        Painter.drawText((new StringBuilder()).append(nationNames[index]).append("(").append(nationLevels[index]).append("\u7ea7").append(nationStars[index]).append("\u661f").append(GeneralCache.rankName(nationRanks[index])).append(")").toString(), textX, y + (rowHeight - 2 * Screen.fontHeight - 6) / 2, 0, 0x339999);
        // The stat line starts 3 pixels below the name line.
        int statY = y + ((rowHeight - 2 * Screen.fontHeight) / 2 + Screen.fontHeight + 3);
        int statIconWidth = Font2.imageWidth(2013, 0);
        Font2.imageHeight(2013, 0);
        short[] statIcons = {
                2013, 2012, 2014
        };
        String[] statTexts = {
                (new StringBuilder()).append(": ").append(nationStrength[index]).toString(), (new StringBuilder()).append(": ").append(nationIntellect[index]).toString(), (new StringBuilder()).append(": ").append(nationCommand[index]).toString()
        };
        // Each stat advances textX by the icon width plus 5, then by the value text width plus 5.
        for (int i = 0; i < statIcons.length; i++) {
            Font2.drawImage(statIcons[i], textX, statY, 0);
            int valueX = textX + (statIconWidth + 5);
            Painter.drawText(statTexts[i], valueX, statY - 1, 0, Screen.textColors[2]);
            textX = valueX + (TextMetrics.stringWidth(statTexts[i]) + 5);
        }

    }

}
