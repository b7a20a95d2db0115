/*
 * Renames GeneralRegistry's getters for one general in a list: each method takes a list number and
 * an index into that list and returns the registry's value for that entry unchanged.
 */
package unnamed;

/** Another name for GeneralRegistry, used by CityBuildMenu's general list. */
public class Officers extends GeneralRegistry {
    public static int levelAt(int list, int index) { return level(list, index); }
    public static short portraitOf(int list, int index) { return portraitId(list, index); }
    public static int stateOf(int list, int index) { return getStatus(list, index); }
    /**
     * The value returned is getGeneralUid's result for the entry.
     */
    public static long troopOf(int list, int index) { return getGeneralUid(list, index); }
    /**
     * The value returned is getCount's result for the entry.
     */
    public static int troopCapacityOf(int list, int index) { return getCount(list, index); }
    public static int pointsOf(int list, int index) { return hp(list, index); }
    public static int pointsCapOf(int list, int index) { return maxHp(list, index); }
}
