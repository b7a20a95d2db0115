/*
 * Runs two recharge dialogs from shared static state: a scrollable list of order entries taken
 * from ChargeApi, and a form for entering a card number and password. Each dialog has a show
 * method that lays out its buttons and scroll area, a per-frame update method, and a draw method
 * that paints from the same fields. Each update returns -1 while its dialog stays open and another
 * code when it ends. Choosing a list entry records chargeType and queues an order-serial request;
 * confirmCharge checks the entered card fields before raising a confirmation. listState and
 * infoState say which of two input zones has focus, so show must run before update and draw.
 */
package unnamed;

public final class ChargeScreen {
    /**
     * 36 single-character strings, the lowercase letters then the digits; randomString picks from
     * it by index.
     */
    private static String[] alphabet = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    private static int screenWidth = ScreenUtil.getScreenWidth();
    private static int screenHeight = ScreenUtil.getScreenHeight();
    private static int contentWidth = Painter.frameWidth - 10;
    private static int contentHeight;
    /**
     * Scales with screen width, e.g. width 240 gives 5 and 480 gives 10, so buttonWidth becomes 50
     * or 60.
     */
    private static int rowHeight = (5 * screenWidth) / 240;
    private static int paddingY = Painter.scaledHeight(8);
    private static int lineHeight = ConfigLoader.fontHeight();
    private static int buttonWidth = (40 + (2 * rowHeight));
    /**
     * 0 while the list has focus, 1 while the button row has focus.
     */
    private static byte listState;
    /**
     * Index of the list entry chosen last; indexes the ChargeApi order arrays.
     */
    public static int chargeType;
    /**
     * RechargeManager entry shown by the info dialog; indexes that class's parallel arrays.
     */
    private static short selectedIndex;
    /**
     * Height of the scrollable icon-and-description panel above the two input rows.
     */
    private static int panelHeight;
    /**
     * 1 while the button group has focus, 0 while the description panel has focus.
     */
    private static byte infoState;

    public static void showChargeList() {
        String str = "remycardchargelist";
        String[] strArr = new String[]{"remycardchargelist_return"};
        contentWidth = Painter.frameWidth - 15;
        // Leaves room for the title image row (one lineHeight) and the bottom padding.
        contentHeight = ((Painter.bodyHeight - 15) - paddingY) - lineHeight;

        ChatModule.initGroup(str, true);
        Button.define(strArr[0], 8, 2547, 2547, "", buttonWidth);
        // Buttons are placed only when layoutState returns 0.
        int length = ChatModule.layoutState(str);
        if (length == 0) {
            ChatModule.placeButton(str, strArr[0], ((Painter.frameX + Painter.frameWidth) - 5) - buttonWidth, ((Painter.frameY + Painter.frameHeight) - 5) - paddingY);
        }
        CityIndex.clear(str);
        // Each row is two text lines tall with a floor of 50, e.g. lineHeight 18 gives 36 and so
        // 50, while lineHeight 30 gives 60.
        length = 2 * lineHeight;
        if (length < 50) {
            length = 50;
        }
        short[] sArr = {(short) (Painter.frameX + 5), (short) (Painter.bodyY + 5 + lineHeight), (short) contentWidth, (short) contentHeight};
        // Rows are added only when setBounds returns 0 and order codes exist; otherwise the list
        // stays empty and the next update moves focus to the buttons.
        if (CityIndex.setBounds(str, sArr) == 0 && ChargeApi.orderCodes != null) {
            for (int i2 = 0; i2 < ChargeApi.orderCodes.length; i2++) {
                CityIndex.addItem(str, length);
            }
        }

        listState = (byte) 0;
    }

    /**
     * Returns 0 only when an activation or dialog state 2 arrives while the buttons have focus;
     * picking a list entry sends the order request and still returns -1.
     */
    public static int updateChargeList() {
        String str = "remycardchargelist";
        int b2 = Painter.getDialogState();
        int i2 = 0;
        if (b2 == 0) {
            // Input 1 on the first button moves focus back up into the list.
            if (listState == (byte) 1 && ChatModule.focusedIndex(str) == (byte) 0 && Input.isPressed(1)) {
                listState = (byte) 0;
                Input.clear();
            }
            // Input 262144 moves focus to the buttons and ends the frame with no further handling.
            if (Input.isPressed(262144)) {
                listState = (byte) 1;
                Painter.resetTouch();
                Input.clear();
                return -1;
            }
            // The focused group gets mode 3 and the other mode 2; a result ending in "2" counts as
            // activation, one ending in "1" moves focus to the buttons.
            String a = ChatModule.update(str, listState == (byte) 1 ? 3 : 2);
            if (a.endsWith("2")) {
                i2 = 1;
                Input.clear();
            } else if (a.endsWith("1")) {
                listState = (byte) 1;
                Input.clear();
                return -1;
            }
            // An empty list cannot hold focus, so focus goes to the buttons.
            if (CityIndex.itemCount(str) <= 0 && listState == (byte) 0) {
                listState = (byte) 1;
            } else {
                // A result equal to the item count moves focus past the last row to the buttons;
                // -100 or less keeps the list focused; 10000 or more activates the selected row.
                int d2 = CityIndex.update(str, listState == (byte) 0 ? 3 : 2);
                if (d2 == CityIndex.itemCount(str) && listState == (byte) 0) {
                    listState = (byte) 1;
                    Input.clear();
                } else if (d2 <= -100) {
                    listState = (byte) 0;
                } else if (d2 >= 10000) {
                    listState = (byte) 0;
                    i2 = 1;
                }
            }
        }
        // Execution goes on only for dialog state 2 or an activation set above.
        if (b2 != 2 && i2 == 0) {
            return -1;
        }

        if (listState == (byte) 0) {
            int c2 = CityIndex.selectedIndex(str);
            chargeType = c2;
            // Entry code 3402 requests a 16-character serial and 3403 a 20-character one; any
            // other code requests nothing.
            if (RechargeManager.entryCodes[RechargeManager.selectedIndex] == 3402) {
                ScreenUtil.log("\u9009\u4e2d\u5145\u503c\u91d1\u6d41\u7c7b\u578b\uff1a" + ChargeApi.orderNames[chargeType]);
                requestOrderSerial(16, "");
            } else if (RechargeManager.entryCodes[RechargeManager.selectedIndex] == 3403) {
                ScreenUtil.log("\u9009\u4e2d\u5145\u503c\u91d1\u6d41\u7c7b\u578b\uff1a" + ChargeApi.orderNames[chargeType]);
                requestOrderSerial(20, "");
            }
        } else if (listState == (byte) 1) {
            return 0;
        }
        CacheCleaner.clean();
        return -1;
    }

    public static void drawChargeList() {
        DialogManager.begin((short) 3290);
        String str = "remycardchargelist";
        ChatModule.draw("remycardchargelist", listState == (byte) 1, true);
        Fonts.drawImage(3294, Painter.frameX + 5, Painter.bodyY + 5, 0);
        // Indices 0 to 3 are the viewport x, y, width and height; index 4 is subtracted from every
        // row y as the scroll offset.
        short i2 = CityIndex.getBounds(str)[0];
        short i3 = CityIndex.getBounds(str)[1];
        short i4 = CityIndex.getBounds(str)[2];
        short i5 = CityIndex.getBounds(str)[3];
        if (CityIndex.itemCount(str) <= 0) {
            Painter.drawFrame(5, i2, i3, i4, i5);
            return;
        } else {
            CityIndex.drawScrollBar(str, i2 + i4, i3, i5);
            // Index 5 divided by the row count gives the row pitch, less a 3-pixel gap, e.g. 265
            // over 5 rows gives 53 and so 50.
            int i6 = (CityIndex.getBounds(str)[5] / CityIndex.itemCount(str)) - 3;
            short s = CityIndex.getBounds(str)[4];
            int[] b2 = ConfigLoader.getClip();
            // The clip starts 3 pixels above the viewport so the selection frame, drawn 3 pixels
            // above its row, is not cut; the saved clip is restored after the loop.
            ConfigLoader.setClip(i2, i3 - 3, i4, i5);
            for (int i7 = 0; i7 < CityIndex.itemCount(str); i7++) {
                int e2 = CityIndex.itemY(str, i7);
                // Draws a row only if its bottom is below the viewport top and its top is not past
                // the viewport height.
                if (e2 + i6 - s > 0 && e2 - s <= i5) {
                    boolean z = CityIndex.selectedIndex(str) == i7 && listState == (byte) 0;
                    Painter.drawFrame(5, i2, (i3 + e2) - s, i4, i6);
                    int i8 = (i3 - s) + e2;

                    if (RechargeManager.entryCodes[RechargeManager.selectedIndex] == 3402) {
                        // The two text lines sit at one third of the leftover height, e.g. row 50
                        // and lineHeight 18 give (50 - 36) / 3 = 4.
                        Painter.drawString(ChargeApi.orderNames[i7], i2 + 10, i8 + ((i6 - (2 * lineHeight)) / 3), 0, 8321219);
                        Painter.drawString(ChargeApi.orderCodes[i7], i2 + 10, (i8 + ((i6 - (2 * lineHeight)) / 3)) + (lineHeight + 1), 0, 8321219);
                        Painter.drawString("(price：" + ChargeApi.orderIds[i7] + " 黃金：" + ChargeApi.orderPrices[i7] + ")", (i2 + 12) + 100, (i8 + ((i6 - (2 * lineHeight)) / 3)) + (lineHeight + 1), 0, 8321219);
                    } else if (RechargeManager.entryCodes[RechargeManager.selectedIndex] == 3403) {
                        Painter.drawString(ChargeApi.orderNames[i7], i2 + 10, i8 + ((i6 - (2 * lineHeight)) / 3), 0, 8321219);
                        Painter.drawString(" 黃金：" + ChargeApi.orderPrices[i7], i2 + 12, (i8 + ((i6 - (2 * lineHeight)) / 3)) + (lineHeight + 1), 0, 8321219);
                    }

                    // The selection frame shows only on the selected row while the list has focus,
                    // and is 2 pixels wider on each side.
                    if (z) {
                        Painter.drawFrame(3, i2 - 2, ((i3 + e2) - 3) - s, i4 + 4, i6 + 6);
                    }
                }
            }
            ConfigLoader.setClip(b2[0], b2[1], b2[2], b2[3]);
            Painter.drawDivider(i2 - 3, i3, 10, i4 + 10, "", false);
        }
        DialogManager.end();
    }

    public static void showChargeInfo(int i2) {
        selectedIndex = (short) i2;
        contentWidth = Painter.frameWidth - 10;
        contentHeight = (Painter.bodyHeight - 15) - paddingY;
        String str = "chargeInfo";
        String[] strArr = new String[]{"chargeInfo_account", "chargeInfo_password", "chargeInfo_charge", "chargeInfo_game"};
        // Width of the password label; both input buttons take the rest of the width, contentWidth
        // - 25 - label width.
        i2 = ConfigLoader.stringWidth(I18n.translate(1367, "di_\u5bc6\u7801", null) + "\uff1a");
        int i3 = (contentWidth - 25) - i2;
        String a = I18n.translate(1730, "di_提示重选充值方式", null);
        ConfigLoader.stringWidth(a);
        // Falls back to image 48 when the icon lookup returns 0 or less.
        int e2 = ConfigLoader.imageId(RechargeManager.iconNames[selectedIndex]);
        if (e2 <= 0) {
            e2 = 48;
        }
        int b2 = Painter.wrappedHeight(RechargeManager.entryDescs[selectedIndex], contentWidth - 15);
        int b3 = Fonts.imageHeight(e2, 0);
        // The panel fits the icon plus the wrapped description, but at least 85 pixels must stay
        // below it, e.g. contentHeight 300 and panel 250 leave 50, so the panel shrinks to 215.
        panelHeight = b3 + b2 + 5;
        e2 = contentHeight - panelHeight;
        if (e2 < 85) {
            e2 = 85;
            panelHeight = contentHeight - 85;
        }
        ProgressBarRegistry.reset(str);
        ProgressBarRegistry.setBounds(str, new short[]{(short) (Painter.frameX + 10), (short) (Painter.bodyY + 10), (short) (contentWidth - 15), (short) panelHeight});
        ProgressBarRegistry.setContentSize(str, contentWidth - 15, b3 + b2 + 10);
        // Splits what remains after the two 25-pixel input rows, the action row and margins into
        // four gaps, e.g. 125 gives (125 - 75 - 10) / 4 = 10.
        int a2 = (((e2 - 75) - 10) / 4);
        // Reused as the scaled button height, so (25 - e2) / 2 centres each input button in its
        // 25-pixel row.
        e2 = Painter.scaledHeight(11);
        ChatModule.initGroup(str, true);
        Button.define(strArr[0], 24, -1, -1, "", i3);
        Button.define(strArr[1], 24, -1, -1, "", i3);
        Button.define(strArr[2], 8, 3076, 3076, "支付", buttonWidth);
        Button.define(strArr[3], 8, 2547, 2547, "返回", buttonWidth);
        if (ChatModule.layoutState(str) == 0) {
            int i4 = (((Painter.frameX + 5) + 10) + i2);
            int i5 = ((((Painter.bodyY + 5) + panelHeight) + 5) + a2);
            ChatModule.placeButton(str, strArr[0], i4, i5 + ((25 - e2) / 2));
            ChatModule.placeButton(str, strArr[1], i4, ((a2 + i5) + 25) + ((25 - e2) / 2));
            a2 = ((((Painter.frameHeight + Painter.frameY) - 10) - (2 * paddingY)) + 5) + paddingY;
            ChatModule.placeButton(str, strArr[2], Painter.frameX + 5, a2);
            ChatModule.placeButton(str, strArr[3], ((Painter.frameX + Painter.frameWidth) - 5) - buttonWidth, a2);
        }
        // Each opening clears earlier card data and starts with the buttons focused.
        RechargeManager.amountText = "";
        RechargeManager.cardNumber = "";
        RechargeManager.cardPassword = "";
        RechargeManager.amountValue = 0;
        infoState = (byte) 1;
    }

    /**
     * Returns 2 when the pay button is activated, 0 for the back button, and -1 otherwise.
     */
    public static int updateChargeInfo() {
        // Input text is copied only when it is non-empty and changed, so an empty reply never
        // wipes a stored value.
        String a = Input.getText("chargeaccount");
        if (!a.equals("") && !a.equals(RechargeManager.cardNumber)) {
            RechargeManager.cardNumber = a;
        }
        a = Input.getText("chargepass");
        if (!a.equals("") && !a.equals(RechargeManager.cardPassword)) {
            RechargeManager.cardPassword = a;
        }
        String str = "chargeInfo";
        int a2 = ProgressBarRegistry.update("chargeInfo", infoState == (byte) 0 ? 3 : 2);
        // Focus returns to the buttons when the panel update returns 2 or state index 3 reaches
        // index 7.
        if (a2 == 2 || ProgressBarRegistry.getState(str)[3] >= ProgressBarRegistry.getState(str)[7]) {
            infoState = (byte) 1;
            if (a2 == 2) {
                Input.clear();
            }
        }
        // Inputs 131072 and 262144 press the pay and back buttons directly.
        if (Input.isPressed(131072)) {
            infoState = (byte) 1;
            Painter.dismissPopup();
            ChatModule.press(str, "chargeInfo_charge");
            Input.clear();
        } else if (Input.isPressed(262144)) {
            infoState = (byte) 1;
            Painter.dismissPopup();
            ChatModule.press(str, "chargeInfo_game");
            Input.clear();
        }
        // Input 1 on the first button moves focus up into the description panel; a held input is
        // only consumed.
        if (infoState == (byte) 1 && ChatModule.focusedIndex(str) == (byte) 0) {
            if (Input.isPressed(1)) {
                infoState = (byte) 0;
                Input.clear();
            } else if (Input.isHeld(1)) {
                Input.clear();
            }
        }
        a = ChatModule.update(str, infoState == (byte) 1 ? 3 : 2);
        if (a.endsWith("2")) {
            // Focus indices follow the define order: 0 account, 1 password, 2 pay, 3 back.
            byte d2 = ChatModule.focusedIndex(str);
            if (d2 == (byte) 0) {
                Input.openTextInput("chargeaccount", I18n.translate(1744, "di_\u63d0\u793a\u8f93\u5145\u503c\u5361\u53f7", null), RechargeManager.cardNumber, 0, 0, 50, 0, false);
            } else if (d2 == (byte) 1) {
                Input.openTextInput("chargepass", I18n.translate(1742, "di_\u63d0\u793a\u8f93\u5145\u503c\u5bc6\u7801", null), RechargeManager.cardPassword, 0, 0, 50, 0, false);
            } else if (d2 == (byte) 2) {
                return 2;
            } else {
                if (d2 == (byte) 3) {
                    Input.cancel();
                    return 0;
                }
            }
        } else if (a.equals("1")) {
            infoState = (byte) 1;
        }
        return -1;
    }

    public static void drawChargeInfo() {
        DialogManager.begin((short) 3075);
        Painter.drawFrame(5, Painter.frameX + 5, Painter.bodyY + 5, contentWidth, contentHeight);
        String str = "chargeInfo";
        ChatModule.draw("chargeInfo", infoState == (byte) 1, true);
        int i = Painter.frameX + 10;
        int i2 = Painter.bodyY + 5;
        // The description is clipped to the panel and shifted up by the scroll offset s.
        ProgressBarRegistry.drawScrollBar(str, (contentWidth + i) - 15, i2 + 2, panelHeight - 7);
        int[] b2 = ConfigLoader.getClip();
        ConfigLoader.setClip(i, i2 + 5, contentWidth - 10, panelHeight - 5);
        short s = ProgressBarRegistry.getState(str)[5];
        // The returned icon width and height put the name to the right of the icon, one line above
        // its bottom edge, and the description just below it.
        int[] drawChannelIcon = RechargeManager.drawChannelIcon(selectedIndex, i, (i2 + 5) - s);
        int s2 = drawChannelIcon[0];
        int s3 = drawChannelIcon[1];
        Painter.drawString(RechargeManager.entryNames[selectedIndex], ((i + 5) + s2), (((i2 + 5) + s3) - lineHeight) - s, 0, 8321219);
        ConfigLoader.setColor(3328089);
        ConfigLoader.drawWrappedText(RechargeManager.entryDescs[selectedIndex], i, ((i2 + 5) + s3) - s, i, i2 + 5, contentWidth - 10, panelHeight - 5);
        ConfigLoader.setClip(b2[0], b2[1], b2[2], b2[3]);
        Painter.drawDivider(i, i2 + panelHeight, 10, contentWidth - 10, "", false);
        int b3 = Button.width("chargeInfo_password");
        // Same gap formula as showChargeInfo, so the labels line up with the buttons placed there.
        int i3 = (((contentHeight - 75) - panelHeight) - 10) / 4;
        int i4 = i2 + (panelHeight + 5 + i3);
        i2 = ChatModule.buttonX(str, "chargeInfo_account");
        Painter.drawString(I18n.translate(1773, "di_标题卡号", null), i + 10, (i4 + ((25 - lineHeight) / 2)) + 0, 0, 13421772);
        // Both values are clipped to the password button width.
        Painter.drawClippedString(RechargeManager.cardNumber, i2 + 5, ((25 - lineHeight) / 2) + i4, b3, 16711680);
        i4 = i4 + i3 + 25;
        int i5 = ChatModule.buttonX(str, "chargeInfo_password");
        Painter.drawString(I18n.translate(1367, "di_密码", null) + "：", i + 10, ((25 - lineHeight) / 2) + i4, 0, 13421772);
        Painter.drawClippedString(RechargeManager.cardPassword, i5 + 5, ((25 - lineHeight) / 2) + i4, b3, 16711680);
    }

    /**
     * Both card fields must be non-empty; only then is flowState set to 2 and the confirmation
     * shown.
     */
    public static void confirmCharge() {
        if (RechargeManager.cardNumber.equals("")) {
            Painter.showMessage("請輸入充值卡號!");
        } else if (RechargeManager.cardPassword.equals("")) {
            Painter.showMessage("請輸入充值密碼!");
        } else {
            RechargeManager.flowState = (byte) 2;
            Painter.showConfirm(new StringBuffer().append("您確定充值卡號:").append(RechargeManager.cardNumber).append("\n").toString() + "密碼:" + RechargeManager.cardPassword, 0);
        }
    }

    /**
     * Keeps drawing from MathUtils.random(36) until n in-range values are used; out-of-range draws
     * are retried, not counted, so the result is exactly n characters long.
     */
    private static String randomString(int n) {
        int i2 = 0;
        String str = "";
        while (i2 < n) {
            int abs = MathUtils.random(36);
            if (abs >= 0 && abs < alphabet.length) {
                str = str + alphabet[abs];
                i2++;
            }
        }

        return str;
    }

    /**
     * The serial is n random characters plus the suffix; the typeId of the selected entry is added
     * whenever entryCodes is non-null.
     */
    private static void requestOrderSerial(int i2, String str) {
        String str2 = randomString(i2) + str;
        String str3 = "asset/charge/order-serial.action?session=" + RequestQueue.getUserId() + "&serial=" + str2;
        // the session id is kept out of the log
        ScreenUtil.log("获取订单号info=" + str2);

        if (RechargeManager.entryCodes != null) {
            str3 = "asset/charge/order-serial.action?session=" + RequestQueue.getUserId() + "&typeId=" + RechargeManager.typeIds[RechargeManager.selectedIndex] + "&serial=" + str2;
        }

        RequestQueue.enqueue(13, str3);
        // orderSerial is cleared before the request is queued and the waiting message shown.
        RechargeManager.orderSerial = null;
        Painter.showWaiting(I18n.translate(1746, "di_\u63d0\u793a\u751f\u6210\u8ba2\u5355", null));
    }
}
