package unnamed;

// Country selection screens: the country map, the country list and the country detail view,
// plus the layout and input handling of the paged list screen.
public final class LoginScreen {
    public static int stage;
    private static final int screenWidth = ScreenUtil.getScreenWidth();
    private static final int screenHeight = ScreenUtil.getScreenHeight();
    private static final int buttonHeight = Painter.getFrameHeight(8);
    private static final int lineHeight = ConfigLoader.getLineHeight();
    private static int layoutWidth = ScreenUtil.getScreenWidth();
    private static int itemLineHeight = ConfigLoader.getLineHeight();
    private static int buttonWidth = 40 + 2 * LoginScreen.widthPad;
    private static int bottomButtonHeight = Painter.getFrameHeight(8);
    private static int listAreaHeight;
    private static int textLineHeight = ConfigLoader.getLineHeight();
    public static short backgroundImage = 1622;
    public static int frameX;
    public static int frameY;
    public static int frameWidth;
    public static int frameHeight;
    private static short[] iconIds = {1755, 1762, 1760};
    private static int rowOffset;
    private static int columnOffset;
    private static int thirdWidth;
    private static int layoutMode;
    private static int focusIndex;
    private static short[] leftIcons;
    private static short[] rightIcons;
    private static String inputText;
    private static short[][][] slotPositions;
    private static short[][][] slotSizes;
    private static int iconHeight;
    private static int iconWidth;
    private static int fieldHeight;
    private static int fieldWidth;
    private static int visibleIconCount;
    private static int iconScroll;
    private static int selectedCountry;
    private static short markerImage;
    private static int markedIndex;
    private static int leftArrowX;
    private static int rightArrowX;
    private static int arrowY;
    private static byte screenMode;
    private static short[] flagIcons;
    private static short countryGroup;
    private static short rowHeight;
    private static byte buttonFocus;
    private static long[][] countryIds;
    private static String[][] countryNames;
    private static String[][] countryKeys;
    private static String[][] kingNames;
    private static byte[][] countryLevels;
    private static int[][] countryCityCounts;
    private static short detailWidth;
    private static short detailHeight;
    private static byte detailFocus;
    private static String listName;
    private static int actionIndex;
    private static short[] closeButtonRect;
    private static int[] leftButtonRect;
    private static int[] rightButtonRect;
    private static int[] middleButtonRect;
    private static short[] listBounds;
    private static int selectedItem;
    private static int loadedCount;
    private static boolean loading;
    private static int itemCount;
    private static int pendingChoice;
    static String[][] pageTexts;
    static String[][] pageTitles;
    static byte[][] pageFlags;
    public static String[] entries;
    private static int pageCount;
    private static int currentPage;
    private static int pageItemCount;

    /**
     * Focus and marker indices share one numbering across all slots. Left icons come first, then
     * right icons offset by slotPositions[0].length. After the two icon groups come the text
     * field, its bar, the country field, its bar and the two bottom bars. The icon arrays need at
     * least iconScroll + visibleIconCount entries.
     */
    private static void drawCountryMap() {
        Fonts.drawImage(backgroundImage, (screenWidth - Fonts.getImageWidth(backgroundImage, 0)) / 2,
                (screenHeight - Fonts.getImageHeight(backgroundImage, 0)) / 2, 0);
        Painter.drawBox(1, frameX, frameY, frameWidth, frameHeight);
        Fonts.drawImage(1644, leftArrowX, arrowY, 2);
        Fonts.drawImage(1644, rightArrowX, arrowY, 0);
        int offset = 0;
        for (int i = 0; i < visibleIconCount; i++) {
            Fonts.drawImage(leftIcons[iconScroll + i], slotPositions[0][i][0], slotPositions[0][i][1], 2);
            if (i + 0 + iconScroll == markedIndex) {
                Fonts.drawImage(markerImage, slotPositions[0][i][0], slotPositions[0][i][1], 0);
            }
            if (iconScroll + i == focusIndex) {
                Painter.drawBox(3, slotPositions[0][i][0] - 3, slotPositions[0][i][1] - 3, iconWidth + 6, iconHeight + 6);
            }
        }
        // Start of the right-hand icon group's index range, so markedIndex and focusIndex can
        // address right icons as well.
        int index = 0 + slotPositions[0].length;
        for (int i = 0; i < visibleIconCount; i++) {
            Fonts.drawImage(rightIcons[i + iconScroll], slotPositions[1][i][0], slotPositions[1][i][1], 2);
            if (index + i + iconScroll == markedIndex) {
                Fonts.drawImage(markerImage, slotPositions[1][i][0], slotPositions[1][i][1], 0);
            }
            if (iconScroll + i + slotPositions[0].length == focusIndex) {
                Painter.drawBox(3, slotPositions[1][i][0] - 3, slotPositions[1][i][1] - 3, iconWidth + 6, iconHeight + 6);
            }
        }
        int slot = index + slotPositions[1].length;
        Fonts.drawImage(8120, slotPositions[2][0][0], slotPositions[2][0][1], 0);
        Painter.drawTextField(slotPositions[2][0][0] + Fonts.getImageWidth(8120, 0), slotPositions[2][0][1], fieldWidth,
                fieldHeight, inputText, focusIndex == slot);
        slot++;
        Painter.drawBar(slotPositions[3][0][0], slotPositions[3][0][1], 2, buttonWidth, 8119, focusIndex == slot);
        slot++;
        Fonts.drawImage(8117, slotPositions[4][0][0], slotPositions[4][0][1], 0);
        Painter.drawTextField(slotPositions[4][0][0] + Fonts.getImageWidth(8120, 0), slotPositions[4][0][1], fieldWidth,
                fieldHeight, countryNames[countryGroup][selectedCountry], focusIndex == slot);
        slot++;
        Painter.drawBar(slotPositions[5][0][0], slotPositions[5][0][1], 2, buttonWidth, 8118, focusIndex == slot);
        slot++;
        Painter.drawBar(slotPositions[6][0][0], slotPositions[6][0][1], 1, slotSizes[6][0][0], 1753, focusIndex == slot);
        slot++;
        Painter.drawBar(slotPositions[7][0][0], slotPositions[7][0][1], 1, slotSizes[6][0][0], 1762, focusIndex == slot);
        short firstX = slotPositions[6][0][0];
        short firstY = slotPositions[6][0][1];
        // Only one slot can hold focus, so returning after ringing the last bar skips no other
        // drawing.
        if (focusIndex == slot) {
            Painter.drawBox(3, slotPositions[7][0][0] - 3, slotPositions[7][0][1] - 3, slotSizes[6][0][0] + 6,
                    slotSizes[6][0][1] + 6);
            return;
        }
        if (focusIndex == slot - 1) {
            Painter.drawBox(3, firstX - 3, firstY - 3, slotSizes[6][0][0] + 6, slotSizes[6][0][1] + 6);
        }
    }

    public static void open() {
        // Entering this stage always starts on group 0.
        stage = 32;
        showCountryList((short) 0);
    }

    private static void showCountryList(short group) {
        screenMode = 0;
        countryGroup = group;
        // One flag icon per country, indexed like the other per-group arrays of the shown group.
        flagIcons = new short[countryIds[group].length];
        for (int i = 0; i < countryIds[group].length; i++) {
            flagIcons[i] = Battle.getFlagIcon(countryKeys[group][i]);
        }
        rowHeight = 55;
        CityIndex.clear("chooseCountry");
        // Rows are added only when create returns 0, each rowHeight tall, one per country in the
        // group.
        if (CityIndex.create("chooseCountry",
                new short[]{(short) (Painter.panelX + 5), (short) (Painter.contentY + 5), (short) (Painter.panelWidth - 15),
                        (short) (Painter.contentHeight - 15 - buttonHeight)})
                == 0) {
            for (int i = 0; i < countryIds[group].length; i++) {
                CityIndex.addItem("chooseCountry", rowHeight);
            }
        }
        thirdWidth = frameWidth / 3;
        // The multiplication comes before the integer division. A 240 wide screen gives 50 and 70,
        // and a 480 wide screen gives 60 and 80.
        int returnWidth = 40 + 10 * ScreenUtil.getScreenWidth() / 240;
        int mainWidth = 60 + 10 * ScreenUtil.getScreenWidth() / 240;
        String[] buttonKeys = {"countrylist_change", "countrylist_illu", "countrylist_return"};
        ChatModule.createGroup("chooseCountry", true);
        Button.register(buttonKeys[0], 8, 3137, 3137, "\u56fd\u5bb6", mainWidth);
        Button.register(buttonKeys[1], 8, 3139, 3139, "\u9009\u56fd\u8bf4\u660e", mainWidth);
        Button.register(buttonKeys[2], 8, 2547, 2547, "", returnWidth);
        // Buttons are added only to an empty group, so reopening the list keeps one set.
        // Registration above runs every time.
        if (ChatModule.getButtonCount("chooseCountry") == 0) {
            int buttonY = Painter.panelY + Painter.panelHeight - 5 - buttonHeight;
            ChatModule.addButton("chooseCountry", buttonKeys[0], Painter.panelX + 5, buttonY);
            ChatModule.addButton("chooseCountry", buttonKeys[1], (ScreenUtil.getScreenWidth() - mainWidth) / 2, buttonY);
            ChatModule.addButton("chooseCountry", buttonKeys[2], Painter.panelX + Painter.panelWidth - 5 - returnWidth,
                    buttonY);
        }
        buttonFocus = 0;
    }

    private static void loadCountryData(String path) {
        countryIds = new long[2][];
        countryKeys = new String[2][];
        countryNames = new String[2][];
        kingNames = new String[2][];
        countryLevels = new byte[2][];
        countryCityCounts = new int[2][];
        for (int group = 0; group < 2; group++) {
            // Each of the two groups is a byte count followed by that many records: long id, UTF
            // name, UTF key, UTF king name, byte level, short city count. Reading any field out of
            // this order shifts every later value. A negative count byte makes the array
            // allocation throw NegativeArraySizeException.
            byte count = BinaryStore.readByte2(path);
            countryIds[group] = new long[count];
            countryKeys[group] = new String[count];
            countryNames[group] = new String[count];
            kingNames[group] = new String[count];
            countryLevels[group] = new byte[count];
            countryCityCounts[group] = new int[count];
            for (int i = 0; i < count; i++) {
                countryIds[group][i] = BinaryStore.readLong2(path);
                countryNames[group][i] = BinaryStore.readUtf(path);
                countryKeys[group][i] = BinaryStore.readUtf(path);
                kingNames[group][i] = BinaryStore.readUtf(path);
                countryLevels[group][i] = BinaryStore.readByte2(path);
                countryCityCounts[group][i] = BinaryStore.readShort2(path);
            }
        }
    }

    /**
     * The reply is a result byte then a string that is read and dropped. Result 0 sends message
     * 4100 with the login data and shows page 1; any other result shows page 26.
     */
    public static void handleServerReply(String path) {
        byte result = BinaryStore.readByte2(path);
        BinaryStore.readUtf(path);
        if (result == 0) {
            NetSender.send((short) 4100, loadGameLoginData());
            drawPage(1);
            return;
        }
        drawPage(26);
    }

    private static void drawCountryList() {
        Fonts.drawImage(backgroundImage, (screenWidth - Fonts.getImageWidth(backgroundImage, 0)) / 2,
                (screenHeight - Fonts.getImageHeight(backgroundImage, 0)) / 2, 0);
        Painter.drawBox(1, frameX, frameY, frameWidth, frameHeight);
        Painter.drawBar(Painter.panelX, Painter.panelY, 9, Painter.panelWidth, 2872, false);
        Painter.drawBox(4, Painter.panelX, Painter.panelY + Painter.getFrameHeight(9), Painter.panelWidth,
                Painter.panelHeight - Painter.getFrameHeight(9));
        ChatModule.draw("chooseCountry", buttonFocus == 1, true);
        short listX = CityIndex.getBounds("chooseCountry")[0];
        short listY = CityIndex.getBounds("chooseCountry")[1];
        short listWidth = CityIndex.getBounds("chooseCountry")[2];
        short listHeight = CityIndex.getBounds("chooseCountry")[3];
        // An empty list shows a placeholder and skips the scroll bar and the per-item division
        // below.
        if (CityIndex.getItemCount("chooseCountry") <= 0) {
            Painter.drawBox(5, listX, listY, listWidth, listHeight);
            Painter.drawText(I18n.translate(5, "di_\u5217\u8868\u4e3a\u7a7a", null), listX + 5, listY + 10, 8321219, 0, 0);
            return;
        }
        CityIndex.drawScrollBar("chooseCountry", listX + listWidth, listY, listHeight);
        // The per-row height comes from the total list height shared evenly, less 3 for the gap
        // between rows.
        int itemHeight = CityIndex.getBounds("chooseCountry")[5] / CityIndex.getItemCount("chooseCountry") - 3;
        short scrollY = CityIndex.getBounds("chooseCountry")[4];
        // The caller's clip is saved here and restored after the rows, so drawing outside the list
        // is unaffected.
        int[] clip = ConfigLoader.getClip();
        ConfigLoader.setClip(listX, listY - 3, listWidth, listHeight);
        for (int i = 0; i < CityIndex.getItemCount("chooseCountry"); i++) {
            int itemY;
            // only rows that overlap the visible area are drawn
            if ((itemY = CityIndex.getItemY("chooseCountry", i)) + itemHeight - scrollY > 0 && itemY - scrollY <= listHeight) {
                // The highlight appears only while focus is on the list, not on the buttons.
                boolean selected = CityIndex.getSelectedIndex("chooseCountry") == i && buttonFocus == 0;
                Painter.drawBox(5, listX, listY + itemY - scrollY, listWidth, itemHeight);
                int rowY = listY - scrollY + itemY;
                short flag = Painter.resolveImage(flagIcons[i], 0);
                int flagWidth = Fonts.getImageWidth(flag, 0);
                int flagHeight = Fonts.getImageHeight(flag, 0);
                // The flag is centred in the 55 high row. A 31 high flag gets a 12 pixel offset,
                // and the two lower text lines sit at 18 and 34.
                Fonts.drawImage(flag, listX + 5, rowY + (rowHeight - flagHeight) / 2, 0);
                Painter.drawText(new StringBuffer().append(countryNames[countryGroup][i]).append("(")
                        .append(countryKeys[countryGroup][i]).append(")").toString(),
                        listX + flagWidth + 15, rowY, 8321219, 0, 0);
                Painter.drawText(new StringBuffer().append(I18n.translate(330, "di_\u56fd\u738b", null)).append(":")
                        .append(kingNames[countryGroup][i])
                        .append("(")
                        .append(I18n.translate(2267, "re_\u7b49\u7ea7",
                        new String[][]{{"\u7b49\u7ea7",
                                new StringBuffer().append("").append(countryLevels[countryGroup][i]).toString()}}))
                        .append(")").toString(), listX + flagWidth + 15, rowY + rowHeight / 3, 3381657, 0, 0);
                Painter.drawText(new StringBuffer().append(I18n.translate(148, "di_\u57ce\u6c60", null)).append(":")
                        .append(countryCityCounts[countryGroup][i])
                        .toString(), listX + flagWidth + 15, rowY + rowHeight / 3 + 16, 3381657, 0, 0);
                if (selected) {
                    Painter.drawBox(3, listX - 2, listY + itemY - 3 - scrollY, listWidth + 4, itemHeight + 6);
                }
            }
        }
        ConfigLoader.setClip(clip[0], clip[1], clip[2], clip[3]);
        Painter.drawBarWithText(listX, listY + listHeight, 10, listWidth, "", false);
    }

    static void showCountryDetail() {
        screenMode = 2;
        pendingChoice = -1;
        String panelName = "countrydetail";
        String[] buttonKeys = {"countrydetail_join", "countrydetail_return", "countrydetail_force"};
        // Example: on a 240 wide screen the margin is 6, giving 62 wide buttons.
        int margin = 5 * screenWidth / 180;
        int barHeight = Painter.getFrameHeight(8);
        int detailButtonWidth = 50 + margin * 2;
        detailWidth = (short) (Painter.panelWidth - 10);
        detailHeight = (short) (Painter.contentHeight - 15 - barHeight);
        ChatModule.createGroup(panelName, true);
        // With a pending id there are three buttons: force-map at left, join centred, return at
        // right. Without one, only join at left and return at right.
        if (Network.getPendingId() >= 0L) {
            Button.register(buttonKeys[0], 8, 2869, 2869, "\u66f4\u6362\u52a0\u5165", detailButtonWidth);
            Button.register(buttonKeys[2], 8, 3616, 3616, "\u52bf\u529b\u5730\u56fe", detailButtonWidth);
        } else {
            Button.register(buttonKeys[0], 8, 2570, 2570, "\u76f4\u63a5\u52a0\u5165", detailButtonWidth);
        }
        Button.register(buttonKeys[1], 8, 2547, 2547, "", detailButtonWidth);
        // Buttons are placed only while the group is empty, so repeated calls don't add
        // duplicates.
        if (ChatModule.getButtonCount(panelName) == 0) {
            int buttonY = Painter.panelY + Painter.panelHeight - 5 - barHeight;
            if (Network.getPendingId() >= 0L) {
                ChatModule.addButton(panelName, buttonKeys[2], Painter.panelX + 5, buttonY);
                ChatModule.addButton(panelName, buttonKeys[0], (layoutWidth - detailButtonWidth) / 2, buttonY);
            } else {
                ChatModule.addButton(panelName, buttonKeys[0], Painter.panelX + 5, buttonY);
            }
            ChatModule.addButton(panelName, buttonKeys[1], Painter.panelX + Painter.panelWidth - 5 - detailButtonWidth,
                    buttonY);
        }
        ProgressBarRegistry.reset(panelName);
        ProgressBarRegistry.setBounds(panelName,
                new short[]{(short) (Painter.panelX + 5), (short) (Painter.contentY + 5), detailWidth, detailHeight});
        CityIndex.getSelectedIndex("chooseCountry");
        int flagHeight = Fonts.getImageHeight(2126, 0);
        String description = AlertScreen.description;
        // The scrollable height reserves 8 text lines plus the wrapped description below the flag
        // header. drawCountryDetail draws seven label rows before the description, so both places
        // must change together. Example: flag 30, line height 16, description 40 gives 30 + 5 +
        // 128 + 40 = 203.
        int contentHeight = flagHeight + 5 + 8 * lineHeight + Painter.getWrappedTextHeight(description, detailWidth - 20);
        ProgressBarRegistry.setContentSize(panelName, detailWidth, contentHeight);
        // Focus starts on the button row, not the text.
        detailFocus = 1;
    }

    static int getDetailAction() {
        String panelName = "countrydetail";
        // Focus passes from the scrolled text (0) to the buttons (1) when the scroller reports 2.
        // It also passes once the text is scrolled to its end while the text has focus.
        if (ProgressBarRegistry.update("countrydetail", detailFocus == 0 ? 3 : 2) == 2
                || ProgressBarRegistry.getState(panelName)[3] >= ProgressBarRegistry.getState(panelName)[7]
                && detailFocus == 0) {
            detailFocus = 1;
            Input.clearKeys();
        }
        // Key 1 on the first button hands focus back to the text so it can be scrolled again.
        if (detailFocus == 1 && ChatModule.getFocusIndex(panelName) == 0
                && (Input.isKeyPressed(1) || Input.isKeyDown(1))) {
            detailFocus = 0;
            Input.clearKeys();
        }
        // Keys 131072 and 262144 jump straight to the first and last button.
        if (Input.isKeyPressed(131072)) {
            detailFocus = 1;
            Painter.playSelectSound();
            ChatModule.setFocus(panelName, 0);
            Input.clearKeys();
        } else if (Input.isKeyPressed(262144)) {
            detailFocus = 1;
            Painter.playSelectSound();
            ChatModule.setFocus(panelName, ChatModule.size(panelName) - 1);
            Input.clearKeys();
        }
        String pressed;
        // A pressed name ending in "2" counts as activated. The prefix picks the result: join
        // gives 1, return gives 0, force-map gives 2, and anything else gives -1.
        if ((pressed = ChatModule.getPressed(panelName, detailFocus == 1 ? 3 : 2)).endsWith("2")) {
            String[] buttonKeys = {"countrydetail_join", "countrydetail_return", "countrydetail_force"};
            if (pressed.startsWith(buttonKeys[0])) {
                return 1;
            }
            if (pressed.startsWith(buttonKeys[1])) {
                return 0;
            }
            if (pressed.startsWith(buttonKeys[2])) {
                return 2;
            }
        }
        return -1;
    }

    static void drawCountryDetail() {
        Painter.drawBar(Painter.panelX, Painter.panelY, 9, Painter.panelWidth, 2835, false);
        Painter.drawBox(4, Painter.panelX, Painter.panelY + Painter.getFrameHeight(9), Painter.panelWidth,
                Painter.panelHeight - Painter.getFrameHeight(9));
        String panelName = "countrydetail";
        ChatModule.draw("countrydetail", detailFocus == 1, false);
        int x = Painter.panelX + 5;
        int y = Painter.contentY + 5;
        Painter.drawBox(5, x, y, detailWidth, detailHeight);
        x += 5;
        y += 5;
        short flag = Painter.resolveImage(Battle.getFlagIcon(AlertScreen.countryKey), 0);
        int flagHeight = Fonts.getImageHeight(flag, 0);
        int flagWidth = Fonts.getImageWidth(flag, 0);
        Fonts.drawImage(flag, x, y, 0);
        Painter.drawString(new StringBuffer().append(AlertScreen.countryName).append("(").append(AlertScreen.countryKey)
                .append(")").toString(), x + flagWidth + 5, y + 3, 0, 16383799);
        Painter.drawString(new StringBuffer().append(I18n.translate(330, "di_\u56fd\u738b", null)).append(":")
                .append(AlertScreen.kingName).toString(), x + flagWidth + 5, y + flagHeight / 2, 0, 13421772);
        int top = y + (flagHeight + 5);
        Painter.drawBarWithText(x, top - 2, 10, detailWidth - 10, "", false);
        ProgressBarRegistry.drawScrollBar(panelName, x + detailWidth - 15, top + 3, detailHeight - flagHeight - 20);
        int[] clip = ConfigLoader.getClip();
        // The clip covers only the area below the flag header, so scrolled lines slide under it.
        ConfigLoader.setClip(x, top, detailWidth, detailHeight - flagHeight - 15);
        int clipTop = top;
        // Label rows start above the clip top by the scroll offset kept in state slot 5.
        int lineY = top - ProgressBarRegistry.getState(panelName)[5];
        String[] labels = {I18n.translate(190, "di_\u89c4\u6a21", null), I18n.translate(331, "di_\u6548\u7387", null),
                I18n.translate(332, "di_\u6392\u540d", null),
                new StringBuffer().append(I18n.translate(1892, "di_\u6807\u9898\u79d1\u6280", null)).append(":").toString(),
                new StringBuffer().append(I18n.translate(1891, "di_\u6807\u9898\u57ce\u6c60\u6570", null)).append(":")
                        .toString(),
                new StringBuffer().append(I18n.translate(1895, "di_\u6807\u9898\u6210\u5458", null)).append(":").toString(),
                new StringBuffer().append(I18n.translate(1896, "di_\u6807\u9898\u6218\u529f", null)).append(":").toString()};
        String[] values = {AlertScreen.scale,
                new StringBuffer().append("").append(AlertScreen.efficiency).append("%").toString(),
                new StringBuffer().append("").append(AlertScreen.rank).toString(),
                new StringBuffer().append("")
                .append(I18n.translate(2267, "re_\u7b49\u7ea7",
                new String[][]{{"\u7b49\u7ea7", new StringBuffer().append("").append(AlertScreen.techLevel).toString()}}))
                        .toString(),
                new StringBuffer().append("").append(AlertScreen.cityCount).toString(),
                new StringBuffer().append("").append(AlertScreen.memberCount).toString(),
                new StringBuffer().append("").append(AlertScreen.merit).toString()};
        // Labels and values pair by index and must keep the same length and order.
        for (int i = 0; i < labels.length; i++) {
            Painter.drawString(labels[i], x, lineY + i * lineHeight, 0, 3381657);
            Painter.drawString(values[i], x + ConfigLoader.stringWidth(labels[i]), lineY + i * lineHeight, 0, 8321219);
        }
        // The description follows directly after the last label row.
        int textY = lineY + values.length * lineHeight;
        ConfigLoader.setColor(3328089);
        ConfigLoader.drawWrappedText(AlertScreen.description, x, textY, x, clipTop, detailWidth - 20,
                detailHeight - flagHeight - 15);
        ConfigLoader.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    private static void layoutScreen() {
        Painter.getFrameHeight(9);
        // Four buttons with three equal gaps fill the panel width less a 5 pixel margin on each
        // side. With width 230 and buttons 50, the gap is (220 - 200) / 3 = 6. Left sits at x + 5,
        // middle one button and gap further, right two further, close at the right edge.
        int gap = (Painter.panelWidth - 10 - 4 * buttonWidth) / 3;
        detailWidth = (short) (Painter.panelWidth - 15);
        listAreaHeight = Painter.contentHeight - 15 - bottomButtonHeight;
        closeButtonRect = new short[]{(short) (Painter.panelX + Painter.panelWidth - 5 - buttonWidth),
                (short) (Painter.panelY + Painter.panelHeight - 5 - bottomButtonHeight), (short) buttonWidth,
                (short) bottomButtonHeight};
        listBounds = new short[]{(short) (Painter.panelX + 5), (short) (Painter.contentY + 5), detailWidth,
                (short) (listAreaHeight - 5)};
        leftButtonRect = new int[]{Painter.panelX + 5, Painter.panelY + Painter.panelHeight - 2 - bottomButtonHeight,
                buttonWidth, bottomButtonHeight};
        rightButtonRect = new int[]{Painter.panelX + 5 + 2 * buttonWidth + gap * 2,
                Painter.panelY + Painter.panelHeight - 2 - bottomButtonHeight, buttonWidth, bottomButtonHeight};
        middleButtonRect = new int[]{Painter.panelX + 5 + buttonWidth + gap,
                Painter.panelY + Painter.panelHeight - 2 - bottomButtonHeight, buttonWidth, bottomButtonHeight};
        CityIndex.clear(listName);
        // Without entries the current page is requested, page 0 being treated as page 1. Otherwise
        // the list rows are rebuilt from the entries already held.
        if (entries == null) {
            loadedCount = 0;
            if (currentPage == 0) {
                requestBulletinList(1);
            } else {
                requestBulletinList(currentPage);
            }
        } else {
            refreshListItems();
        }
        // Focus returns to the list (action 0).
        actionIndex = 0;
    }

    private static void refreshListItems() {
        CityIndex.clear(listName);
        int itemHeight;
        // Rows are two text lines high but at least 50. Line height 16 gives 50, and 30 gives 60.
        if ((itemHeight = 2 * itemLineHeight) < 50) {
            itemHeight = 50;
        }
        if (CityIndex.create(listName, listBounds) == 0) {
            for (int i = 0; i < itemCount; i++) {
                CityIndex.addItem(listName, itemHeight);
            }
        }
    }

    private static int handleInput() {
        // Loading lasts while there are no entries and nothing counted. Once entries exist the
        // count follows pageItemCount, and a page with zero items rebuilds the rows on every call.
        if (entries == null && loadedCount == 0) {
            loading = true;
        } else {
            loading = false;
            loadedCount = pageItemCount;
        }
        if (entries != null && loadedCount == 0) {
            refreshListItems();
        }
        boolean confirmed = false;
        int dialogState;
        // Pointer and key handling runs only while no dialog is active.
        if ((dialogState = Painter.getDialogState()) == 0) {
            // A tap on a button only selects its action and returns -1. The action is carried out
            // later, on confirm or when the dialog state reaches 2.
            if (Input.isPointerIn(1, closeButtonRect[0], closeButtonRect[1], closeButtonRect[2], closeButtonRect[3])
                    || Input.isKeyPressed(262144)) {
                actionIndex = 4;
                Painter.playSelectSound();
                Input.clearKeys();
                return -1;
            }
            if (Input.isPointerIn(1, leftButtonRect[0], leftButtonRect[1], leftButtonRect[2], leftButtonRect[3])
                    || Input.isKeyPressed(131072)) {
                actionIndex = 1;
                Painter.playSelectSound();
                Input.clearKeys();
                return -1;
            }
            if (Input.isPointerIn(1, rightButtonRect[0], rightButtonRect[1], rightButtonRect[2], rightButtonRect[3])) {
                actionIndex = 3;
                Painter.playSelectSound();
                Input.clearKeys();
                return -1;
            }
            if (Input.isPointerIn(1, middleButtonRect[0], middleButtonRect[1], middleButtonRect[2], middleButtonRect[3])) {
                actionIndex = 2;
                Painter.playSelectSound();
                Input.clearKeys();
                return -1;
            }
            // actionIndex numbers the focus targets: 0 list, 1 left, 2 middle, 3 right, 4 close.
            // Key 1 moves one step down the numbering and key 2 one step up; key 65536 confirms.
            if (actionIndex != 0) {
                if (Input.isKeyPressed(1)) {
                    if (actionIndex <= 4) {
                        actionIndex--;
                    }
                    Input.clearKeys();
                } else if (Input.isKeyPressed(2)) {
                    if (actionIndex >= 1) {
                        actionIndex++;
                    }
                    Input.clearKeys();
                } else if (Input.isKeyPressed(65536)) {
                    confirmed = true;
                    Input.clearKeys();
                }
            }
            selectedItem = CityIndex.getSelectedIndex(listName);
            int listResult = CityIndex.handleInput(listName, 3);
            if (CityIndex.getItemCount(listName) != 0) {
                // Moving past the last row takes focus to the left button.
                if (listResult == CityIndex.getItemCount(listName)) {
                    int lastIndex;
                    if ((lastIndex = CityIndex.getItemCount(listName) - 1) == CityIndex.getItemCount(listName) - 1) {
                        actionIndex = 1;
                    }
                } else if (listResult <= -100) {
                    actionIndex = 0;
                } else if (listResult >= 10000) {
                    actionIndex = 0;
                    confirmed = true;
                    Input.clearKeys();
                }
            }
        }
        // a page number entered in the "compage" field switches to that page
        String pageParam;
        int page;
        // A page jump needs a numeric value other than the current page, a current page already
        // set, no load running, and a page within 1..pageCount.
        if (!(pageParam = Input.getParam("compage")).equals("") && ScreenUtil.isNumeric(pageParam) && currentPage != 0
                && !pageParam.equals(new StringBuffer().append(currentPage).append("").toString()) && !loading
                && (page = ScreenUtil.parseInt(pageParam)) >= 1
                && page <= pageCount) {
            currentPage = page;
            clearAnnouncements();
            layoutScreen();
            loading = true;
            // The parameter is removed so the same jump fires only once.
            Input.removeParam("compage");
        }
        if (loading) {
            Painter.showLoading();
        }
        // The result is the focused action once confirmed, otherwise -1.
        if (confirmed || dialogState == 2) {
            if (actionIndex == 0) {
                return 0;
            }
            if (actionIndex == 1) {
                return 1;
            }
            if (actionIndex == 2) {
                return 2;
            }
            if (actionIndex == 3) {
                return 3;
            }
            if (actionIndex == 4) {
                return 4;
            }
        }
        return -1;
    }
}
