package unnamed;

/** Another name for GeneralPanel's loyalty request (4639), used by VipMenu. */
public class LoyaltyRequest extends GeneralPanel {
    public static void send(long generalId, int scope, int amount, int payType) { sendBuildQueueAdd(generalId, scope, amount, payType); }
}
