package unnamed;

public final class GeneralPanel {
    private static int screenHeight = Screen.getHeight();
    private static int lineHeight = GraphicsUtil.getLineHeight();
    /**
     * Computed once at class load with integer division. A 240 pixel width gives 3 and a 480 pixel
     * width gives 6.
     */
    private static int margin = 3 * screenWidth / 240;
    /**
     * A 320 pixel height gives 3 and a 640 pixel height gives 6. The value is not refreshed after
     * load.
     */
    private static int cellHeight = 3 * screenHeight / 320;
    private static int panelWidth = 0;
    private static int panelHeight = 0;
    private static int listHeight = 0;
    static byte mode = 0;
    public static long[] generalIds;
    private static int[][] cachedRects;
    private static long[] itemIds;
    private static String[] itemNames;
    private static byte[] generalStars;
    private static short[] costValues;
    private static byte[] byteBuffer;
    private static short[][] itemStats;
    static int selectedIndex;
    static byte phase;
    static int cursorIndex;
    private static boolean busy = false;
    static String responseKey = "responsing";
    static int selectedIndex2;
    private static short[] listRect;
    private static short[] buttonRect;
    static String generalTabKey = "generalTabName";
    private static byte layout = 0;
    static byte panelMode = 0;
    private static String generalName;
    public static byte cursorStyle;
    static String emptyText = "";
    private static int expBonus;
    private static long copperRate;
    private static long endTime;
    private static long[] availableIds;
    private static long ownerId;
    private static boolean listOpen;
    private static short anchorX;
    private static int famousCommonCount;
    private static String famousInfoKey = "famousGeneralInfoCom";
    private static String famousInfoPanelKey = "infopanelFamousGeneral";
    private static int famousFlag;
    private static byte dialogMode;
    private static byte infopanelState;
    static byte dropFlag;
    private static String[] entryNames;
    private static byte[] entryLevels;
    private static short[] entryIcons;
    private static String[] famousEventNames;
    private static String[] famousEventTexts;
    private static byte[] entryStars;
    private static String[] famousEventLabels;
    private static short[] entryLevelNums;
    private static byte[] famousEventCodes;
    private static short[] famousEventW;
    private static short[] famousEventH;
    private static short[] famousEventAlpha;
    private static short[] entryValue2;
    private static short[] entryValue3;

    /**
     * Draws the detail panel for the entry at famousCommonCount. Every entry array must hold that
     * index.
     */
    private static void drawGeneralInfoPanel() {
        Hud.prepare((short) 5976);
        TitleBar.draw(famousInfoKey, famousFlag == 1, false);
        int x = Ui.contentX + 5;
        int y = Ui.contentY + Ui.getBarHeight(9) + 5;
        int width = Ui.contentWidth - 10;
        int height = Ui.contentHeight - Hud.bottomHeight - Ui.getBarHeight(9) - 15;
        Ui.drawPanel(5, x, y, width, height);
        // Header: icon, name and profession in a 60 pixel high row
        short icon;
        // The icon is centred in the 60 pixel header: a 40 pixel icon sits 10 pixels down.
        int iconWidth = Icons.getWidth(icon = entryIcons[famousCommonCount], 0);
        Icons.draw(icon, x + 10, y + (60 - Icons.getHeight(icon, 0)) / 2, 0);
        // Name and profession form two text rows centred in the header. With a 12 pixel font the
        // name starts 15 pixels down and the profession 33.
        Ui.drawString(entryNames[famousCommonCount], x + 10 + iconWidth + 10, y + (60 - 2 * Hud.fontHeight - 6) / 2, 0, 16777215);
        Ui.drawString(new StringBuffer().append("\u804c\u4e1a: ").append(GeneralStore.professionName(entryStars[famousCommonCount])).toString(), x + 10 + iconWidth + 10,
                y + (60 - 2 * Hud.fontHeight) / 2 + Hud.fontHeight + 3, 0, 16766720);
        y += 60;
        Ui.drawDivider(x + 10, y, 10, width - 20, -1, false);
        y += 8;
        String[] labels = {"\u6240\u5c5e\uff1a", "\u661f\u7ea7\uff1a", "\u5fe0\u8bda\uff1a",
                "\u6240\u5728\u57ce\u6c60\uff1a", "\u6240\u5728\u57fa\u5730\uff1a", "\u7b49\u7ea7\uff1a",
                "\u6210\u957f\uff1a", "\u6b66\u529b\uff1a", "\u667a\u529b\uff1a", "\u7edf\u5e05\uff1a",
                "\u7a81\u56f4\uff1a"};
        // values must stay in the same order and length as labels, since row i pairs labels[i]
        // with values[i].
        String[] values = {famousEventLabels[famousCommonCount], new StringBuffer().append(entryLevelNums[famousCommonCount]).append("\u661f").toString(),
                new StringBuffer().append(famousEventCodes[famousCommonCount]).append("").toString(), famousEventTexts[famousCommonCount], famousEventNames[famousCommonCount],
                new StringBuffer().append(entryLevels[famousCommonCount]).append("").toString(),
                new StringBuffer().append(famousEventW[famousCommonCount]).append("").toString(),
                new StringBuffer().append(famousEventAlpha[famousCommonCount]).append("").toString(),
                new StringBuffer().append(entryValue2[famousCommonCount]).append("").toString(),
                new StringBuffer().append(entryValue3[famousCommonCount]).append("").toString(),
                new StringBuffer().append(famousEventH[famousCommonCount]).append("").toString()};
        // Scrollable attribute list, clipped below the header
        int[] clip = GraphicsUtil.getClip();
        // The clip height leaves out the 60 pixel header and 10 pixels more, so scrolled rows
        // never draw over it.
        GraphicsUtil.setClip(x, y, width, height - 60 - 10);
        short scrollOffset = ScrollBars.getState(famousInfoPanelKey)[5];
        for (int row = 0; row < labels.length; row++) {
            Ui.drawString(labels[row], x + 10, y - scrollOffset, 0, 3381657);
            Ui.drawString(values[row], x + 10 + GraphicsUtil.stringWidth(labels[row]), y - scrollOffset, 0, 8321219);
            y += Hud.fontHeight + 3;
        }
        // The caller's clip is restored so that later drawing is not confined to the list area.
        GraphicsUtil.setClip(clip[0], clip[1], clip[2], clip[3]);
        int top = Ui.contentY + Ui.getBarHeight(9) + 5;
        // The bar starts 3 pixels below the header and is 6 pixels shorter than the clipped area.
        ScrollBars.draw(famousInfoPanelKey, x + width - 10, top + 60 + 3, height - 60 - 6);
    }

    public static void onItemUseReply(String data) {
        // The status byte and message are read first because they precede the new name in every
        // reply. The handle and name exist only when the result is 0.
        byte result = Packet.readByte2(data);
        String msg = Packet.readUtf(data);
        if (result == 0) {
            long newHandle = Packet.readLong2(data);
            String name = Packet.readUtf(data);
            int idx;
            if ((idx = GeneralStore.findIndex(0, newHandle)) >= 0) GeneralStore.setName(0, idx, name);
            Ui.redraw = false;
            loadGenerals(mode);
        } else {
            Ui.showNotice(msg, 1);
            loadGenerals(mode);
        }
    }

    static void sendGeneralItemUse(int node, long target, int tab, int slot) {
        byte[] data = null;
        String writerName = "generalItemUse";
        Packet.createWriter(writerName);
        Packet.writeLong2(writerName, target);
        // tab and slot are narrowed to short, so values above 32767 wrap.
        Packet.writeShort2(writerName, (short) tab);
        Packet.writeShort2(writerName, (short) slot);
        data = Packet.toByteArray(writerName);
        // The writer is closed only after its bytes are taken. Every call in these senders must
        // use the same writer name string.
        Packet.closeWriter(writerName);
        Connection.send((short) node, data);
    }

    public static void onAddItemReply(String data) {
        byte error = Packet.readByte2(data);
        // The inventory block sits between the status byte and the handle, so it must be consumed
        // first.
        Inventory.readData(data);
        long newHandle = 0L;
        if (error == 0) {
            int idx;
            // The handle is read from the packet even when no stored general matches it.
            if ((idx = GeneralStore.findIndex(0, Packet.readLong2(data))) >= 0) {
                GeneralStore.addByName(0, data);
            }
            Ui.redraw = false;
        } else {
            Ui.showMessage(I18n.translate(1339, "di_\u63d0\u793a\u589e\u52a0\u5931\u8d25", null));
        }
        if (GeneralMenu.countE == 1) {
            phase = 2;
        }
        loadGenerals(mode);
    }

    public static void onEquipReply(String data) {
        byte result = Packet.readByte2(data);
        Inventory.readData(data);
        if (result == 0) {
            int idx;
            if ((idx = GeneralStore.findIndex(0, Packet.readLong2(data))) >= 0) {
                // Level and stars follow the handle only when the general is known locally.
                GeneralStore.setLevel(0, idx, Packet.readShort2(data));
                GeneralStore.setStars(0, idx, Packet.readShort2(data));
            }
            Ui.redraw = false;
            loadGenerals(mode);
            busy = true;
        } else {
            Ui.drawSlots(buttonKeys, iconPairs, margin);
            Ui.showMessage(I18n.translate(1339, "di_\u63d0\u793a\u589e\u52a0\u5931\u8d25", null));
            phase = 2;
            infopanelState = 0;
            layoutPanel();
            initLayout2();
        }
    }

    public static void onPointWashReply(String data) {
        Ui.drawSlots(buttonKeys, iconPairs, margin);
        byte result = Packet.readByte2(data);
        long newHandle = 0L;
        if (result == 0) {
            GeneralStore.addByName(0, data);
            long entryDataHandle;
            // A successful wash carries an entry block, then a handle, a level byte and a count
            // int. The handle is resolved to a troop handle before level and count are set.
            TroopData.setLevel(entryDataHandle = GeneralStore.getHandle(0, GeneralStore.findIndex(0, Packet.readLong2(data))), Packet.readByte2(data));
            TroopData.setCount(entryDataHandle, Packet.readInt2(data));
            Ui.redraw = false;
        } else if (result == 2) {
            GeneralStore.removeByName(0, data);
            Ui.showMessage(I18n.translate(1340, "di_\u63d0\u793a\u83b7\u5c06\u5931\u8d25", null));
        } else {
            Ui.showMessage(I18n.translate(1341, "di_\u63d0\u793a\u6d17\u70b9\u5931\u8d25", null));
        }
        // In this reply the inventory block comes after the branch-specific fields, not before
        // them as in the other replies.
        Inventory.readData(data);
        loadGenerals(mode);
        phase = 2;
        infopanelState = 0;
        layoutPanel();
        initLayout2();
    }

    static void sendBuildQueueAdd(long svrHandle, int buildingId, int assignId, int position) {
        byte[] data = null;
        String writerName = "buildQueueAdd";
        Packet.createWriter(writerName);
        Packet.writeLong2(writerName, svrHandle);
        // buildingId and position are narrowed to a byte, so only -128 to 127 survive.
        Packet.writeByte2(writerName, (byte) buildingId);
        Packet.writeShort2(writerName, (short) assignId);
        Packet.writeByte2(writerName, (byte) position);
        data = Packet.toByteArray(writerName);
        Packet.closeWriter(writerName);
        Connection.send((short) 4639, data);
    }

    public static void onLoyaltyReply(String data) {
        // This fixed header of a status, a scope, a handle and four longs is read before any
        // branch. Coins and both treasury timers are therefore updated even when the result is 2.
        byte result = Packet.readByte2(data);
        byte scope = Packet.readByte2(data);
        long handle = Packet.readLong2(data);
        long data1 = Packet.readLong2(data);
        long newValue = Packet.readLong2(data);
        long resource = Packet.readLong2(data);
        long timestamp = Packet.readLong2(data);
        PlayerInfo.setCoins(newValue);
        Treasury.setTimerA(resource);
        Treasury.setTimerB(timestamp);
        if (result == 2) {
            Ui.showMessage(I18n.translate(1342, "di_\u63d0\u793a\u5fe0\u589e\u5931\u8d25", null));
        } else {
            // With scope 2 a count byte follows, then a handle and two shorts per general. Any
            // other scope has just two shorts for the header handle.
            if (scope == 2) {
                byte perCount = Packet.readByte2(data);
                for (int i = 0; i < perCount; i++) {
                    int idx;
                    // The handle is read even when no match is found. But the two shorts after it
                    // are read only on a match, so later entries depend on every handle being
                    // found.
                    if ((idx = GeneralStore.findIndex(0, Packet.readLong2(data))) >= 0) {
                        GeneralStore.setAttr(0, idx, Packet.readShort2(data));
                        GeneralStore.setAttr2(0, idx, Packet.readShort2(data));
                    }
                }
                Ui.showMessage("将领忠诚已全加满。");
            } else {
                int idx;
                if ((idx = GeneralStore.findIndex(0, handle)) >= 0) {
                    GeneralStore.setAttr(0, idx, Packet.readShort2(data));
                    GeneralStore.setAttr2(0, idx, Packet.readShort2(data));
                }
                Ui.redraw = false;
            }
        }
        loadGenerals(mode);
        phase = 2;
    }

    private static void sendGeneralAddPointsBulk(long target, int category, int tab, int data) {
        byte[] dataArr = null;
        String writerName = "generalAddPoint";
        Packet.createWriter(writerName);
        Packet.writeLong2(writerName, target);
        Packet.writeShort2(writerName, (short) category);
        Packet.writeShort2(writerName, (short) tab);
        Packet.writeShort2(writerName, (short) data);
        dataArr = Packet.toByteArray(writerName);
        Packet.closeWriter(writerName);
        Connection.send((short) 4640, dataArr);
    }

    public static void onAddPointReply(String data) {
        byte result;
        if ((result = Packet.readByte2(data)) == 0) {
            GeneralStore.addByName(0, data);
            Ui.redraw = false;
        } else {
            Ui.showMessage(I18n.translate(549, "di_\u63d0\u793a\u52a0\u70b9\u5931\u8d25", null));
        }
        loadGenerals(mode);
        initLayout2();
    }

    public static void onExpInfoReply(String data) {
        if (Packet.readByte2(data) == 0) {
            copperRate = Packet.readLong2(data);
            endTime = Packet.readLong2(data);
            expBonus = Packet.readInt2(data);
        }
    }

    private static void sendGeneralAddPointMixed(long target, int category, int data) {
        byte[] dataArr = null;
        String writerName = "generalAddPoint";
        Packet.createWriter(writerName);
        Packet.writeLong2(writerName, target);
        Packet.writeShort2(writerName, (short) category);
        // Unlike the bulk variant, this value is sent as a single byte.
        Packet.writeByte2(writerName, (byte) data);
        dataArr = Packet.toByteArray(writerName);
        Packet.closeWriter(writerName);
        Connection.send((short) 4642, dataArr);
    }

    public static void onTrainingReply(String data) {
        byte result = Packet.readByte2(data);
        // The byte read here picks which balance newCost replaces: 0 sets coins, any other value
        // sets treasury timer A.
        byte idx = Packet.readByte2(data);
        long handle = Packet.readLong2(data);
        int trainAmount = Packet.readInt2(data);
        long duration = Packet.readLong2(data);
        long newCost = Packet.readLong2(data);
        byte newLevel;
        // The store is updated only when this byte is 0, and that is independent of result. Result
        // alone decides whether the cancel menu opens.
        if ((newLevel = Packet.readByte2(data)) == 0) {
            int idx2;
            if ((idx2 = GeneralStore.findIndex(0, handle)) >= 0) {
                GeneralStore.setCost(0, idx2, Packet.readByte2(data));
                // The relative duration is turned into an absolute deadline. For example, a
                // current time of 1000 plus a duration of 600 stores 1600.
                GeneralStore.setTimer(0, idx2, App.getCurrentTime() + duration);
                if (idx == 0) {
                    PlayerInfo.setCoins(newCost);
                } else {
                    Treasury.setTimerA(newCost);
                }
            }
            Ui.redraw = false;
        }
        if (result == 0) {
            phase = 16;
            openTrainCancelMenu();
        } else {
            // Result codes not listed below, such as -6, show an empty message.
            String errorText = "";
            if (result == -1) {
                errorText = I18n.translate(1343, "di_\u63d0\u793a\u4f53\u529b\u4e0d\u8db3", null);
            } else if (result == -2) {
                errorText = I18n.translate(201, "di_\u63d0\u793a\u94dc\u94b1\u4e0d\u8db3", null);
            } else if (result == -3) {
                errorText = I18n.translate(2098, "di_\u9ec4\u91d1\u4e0d\u8db3", null);
            } else if (result == -4) {
                errorText = I18n.translate(300, "di_\u63d0\u793a\u5c06\u9886\u4e0d\u5728", null);
            } else if (result == -5) {
                errorText = I18n.translate(2070, "di_\u4e0d\u7a7a\u95f2", null);
            } else if (result == -7) {
                errorText = I18n.translate(1344, "di_\u63d0\u793a\u65e0\u6cd5\u7eed\u7ec3", null);
            }
            Ui.showMessage(errorText);
        }
        loadGenerals(mode);
    }

    public static void onCancelReply(String data) {
        byte result = Packet.readByte2(data);
        String msg = Packet.readUtf(data);
        // This reply carries two status bytes. The second controls the store update and the first
        // controls which notice appears.
        if (Packet.readByte2(data) == 0) {
            GeneralStore.addByName(0, data);
        } else {
            Ui.showMessage(I18n.translate(1345, "di_\u63d0\u793a\u5c06\u9886\u4e3a\u7a7a", null));
        }
        if (result == 0) {
            Ui.showNotice(msg, 1);
        } else {
            Ui.showMessage(I18n.translate(1346, "di_\u63d0\u793a\u53d6\u6d88\u5931\u8d25", null));
        }
    }

    private static void sendGeneralCancel(long targetHeroId) {
        byte[] data = null;
        String writerName = "generalAddPoint";
        Packet.createWriter(writerName);
        Packet.writeLong2(writerName, targetHeroId);
        data = Packet.toByteArray(writerName);
        Packet.closeWriter(writerName);
        Connection.send((short) 4684, data);
    }

    /**
     * Coins are updated before the result is checked, so a failed dismissal still applies the
     * returned balance.
     */
    public static void onGeneralDismissReply(String data) {
        byte result = Packet.readByte2(data);
        String msg = Packet.readUtf(data);
        long heroHandle = Packet.readLong2(data);
        PlayerInfo.setCoins(Packet.readLong2(data));
        if (result == 0) {
            BonusTable.clearBonus(heroHandle);
            GeneralStore.removeByName(0, data);
            Inventory.readData(data);
            TroopData.removeById(heroHandle);
            Ui.showNotice(msg, 1);
        } else {
            Ui.showMessage(I18n.translate(1347, "di_\u63d0\u793a\u89e3\u96c7\u5931\u8d25", null));
        }
        // An open info panel promotes dropFlag from 0 to 1, so the dismissal returns to tab 2 of
        // the general menu instead of reloading the layout.
        if (infopanelState == 1 && dropFlag == 0) dropFlag = 1;
        if (dropFlag == 1) {
            if (infopanelState == 1) {
                GeneralMenu.reset2();
                GeneralMenu.selectGeneral(GeneralView.selectedGeneralId);
                GeneralMenu.setTab(2);
                App.setState(12);
                Ui.showNotice(msg, 1);
            } else {
                GeneralMenu.mode = 0;
                loadLayout(mode);
            }
        } else {
            GeneralMenu.mode = 0;
            loadLayout(mode);
        }
    }

    private static void sendGeneralDismiss(long targetHeroId) {
        byte[] data = null;
        String writerName = "generalAddPoint";
        Packet.createWriter(writerName);
        Packet.writeLong2(writerName, targetHeroId);
        data = Packet.toByteArray(writerName);
        Packet.closeWriter(writerName);
        Connection.send((short) 4644, data);
    }

    public static void onGeneralDismissAck(String data) {
        byte result = Packet.readByte2(data);
        String msg = Packet.readUtf(data);
        long heroHandle = Packet.readLong2(data);
        PlayerInfo.setCoins(Packet.readLong2(data));
        if (result == 0) {
            // Same wire format as onGeneralDismissReply. Only the local cleanup order differs, and
            // the inventory block is still read after the store entry.
            BonusTable.clearBonus(heroHandle);
            TroopData.removeById(heroHandle);
            GeneralStore.removeByName(0, data);
            Inventory.readData(data);
            Ui.showNotice(msg, 1);
        } else {
            Ui.showMessage(I18n.translate(1347, "di_\u63d0\u793a\u89e3\u96c7\u5931\u8d25", null));
        }
        if (infopanelState == 1 && dropFlag == 0) dropFlag = 1;
        if (dropFlag == 1) {
            if (infopanelState == 1) {
                GeneralMenu.reset2();
                GeneralMenu.selectGeneral(GeneralView.selectedGeneralId);
                GeneralMenu.setTab(2);
                App.setState(12);
                Ui.showNotice(msg, 1);
            } else {
                GeneralMenu.mode = 0;
                loadLayout(mode);
            }
        } else {
            GeneralMenu.mode = 0;
            loadLayout(mode);
        }
    }

    private static void sendGeneralWithSoldier(long target, int category, int tab, int data) {
        byte[] dataArr = null;
        String writerName = "generalWithSoldier";
        Packet.createWriter(writerName);
        Packet.writeLong2(writerName, target);
        // The second field is always written as 0.
        Packet.writeByte2(writerName, (byte) 0);
        Packet.writeShort2(writerName, (short) tab);
        Packet.writeInt2(writerName, data);
        dataArr = Packet.toByteArray(writerName);
        Packet.closeWriter(writerName);
        Connection.send((short) 4646, dataArr);
    }

    public static void onSoldierAssignReply(String data) {
        // In this reply 1 means success, unlike most replies here where 0 does. The handle and
        // three shorts are read first; the second short is discarded.
        byte result = Packet.readByte2(data);
        long handle = Packet.readLong2(data);
        short iconId = Packet.readShort2(data);
        Packet.readShort2(data);
        short status = Packet.readShort2(data);
        short id = Packet.readShort2(data);
        int idx2;
        long entryDataHandle;
        // Troop owner, position and status are written whatever the result.
        TroopData.setOwner(entryDataHandle = GeneralStore.getHandle(0, idx2 = GeneralStore.findIndex(0, handle)), handle);
        TroopData.setPosition(entryDataHandle, status);
        TroopData.setStatus(entryDataHandle, id);
        if (result == 1) {
            long owner;
            int idx3 = SoldierTable.indexOf(owner = GeneralStore.getOwner(0, idx2));
            // The count is a signed byte. Each entry is a level byte followed by an int count,
            // read in pairs.
            byte count = Packet.readByte2(data);
            byte[] levels = new byte[count];
            int[] positions = new int[count];
            for (int i = 0; i < count; i++) {
                levels[i] = Packet.readByte2(data);
                positions[i] = Packet.readInt2(data);
            }
            SoldierTable.setLevels(idx3, levels);
            SoldierTable.setCounts(idx3, positions);
        }
        if (result == 1) {
            Ui.redraw = false;
            if (infopanelState == 1 && dropFlag == 0) dropFlag = 1;
            if (dropFlag == 1) {
                GeneralMenu.reset2();
                GeneralMenu.selectGeneral(GeneralStore.getOwner(0, GeneralView.selectedIndex));
                GeneralMenu.setTab(2);
                App.setState(12);
            } else {
                loadGenerals(mode);
                busy = true;
            }
        } else {
            Ui.showMessage(I18n.translate(1348, "di_\u63d0\u793a\u914d\u5175\u5931\u8d25", null));
            initLayout();
            phase = 2;
        }
    }

    static void sendGeneralDialogFlag(int slotId) {
        // Clears dialog routing on every request. A caller that wants the reply shown in the
        // dialog must call setDialogMode after this.
        dialogMode = 0;
        byte[] data = null;
        String writerName = "generalAddPoint";
        Packet.createWriter(writerName);
        Packet.writeByte2(writerName, (byte) slotId);
        data = Packet.toByteArray(writerName);
        Packet.closeWriter(writerName);
        Connection.send((short) 4635, data);
    }

    /**
     * The argument is ignored and the flag is always set to 1.
     */
    static void setDialogMode(int mode) { dialogMode = 1; }

    public static void onGeneralListReply(String data) {
        Packet.readByte2(data);
        Packet.readUtf(data);
        long delay = Packet.readLong2(data);
        PlayerInfo.setDeadline(App.getCurrentTime() + delay);
        Inventory.readData(data);
        byte ret;
        // The list count is a signed byte, so at most 127 entries arrive. All six arrays are
        // rebuilt at this length and stay parallel by index.
        itemIds = new long[ret = Packet.readByte2(data)];
        itemNames = new String[ret];
        generalStars = new byte[ret];
        costValues = new short[ret];
        byteBuffer = new byte[ret];
        itemStats = new short[ret][5];
        for (int i = 0; i < ret; i++) {
            itemIds[i] = Packet.readLong2(data);
            itemNames[i] = Packet.readUtf(data);
            generalStars[i] = Packet.readByte2(data);
            // The wire order per entry is id, name, stars, one byte kept in slot 4, cost, one
            // byte, then four shorts in slots 0 to 3. The reads must keep exactly this order.
            itemStats[i][4] = Packet.readByte2(data);
            costValues[i] = Packet.readShort2(data);
            byteBuffer[i] = Packet.readByte2(data);
            itemStats[i][0] = Packet.readShort2(data);
            itemStats[i][1] = Packet.readShort2(data);
            itemStats[i][2] = Packet.readShort2(data);
            itemStats[i][3] = Packet.readShort2(data);
        }
        Ui.redraw = false;
        // dialogMode is 1 only if setDialogMode ran after sendGeneralDialogFlag cleared it. That
        // choice decides whether this list opens inside the dialog or in the general menu.
        if (dialogMode == 1) {
            DialogState.mode = 1;
            DialogState.menuAction = 10;
        } else {
            GeneralMenu.mode = 4;
        }
        phase = 1;
        layoutItemList();
    }

    private static void sendGeneralLinkage(long srcHeroId, long dstHeroId) {
        byte[] data = null;
        String writerName = "generalWithSoldier";
        Packet.createWriter(writerName);
        Packet.writeLong2(writerName, srcHeroId);
        Packet.writeLong2(writerName, dstHeroId);
        data = Packet.toByteArray(writerName);
        Packet.closeWriter(writerName);
        Connection.send((short) 4648, data);
    }

    public static void onRecruitResult(String data) {
        byte result;
        // A successful recruit returns to the menu. Result 1 and other failures only show a
        // message and set layout to 2.
        if ((result = Packet.readByte2(data)) == 0) {
            GeneralStore.removeByName(0, data);
        }
        if (result == 0) {
            Ui.redraw = false;
            GeneralMenu.mode = 0;
            loadLayout(mode);
        } else if (result == 1) {
            Ui.showMessage(I18n.translate(1349, "di_\u63d0\u793a\u6b66\u5c06\u4e0a\u9650", null));
            layout = 2;
        } else {
            Ui.showMessage(I18n.translate(943, "di_\u63d0\u793a\u62db\u52df\u5931\u8d25", null));
            layout = 2;
        }
    }

    static void sendGeneralUseItem(long targetHeroId, int tabId) {
        byte[] data = null;
        String writerName = "reqGeneralUseItem";
        Packet.createWriter(writerName);
        Packet.writeLong2(writerName, targetHeroId);
        Packet.writeShort2(writerName, (short) tabId);
        data = Packet.toByteArray(writerName);
        Packet.closeWriter(writerName);
        Connection.send((short) 4650, data);
    }

    public static void onGeneralUnequipReply(String data) {
        // The first byte is discarded. The inventory block comes before the status that picks add
        // or remove.
        Packet.readByte2(data);
        Inventory.readData(data);
        if (Packet.readByte2(data) == 0) {
            GeneralStore.addByName(0, data);
        } else {
            GeneralStore.removeByName(0, data);
        }
        Ui.setBusy(false);
        loadGenerals(mode);
    }

    public static void onGeneralListRefresh(String data) {
        // Status 0 removes by entry block and any other value by name. Either way the id list is
        // rebuilt for ownerId.
        if (Packet.readByte2(data) == 0) {
            GeneralStore.removeEntry(data);
        } else {
            GeneralStore.removeByName(0, data);
        }
        availableIds = GeneralStore.listIds(ownerId);
    }

    public static void sendGeneralEquipCtrl(long targetHeroId, long heroId, int equipSlot) {
        // The slot is stored before sending, so it stays available after the request goes out.
        cursorIndex = equipSlot;
        byte[] data = null;
        String w;
        Packet.createWriter(w = "reqGeneralEquipCtrl");
        Packet.writeLong2(w, targetHeroId);
        Packet.writeLong2(w, heroId);
        Packet.writeByte2(w, (byte) equipSlot);
        data = Packet.toByteArray(w);
        Packet.closeWriter(w);
        Connection.send((short) 4690, data);
    }

    static void setPendingFlag(byte flag) { infopanelState = flag; }

    public static void onGeneralEquipReply(String data) {
        boolean success = Packet.readBoolean2(data);
        String msg = Packet.readUtf(data);
        // Status 0 replaces the entry: the old one is removed, then the new block is added.
        if (Packet.readByte2(data) == 0) {
            GeneralStore.removeEntry(data);
            GeneralStore.addByName(0, data);
        } else {
            GeneralStore.removeByName(0, data);
        }
        Inventory.readData(data);
        TroopData.removeEntry(data);
        // Recomputed on every reply, so the id list matches the store whether the equip succeeded
        // or failed.
        availableIds = GeneralStore.listIds(ownerId);
        if (success) {
            if (dropFlag == 1) {
                // The view reset below needs generalIds, so they are loaded in mode 1 if nothing
                // has been loaded yet.
                if (generalIds == null) loadGenerals((byte) 1);
                Ui.setBusy(false);
                GeneralView.reset();
                GeneralView.nextMode = 6;
                GeneralView.applyText(msg);
            } else if (dropFlag == 0) {
                Ui.showNotice(msg, 1);
                Ui.setBusy(true);
            }
        } else {
            if (dropFlag == 1) {
                GeneralView.nextMode = 8;
                Ui.showNotice(msg, 1);
                Ui.setBusy(true);
            } else if (dropFlag == 0) {
                Ui.showMessage(msg);
                Ui.setBusy(true);
            }
        }
    }

    private static void sendGeneralEquipLevelup(long targetHeroId, long heroId, int itemId) {
        byte[] data = null;
        String w;
        Packet.createWriter(w = "reqGeneralEquipLevelup");
        Packet.writeLong2(w, targetHeroId);
        Packet.writeLong2(w, heroId);
        Packet.writeByte2(w, (byte) itemId);
        data = Packet.toByteArray(w);
        Packet.closeWriter(w);
        Connection.send((short) 4692, data);
    }

    public static void onGeneralLevelupReply(String data) {
        boolean success = Packet.readBoolean2(data);
        String msg = Packet.readUtf(data);
        byte result;
        // Result 0 replaces the entry, 1 removes it, and any other value leaves the store
        // unchanged.
        if ((result = Packet.readByte2(data)) == 0) {
            GeneralStore.removeEntry(data);
            GeneralStore.addByName(0, data);
        } else if (result == 1) {
            GeneralStore.removeByName(0, data);
        }
        Inventory.readData(data);
        availableIds = GeneralStore.listIds(ownerId);
        Ui.showNotice(msg, 1);
        // The share prompt appears only on success, and only when the marker text occurs after the
        // first character of the message.
        if (success && msg.indexOf("强化等级→20") > 0) {
            ShareHelper.show(ShareHelper.shareMail);
        }
    }

    public static void onSlotReply(String data) {
        // Status 1 removes the entry. Any other value only clears its pending state.
        if (Packet.readByte2(data) == 1) {
            GeneralStore.removeByName(0, data);
        } else {
            GeneralStore.clearPending(data);
        }
        refreshSkillTab();
        listOpen = false;
    }

    public static void onSlotChangeReply(String data) {
        Packet.readByte2(data);
        String msg = Packet.readUtf(data);
        // Status 1 removes the entry. Otherwise the entry is added and its pending state cleared
        // before the inventory block is read.
        if (Packet.readByte2(data) == 1) {
            GeneralStore.removeByName(0, data);
        } else {
            GeneralStore.addByName(0, data);
            GeneralStore.clearPending(data);
        }
        Inventory.readData(data);
        Ui.showNotice(msg, 1);
        refreshSkillTab();
        showSkillBookMenu();
    }
}
