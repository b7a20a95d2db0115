package unnamed;

/** Sends the order of the "buy N gold" dialog of the recharge flow (entry 9600) to the passport billing service. */
public final class OrderSender {

    /**
     * Orders goldNum gold under the order serial the passport issued for the chosen recharge
     * type; the reply (type 12) is shown by RechargeManager.onRechargeResult.
     */
    public static void send(String goldNum) {
        RequestQueue.send(12, new StringBuffer().append("asset/charge/order.action?session=")
                .append(RequestQueue.getSession()).append("&typeId=")
                .append(RechargeManager.typeIds[RechargeManager.selectedIndex]).append("&serial=")
                .append(RechargeManager.orderSerial).append("&gold=").append(goldNum)
                .append("&areaKey=").append(LoginScreen.selectedServer).append("&target=1,91").toString());
        Painter.showWaiting(I18n.translate(1762, "di_\u63d0\u793a\u5145\u503c", null));
    }
}
