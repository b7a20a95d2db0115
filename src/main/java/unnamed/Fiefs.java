package unnamed;

/** Another name for BuildingData, used by GeneralPanel piece 8. */
public class Fiefs extends BuildingData {
    public static String name(int f) { return getName(f); }
    public static long cityId(int f) { return getCityId(f); }
}
