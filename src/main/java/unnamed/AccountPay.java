package unnamed;

/**
 * The payment form of the recharge flow for account pay (entry 9900): amount, account and
 * password, with pay and back. ChannelPay uses the same form with the amount alone.
 */
public final class AccountPay {

    private static final String GROUP = "payForm";
    private static final String[] BUTTONS = {"payForm_value", "payForm_account", "payForm_password", "payForm_pay", "payForm_back"};

    /** True when the form asks for account and password as well as the amount. */
    private static boolean withCard;
    /** 1 while the buttons have key focus, 0 while no button is focused yet. */
    private static byte focusState;

    public static void open(int index) {
        openForm(index, true);
    }

    /** Lays the form out for recharge entry `index`; withAccount adds the account and password rows. */
    static void openForm(int index, boolean withAccount) {
        withCard = withAccount;
        RechargeManager.selectedIndex = index;
        RechargeManager.amountText = "";
        RechargeManager.amountValue = 0;
        RechargeManager.cardNumber = "";
        RechargeManager.cardPassword = "";
        // the text boxes' last entries too, or handleInput would bring them back
        Input.clearText("payvalue");
        Input.clearText("payaccount");
        Input.clearText("paypassword");
        int rowHeight = Painter.getButtonHeight(8);
        int buttonWidth = 40 + 10 * ScreenUtil.getWidth() / 240;
        int labelWidth = ConfigLoader.stringWidth(I18n.translate(1367, "di_\u5bc6\u7801", null) + "\uff1a");
        int fieldX = Painter.panelX + 15 + labelWidth;
        int fieldWidth = Painter.panelWidth - 30 - labelWidth;
        int rowY = Painter.bodyY + 10 + 2 * ConfigLoader.getFontHeight();
        ChatModule.create(GROUP, true);
        int rows = withCard ? 3 : 1;
        for (int i = 0; i < rows; i++) {
            Button.define(BUTTONS[i], 24, -1, -1, "", fieldWidth);
            ChatModule.addButton(GROUP, BUTTONS[i], fieldX, rowY + i * (rowHeight + 10));
        }
        int buttonY = Painter.panelY + Painter.panelHeight - 5 - rowHeight;
        Button.define(BUTTONS[3], 8, 3076, 3076, "\u652f\u4ed8", buttonWidth);
        ChatModule.addButton(GROUP, BUTTONS[3], Painter.panelX + 5, buttonY);
        Button.define(BUTTONS[4], 8, 2547, 2547, "\u8fd4\u56de", buttonWidth);
        ChatModule.addButton(GROUP, BUTTONS[4], Painter.panelX + Painter.panelWidth - 5 - buttonWidth, buttonY);
        focusState = 1;
    }

    /** Returns 2 for pay, 0 for back and -1 otherwise. */
    public static int handleInput() {
        String text = Input.getText("payvalue");
        if (!text.equals("") && !text.equals(RechargeManager.amountText)) {
            if (ScreenUtil.isNumber(text)) {
                RechargeManager.amountText = text;
                RechargeManager.amountValue = ScreenUtil.parseInt(text);
            } else {
                Painter.showMessage(I18n.translate(1739, "di_\u63d0\u793a\u8f93\u6570\u503c\u578b\u9762\u989d", null));
                Input.clearText("payvalue");
            }
        }
        text = Input.getText("payaccount");
        if (!text.equals("") && !text.equals(RechargeManager.cardNumber)) {
            RechargeManager.cardNumber = text;
        }
        text = Input.getText("paypassword");
        if (!text.equals("") && !text.equals(RechargeManager.cardPassword)) {
            RechargeManager.cardPassword = text;
        }
        // The left soft key pays and the right soft key goes back, as on the other recharge forms.
        if (Input.isKeyPressed(131072)) {
            Input.clearKeys();
            return 2;
        }
        if (Input.isKeyPressed(262144)) {
            Input.clearKeys();
            Input.reset();
            return 0;
        }
        String result = ChatModule.update(GROUP, focusState == 1 ? 3 : 2);
        if (result.endsWith("1")) {
            focusState = 1;
        } else if (result.endsWith("2")) {
            String name = result.substring(0, result.length() - 1);
            if (name.equals(BUTTONS[0])) {
                Input.openEditor("payvalue", I18n.translate(1741, "di_\u63d0\u793a\u8f93\u5145\u503c\u9762\u989d", null), RechargeManager.amountText, 0, 0, 5, 1, false);
            } else if (name.equals(BUTTONS[1])) {
                Input.openEditor("payaccount", I18n.translate(1744, "di_\u63d0\u793a\u8f93\u5145\u503c\u5361\u53f7", null), RechargeManager.cardNumber, 0, 0, 50, 0, false);
            } else if (name.equals(BUTTONS[2])) {
                Input.openEditor("paypassword", I18n.translate(1742, "di_\u63d0\u793a\u8f93\u5145\u503c\u5bc6\u7801", null), RechargeManager.cardPassword, 0, 0, 50, 0, true);
            } else if (name.equals(BUTTONS[3])) {
                return 2;
            } else if (name.equals(BUTTONS[4])) {
                Input.reset();
                return 0;
            }
        }
        return -1;
    }

    /** Checks the amount (and account and password) and asks for confirmation (recharge step 2). */
    public static void submit() {
        if (checkAmount()) {
            if (RechargeManager.cardNumber.equals("")) {
                Painter.showMessage(I18n.translate(1744, "di_\u63d0\u793a\u8f93\u5145\u503c\u5361\u53f7", null));
            } else if (RechargeManager.cardPassword.equals("")) {
                Painter.showMessage(I18n.translate(1743, "di_\u63d0\u793a\u8f93\u5145\u503c\u5361\u5bc6", null));
            } else {
                // The order serial is in hand, so the confirmed form is charged at once.
                RechargeManager.chargeStatus = 0;
                confirm(new StringBuffer().append("\n").append(I18n.translate(1773, "di_\u6807\u9898\u5361\u53f7", null))
                        .append(RechargeManager.cardNumber).toString());
            }
        }
    }

    /** An amount was typed and is above 0; otherwise the reason is shown. */
    static boolean checkAmount() {
        if (RechargeManager.amountText.equals("")) {
            Painter.showMessage(I18n.translate(1740, "di_\u63d0\u793a\u8f93\u5165\u5145\u503c\u9762\u989d", null));
            return false;
        }
        if (RechargeManager.amountValue <= 0) {
            Painter.showMessage(I18n.translate(1738, "di_\u63d0\u793a\u8f93\u6b63\u786e\u9762\u989d", null));
            return false;
        }
        return true;
    }

    /** Recharge step 2: the confirm dialog with the amount and the given detail. */
    static void confirm(String detail) {
        RechargeManager.flowState = 2;
        String text = I18n.translate(1727, "re_\u63d0\u793a\u5145\u503c\u786e\u5b9a", new String[][]{{"\u94b1\u503c", RechargeManager.amountText}});
        Painter.showConfirm(text + detail, 0);
    }

    public static void draw() {
        DialogManager.drawTitle((short) 3075);
        int index = RechargeManager.selectedIndex;
        int left = Painter.panelX + 10;
        int top = Painter.bodyY + 5;
        int[] icon = RechargeManager.drawChannelIcon(index, left, top);
        int fontHeight = ConfigLoader.getFontHeight();
        Painter.drawText(RechargeManager.entryNames[index], left + 5 + icon[0], top + icon[1] - fontHeight, 0, 8321219);
        ChatModule.draw(GROUP, focusState == 1, true);
        String[] labels = {
            I18n.translate(1772, "di_\u6807\u9898\u9762\u989d", null),
            I18n.translate(1773, "di_\u6807\u9898\u5361\u53f7", null),
            I18n.translate(1367, "di_\u5bc6\u7801", null) + "\uff1a"
        };
        String[] values = {RechargeManager.amountText, RechargeManager.cardNumber, maskText(RechargeManager.cardPassword)};
        int rows = withCard ? 3 : 1;
        for (int i = 0; i < rows; i++) {
            int x = ChatModule.getX(GROUP, BUTTONS[i]);
            int y = ChatModule.getY(GROUP, BUTTONS[i]) + (Button.getHeight(BUTTONS[i]) - fontHeight) / 2;
            Painter.drawText(labels[i], left + 5, y, 0, 13421772);
            Painter.drawClippedText(values[i], x + 5, y, Button.getWidth(BUTTONS[i]) - 10, 16711680);
        }
    }

    private static String maskText(String text) {
        StringBuffer masked = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            masked.append('*');
        }
        return masked.toString();
    }
}
