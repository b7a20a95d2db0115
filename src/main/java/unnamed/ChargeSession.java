package unnamed;

/** Another name for RechargeManager, used by MallScreen and GeneralPanel. */
public class ChargeSession extends RechargeManager {
}
