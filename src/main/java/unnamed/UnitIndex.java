package unnamed;

/** Another name for DataTables, used by GeneralPanel and CityBuildMenu. */
public class UnitIndex extends DataTables {
    public static long find(long id) { return getType(id); }
    public static int unitId(long id) { return getType(id); }
    public static long unitRes(long id) { return getCount(id); }
}
