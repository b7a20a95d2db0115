/*
 * Each static method passes its arguments unchanged to one inherited BuildingData lookup and
 * returns that result, so the fief ids, building slots, timers and queues read here are the very
 * data BuildingData keeps.
 */
package unnamed;

/** Another name for BuildingData, used by MapScreen. */
public class FiefData extends BuildingData {
    public static long[] getMapIds() { return fiefIds(); }
    public static long mapIdAt(int f) { return getFiefId(f); }
    public static int indexOfMap(long id) { return indexOf(id); }
    public static int slotAt(int f, int position) { return findBuilding(f, position); }
    public static byte getBuildingStatus(int f, int s) { return getState(f, s); }
    /**
     * The value is whatever getSlotTimeLeft returns for the slot.
     */
    public static int getElapsedMillis(int f, int s) { return getSlotTimeLeft(f, s); }
    public static int getUpgradeSeconds(int type, int level) { return getUpgradeTime(type, level); }
    public static int getTypeIcon(int type) { return badgeSprite(type); }
    public static int getLevelStage(int level) { return levelFrame(level); }
    public static short[] getPendingOrder(int f, int s) { return getQueueUnits(f, s); }
    /**
     * The answer is isResearching for the building id.
     */
    public static boolean hasHarvest(long buildingId) { return isResearching(buildingId); }
}
