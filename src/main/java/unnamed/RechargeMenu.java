package unnamed;

/** Another name for RechargeManager, used by CityBuildMenu's buy dialog. */
public class RechargeMenu extends RechargeManager {
}
