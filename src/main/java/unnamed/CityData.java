/*
 * Forwards every call unchanged to a static BuildingData method of another name and keeps no state
 * of its own, so the name a caller uses may not match the target's; several pairs reach the same
 * target.
 */
package unnamed;

/** Another name for BuildingData, used by CityBuildMenu's pieces 2, 5 and 10. */
public class CityData extends BuildingData {
    /**
     * allSlots and getBuildSlots both return the result of getBuildingTypes.
     */
    public static byte[][] allSlots() { return getBuildingTypes(); }
    public static byte[][] getBuildSlots() { return getBuildingTypes(); }
    /**
     * These three give the empty-slot array and the food and copper bonus counts, in that order.
     */
    public static int[] getBuildTabs() { return getEmptySlots(); }
    public static int countBuildings() { return getFoodBonusCount(); }
    public static int countExtras() { return getCopperBonusCount(); }
    /**
     * getTimeAt and queueTime further down both read getOrderTime for order index order of f.
     */
    public static long getTimeAt(int f, int order) { return getOrderTime(f, order); }
    /**
     * Level and cost here are the food and copper bonus time left for the tier, and the two ids
     * below are the food and copper boost item types.
     */
    public static long getLevelAt(int f, int tier) { return getFoodBonusTimeLeft(f, tier); }
    public static long getCostAt(int f, int tier) { return getCopperBonusTimeLeft(f, tier); }
    public static int getSubIdAt(int tier) { return foodBoostItemType(tier); }
    public static int getAltId(int tier) { return copperBoostItemType(tier); }
    public static byte level(int f, int s) { return getLevel(f, s); }
    public static byte getBuildingSlot(int f, int s) { return getType(f, s); }
    public static byte slotKey(int f, int s) { return getSlotId(f, s); }
    public static long slotId(int f, int s) { return getBuildingId(f, s); }
    public static byte[] slots(int f) { return getIdleSoldiers(f); }
    public static int queueLimit(int f) { return getQueueLimit(f); }
    public static int queueUsed(int f) { return getQueueSize(f); }
    public static long queueTime(int f, int order) { return getOrderTime(f, order); }
    public static int maxLevel(long fiefId, int type) { return getMaxLevel(fiefId, type); }
    public static String buildingName(int type) { return getBuildingName(type); }
    /**
     * Returns the building's icon value for that level, as a short.
     */
    public static short getBuildingAttr(int type, int level) { return getBuildingIcon(type, level); }
    public static int foodCost(int type, int level) { return getFoodCost(type, level); }
    /**
     * Qualified with BuildingData because getCopperCost below hides the inherited method with the
     * tech cost, so an unqualified call would return the tech cost instead.
     */
    public static int copperCost(int type, int level) { return BuildingData.getCopperCost(type, level); }
    public static int copperOutput(int type, int level) { return getCopperYield(type, level); }
    public static int foodOutput(int type, int level) { return getFoodYield(type, level); }
    public static int populationCap(int type, int level) { return getPopulationBonus(type, level); }
    public static int recruitQueue(int type, int level) { return getQueueCapacity(type, level); }
    /**
     * requiredBuilding and prerequisiteType both return getRequiredType.
     */
    public static byte requiredBuilding(int type, int level) { return getRequiredType(type, level); }
    public static byte prerequisiteType(int type, int level) { return getRequiredType(type, level); }
    public static byte prerequisiteLevel(int type, int level) { return getRequiredLevel(type, level); }
    public static byte requiredTech(int type, int level) { return getRequiredTech(type, level); }
    public static String techName(int tech) { return getTechName(tech); }
    /** In the study panel getCopperCost is a tech's cost. */
    public static int getCopperCost(int tech, int level) { return getTechCopperCost(tech, level); }
    /**
     * Research state and city id come from getTechState and getTechCityId.
     */
    public static int getResearchState(int tech) { return getTechState(tech); }
    public static long getResearchCityId(int tech) { return getTechCityId(tech); }
}
