package unnamed;

/** Another name for RechargeManager, used by VipMenu. */
public class RechargeScreen extends RechargeManager {
}
