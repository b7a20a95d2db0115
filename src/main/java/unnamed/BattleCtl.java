package unnamed;

/** Another name for BattleReset (march dispatch and target search), used by CityBuildMenu, BattleFlow and CompanionTourScreen. */
public class BattleCtl extends BattleReset {
    public static void openCity(long fiefId) { open(fiefId); }
}
