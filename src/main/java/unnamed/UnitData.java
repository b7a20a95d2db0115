package unnamed;

/** Another name for TroopDefs, used by CityBuildMenu's building upgrade page. */
public class UnitData extends TroopDefs {
    public static byte[] ids() { return getIds(); }
}
