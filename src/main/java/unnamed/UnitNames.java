package unnamed;

/** Another name for TroopDefs, used by CityBuildMenu, BattleFlow and ArenaMenu. */
public class UnitNames extends TroopDefs {
    public static short getIconName(int type) { return iconOf(type); }
    public static int getRequiredLevel(int type) { return requiredLevel(type); }

    // one-letter names ArenaMenu uses
    public static String b(int type) { return getName(type); }
}
