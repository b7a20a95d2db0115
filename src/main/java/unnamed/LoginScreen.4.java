package unnamed;

public final class LoginScreen {
    private static final int screenWidth = ScreenUtil.getWidth();
    private static final int screenHeight = ScreenUtil.getHeight();
    private static final int fontHeight = ConfigLoader.getFontHeight();
    private static boolean active;
    private static int canvasWidth = ScreenUtil.getWidth();
    private static int canvasHeight = ScreenUtil.getHeight();
    private static int lineHeight = ConfigLoader.getFontHeight();
    /**
     * Static initializers run in textual order, so canvasWidth must stay declared above this line.
     * The multiply comes before the divide so integer division keeps precision. Example: a width
     * of 240 gives 5 and 480 gives 10, which makes boxSizeSmall 50 or 60.
     */
    private static int margin = 5 * LoginScreen.canvasWidth / 240;
    private static int boxSizeSmall = 40 + 2 * LoginScreen.margin;
    private static int boxSizeLarge = 60 + 2 * LoginScreen.margin;
    private static int buttonHeight2 = Painter.getButtonHeight(8);
    public static int panelX;
    public static int panelY;
    public static int areaWidth;
    public static int areaHeight;
    private static int rowHeight;
    private static int rowGap;
    public static String account = "";
    private static String notice = I18n.translate(1373, "di_\u6ce8\u8bf7\u9605\u8bfb", null);
    private static byte pendingTab;
    private static byte netState = 0;
    private static byte gamesetState;
    private static int[] selections = new int[13];
    private static short[] accountButtonIds = new short[]{1720, 1718, 1722, 10631, 1762};
    private static String[] accountButtonLabels = new String[]{"\u8d26\u53f7\u7ed1\u5b9a", "\u4fee\u6539\u5bc6\u7801", "\u627e\u56de\u5bc6\u7801", "\u5b9e\u540d\u8ba4\u8bc1", "\u8fd4\u56de"};
    private static boolean accountMenuOpen;
    private static short[] bindIds = new short[]{1751, 1743, 1746, 1725, 1723};
    private static String bindAccount = "";
    private static String bindPassword = "";
    private static String bindTelNum = "";
    private static String bindingKey = "binding";
    private static int bindFocus;
    private static String[] bindInputNames = new String[]{"bInput1", "bInput2", "bInput3", "bindB1", "bindB2"};
    private static int alterFocus;
    private static short[] alterIds = new short[]{1751, 1748, 1747, 1744, 1767, 1762};
    private static String alterAccount = "";
    private static String alterInput2 = "";
    private static String alterInput3 = "";
    private static String alterInput4 = "";
    private static String alterPwKey = "alterPW";
    private static String alterCmdKey = "alterCmd";
    private static int alterState;
    private static short[] alterCodes = new short[]{1751, 1743, 10656, 10657, 1763, 1762};
    private static String accountEmail = "";
    private static String passwordStr = "";
    private static String realName = "";
    private static String idCard = "";
    private static String realnamePwKey = "realnamePW";
    private static String realnameCmdKey = "realnameCmd";
    private static short[] bindIconIds = new short[]{1665, 1666, 1667, 1668, 1669, 1762};
    private static String helpListKey = "helpList";
    private static short helpImageId;
    private static int counter;

    public static int stage;
    private static String accountMenu = "accM";
    private static int currentPage2;
    private static short campSide;
    static byte[] buffer;
    private static int accountMenuIndex;
    public static String[] lines;
    public static boolean enabled;

    private static void handleRegistration() {
        String registKey = "registsuc";
        int registState;
        // pendingTab decides which control receives mode 3 and which receives mode 2. Value 0
        // gives the progress bar 3 and the buttons 2; value 1 swaps them. A result of 2, or a full
        // bar (field 3 reaching field 7), hands focus to the buttons.
        if ((registState = ProgressBarRegistry.handleInput("registsuc", pendingTab == 0 ? 3 : 2)) == 2 || ProgressBarRegistry.getState(registKey)[3] >= ProgressBarRegistry.getState(registKey)[7]) {
            pendingTab = 1;
            if (registState == 2) {
                Input.consume();
            }
        }
        // The selection is captured before the soft keys below reselect, so the action test
        // further down acts on the button that was selected when the frame began.
        byte registValue = ChatModule.getSelected(registKey);
        if (Input.isKeyPressed(1) && pendingTab == 1 && registValue == 0) {
            pendingTab = 0;
            Input.consume();
        }
        if (Input.isKeyPressed(262144)) {
            pendingTab = 1;
            Painter.playClickSound();
            ChatModule.select(registKey, ChatModule.getButtonCount(registKey) - 1);
            Input.consume();
        } else if (Input.isKeyPressed(131072)) {
            pendingTab = 1;
            Painter.playClickSound();
            ChatModule.select(registKey, 0);
            Input.consume();
        }
        String registAction;
        // An action ending in "2" is an activation. In mode 0 it goes to page 38; otherwise it
        // logs in directly.
        if ((registAction = ChatModule.update(registKey, pendingTab == 1 ? 3 : 2)).endsWith("2")) {
            if (registValue == 0) {
                if (BinaryStore.getMode() == 0) {
                    LoginScreen.drawPage(38);
                } else {
                    LoginScreen.submitAccountLogin();
                }
                return;
            }
            if (registValue == 1) {
                // The second button drops the registry entry and resets the buttons before
                // returning to stage 0.
                ProgressBarRegistry.unregister(registKey);
                ChatModule.reset(registKey, true);
                stage = 0;
            }
        }
    }

    public static void initGameSettings() {
        stage = 36;
        int bottomPad = Painter.getButtonHeight(8);
        int avail = Painter.contentHeight - bottomPad - 15;
        // Rows share what is left of the content height, but never go below the 30 px that
        // drawGameSettings draws each row at. Example: a content height of 400 and a bottomPad of
        // 40 leave 345; 345 / 13 - 3 = 23, which is then clamped to 30.
        int rowStep = avail / 13 - 3;
        if (rowStep < 30) {
            rowStep = 30;
        }
        String gamesetKey = "gameset";
        String[] buttonKeys = new String[]{"gameset_sure", "gameset_huifu", "gameset_return"};
        CityIndex.clear(gamesetKey);
        if (CityIndex.create(gamesetKey, new short[]{(short)(Painter.contentX + 5), (short)(Painter.contentY + 5), (short)(Painter.contentWidth - 15), (short)(Painter.contentHeight - bottomPad - 15)}) == 0) {
            // The count of 13 must match selections, settingLabels and settingOptions. Rows are
            // added only when create returns 0.
            for (int row = 0; row < 13; ++row) {
                CityIndex.addItem(gamesetKey, rowStep);
            }
        }
        ChatModule.reset(gamesetKey, true);
        Button.create(buttonKeys[0], 8, 2570, 2570, "", 70);
        Button.create(buttonKeys[1], 8, 3775, 3775, "\u6062\u590d", 70);
        Button.create(buttonKeys[2], 8, 2547, 2547, "", 70);
        if (ChatModule.prepare(gamesetKey) == 0) {
            int rowY = Painter.frameY + Painter.frameHeight - 5 - bottomPad;
            ChatModule.addButton(gamesetKey, buttonKeys[0], Painter.contentX + 5, rowY);
            // The middle button is centred using the same width of 70 that Button.create was
            // given.
            ChatModule.addButton(gamesetKey, buttonKeys[1], (LoginScreen.canvasWidth - 70) / 2, rowY);
            ChatModule.addButton(gamesetKey, buttonKeys[2], Painter.contentX + Painter.contentWidth - 5 - 70, rowY);
        }
        // Edits go into a working copy. Only the first button writes them back through setFlag, so
        // leaving another way discards them.
        for (int row = 0; row < 13; ++row) {
            selections[row] = GameScriptManager.getFlag(row);
        }
        netState = 0;
    }

    /**
     * Returns 1 after the settings are saved, 0 when the return button leaves without saving, and
     * -1 while the screen stays open.
     */
    public static int updateGameSettings() {
        if (netState == 0) {
            String gamesetKey = "gameset";
            int handled = 0;
            int inputState;
            if ((inputState = Painter.pollSoftKey()) == 0) {
                if (Input.isKeyPressed(131072)) {
                    Painter.playClickSound();
                    ChatModule.select(gamesetKey, 0);
                    Input.consume();
                    gamesetState = 1;
                } else if (Input.isKeyPressed(262144)) {
                    Painter.playClickSound();
                    ChatModule.select(gamesetKey, ChatModule.getButtonCount(gamesetKey) - 1);
                    Input.consume();
                    gamesetState = 1;
                }
                // Key 1 (pressed or released) on the first button hands focus back to the list.
                if (gamesetState == 1 && (Input.isKeyPressed(1) || Input.isKeyReleased(1)) && ChatModule.getSelected(gamesetKey) == 0) {
                    gamesetState = 0;
                    Input.consume();
                }
                String action;
                // An action ending in "1" moves focus to the buttons and returns early, so the
                // list is not updated in this frame.
                if ((action = ChatModule.update(gamesetKey, gamesetState == 1 ? 3 : 2)).endsWith("2")) {
                    handled = 1;
                    Input.consume();
                } else if (action.endsWith("1")) {
                    gamesetState = 1;
                    return -1;
                }
                int listResult;
                // A result equal to the item count while the list has focus moves focus to the
                // button row. A result at or below -100 returns focus to the list. A result at or
                // above 10000 also returns focus to the list and acts as an activation of the
                // selected row.
                if ((listResult = CityIndex.update(gamesetKey, gamesetState == 0 ? 3 : 2)) == CityIndex.getItemCount(gamesetKey) && gamesetState == 0) {
                    gamesetState = 1;
                    Input.consume();
                } else if (listResult <= -100) {
                    gamesetState = 0;
                } else if (listResult >= 10000) {
                    gamesetState = 0;
                    handled = 1;
                }
            }
            // Soft-key state 2 is handled the same way as an activation from the buttons or the
            // list.
            if (inputState == 2 || handled != 0) {
                if (gamesetState == 0) {
                    // cycle the selected row to its next option
                    int selected = CityIndex.getSelected(gamesetKey);
                    // Options wrap around: with 3 options the value steps 0, 1, 2, 0.
                    if (selections[selected] < LoginScreen.settingOptions[selected].length - 1) {
                        ++selections[selected];
                    } else {
                        selections[selected] = 0;
                    }
                } else if (gamesetState == 1) {
                    byte btnResult;
                    if ((btnResult = ChatModule.getSelected(gamesetKey)) == 0) {
                        // The audio switch compares the stored flag with the edited value, so it
                        // must run before the loop below overwrites the stored flags. It fires
                        // only when row 1 changed: a value of 1 disables audio and any other value
                        // enables it.
                        if (GameScriptManager.getFlag(1) != selections[1]) {
                            if (selections[1] == 1) {
                                Audio.disable();
                            } else {
                                Audio.enable();
                            }
                        }
                        for (int row = 0; row < 13; ++row) {
                            GameScriptManager.setFlag(row, selections[row]);
                        }
                        // Saved once, after all 13 flags are set.
                        GameScriptManager.saveInfo();
                        ChatModule.reset(gamesetKey, true);
                        return 1;
                    }
                    if (btnResult == 1) {
                        // The second button saves nothing. It opens a dialog and hands this screen
                        // to the netState 1 branch.
                        DialogManager.show(I18n.translate(1545, "di_\u8bf4\u660e\u8d44\u6e90\u66f4\u65b0", null), (short)-1, null, 1);
                        ChatModule.select("illu", 1);
                        netState = 1;
                    } else if (btnResult == 2) {
                        ChatModule.reset(gamesetKey, true);
                        return 0;
                    }
                }
            }
            return -1;
        }
        if (netState == 1) {
            int dialogState;
            // netState stays 1 after result 1, so the follow-up dialog is handled by this same
            // branch. Result 0 returns to the list.
            if ((dialogState = DialogManager.update()) == 1) {
                GameScriptManager.clearCachedRecords();
                ScreenUtil.refresh();
                DialogManager.show(I18n.translate(1544, "di_\u8bf4\u660e\u6062\u590d\u8bbe\u7f6e", null), (short)-1, null, 1);
            } else if (dialogState == 0) {
                netState = 0;
            }
        }
        return -1;
    }

    public static void drawGameSettings() {
        if (netState == 0) {
            DialogManager.drawTitle((short)2910);
            String gamesetKey = "gameset";
            ChatModule.draw("gameset", gamesetState == 1, true);
            short x = CityIndex.getBounds(gamesetKey)[0];
            short y = CityIndex.getBounds(gamesetKey)[1];
            short w = CityIndex.getBounds(gamesetKey)[2];
            short h = CityIndex.getBounds(gamesetKey)[3];
            CityIndex.drawScrollbar(gamesetKey, x + w + 2, y, h);
            short scroll = CityIndex.getBounds(gamesetKey)[4];
            // The clip is narrowed to the list so partly scrolled rows are cut. It is restored
            // afterwards so later drawing is not clipped.
            int[] savedClip = ConfigLoader.getClip();
            ConfigLoader.setClip(x, y, w, h);
            for (int row = 0; row < CityIndex.getItemCount(gamesetKey); ++row) {
                int itemY;
                // Rows are a fixed 30 px tall in scrolled coordinates. A row is skipped when its
                // bottom is at or above the list top, or its top is below the list height.
                // Example: with scroll 100 and itemY 60, 60 + 30 - 100 = -10, so the row is
                // skipped.
                if ((itemY = CityIndex.getItemY(gamesetKey, row)) + 30 - scroll <= 0 || itemY - scroll > h) continue;
                int focused = CityIndex.getSelected(gamesetKey) == row && gamesetState == 0 ? 1 : 0;
                Painter.drawFrame(5, x, y + itemY - scroll, w, 30);
                int rowTop = y - scroll + itemY;
                Painter.drawString(LoginScreen.settingLabels[row], x + 5, rowTop + (30 - LoginScreen.fontHeight) / 2, 0, focused != 0 ? 8321219 : DialogManager.textColors[2]);
                // The option text is right-aligned 10 px inside the row. The string is built
                // twice, and both copies must stay identical or the measured width will not match
                // the drawn text.
                Painter.drawString(new StringBuffer().append("[").append(LoginScreen.settingOptions[row][selections[row]]).append("]").toString(), x + w - ConfigLoader.getStringWidth(new StringBuffer().append("[").append(LoginScreen.settingOptions[row][selections[row]]).append("]").toString()) - 10, rowTop + (30 - LoginScreen.fontHeight) / 2, 0, focused != 0 ? 16383799 : DialogManager.textColors[2]);
                if (focused == 0) continue;
                // The highlight is 2 px wider than the row on each side and starts 3 px above it:
                // 30 + 6 = 36 high.
                Painter.drawFrame(3, x - 2, y + itemY - 3 - scroll, w + 4, 36);
            }
            ConfigLoader.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
            Painter.drawTipBar(x + 2, y + h + 5, 10, w + 15, "", false);
        } else if (netState == 1) {
            DialogManager.draw();
        }
    }

    private static void initAccountMenu() {
        stage = 8;
        // The half-screen width set here is also the button width used by initAlterPanel and
        // initRealnamePanel.
        accountMenuIndex = (short)(LoginScreen.screenWidth / 2);
        int bottomGap = Painter.getButtonHeight(0);
        int gap = Painter.getButtonHeight(1);
        // Three of the five slots are stacked in the upper part of the screen. Example: a height
        // of 320 and a gap of 30 give (320 - 40 * 3) / 3 = 66.
        int startY = (LoginScreen.screenHeight - (gap + 10) * (LoginScreen.accountButtonIds.length - 2)) / 3;
        ChatModule.reset(accountMenu, true);
        ChatModule.prepare(accountMenu);
        for (int idx = 0; idx < LoginScreen.accountButtonIds.length; ++idx) {
            String btnKey = new StringBuffer().append("accCmd").append(idx).toString();
            // Channels with one of the listed prefixes get all five entries. The one listed
            // channel code keeps only entries 1 and 4, and every other channel drops entry 3.
            if (!(PlatformInfo.getChannel().startsWith("gamebox") || PlatformInfo.getChannel().startsWith("g139") || PlatformInfo.getChannel().startsWith("king9") || PlatformInfo.getChannel().startsWith("king7"))) {
                if (PlatformInfo.getChannelCode().equals("0001240000")) {
                    if (idx == 0 || idx == 2 || idx == 3) continue;
                    Button.create(btnKey, idx == 4 ? 1 : 0, LoginScreen.accountButtonIds[idx], LoginScreen.accountButtonIds[idx], LoginScreen.accountButtonLabels[idx], accountMenuIndex);
                    // Y is computed from idx, not from the number of buttons added, so skipped
                    // entries leave gaps. Entry 4 is always pinned to the bottom, 20 px above the
                    // button height.
                    ChatModule.addButton(accountMenu, btnKey, (LoginScreen.screenWidth - accountMenuIndex) / 2, idx == 4 ? LoginScreen.screenHeight - 20 - bottomGap : startY + idx * (gap + 10));
                    continue;
                }
                if (idx == 3) continue;
                Button.create(btnKey, idx == 4 ? 1 : 0, LoginScreen.accountButtonIds[idx], LoginScreen.accountButtonIds[idx], LoginScreen.accountButtonLabels[idx], accountMenuIndex);
                ChatModule.addButton(accountMenu, btnKey, (LoginScreen.screenWidth - accountMenuIndex) / 2, idx == 4 ? LoginScreen.screenHeight - 20 - bottomGap : startY + idx * (gap + 10));
                continue;
            }
            Button.create(btnKey, idx == 4 ? 1 : 0, LoginScreen.accountButtonIds[idx], LoginScreen.accountButtonIds[idx], LoginScreen.accountButtonLabels[idx], accountMenuIndex);
            ChatModule.addButton(accountMenu, btnKey, (LoginScreen.screenWidth - accountMenuIndex) / 2, idx == 4 ? LoginScreen.screenHeight - 20 - bottomGap : startY + idx * (gap + 10));
        }
    }

    private static void drawBindPanel() {
        LoginScreen.drawBackground();
        ChatModule.draw(bindingKey, true, false);
        for (int i1 = 0; i1 < 3; ++i1) {
            int inputX = ChatModule.getButtonX(bindingKey, bindInputNames[i1]);
            int inputY = ChatModule.getButtonY(bindingKey, bindInputNames[i1]);
            int inputW = Button.getWidth(bindInputNames[i1]);
            int inputH = Button.getHeight(bindInputNames[i1]);
            short iconId = bindIds[i1];
            String text = "";
            if (i1 == 0) {
                text = bindAccount;
            } else if (i1 == 1) {
                // A password of any length shows as six stars; an empty one shows nothing.
                text = bindPassword.equals("") ? "" : "******";
            } else if (i1 == 2) {
                text = bindTelNum;
            }
            Fonts.draw(iconId, inputX, inputY + (inputH - Fonts.getHeight(iconId, 0)) / 2, 0);
            // Every box is offset by the width of the third icon so the three boxes line up in one
            // column.
            Painter.drawInputBox(inputX + Fonts.getWidth(bindIds[2], 0) + 4, inputY, inputW, inputH, text, bindFocus == i1);
        }
        int inputX = ChatModule.getButtonX(bindingKey, bindInputNames[0]);
        int panelW = ScreenUtil.getHeight();
        int textY = ChatModule.getButtonY(bindingKey, bindInputNames[4]) + 20;
        Painter.drawTextBlock(new StringBuffer().append("\n").append(notice).toString(), inputX, textY, inputX, textY, areaWidth - 30, panelW / 2, 8708054, 19736);
        Painter.drawOutlinedString(I18n.translate(1404, "di_\u7ed1\u5b9a\u8bf4\u660e", null), inputX, textY, 16737288, 4851720, 0);
        // While this is set, the panel is dimmed and a busy indicator is drawn over it.
        if (accountMenuOpen) {
            ConfigLoader.fillTranslucentRect(1714690, 80, 0, 0, ScreenUtil.getWidth(), ScreenUtil.getHeight());
            Painter.drawBusyIndicator();
        }
    }

    private static void initAlterPanel() {
        stage = 10;
        alterFocus = 0;
        LoginScreen.rowHeight = ConfigLoader.getFontHeight() + 6;
        int labelW = Fonts.getWidth(1744, 0);
        int labelX = LoginScreen.panelX + 15;
        int startY = LoginScreen.panelY + LoginScreen.areaHeight / 10;
        ChatModule.reset(alterPwKey, true);
        ChatModule.prepare(alterPwKey);
        for (int idx = 0; idx < 4; ++idx) {
            String btnKey;
            // The box starts after the label and its width subtracts the label width, so the right
            // edge sits at panelX + areaWidth - 15, leaving a 15 px margin on each side.
            Button.createInput(btnKey = new StringBuffer().append(alterCmdKey).append(idx).toString(), areaWidth - 30 - labelW, LoginScreen.rowHeight);
            ChatModule.addButton(alterPwKey, btnKey, labelX + labelW, startY + idx * (rowGap + LoginScreen.rowHeight));
        }
        int gap = Painter.getButtonHeight(1);
        // Leaves room for two buttons, each gap + 10 tall, above a 5 px bottom margin.
        int lowY = LoginScreen.screenHeight - 5 - 2 * (gap + 10);
        for (int i4 = 0; i4 < 2; ++i4) {
            // The two lower buttons take keys and ids 4 and 5, after the four inputs numbered 0 to
            // 3.
            int i5 = i4 + 4;
            String btnKey;
            Button.create(btnKey = new StringBuffer().append(alterCmdKey).append(i5).toString(), 1, alterIds[i5], alterIds[i5], null, accountMenuIndex);
            ChatModule.addButton(alterPwKey, btnKey, (LoginScreen.screenWidth - accountMenuIndex) / 2, lowY + i4 * (gap + 10));
        }
        // Fields and pending text input are cleared so the panel always opens empty.
        alterAccount = "";
        alterInput2 = "";
        alterInput3 = "";
        alterInput4 = "";
        Input.clearTextInput();
    }

    private static void drawAlterPanel() {
        LoginScreen.drawBackground();
        String input2Text = alterInput2.equals("") ? "" : "******";
        String input3Text = alterInput3.equals("") ? "" : "******";
        String input4Text = alterInput4.equals("") ? "" : "******";
        String[] texts = new String[]{alterAccount, input2Text, input3Text, input4Text};
        for (int i1 = 0; i1 < 4; ++i1) {
            String btnKey = new StringBuffer().append(alterCmdKey).append(i1).toString();
            int inputX = ChatModule.getButtonX(alterPwKey, btnKey);
            int inputY = ChatModule.getButtonY(alterPwKey, btnKey);
            int inputW = Button.getWidth(btnKey);
            int inputH = Button.getHeight(btnKey);
            // The label is right-aligned against the left edge of its box.
            Fonts.draw(alterIds[i1], inputX - Fonts.getWidth(alterIds[i1], 0), inputY + (inputH - Fonts.getHeight(alterIds[i1], 0)) / 2, 0);
            Painter.drawInputBox(inputX, inputY - 4, inputW, inputH, texts[i1], i1 == alterFocus);
        }
        ChatModule.draw(alterPwKey, true, true);
    }

    private static void initRealnamePanel() {
        stage = 11;
        alterState = 0;
        LoginScreen.rowHeight = ConfigLoader.getFontHeight() + 6;
        int labelW = Fonts.getWidth(10656, 0);
        int labelX = LoginScreen.panelX + 15 + 15;
        int startY = LoginScreen.panelY + LoginScreen.areaHeight / 10;
        ChatModule.reset(realnamePwKey, true);
        ChatModule.prepare(realnamePwKey);
        for (int idx = 0; idx < 4; ++idx) {
            String btnKey;
            // The width subtracts twice the label width. The marker position in drawRealnamePanel
            // uses the same formula and must change with it.
            Button.createInput(btnKey = new StringBuffer().append(realnameCmdKey).append(idx).toString(), areaWidth - 30 - (labelW << 1), LoginScreen.rowHeight);
            ChatModule.addButton(realnamePwKey, btnKey, labelX + labelW, startY + idx * (rowGap + LoginScreen.rowHeight));
        }
        int gap = Painter.getButtonHeight(1);
        int lowY = LoginScreen.screenHeight - 5 - 2 * (gap + 10);
        for (int i4 = 0; i4 < 2; ++i4) {
            int i5 = i4 + 4;
            String btnKey;
            Button.create(btnKey = new StringBuffer().append(realnameCmdKey).append(i5).toString(), 1, alterCodes[i5], alterCodes[i5], null, accountMenuIndex);
            ChatModule.addButton(realnamePwKey, btnKey, (LoginScreen.screenWidth - accountMenuIndex) / 2, lowY + i4 * (gap + 10));
        }
        accountEmail = "";
        passwordStr = "";
        realName = "";
        idCard = "";
        Input.clearTextInput();
    }

    // true when no single character of the text is alphanumeric
    private static boolean isPlainText(String text) {
        for (int i1 = 0; i1 < text.length(); ++i1) {
            String ch;
            if (!ScreenUtil.isAlphanumeric(ch = text.substring(i1, i1 + 1))) continue;
            return false;
        }
        return true;
    }

    // 18 characters, the first 17 numeric, with a plausible birth date at positions 6..13
    private static boolean isValidIdCard(String id) {
        if (!ScreenUtil.isAlphanumeric(id) || id.length() != 18) {
            return false;
        }
        if (!ScreenUtil.isNumeric(id.substring(0, 17))) {
            return false;
        }
        // Example: for an id whose characters 6 to 13 are 19900115, the year is 1990, the month 1
        // and the day 15. The day limit of 31 applies to every month.
        int year = ScreenUtil.parseInt(id.substring(6, 10));
        int month = ScreenUtil.parseInt(id.substring(10, 12));
        int day = ScreenUtil.parseInt(id.substring(12, 14));
        if (year < 1700 || year > 2055 || month <= 0 || month > 12 || day <= 0 || day > 31) {
            return false;
        }
        return true;
    }

    private static void drawRealnamePanel() {
        LoginScreen.drawBackground();
        String[] texts = new String[]{accountEmail, passwordStr.equals("") ? "" : "******", realName, idCard};
        for (int i1 = 0; i1 < 4; ++i1) {
            String btnKey = new StringBuffer().append(realnameCmdKey).append(i1).toString();
            int inputX = ChatModule.getButtonX(realnamePwKey, btnKey);
            int inputY = ChatModule.getButtonY(realnamePwKey, btnKey);
            int inputW = Button.getWidth(btnKey);
            int inputH = Button.getHeight(btnKey);
            // The first two labels sit 15 px further left. All labels are raised 5 px.
            Fonts.draw(alterCodes[i1], inputX - Fonts.getWidth(alterCodes[i1], 0) - (i1 < 2 ? 15 : 0), inputY + (inputH - Fonts.getHeight(alterCodes[i1], 0)) / 2 - 5, 0);
            Painter.drawInputBox(inputX, inputY - 4, inputW, inputH, texts[i1], i1 == alterState);
            ConfigLoader.setColor(16711680);
            // Drawn 5 px past the right edge of each box.
            ConfigLoader.drawString("(\u5fc5\u586b)", inputX + areaWidth - 30 - (Fonts.getWidth(10656, 0) << 1) + 5, inputY, 0);
        }
        ChatModule.draw(realnamePwKey, true, true);
    }

    private static void initHelpPanel() {
        stage = 20;
        helpImageId = (short)(LoginScreen.screenWidth / 2);
        int gap0 = Painter.getButtonHeight(0);
        int gap1 = Painter.getButtonHeight(1);
        // Seven slots share the area. Example: a height of 350 with a gap of 30 gives (350 - 210)
        // / 7 = 20 per step.
        int step = (LoginScreen.areaHeight - gap0 * 7) / 7;
        ChatModule.reset(helpListKey, true);
        ChatModule.prepare(helpListKey);
        int length = bindIconIds.length;
        for (int i2 = 0; i2 < length; ++i2) {
            String btnKey;
            Button.create(btnKey = new StringBuffer().append("helpCmd").append(i2).toString(), i2 == length - 1 ? 1 : 0, bindIconIds[i2], bindIconIds[i2], null, helpImageId);
            // The last button is pinned near the bottom of the area instead of following the step.
            ChatModule.addButton(helpListKey, btnKey, (LoginScreen.screenWidth - helpImageId) / 2, i2 == length - 1 ? LoginScreen.panelY + LoginScreen.areaHeight - step - gap1 : LoginScreen.panelY + (i2 + 1) * step + i2 * gap0);
        }
    }

    private static String buildPlayerName() {
        Object placeholder = null;
        String[] prefixes = NameParts.getPrefixes();
        String[] surnamesA = NameParts.getSurnamesA();
        String[] surnamesB = NameParts.getSurnamesB();
        String[] suffixes = NameParts.getSuffixes();
        String[] parts = new String[3];
        parts[0] = prefixes[MathUtils.abs(NameParts.getCount((byte)1))];
        if (campSide == 0) {
            if (MathUtils.abs(2) == 0) {
                parts[1] = surnamesA[MathUtils.abs(NameParts.getCount((byte)2))];
            } else {
                parts[1] = suffixes[MathUtils.abs(NameParts.getCount((byte)4))];
            }
        } else if (campSide == 1) {
            if (MathUtils.abs(2) == 0) {
                parts[1] = surnamesB[MathUtils.abs(NameParts.getCount((byte)3))];
            } else {
                parts[1] = suffixes[MathUtils.abs(NameParts.getCount((byte)4))];
            }
        }
        // The third part is left empty when this result is above 3.
        if (MathUtils.abs(5) <= 3) {
            if (campSide == 0) {
                if (MathUtils.abs(2) == 0) {
                    parts[2] = surnamesA[MathUtils.abs(NameParts.getCount((byte)2))];
                } else {
                    parts[2] = suffixes[MathUtils.abs(NameParts.getCount((byte)4))];
                }
            } else if (campSide == 1) {
                if (MathUtils.abs(2) == 0) {
                    parts[2] = surnamesB[MathUtils.abs(NameParts.getCount((byte)3))];
                } else {
                    parts[2] = suffixes[MathUtils.abs(NameParts.getCount((byte)4))];
                }
            }
        } else {
            parts[2] = "";
        }
        String playerName = new StringBuffer().append(parts[0]).append(parts[1]).append(parts[2]).toString();
        Input.resetField("registPlayername");
        return playerName;
    }

    public static void handleLoginResult(String key) {
        byte code = BinaryStore.readByte2(key);
        // The message string after the code is read but not used. The reader is closed for every
        // code, including codes above 4, which show no page.
        BinaryStore.readUtf(key);
        if (code == 0) {
            LoginScreen.currentPage2 = -1;
            GameScriptManager.isJ2meDevice();
            // Only a code of 0 sends login data, before page 1 is shown.
            NetSender.send((short)4100, LoginScreen.loadGameLoginData());
            LoginScreen.drawPage(1);
        } else if (code == 1) {
            LoginScreen.drawPage(19);
        } else if (code == 2) {
            LoginScreen.drawPage(20);
        } else if (code == 3) {
            LoginScreen.drawPage(21);
        } else if (code == 4) {
            LoginScreen.drawPage(22);
        } else if (code < 0) {
            LoginScreen.drawPage(26);
        }
        BinaryStore.closeReader(key);
    }

    public static void handleCreatePlayerResult(byte[] data) {
        String key = "createPlayer";
        BinaryStore.loadBytes(data, key);
        byte code = BinaryStore.readByte2(key);
        BinaryStore.readUtf(key);
        if (code == 0) {
            LoginScreen.drawPage(18);
        } else if (code == 1) {
            LoginScreen.drawPage(19);
        } else if (code == 2) {
            LoginScreen.drawPage(20);
        } else if (code == 3) {
            LoginScreen.drawPage(21);
        } else {
            LoginScreen.drawPage(22);
        }
        BinaryStore.closeReader(key);
    }

}
