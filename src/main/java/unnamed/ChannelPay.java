package unnamed;

/**
 * Web payment of the recharge flow: the yeepay card channels (entries 2713-2715) and the payment
 * gateway (6400). mode 1 marks a channel payment in progress from the order request to its end.
 */
public final class ChannelPay {

    public static int mode;

    /** Back on the channel list with no dialog open: a channel payment in progress has ended. */
    public static void tick() {
        if (mode != 0) {
            mode = 0;
        }
    }

    /** Opens the amount form once the order serial of entry `index` has arrived. */
    public static void open(int index) {
        AccountPay.openForm(index, false);
    }

    public static int handleInput() {
        return AccountPay.handleInput();
    }

    /**
     * Checks the amount. The gateway (6400) opens its payment page for the order and amount and
     * asks the player to confirm when done; the card channels ask to confirm the amount, after
     * which RechargeManager opens the signed payment page.
     */
    public static void submit() {
        if (!AccountPay.checkAmount()) {
            return;
        }
        int code = RechargeManager.entryCodes[RechargeManager.selectedIndex];
        if (code == 6400) {
            String url = RechargeManager.gatewayUrl;
            url = new StringBuffer().append(url).append(url.indexOf('?') >= 0 ? "&" : "?").append("order=")
                    .append(RechargeManager.orderSerial).append("&amount=").append(RechargeManager.amountText).toString();
            ScreenUtil.openUrl(url);
            AccountPay.confirm("\n" + I18n.translate(1751, "di_\u63d0\u793a\u524d\u5f80\u5145\u503c\u9875\u9762", null));
        } else {
            AccountPay.confirm("");
        }
    }

    /** Ends the channel payment: the form is cleared and the flow is back on the channel list. */
    public static void cancel() {
        mode = 0;
        RechargeManager.amountText = "";
        RechargeManager.amountValue = 0;
        Input.clearText("payvalue");
    }

    public static void draw() {
        AccountPay.draw();
    }
}
