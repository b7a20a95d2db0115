package unnamed;

public final class GeneralPanel {

    /**
     * Static initializers run in textual order, so the screen size must be read before the
     * paddings, and the paddings before the button sizes below. Reordering these lines would use
     * zeros.
     */
    private static int screenWidth = ScreenInfo.getWidth();
    private static int screenHeight = ScreenInfo.getHeight();
    private static int lineHeight = ConfigLoader.getLineHeight();
    /**
     * Padding scales against a 240x320 reference. It is 3 px at 240 wide and 6 px at 480 wide.
     * Integer division truncates, so a width of 300 still gives 3.
     */
    private static int paddingX = 3 * screenWidth / 240;
    private static int paddingY = 3 * screenHeight / 320;
    private static int panelWidth = 0;
    private static int panelHeight = 0;
    private static int buttonHeight = Painter.scaled(8);
    /**
     * At 240 wide this is 40 + 2 * 3 = 46, and rowHeight is 60 + 6 = 66.
     */
    private static int buttonWidth = 40 + 2 * paddingX;
    private static int rowHeight = 60 + 2 * paddingX;
    private static short fontId = 2126;

    static int selectedIndex;
    static long lastTick;

    static byte phase;

    // ── 逻辑状态 ──
    static int selectedIndex2;
    private static int hoverIndex;
    private static int busyState;

    static byte panelMode = 0;

    public static long generalId;
    private static byte faction;

    /** 俘虏界面状态: 0=俘虏列表, 2=营救付费选择, 3=放弃确认, 4=劝降付费选择, 5=释放确认。 */
    public static byte cursorStyle;

    private static byte activeSlot;

    private static byte infopanelState;

    static byte mode;

    private static byte active;

    public static long[] generalIds;

    private static long[] itemIds;

    private static short panelX;
    private static short nextIndex;
    private static short minIndex;
    private static short maxIndex;
    private static String pageTitle;
    private static int actionIndex;
    private static int layoutStyle;

    /**
     * Each row is a pair of icon ids handed to one tab label. The row count is the tab count
     * unless mode is 2.
     */
    private static short[][] iconIds = {{2267, 2261}, {2268, 2262}, {2269, 2263}, {2270, 2264}, {8114, 8115}};

    // ── 缓存坐标 ──

    private static short[] panelRect;
    private static short[] buttonStates;
    private static short[] contentRect;
    private static short[] backButtonRect;
    private static short[] buttonWidths;
    private static short[] attackRect;
    private static short[] buttonAlpha;
    private static short[] buttonFlags;
    private static short[] buttonHover;

    private static int rowCount;
    private static long lastRefresh;

    private static boolean awaitingConfirm;
    private static boolean confirmSent;

    private static short anchorX;
    
    // ── 命令弹窗 ──
    static String responseKey;
    static String generalTabKey;
    private static String[] popupKeys;


    /**
     * Drives the prisoner screen as a state machine on cursorStyle. It returns 0 when the screen
     * should close and -1 to stay open for another frame.
     */
    public static int runPrisonStep() {
        int idx3 = GeneralRegistry.findIndex(faction, generalId);
        // If the general is no longer in the registry, every state is abandoned and the screen
        // closes.
        if (idx3 < 0) {
            Painter.showDialog(I18n.translate(2076, "di_\u5c06\u9886\u4e0d\u5b58\u5728", null));
            return 0;
        }
        if (cursorStyle == 0) {
            // ── 俘虏候选列表 ──
            if (Painter.busy) {
                // While a blocking dialog is up, list input is ignored. The busy flag clears only
                // when the dialog reports result 0.
                if (Painter.dialogResult() == 0) {
                    Painter.setBusy(false);
                }
                return -1;
            }
            String key = "GeneralPrison";
            // The second argument is 3 while active is 0 and 2 otherwise. Result 2, or state
            // element 3 reaching element 7, switches to active 1; keys are cleared only for result
            // 2.
            int state = ProgressBarRegistry.handleInput(key, active == 0 ? 3 : 2);
            if (state == 2 || ProgressBarRegistry.getState(key)[3] >= ProgressBarRegistry.getState(key)[7]) {
                active = 1;
                if (state == 2) Input.clearKeys();
            }
            // These two keys jump the selection to the first and the last entry.
            if (Input.isPressed(131072)) {
                Painter.clearDialog();
                ChatModule.setState(key, 0);
                Input.consumeKey();
            } else if (Input.isPressed(262144)) {
                Painter.clearDialog();
                ChatModule.setState(key, ChatModule.getCount(key) - 1);
                Input.consumeKey();
            }
            // Only while active is 1 with choice 0 does key mask 1 drop back to active 0.
            if (active == 1 && ChatModule.getChoice(key) == 0) {
                if (Input.isPressed(1)) {
                    active = 0;
                    Input.consumeKey();
                }
            }
            // A value ending in "2" is taken as a confirmed pick. The last character is stripped
            // to get the option key.
            String result = ChatModule.getValue(key, active == 1 ? 3 : 2);
            if (result.endsWith("2")) {
                String[] options = {"GeneralPrison_rescue", "GeneralPrison_giveup", "GeneralPrison_return", "GeneralPrison_purchase", "GeneralPrison_rescue_relieve"};
                String cmd = result.substring(0, result.length() - 1);
                int target = GeneralRegistry.findIndex(faction, generalId);
                if (cmd.equals(options[0])) {
                    // A positive heal time blocks the request. The remaining time is shown in
                    // whole seconds, so 90500 ms shows as 90 s. Setting busy makes later frames
                    // wait in the branch above.
                    if (GeneralRegistry.healMs(target) > 0) {
                        Painter.showDialog(new StringBuffer().append(I18n.translate(1230, "di_\u518d\u6b21\u8425\u6551", null)).append(Painter.formatTime((long)(GeneralRegistry.healMs(target) / 1000))).toString(), 1);
                        Painter.setBusy(true);
                    } else {
                        Network.sendTransfer(1, generalId);
                        Painter.showMessage(I18n.translate(1231, "di_\u8054\u7f51\u8425\u6551\u6d88\u8017", null));
                    }
                } else if (cmd.equals(options[1])) {
                    Painter.showDialog(new StringBuffer().append(I18n.translate(1232, "di_\u653e\u5f03\u88ab\u4fd8", null)).append(GeneralRegistry.getName(faction, target)).toString(), 0);
                    // State 3 sends the request only when dialog result is 0. Result 1 cancels,
                    // and both results return to the list.
                    cursorStyle = 3;
                } else if (cmd.equals(options[2])) {
                    ChatModule.setActive(key, true);
                    return 0;
                } else if (cmd.equals(options[3])) {
                    // The request is refused when the general count equals the value from
                    // GameState.getStageId().
                    if (GeneralRegistry.listGenerals(lastTick, 0).length == GameState.getStageId()) {
                        Painter.showDialog(I18n.translate(1233, "di_\u63d0\u793a\u5c06\u9886\u4e0a\u9650", null), 1);
                        Painter.setBusy(true);
                    } else if (GeneralRegistry.prisonMs(target) > 0) {
                        Painter.showDialog(new StringBuffer().append(I18n.translate(1234, "di_\u518d\u6b21\u529d\u964d", null)).append(Painter.formatTime((long)(GeneralRegistry.prisonMs(target) / 1000))).toString(), 1);
                        Painter.setBusy(true);
                    } else {
                        Network.sendTransfer(0, generalId);
                        Painter.showMessage(I18n.translate(1235, "di_\u8054\u7f51\u529d\u964d\u6d88\u8017", null));
                    }
                } else if (cmd.equals(options[4])) {
                    // The placeholder "将领名" in the translated text is replaced by the general's
                    // name.
                    Painter.showDialog(I18n.translate(2163, "re_\u653e\u5f03\u4fd8\u864f", new String[][]{{"将领名", new StringBuffer().append(GeneralRegistry.getName(faction, target)).append("").toString()}}), 0);
                    cursorStyle = 5;
                }
            }
        } else if (cursorStyle == 2) {
            // The cost checks use a strict greater-than, so a balance equal to the cost is enough.
            // On success the state is left unchanged. The last argument is 0 for copper and 1 for
            // gold.
            int popup = pollResumeChoice();
            if (popup == 0) {
                cursorStyle = 0;
            } else if (popup == 1) {
                if (Network.costCopper > GameState.getCoins()) {
                    cursorStyle = 0;
                    Painter.showDialog(I18n.translate(201, "di_\u63d0\u793a\u94dc\u94b1\u4e0d\u8db3", null));
                } else {
                    Network.sendTransfer(4664, lastTick, generalId, 0);
                    Painter.showMessage(I18n.translate(1226, "di_\u8054\u7f51\u8425\u6551\u4fd8\u864f", null));
                }
            } else if (popup == 2) {
                if (Network.costGold > TimerSettings.getGold()) {
                    cursorStyle = 0;
                    Painter.showDialog(I18n.translate(2098, "di_\u9ec4\u91d1\u4e0d\u8db3", null));
                } else {
                    Network.sendTransfer(4664, lastTick, generalId, 1);
                    Painter.showMessage(I18n.translate(1226, "di_\u8054\u7f51\u8425\u6551\u4fd8\u864f", null));
                }
            }
        } else if (cursorStyle == 3) {
            int dialogResult = Painter.dialogResult();
            if (dialogResult == 0) {
                Network.sendTransfer(4667, lastTick, generalId, 0);
                Painter.showMessage(I18n.translate(1227, "di_\u8054\u7f51\u653e\u5f03\u5c06\u9886", null));
                cursorStyle = 0;
            } else if (dialogResult == 1) {
                cursorStyle = 0;
            }
        } else if (cursorStyle == 4) {
            int popup = pollResumeChoice();
            if (popup == 0) {
                cursorStyle = 0;
            } else if (popup == 1) {
                if (Network.costCopper > GameState.getCoins()) {
                    cursorStyle = 0;
                    Painter.showDialog(I18n.translate(201, "di_\u63d0\u793a\u94dc\u94b1\u4e0d\u8db3", null));
                } else {
                    Network.sendTransfer(4660, lastTick, generalId, 0);
                    Painter.showMessage(I18n.translate(1228, "di_\u8054\u7f51\u529d\u964d\u4fd8\u864f", null));
                }
            } else if (popup == 2) {
                if (Network.costGold > TimerSettings.getGold()) {
                    cursorStyle = 0;
                    Painter.showDialog(I18n.translate(2098, "di_\u9ec4\u91d1\u4e0d\u8db3", null));
                } else {
                    Network.sendTransfer(4660, lastTick, generalId, 1);
                    Painter.showMessage(I18n.translate(1228, "di_\u8054\u7f51\u529d\u964d\u4fd8\u864f", null));
                }
            }
        } else if (cursorStyle == 5) {
            int dialogResult = Painter.dialogResult();
            if (dialogResult == 0) {
                Network.sendTransfer(4662, lastTick, generalId, 0);
                Painter.showMessage(I18n.translate(1229, "di_\u8054\u7f51\u91ca\u653e\u4fd8\u864f", null));
                cursorStyle = 0;
            } else if (dialogResult == 1) {
                cursorStyle = 0;
            }
        }
        return -1;
    }

    /**
     * Only state 0 draws its own content. The payment states share one dialog, and the confirm
     * states draw the pending dialog.
     */
    public static void drawPrisonPanel() {
        if (cursorStyle == 0) {
            if (faction == 0) {
                DialogManager.setBackground((short) 3296);
            } else {
                DialogManager.setBackground((short) 3289);
            }
            Painter.drawPanel(5, Painter.x + 5, Painter.y + 5, panelWidth, panelHeight);
            ChatModule.drawBar("GeneralPrison", true, false);
            int baseX = Painter.x + 10;
            int baseY = Painter.y + 10;
            ProgressBarRegistry.draw("GeneralPrison", baseX + panelWidth - 10, baseY, panelHeight - 6);
            int p3 = 0;
            int p4 = 0;
            int p5 = panelWidth;
            int p6 = panelHeight - 10;
            // The clip saved here is restored after the stat rows. No return may be added between
            // the two, or later drawing stays clipped.
            int[] savedClip = ConfigLoader.saveClip();
            ConfigLoader.setClip(baseX + p3, baseY + p4 - 3, p5, p6);
            baseX += p3;
            // Content is shifted up by the bar's scroll offset, and the clip hides what scrolls
            // out.
            baseY += p4 - ProgressBarRegistry.getState("GeneralPrison")[5];
            int idx2 = GeneralRegistry.findIndex(faction, generalId);
            short iconId = Painter.iconFor(GeneralRegistry.portraitId(faction, idx2), 0);
            int iconH = Fonts.measureH(iconId, 0);
            int iconW = Fonts.measureW(iconId, 0);
            // The portrait is centred in a band three lines tall. With lineHeight 16 and an icon
            // 40 high, it is drawn (48 - 40) / 2 = 4 px down.
            Fonts.drawIcon(iconId, baseX, baseY + ((3 * lineHeight) - iconH) / 2, 0);
            // 头像右侧的文字列
            int textX = baseX + iconW + 5;
            String label1 = new StringBuffer().append(I18n.translate(1984, "di_\u6807\u9898\u5c01\u5730", null)).append(":").toString();
            String label2 = new StringBuffer().append(I18n.translate(2171, "di_\u6240\u5728\u57ce", null)).append(":").toString();
            String expLabel = I18n.translate(1236, "di_\u7ecf\u9a8c", null);
            String loyalLabel = I18n.translate(1237, "di_\u5fe0\u8bda\u5ea6", null);
            String growthLabel = I18n.translate(1238, "di_\u6210\u957f\u503c", null);
            String statForce = new StringBuffer().append(I18n.translate(1221, "di_\u6b66\u529b", null)).append(":").toString();
            String statInt = new StringBuffer().append(I18n.translate(1222, "di_\u667a\u529b", null)).append(":").toString();
            String statLead = new StringBuffer().append(I18n.translate(1223, "di_\u7edf\u5e05", null)).append(":").toString();
            String persuadedLabel = I18n.translate(1239, "di_\u88ab\u529d\u6b21\u6570", null);
            String rescueCountLabel = I18n.translate(1240, "di_\u8425\u6551\u6b21\u6570", null);
            String rescueLeftLabel = I18n.translate(1241, "di_\u8425\u6551\u5269\u4f59", null);
            String persuadeCountLabel = I18n.translate(1244, "di_\u529d\u964d\u6b21\u6570", null);
            String label6 = I18n.translate(1242, "di_\u5c06\u9886\u541b\u4e3b", null);
            String label7 = I18n.translate(1243, "di_\u529d\u964d\u5269\u4f59", null);
            String label8 = I18n.translate(1245, "di_\u88ab\u6551\u6b21\u6570", null);
            String nameLine = new StringBuffer().append(GeneralRegistry.getName(faction, idx2)).append("(").append(I18n.translate(2267, "re_\u7b49\u7ea7", new String[][]{{"等级", new StringBuffer().append("").append(GeneralRegistry.level(faction, idx2)).toString()}})).append(GeneralRegistry.rankName(faction, idx2)).append(")").toString();
            Painter.drawText(nameLine, textX, baseY, 0, 8321219);
            baseY += lineHeight;
            int buildLevel = BuildingData.getLevel(selectedIndex);
            if (faction == 0) {
                Painter.drawText(new StringBuffer().append(label1).append(GeneralRegistry.fiefName(generalId)).toString(), textX, baseY, 0, 6280918);
            } else {
                String buildLabel = new StringBuffer().append(label1).append(BuildingData.getBuildName(selectedIndex)).append("(").append(I18n.translate(2267, "re_\u7b49\u7ea7", new String[][]{{"等级", new StringBuffer().append("").append(buildLevel).toString()}})).append(")").toString();
                Painter.drawText(buildLabel, textX, baseY, 0, 6280918);
            }
            long buildingId = BuildingData.getBuildCode(selectedIndex);
            String buildingName = ShopLoader.cityName(buildingId);
            // Only the first character of the region name is shown. An empty name throws here.
            String regionName = ShopLoader.regionName(ShopLoader.regionCode(buildingId)).substring(0, 1);
            baseY += lineHeight;
            if (faction == 0) {
                Painter.drawText(new StringBuffer().append(label2).append(GeneralRegistry.seatName(generalId)).append("(").append(regionName).append(",").append(GeneralRegistry.coords(generalId)[0]).append(",").append(GeneralRegistry.coords(generalId)[1]).append(")").toString(), textX, baseY, 0, 6280918);
            } else {
                Painter.drawText(new StringBuffer().append(label2).append(buildingName).append("(").append(regionName).append(" ").append(ShopLoader.coordX(buildingId)).append(",").append(ShopLoader.coordY(buildingId)).append(")").toString(), textX, baseY, 0, 6280918);
            }
            baseY += lineHeight;
            Fonts.drawIcon(2524, baseX, baseY, 0);
            baseY = baseY + Fonts.measureH(2524, 0);
            String[] stats;
            String[] values;
            if (faction == 0) {
                long healMs = GeneralRegistry.healMs(idx2) / 1000;
                // The last two rows pair a label with an empty value, then an empty label with the
                // formatted time. Both rows are dropped when no time remains, leaving 8 of 10
                // rows.
                stats = new String[]{expLabel, loyalLabel, growthLabel, statForce, statInt, statLead, persuadedLabel, rescueCountLabel, rescueLeftLabel, ""};
                values = new String[]{new StringBuffer().append(GeneralRegistry.expCur(0, idx2)).append("/").append(GeneralRegistry.expMax(0, idx2)).toString(), new StringBuffer().append(GeneralRegistry.loyalCur(0, idx2)).append("/").append(GeneralRegistry.loyalMax(0, idx2)).toString(), new StringBuffer().append(GeneralRegistry.growth(0, idx2)).append("").toString(), new StringBuffer().append(GeneralRegistry.force(0, idx2)).append("").toString(), new StringBuffer().append(GeneralRegistry.intel(0, idx2)).append("").toString(), new StringBuffer().append(GeneralRegistry.lead(0, idx2)).append("").toString(), new StringBuffer().append(GeneralRegistry.persuaded(0, idx2)).append("").toString(), new StringBuffer().append(GeneralRegistry.healed(0, idx2)).append("").toString(), "", Painter.formatTime(healMs)};
                int rows = stats.length - (healMs > 0 ? 0 : 2);
                for (int i = 0; i < rows; i++) {
                    // Each value starts right where its label's measured width ends.
                    Painter.drawText(stats[i], baseX, baseY + i * ConfigLoader.getLineHeight(), 0, 3381657);
                    Painter.drawText(values[i], ConfigLoader.textWidth(stats[i]) + baseX, baseY + i * ConfigLoader.getLineHeight(), 0, 8321219);
                }
            } else {
                long healMs = GeneralRegistry.prisonMs(idx2) / 1000;
                String title = GeneralRegistry.title(idx2);
                // An empty title is replaced with a translated placeholder.
                if (title.equals("")) {
                    title = I18n.translate(2043, "di_\u6807\u9898\u65e0", null);
                }
                stats = new String[]{label6, expLabel, loyalLabel, growthLabel, statForce, statInt, statLead, persuadeCountLabel, label8, label7, ""};
                values = new String[]{title, new StringBuffer().append(GeneralRegistry.expCur(1, idx2)).append("/").append(GeneralRegistry.expMax(1, idx2)).toString(), new StringBuffer().append(GeneralRegistry.loyalCur(1, idx2)).append("/").append(GeneralRegistry.loyalMax(1, idx2)).toString(), new StringBuffer().append(GeneralRegistry.growth(1, idx2)).append("").toString(), new StringBuffer().append(GeneralRegistry.force(1, idx2)).append("").toString(), new StringBuffer().append(GeneralRegistry.intel(1, idx2)).append("").toString(), new StringBuffer().append(GeneralRegistry.lead(1, idx2)).append("").toString(), new StringBuffer().append(GeneralRegistry.persuaded(1, idx2)).append("").toString(), new StringBuffer().append(GeneralRegistry.healed(1, idx2)).append("").toString(), "", Painter.formatTime(healMs)};
                // As above, 11 rows drop to 9 when no time remains.
                int rows = stats.length - (healMs > 0 ? 0 : 2);
                for (int i = 0; i < rows; i++) {
                    Painter.drawText(stats[i], baseX, baseY + i * ConfigLoader.getLineHeight(), 0, 3381657);
                    Painter.drawText(values[i], ConfigLoader.textWidth(stats[i]) + baseX, baseY + i * ConfigLoader.getLineHeight(), 0, 8321219);
                }
            }
            ConfigLoader.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        } else if (cursorStyle == 2) {
            drawResumeDialog();
        } else if (cursorStyle == 3) {
            Painter.drawDialogs();
        } else if (cursorStyle == 4) {
            drawResumeDialog();
        } else if (cursorStyle == 5) {
            Painter.drawDialogs();
        }
    }


    // ── 付费方式对话 ──

    /**
     * 布置付费方式对话框（黄金/铜钱/返回）。
     */
    public static void showResumePanel(String msg) {
        // The dialog width is four fifths of the painter width, so 240 gives 192. It must hold two
        // rowHeight buttons plus the return button. With 66 and 46 that is a floor of 178, and 188
        // is used when the width falls below it.
        maxIndex = (short) ((Painter.width << 2) / 5);
        if (maxIndex < (rowHeight << 1) + buttonWidth) {
            maxIndex = (short) ((rowHeight << 1) + buttonWidth + 10);
        }
        pageTitle = msg;
        // The height is a 10 px top margin, plus the wrapped text at width minus 15, plus 15, plus
        // the button row. It is never less than half the painter width.
        minIndex = (short) (10 + Painter.textWrapHeight(msg, maxIndex - 15) + 15 + buttonHeight);
        if (minIndex < Painter.width / 2) {
            minIndex = (short) (Painter.width / 2);
        }
        // The dialog is centred on the screen, not inside the painter area.
        panelX = (short) ((screenWidth - maxIndex) / 2);
        nextIndex = (short) ((screenHeight - minIndex) / 2);

        String popupKey = "resumutype";
        String[] options = new String[]{"resumutype_gold", "resumutype_coin", "resumutype_return"};
        ChatModule.setActive(popupKey, true);
        Button.addButton(options[0], 8, 3217, 3217, "", rowHeight);
        Button.addButton(options[1], 8, 3218, 3218, "", rowHeight);
        Button.addButton(options[2], 8, 2547, 2547, "\u8FD4\u56DE", buttonWidth);
        // Positions are set only while selection state is 0. The coin button goes left, the gold
        // button next to it, and return is right-aligned. With width 192 the gap is (192 - 132 -
        // 46 - 10) / 2 = 2.
        if (ChatModule.getState(popupKey) == 0) {
            int bottomY = nextIndex + minIndex - 5 - buttonHeight;
            int spacing = (maxIndex - (rowHeight << 1) - buttonWidth - 10) / 2;
            ChatModule.setPosition(popupKey, options[1], panelX + 5, bottomY);
            ChatModule.setPosition(popupKey, options[0], panelX + 5 + spacing + rowHeight, bottomY);
            ChatModule.setPosition(popupKey, options[2], panelX + maxIndex - 5 - buttonWidth, bottomY);
        }
    }

    /**
     * 轮询付费方式选择。返回 0=返回候选, 1=铜钱, 2=黄金, -1=未变。
     */
    private static int pollResumeChoice() {
        // The value is read before the jump key is handled, so a jump takes effect on the next
        // poll. Choice 0 maps to 1, choice 1 to 2, and choice 2 re-arms the popup and returns 0.
        String popupKey = "resumutype";
        String choice = ChatModule.getValue("resumutype", 3);
        if (Input.isPressed(262144)) {
            Painter.clearDialog();
            ChatModule.setState(popupKey, ChatModule.getCount(popupKey) - 1);
            Input.consumeKey();
        }
        if (choice.endsWith("2")) {
            byte col = ChatModule.getChoice(popupKey);
            if (col == 0) return 1;
            if (col == 1) return 2;
            if (col == 2) {
                ChatModule.setActive(popupKey, true);
                return 0;
            }
        }
        return -1;
    }

    /**
     * 绘制付费方式对话框。
     */
    private static void drawResumeDialog() {
        Painter.drawPanel(4, panelX, nextIndex, maxIndex, minIndex);
        // The inner panel is inset 5 px and leaves room for the button row at the bottom.
        Painter.drawPanel(5, panelX + 5, nextIndex + 5, maxIndex - 10, minIndex - 15 - buttonHeight);
        ChatModule.drawBar("resumutype", true, true);
        int p3 = panelX + 10;
        int p4 = nextIndex + 10;
        int p5 = panelX + 10;
        int p6 = nextIndex + 10;
        int p7 = maxIndex - 20;
        // The text area is inset 10 px on each side, so it is 20 px narrower and 25 + buttonHeight
        // px shorter than the dialog.
        int p8 = minIndex - 25 - buttonHeight;
        ConfigLoader.setColor(8321219);
        ConfigLoader.drawWrapped(pageTitle, p5, p6, p3, p4, p7, p8);
    }

    // ── 命令弹窗 ──

    /**
     * 轮询命令弹窗选择。返回 0=已处理, -1=未选择或需继续。
     */
    private static int handleCommandChoice() {
        // As in the payment poll, the value is read before the jump key moves the selection.
        String choice = ChatModule.getValue(popupKeys[0], 3);
        if (Input.isPressed(262144)) {
            Painter.clearDialog();
            ChatModule.setState(popupKeys[0], ChatModule.getCount(popupKeys[0]) - 1);
            Input.consumeKey();
        }
        if (choice.endsWith("2")) {
            String cmd = choice.substring(0, choice.length() - 1);
            if (cmd.equals(buttonKeys[0])) {
                DialogManager.needsRedraw = true;
                phase = 2;
                infopanelState = 0;
                layoutPanel();
            } else if (cmd.equals(buttonKeys[1])) {
                // Busy state 9 blocks this action, and no request is sent.
                if (busyState == 9) {
                    Painter.showDialog(I18n.translate(2297, "di_\u63d0\u793a\u7b49\u5f85\u89e3\u96c7", null));
                    return 0;
                }
                int idx = GeneralRegistry.findIndex(activeSlot, generalIds[selectedIndex2]);
                long hp = GeneralRegistry.hp(activeSlot, idx);
                long maxHp = GeneralRegistry.maxHp(activeSlot, idx);
                // At full hp, only a dialog is shown and no request goes out.
                if (hp >= maxHp) {
                    Painter.showDialog(I18n.translate(1268, "di_\u63d0\u793a\u4f53\u529b\u5df2\u6ee1", null));
                    return 0;
                }
                DialogManager.needsRedraw = true;
                phase = 12;
                Network.sendRequest(5, 4632);
                DialogManager.needsRedraw = true;
            } else if (cmd.equals(buttonKeys[2])) {
                phase = 2;
                infopanelState = 0;
                layoutPanel();
                DialogManager.needsRedraw = true;
                refreshLabel(2);
            } else if (cmd.equals(buttonKeys[3])) {
                int genIdx = GeneralRegistry.findIndex(activeSlot, generalIds[selectedIndex2]);
                rowCount = UnitIndex.unitId(GeneralRegistry.unitKey(activeSlot, genIdx));
                lastRefresh = UnitIndex.unitRes(GeneralRegistry.unitKey(activeSlot, genIdx));
                int maxCount = GeneralRegistry.soldiers(activeSlot, genIdx);
                int maxPerTroop = BuildingData.recruitCap(selectedIndex, rowCount);
                // The troop count is capped at lastRefresh plus the recruit cap. 500 soldiers with
                // 100 and 300 becomes 400.
                if (maxCount > lastRefresh + maxPerTroop) {
                    maxCount = (int)(lastRefresh + maxPerTroop);
                }
                // A negative unit id, or a cap of zero or less, shows a dialog instead of sending.
                if (rowCount < 0) {
                    Painter.showDialog(I18n.translate(1297, "di_\u63d0\u793a\u5148\u914d\u5175", null));
                } else if (maxPerTroop <= 0) {
                    Painter.showDialog(I18n.translate(1246, "di_\u63d0\u793a\u65e0\u53ef\u8c03\u5175", null));
                } else {
                    sendGeneralWithSoldier(generalIds[selectedIndex2], 0, rowCount, maxCount);
                    Painter.showMessage(I18n.translate(1247, "di_\u8054\u7f51\u8865\u6ee1\u5175\u529b", null));
                }
                return 0;
            } else if (cmd.equals(buttonKeys[4])) {
                return 0;
            } else if (cmd.equals(buttonKeys[20])) {
                // Unlike the recall branch, this one falls through and returns -1.
                Painter.showMessage(I18n.translate(1194, "di_\u8054\u7f51\u62db\u52df\u5c06\u9886", null));
                sendGeneralLinkage(lastTick, itemIds[hoverIndex]);
            } else if (cmd.equals(buttonKeys[22])) {
                Painter.showMessage(I18n.translate(1204, "di_\u8054\u7f51\u53ec\u56de\u5c06\u9886", null));
                BattleReset.startBattle(0, new long[]{generalIds[selectedIndex2]});
                return 0;
            }
        }
        return -1;
    }

    // ── 排版 ──

    static void layoutPanel() {
        // All cached rectangles are rebuilt from the current screen size. Call this again after
        // the size or the mode changes.
        int nextY = 0;
        short margin = 10;
        if (DialogManager.getMode() == 0) {
            // Below 320 px high the panel fills the screen. Otherwise the height follows the
            // width: 240 gives 195 * 448 / 340 = 256, centred vertically.
            nextY = screenHeight < 320 ? screenHeight : 195 * (DialogManager.baseWidth + 208) / 340;
        } else {
            nextY = screenHeight < 320 ? screenHeight : 195 * (DialogManager.getScaledWidth() + 208) / 340;
        }
        panelRect = new short[]{(short) Painter.x, (short) ((screenHeight - nextY) / 2), (short) Painter.width, (short) nextY};
        // The tab strip starts below a header one font-height plus 10 px tall.
        buttonStates = new short[]{panelRect[0], (short) (panelRect[1] + Fonts.measureH(fontId, 0) + margin), panelRect[2], (short) (panelRect[3] - (Fonts.measureH(fontId, 0) + margin))};
        // The content sits inset 5 px below the tab row and stops above the bottom button row.
        contentRect = new short[]{(short) (buttonStates[0] + 5), (short) (buttonStates[1] + Fonts.measureH(1876, 0) + 5), (short) (buttonStates[2] - 10), (short) (buttonStates[3] - Fonts.measureH(1876, 0) - 12 - Painter.scaled(8))};
        MenuLoader.clearGroup("general_labelname");
        MenuLoader.setRect("general_labelname", buttonStates);
        int tabCount = iconIds.length;
        if (mode == 2) {
            tabCount = 2;
        }
        for (int i = 0; i < tabCount; i++) {
            MenuLoader.addLabel("general_labelname", iconIds[i], null);
        }
        backButtonRect = new short[]{(short) (panelRect[0] + panelRect[2] - (40 + 2 * paddingX) - 5), (short) (panelRect[1] + 10), (short) (40 + 2 * paddingX), (short) Painter.scaled(8)};
        // The bottom row has 5 px gaps: x + 5, x + 10 + w, and x + 15 + 2w, with one button
        // right-aligned. The wider buttonFlags shares the first slot.
        buttonAlpha = new short[]{(short) (panelRect[0] + 5), (short) (panelRect[1] + panelRect[3] - buttonHeight - 5), (short) buttonWidth, (short) buttonHeight};
        buttonWidths = new short[]{(short) (panelRect[0] + 10 + buttonWidth), (short) (panelRect[1] + panelRect[3] - buttonHeight - 5), (short) buttonWidth, (short) buttonHeight};
        attackRect = new short[]{(short) (panelRect[0] + 15 + buttonWidth + buttonWidth), (short) (panelRect[1] + panelRect[3] - buttonHeight - 5), (short) buttonWidth, (short) buttonHeight};
        buttonHover = new short[]{(short) (panelRect[0] + panelRect[2] - buttonWidth - 5), (short) (panelRect[1] + panelRect[3] - buttonHeight - 5), (short) buttonWidth, (short) buttonHeight};
        buttonFlags = new short[]{(short) (panelRect[0] + 5), (short) (panelRect[1] + panelRect[3] - buttonHeight - 5), (short) (70 + 2 * paddingX), (short) buttonHeight};
        // The selection and confirm flags are reset on every layout, so no pending action survives
        // it.
        layoutStyle = 2;
        actionIndex = -1;
        EffectReset.active = false;
        awaitingConfirm = false;
        confirmSent = false;
        // Share text is set only for level 99 or more. The level is looked up in faction 0
        // whatever activeSlot is.
        int idx = GeneralRegistry.findIndex(0, generalIds[selectedIndex2]);
        if (GeneralRegistry.level(0, idx) >= 99) {
            ShareDialog.setPendingText(ShareDialog.shareLink);
        } else {
            ShareDialog.setPendingText("");
        }
    }

    // ── 标签切换 ──

    private static void refreshLabel(int tab) {
        // Clearing the action index keeps a pending action from carrying over to the new tab.
        actionIndex = -1;
        MenuLoader.setIndex("general_labelname", tab);
    }

    static {
        // This block runs after the field initializers above. It replaces the cached rectangles
        // with zeroed 4-element arrays until layoutPanel fills them.
        mode = 0;
        panelRect = new short[4];
        buttonStates = new short[4];
        contentRect = new short[4];
        backButtonRect = new short[4];
        buttonWidths = new short[4];
        attackRect = new short[4];
        buttonAlpha = new short[4];
        buttonFlags = new short[4];
        buttonHover = new short[4];
        layoutStyle = 2;
        awaitingConfirm = false;
        confirmSent = false;
        responseKey = "responsing";
        generalTabKey = "generalTabName";
        popupKeys = new String[]{"general_commmandlist_popup", "General_SURE_CANCEL", "General_AdvanceOneLoyal"};
    }
}
