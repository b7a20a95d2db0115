package unnamed;

public final class GeneralPanel {
    private static int defaultValue = Defaults.getValue();
    private static int currentRow = 0;
    private static int buttonHeight = Painter.lineHeight(8);
    private static int buttonWidth = 40 + 2 * GeneralPanel.margin;
    private static int wideButtonWidth = 60 + 2 * GeneralPanel.margin;
    static byte mode = 0;
    private static byte activeSlot;
    public static long[] entryIds;
    private static String[] entryNames;
    private static short[] entryValues;
    private static String[] entryLabels;
    private static int[] entryFlags;
    private static int[][] entryRects;
    static int selectedIndex;
    static byte phase;
    static int cursorIndex;
    static String responseTag = "responsing";
    private static short[] buttonRect2;
    private static short[] backRect2;
    private static short[] centerRect;
    private static boolean dataReady;
    static byte panelMode = 0;
    private static byte jobType;
    private static byte filterMode;
    private static short[] buttonBounds;
    private static byte colorFlag;
    private static String detailKey;
    private static short detailX;
    private static short detailY;
    private static short detailW;
    private static boolean alreadyRegistered;
    private static long detailTime;
    private static String fiefName;
    private static String cityName;
    private static byte labelMode;
    private static short labelX;
    private static short anchorX;
    private static String eventTitle;
    private static String eventDesc = "";
    private static String hintKey;
    private static byte hintMode;
    private static short hintX;
    private static short hintY;
    private static String commandKey;
    private static int commandIndex;
    private static boolean commandDirty;
    private static int[] optionRectB;
    private static int[] leftRect;
    private static int[] closeRect2;
    private static int[] backRect3;
    private static int exchangeTextHeight;
    private static int tokenTextHeight;
    private static int descHeight;
    private static int optionIndex;
    private static String famousPanelKey = "infopanel_famousgeneral";
    private static String albumTitle = i18n.interpret(1325, "di_\u53d6\u5f97\u5c06\u9886\u753b\u518c", null);
    private static int famousRowCount;
    private static String generalInfoKey = "generanInfo";
    private static int detailState;
    private static int detailIndex;
    private static short[][] tabIcons = {{3094, 3093}, {3106, 3105}, {3102, 3101}};
    private static int generalCount;
    private static int listedCount;
    private static String[] famousNames;
    private static short[] famousAmounts;
    private static byte[] famousKinds;
    private static long[] famousExpiry;
    private static short[] fameHeader;
    private static String[] famousPressScale;
    private static short[] famousPosX;
    private static byte[] width;
    private static short[] famousPosY;
    private static short[] famousWidths;
    private static short[] famousHeights;
    private static short[] famousAlpha;
    private static short[] yy;
    private static short[] famousPress;
    private static int famousTotal;
    private static short famousPageMax = 0;
    private static short famousMaxState = 0;
    private static long[] famousEntries;
    private static String[] famousEventNames;
    private static byte[] famousRarity;
    private static byte[] famousFieldTypes;
    private static short[] famousIconFrames;
    private static String[] famousAttNames;
    private static String[] famousEventTexts;
    private static byte[] famousAttStars;
    private static String[] famousEventLabels;
    private static short[] famousAttLevels;
    private static byte[] famousRewardTypes;
    private static long[] famousRewardIds;
    private static long[] famousRewardCounts;
    private static short[] famousPushes;
    private static short[] famousStrength;
    private static short[] famousIntellect;
    private static short[] famousCommand;
    private static short[] famousSpeed;
    private static short[] famousLuck;
    private static short[] famousEventPress;
    private static short[] famousSkillIds;
    private static short[] famousSkillLevels;
    private static short[] famousSkillExp;
    private static byte famousEventMode;

    /**
     * Fills four parallel arrays that share one index, reading each row in wire order: name,
     * amount, kind, then duration. Adding or reordering a field here must match the server, or
     * every later read shifts.
     */
    private static void loadFamousList(String data) {
        long now = Clock.currentTime();
        short count;
        // The row count is a short. A negative value throws when the arrays are allocated. Zero
        // leaves empty arrays and no rows.
        famousNames = new String[count = BinaryStore.readShort(data)];
        famousAmounts = new short[count];
        famousKinds = new byte[count];
        famousExpiry = new long[count];
        famousRowCount = count;
        for (int i = 0; i < count; i++) {
            famousNames[i] = BinaryStore.readString(data);
            famousAmounts[i] = BinaryStore.readShort(data);
            famousKinds[i] = BinaryStore.readByte(data);
            // the server sends a remaining duration; store it as an absolute end time
            famousExpiry[i] = now + BinaryStore.readLong(data);
        }
    }

    /**
     * Clamped so an end time already passed reads as 0, never negative. For example, end 5000 with
     * now 7000 gives 0, and with now 3000 gives 2000.
     */
    private static long remainingMillis(long endTime) {
        long remain;
        if ((remain = endTime - Clock.currentTime()) < 0L) {
            remain = 0L;
        }
        return remain;
    }

    /**
     * A list that was never loaded counts as expired, so callers treat missing data the same as
     * stale data.
     */
    private static boolean hasExpiredFamous() {
        long now = Clock.currentTime();
        if (famousExpiry == null) {
            return true;
        }
        for (int i = 0; i < famousExpiry.length; i++) {
            // One row reaching its end time is enough. The equal case already counts as expired.
            if (now >= famousExpiry[i]) {
                return true;
            }
        }
        return false;
    }

    private static void requestCloseFamous() {
        // The close request carries a single zero byte.
        NetSender.send((short) 4728, new byte[]{0});
    }

    public static void onFamousList(String data) {
        loadFamousList(data);
        colorFlag = 42;
        setupDrawList();
    }

    private static void clearGeneralData() {
        fameHeader = null;
        famousPressScale = null;
        famousPosX = null;
        width = null;
        famousPosY = null;
        famousWidths = null;
        famousHeights = null;
        famousAlpha = null;
        yy = null;
        famousPress = null;
    }

    private static void requestGeneralFamousList(int type) {
        String req = "reqGeneralFamousList";
        // The buffer is keyed by name. It must be begun before writing, and released only after
        // toBytes has taken the packet.
        BinaryStore.beginPacket("reqGeneralFamousList");
        // The type is narrowed to a short, so values outside the short range wrap.
        BinaryStore.writeShort(req, (short) type);
        byte[] packet = BinaryStore.toBytes(req);
        BinaryStore.release(req);
        NetSender.send((short) 4720, packet);
    }

    /**
     * Field order matters: two header shorts come first, then the byte count, then the rows.
     */
    public static void parseGeneralList(String data) {
        Painter.busy = false;
        fameHeader = new short[]{BinaryStore.readShort(data), BinaryStore.readShort(data)};
        byte count;
        // The count is a byte, so at most 127 rows fit. A value read as negative throws on
        // allocation.
        famousPressScale = new String[count = BinaryStore.readByte(data)];
        famousPosX = new short[count];
        width = new byte[count];
        famousPosY = new short[count];
        famousWidths = new short[count];
        famousHeights = new short[count];
        famousAlpha = new short[count];
        yy = new short[count];
        famousPress = new short[count];
        generalCount = count;
        for (int i = 0; i < count; i++) {
            famousPressScale[i] = BinaryStore.readString(data);
            famousPosX[i] = BinaryStore.readShort(data);
            width[i] = BinaryStore.readByte(data);
            famousPosY[i] = BinaryStore.readShort(data);
            famousWidths[i] = BinaryStore.readShort(data);
            famousHeights[i] = BinaryStore.readShort(data);
            famousAlpha[i] = BinaryStore.readShort(data);
            yy[i] = BinaryStore.readShort(data);
            famousPress[i] = BinaryStore.readShort(data);
        }
        // The listed count starts equal to the full count before the item list is built.
        listedCount = generalCount;
        setupFamousItemList();
        commandDirty = false;
    }

    private static void requestFamousSearch(String name) {
        String req = "reqFamousSearch";
        BinaryStore.beginPacket("reqFamousSearch");
        BinaryStore.writeByte(req, (byte) 1);
        BinaryStore.writeString(req, name);
        byte[] packet = BinaryStore.toBytes(req);
        BinaryStore.release(req);
        NetSender.send((short) 4722, packet);
    }

    public static void parseExchangeInfo(String data) {
        Painter.busy = false;
        // Status 1 means not found. It returns before reading further, because no detail fields
        // follow in that case.
        if (BinaryStore.readByte(data) == 1) {
            DialogManager.refreshPending = true;
            String err = i18n.interpret(1331, "di_\u672a\u627e\u5230\u540d\u5c06", null);
            colorFlag = 26;
            EffectReset.show(err, (short) 0, null, null, (short) 2860, false);
            return;
        }
        String name = BinaryStore.readString(data);
        // These four values are read only to advance past them. Removing any of them shifts every
        // later field.
        BinaryStore.readByte(data);
        BinaryStore.readShort(data);
        BinaryStore.readShort(data);
        BinaryStore.readShort(data);
        // The id is read before the two counts but is stored in detailW. The order of reading and
        // the order of storing differ.
        short usedId = BinaryStore.readShort(data);
        short num = BinaryStore.readShort(data);
        short available = BinaryStore.readShort(data);
        alreadyRegistered = BinaryStore.readBoolean(data);
        detailKey = name;
        detailX = num;
        detailY = available;
        detailW = usedId;
        colorFlag = 28;
        String tex = i18n.interpret(1323, "re_\u67e5\u5c06\u4ea4\u6362",
                new String[][]{{"\u540d\u5c06", detailKey},
                {"\u6570\u91cf", new StringBuffer().append(detailX).append("").toString()}});
        String tex1 = i18n.interpret(1324, "re_\u65e0\u52c7\u58eb\u4ee4",
                new String[][]{{"\u6570\u91cf", new StringBuffer().append(detailY).append("").toString()}});
        String tex0 = new StringBuffer().append("\n").append(i18n.interpret(1325, "di_\u53d6\u5f97\u5c06\u9886\u753b\u518c", null))
                .toString();
        int closeWidth = buttonWidth;
        // With margin 5, buttonWidth is 50, so the option buttons are 90 wide.
        int optionWidth = 2 * buttonWidth - 10;
        Painter.textHeight(albumTitle, Screen.getWidth() - 10 - 2 * Painter.left - 10);
        int texHeight = Painter.textHeight(tex, Screen.getWidth() - 10 - 2 * Painter.left - 10);
        int tex1Height = Painter.textHeight(tex1, Screen.getWidth() - 10 - 2 * Painter.left - 10);
        int tex0Height = Painter.textHeight(tex0, Screen.getWidth() - 10 - 2 * Painter.left - 10);
        int textTop = Painter.top + 10 + ImageStore.getHeight(2933, 0);
        exchangeTextHeight = texHeight + Painter.lineHeight(8) + 5;
        tokenTextHeight = tex1Height + Painter.lineHeight(8) + 5;
        // Space left for the description after both text blocks, the button row and 25 px of
        // padding. For example, 300 - 60 - 40 - 20 - 25 gives 155. It grows to the text height so
        // the text still fits, which also lengthens the scroll content.
        descHeight = Painter.contentHeight - exchangeTextHeight - tokenTextHeight - buttonHeight - 25;
        if (tex0Height > descHeight) {
            descHeight = tex0Height;
        }
        // The y position sets the button's bottom edge to the end of the exchange text plus 2 px,
        // lifted by the button height and a 5 px gap.
        leftRect = new int[]{Painter.left + Painter.width - optionWidth - 10,
                (short) (textTop + 5 + exchangeTextHeight + 2 - buttonHeight - 5), (short) optionWidth,
                (short) buttonHeight};
        // keep the second button above the bottom row of buttons
        optionRectB = new int[]{Painter.left + Painter.width - optionWidth - 10,
                (short) (leftRect[1] + tokenTextHeight + 5 + buttonHeight > Painter.top + Painter.height - 5 - buttonHeight
                        ? Painter.top + Painter.height - 5 - buttonHeight - buttonHeight - 5
                        : leftRect[1] + tokenTextHeight + 5),
                (short) optionWidth, (short) buttonHeight};
        // The close button sits at the right end of the bottom row and backRect3 at the left end.
        closeRect2 = new int[]{Painter.left + Painter.width - buttonWidth - 5,
                (short) (Painter.top + Painter.height - 5 - buttonHeight), (short) closeWidth, (short) buttonHeight};
        backRect3 = new int[]{Painter.left + 5, (short) (Painter.top + Painter.height - 5 - buttonHeight),
                (short) optionWidth, (short) buttonHeight};
        optionIndex = 0;
        ProgressBarRegistry.register(famousPanelKey);
        // The visible area leaves room for the bottom button row plus 10 px.
        int viewHeight = Painter.contentHeight - buttonHeight - 10;
        short[] content = {(short) (Painter.left + 5), (short) (Painter.contentTop + 5),
                (short) (Screen.getWidth() - 10 - 2 * Painter.left), (short) viewHeight};
        ProgressBarRegistry.setBounds(famousPanelKey, content);
        // Scrolling is needed only when the three blocks together exceed the visible height.
        int totalHeight = exchangeTextHeight + tokenTextHeight + descHeight;
        ProgressBarRegistry.setContentSize(famousPanelKey, content[2], totalHeight);
    }

    private static void setSelectedTab(int index) {
        famousTotal = index;
    }

    private static void requestFamousBuy(String name, int count) {
        String req = "reqFamousBuy";
        BinaryStore.beginPacket("reqFamousBuy");
        BinaryStore.writeByte(req, (byte) 1);
        BinaryStore.writeString(req, name);
        // The count is narrowed to a byte, so counts above 127 wrap negative.
        BinaryStore.writeByte(req, (byte) count);
        byte[] packet = BinaryStore.toBytes(req);
        BinaryStore.release(req);
        NetSender.send((short) 4724, packet);
    }

    public static void onFamousBuyResult(String data) {
        Painter.busy = false;
        // Result 0 is success. -1, -2 and -4 show nothing. -3 shows the album prompt. Any other
        // nonzero value shows the generic error.
        byte result = BinaryStore.readByte(data);
        String tips = BinaryStore.readString(data);
        if (result == 0) {
            // The extra block comes before the refreshed list in the packet, so it must be read
            // first.
            ExtraDataReader.read(data);
            loadFamousList(data);
            // Only tabs 0 and 1 get a success popup. Any other tab refreshes the list silently.
            if (famousTotal == 1) {
                colorFlag = 46;
                EffectReset.show(tips, (short) 3134, null, null, (short) 3109, true);
                return;
            }
            if (famousTotal == 0) {
                colorFlag = 48;
                EffectReset.show(tips, (short) 3134, null, null, (short) 2607, true);
                return;
            }
        } else if (result != -1 && result != -2) {
            if (result == -3) {
                colorFlag = 32;
                String text;
                // The name and count come from the last parseExchangeInfo, so they hold whatever
                // was stored there, or their initial values if none ran.
                EffectReset.show(text = i18n.interpret(1321, "re_\u4ea4\u6362\u753b\u518c",
                        new String[][]{{"\u540d\u5c06", detailKey},
                        {"\u6570\u91cf", new StringBuffer().append(detailX).append("").toString()}}), (short) 3135, null,
                        null, (short) 3110, false);
                return;
            }
            if (result != -4) {
                Painter.showMessage(i18n.interpret(314, "di_\u63d0\u793a\u5176\u4ed6\u9519\u8bef", null));
            }
        }
    }

    public static void parseVisitInfo(String data) {
        Painter.busy = false;
        // Status 1 means the general was not found, and nothing else follows.
        if (BinaryStore.readByte(data) == 1) {
            Painter.showMessage(i18n.interpret(1350, "di_\u63d0\u793a\u67e5\u5c06\u4e0d\u5728", null));
            return;
        }
        BinaryStore.readString(data);
        long end;
        detailTime = end = BinaryStore.readLong(data);
        // An end time of -1 means no fief block follows. The fief and city fields then keep their
        // values from an earlier call.
        if (end != -1L) {
            String fief = BinaryStore.readString(data);
            BinaryStore.readLong(data);
            long expireTime = 0L;
            String city = BinaryStore.readString(data);
            byte terrain = BinaryStore.readByte(data);
            short soldier = BinaryStore.readShort(data);
            short mayor = BinaryStore.readShort(data);
            fiefName = fief;
            cityName = city;
            labelMode = terrain;
            labelX = soldier;
            anchorX = mayor;
        }
        String title = BinaryStore.readString(data);
        String desc = BinaryStore.readString(data);
        byte status;
        // The status picks one of three layouts. Any other value reads nothing more, and the hint
        // fields keep their earlier values.
        if ((status = BinaryStore.readByte(data)) == 0) {
            BinaryStore.readLong(data);
            String owner = BinaryStore.readString(data);
            byte buffType = BinaryStore.readByte(data);
            short soldier = BinaryStore.readShort(data);
            short mayor = BinaryStore.readShort(data);
            hintKey = owner;
            hintMode = buffType;
            hintX = soldier;
            hintY = mayor;
        } else if (status == 1) {
            BinaryStore.readLong(data);
            String text = BinaryStore.readString(data);
            BinaryStore.readLong(data);
            long expireTime = 0L;
            String lord = BinaryStore.readString(data);
            byte buffType = BinaryStore.readByte(data);
            short soldier = BinaryStore.readShort(data);
            short mayor = BinaryStore.readShort(data);
            hintKey = lord;
            hintMode = buffType;
            hintX = soldier;
            hintY = mayor;
            commandKey = text;
        } else if (status == 2) {
            // Status 2 sets no hintMode, so the value from an earlier call stays.
            BinaryStore.readLong(data);
            String text = BinaryStore.readString(data);
            short soldier = BinaryStore.readShort(data);
            short mayor = BinaryStore.readShort(data);
            hintKey = text;
            hintX = soldier;
            hintY = mayor;
        }
        eventTitle = title;
        eventDesc = desc;
        // The status is kept so drawing can tell which of the three layouts was loaded.
        commandIndex = status;
        colorFlag = 43;
        int headerHeight = ImageStore.getHeight(1876, 0);
        String[] buttonKeys = {"up", "page", "down", "return"};
        buttonBounds = new short[]{(short) (Painter.left + 5), (short) (Painter.contentTop + headerHeight + 5),
                (short) (Painter.width - 15), (short) (Painter.contentHeight - headerHeight - 10)};
        String[] tabTitles = {"\u5f52\u5c5e", "\u72b6\u6001", "\u4f4d\u7f6e"};
        MenuLoader.create(generalInfoKey);
        short[] content = {(short) Painter.left, (short) (Painter.contentTop + 60), (short) Painter.width,
                (short) (Painter.contentHeight - 80 + buttonHeight)};
        MenuLoader.setBounds(generalInfoKey, content);
        // One tab per title. tabIcons needs at least as many rows as there are titles, and only
        // the icons are passed.
        for (int i = 0; i < tabTitles.length; i++) {
            MenuLoader.addTab(generalInfoKey, tabIcons[i], null);
        }
        Button.refreshSubButtonRegion();
        ChatModule.setLayoutDirty(generalInfoKey, false);
        Button.add(buttonKeys[3], 8, 2547, 2547, "", buttonWidth);
        // The return button is placed only while this key reports no entries.
        if (ChatModule.count(generalInfoKey) == 0) {
            int buttonX = Painter.left + 5;
            int buttonY = Painter.contentTop + Painter.contentHeight - 5 - buttonHeight;
            // For example, width 250 and buttonWidth 50 give (250 - 10 - 200) / 3 = 13. The return
            // button then lands at left + 5 + 3 * 63 = left + 194.
            int gap = (Painter.width - 10 - 4 * buttonWidth) / 3;
            // the return button takes the fourth of four evenly spaced slots
            ChatModule.place(generalInfoKey, buttonKeys[3], buttonX + 3 * (buttonWidth + gap), buttonY);
        }
        detailState = 1;
        detailIndex = 0;
    }

    private static void setTradeMode(byte eventMode) {
        famousEventMode = eventMode;
    }

    private static void requestCountryFamousList(int page, int pageSize) {
        String req = "reqFamousList_Country";
        BinaryStore.beginPacket("reqFamousList_Country");
        BinaryStore.writeShort(req, (short) page);
        BinaryStore.writeShort(req, (short) 10);
        byte[] packet = BinaryStore.toBytes(req);
        BinaryStore.release(req);
        NetSender.send((short) 4721, packet);
    }

    public static void onFamousStockList(String data) {
        Painter.setBusy(false);
        byte result = BinaryStore.readByte(data);
        String tips = BinaryStore.readString(data);
        // A nonzero result shows the server's text and leaves the previous stock list in place.
        if (result != 0) {
            Painter.showMessage(tips);
            return;
        }
        parseStockList(data);
        phase = 30;
        // Mode 1 shows the page and mode 0 opens the panel. Other modes only store the list and
        // the phase.
        if (famousEventMode == 1) {
            showFamousPage();
            return;
        }
        if (famousEventMode == 0) {
            openFamousPanel();
        }
    }

    private static void parseStockList(String data) {
        famousPageMax = BinaryStore.readShort(data);
        famousMaxState = BinaryStore.readShort(data);
        byte count;
        // The count is a byte here as well, so at most 127 slots. All twenty-three arrays share
        // this index.
        famousEntries = new long[count = BinaryStore.readByte(data)];
        famousEventNames = new String[count];
        famousRarity = new byte[count];
        famousFieldTypes = new byte[count];
        famousIconFrames = new short[count];
        famousAttNames = new String[count];
        famousEventTexts = new String[count];
        famousAttStars = new byte[count];
        famousEventLabels = new String[count];
        famousAttLevels = new short[count];
        famousRewardTypes = new byte[count];
        famousRewardIds = new long[count];
        famousRewardCounts = new long[count];
        famousPushes = new short[count];
        famousStrength = new short[count];
        famousIntellect = new short[count];
        famousCommand = new short[count];
        famousSpeed = new short[count];
        famousLuck = new short[count];
        famousEventPress = new short[count];
        famousSkillIds = new short[count];
        famousSkillLevels = new short[count];
        famousSkillExp = new short[count];
        for (int i = 0; i < count; i++) {
            famousEntries[i] = BinaryStore.readLong(data);
            // -1 marks an empty slot
            if (famousEntries[i] == -1L) {
                // Empty slots get empty strings so drawing code never sees null text. Their
                // numeric fields stay 0, and no further data is read for them.
                famousEventNames[i] = "";
                famousAttNames[i] = "";
                famousEventTexts[i] = "";
                famousEventLabels[i] = "";
            } else {
                famousEventNames[i] = BinaryStore.readString(data);
                famousRarity[i] = BinaryStore.readByte(data);
                famousFieldTypes[i] = BinaryStore.readByte(data);
                famousIconFrames[i] = BinaryStore.readShort(data);
                famousAttNames[i] = BinaryStore.readString(data);
                famousEventTexts[i] = BinaryStore.readString(data);
                famousAttStars[i] = BinaryStore.readByte(data);
                famousEventLabels[i] = BinaryStore.readString(data);
                famousAttLevels[i] = BinaryStore.readShort(data);
                famousRewardTypes[i] = BinaryStore.readByte(data);
                famousRewardIds[i] = BinaryStore.readLong(data);
                famousRewardCounts[i] = BinaryStore.readLong(data);
                famousPushes[i] = BinaryStore.readShort(data);
                famousStrength[i] = BinaryStore.readShort(data);
                famousIntellect[i] = BinaryStore.readShort(data);
                famousCommand[i] = BinaryStore.readShort(data);
                famousSpeed[i] = BinaryStore.readShort(data);
                famousLuck[i] = BinaryStore.readShort(data);
                famousEventPress[i] = BinaryStore.readShort(data);
                famousSkillIds[i] = BinaryStore.readShort(data);
                famousSkillLevels[i] = BinaryStore.readShort(data);
                famousSkillExp[i] = BinaryStore.readShort(data);
            }
        }
    }

    private static void requestFamousVisit(long copyId, int pageNo, int pageSize) {
        String req = "reqFamousVisit";
        BinaryStore.beginPacket("reqFamousVisit");
        BinaryStore.writeLong(req, copyId);
        BinaryStore.writeShort(req, (short) pageNo);
        BinaryStore.writeShort(req, (short) 10);
        byte[] packet = BinaryStore.toBytes(req);
        BinaryStore.release(req);
        NetSender.send((short) 4723, packet);
    }

    public static void onFamousVisit(String data) {
        Painter.setBusy(false);
        // Unlike the other handlers, this status is an int. The stock list is read before the
        // branch, so it is replaced even when finish is 0.
        int finish = BinaryStore.readInt(data);
        String tips = BinaryStore.readString(data);
        parseStockList(data);
        if (finish == 1) {
            // The registry reads what follows the stock list, so this call must come after
            // parseStockList.
            GeneralRegistry.load(0, data);
        } else if (finish == 0) {
            // Finish 0 resets to phase 1 and shows the message without opening the panel. Any
            // value other than 0 or 1 skips the registry load but still opens the panel.
            phase = 1;
            resetPanel();
            Painter.showMessage(tips);
            return;
        }
        phase = 30;
        openFamousPanel();
        Painter.showMessage(tips);
    }
}
