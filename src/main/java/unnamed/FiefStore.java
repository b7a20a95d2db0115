package unnamed;

/** Another name for BuildingData, used by GeneralPanel piece 4. */
public class FiefStore extends BuildingData {
    public static int countAvailable(int f, int troopType) { return idleCount(f, troopType); }
}
