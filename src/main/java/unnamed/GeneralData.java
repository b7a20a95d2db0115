/*
 * Forwards GeneralRegistry readers under the names GeneralPanel's attribute and command pages
 * call, with no state of its own.
 */
package unnamed;

/** Another name for GeneralRegistry, used by GeneralPanel's attribute and command pages. */
public class GeneralData extends GeneralRegistry {
    public static int getIntelligence(int list, int index) { return intel(list, index); }
    public static int getGrowth(int list, int index) { return growth(list, index); }
    public static int getFreePoints(int list, int index) { return freePoints(list, index); }
    /**
     * The troop limit is the most soldiers the general can lead.
     */
    public static int getTroopLimit(int list, int index) { return getCount(list, index); }
    public static int getSalary(int list, int index) { return salary(list, index); }
    public static int getLoyalty(int list, int index) { return loyalCur(list, index); }
    public static int getMaxLoyalty(int list, int index) { return loyalMax(list, index); }
    /**
     * Multiplies the general's per-point loyalty cost by the points, so 3 points at a cost of 50
     * give 150 copper.
     */
    public static int getLoyaltyCost(int list, int index, int points) { return costOf(list, index, points); }
    public static int getEnergy(int list, int index) { return hp(list, index); }
    public static int getMaxEnergy(int list, int index) { return maxHp(list, index); }
    /**
     * Lord and country read the prisoner list (type 1) by index.
     */
    public static String getLordName(int index) { return title(index); }
    public static String getCountryName(int index) { return countryOf(index); }
    /**
     * Command slot and delay read the player's own list (type 0); the delay is ms left, 0 once
     * expired.
     */
    public static int getCommandSlot(int index) { return commandItem(index); }
    public static long getCommandDelay(int index) { return commandLeft(index); }
    public static int getDefaultCommand() { return COMMAND_ITEM_CATEGORY; }
}
