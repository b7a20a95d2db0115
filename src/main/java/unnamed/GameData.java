package unnamed;

/** Another name for BuildingData, used by CityBuildMenu's study panel (piece 9). */
public class GameData extends BuildingData {
    public static short getBuildingImage(int type, int level) { return getBuildingIcon(type, level); }
    public static int findFief(long id) { return indexOf(id); }
    public static int getTechScope(int tech) { return getTechState(tech); }
    public static long getTechFief(int tech) { return getTechCityId(tech); }
    /** In the study panel the costs and requirements are a tech's. */
    public static int getCopperCost(int tech, int level) { return getTechCopperCost(tech, level); }
    public static byte getRequiredBuilding(int tech, int level) { return getTechRequiredBuilding(tech, level); }
    public static byte getRequiredBuildingLevel(int tech, int level) { return getTechRequiredBuildingLevel(tech, level); }
    public static byte getRequiredTech(int tech, int level) { return getTechRequiredTech(tech, level); }
    public static byte getRequiredTechLevel(int tech, int level) { return getTechRequiredTechLevel(tech, level); }
}
