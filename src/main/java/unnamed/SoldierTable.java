package unnamed;

/** Another name for BuildingData, used by GeneralPanel piece 13 for a fief's idle soldiers. */
public class SoldierTable extends BuildingData {
    public static void setLevels(int f, byte[] troopTypes) { setPrimaryTypes(f, troopTypes); }
    public static void setCounts(int f, int[] counts) { setPrimaryCounts(f, counts); }
}
