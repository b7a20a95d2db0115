/*
 * Forwards each call to a GeneralRegistry lookup under the names other screens use, and keeps no
 * state of its own. Every per-general reader takes a list type and an index into that list. An
 * index outside the list reads a fresh general with id -1, empty texts and zeros, so a stale index
 * yields 0, -1 or "" rather than an exception.
 */
package unnamed;

/** Another name for GeneralRegistry, used by GeneralPanel, CityBuildMenu, WarScreen, ArenaMenu and HostPoller. */
public class GeneralCache extends GeneralRegistry {
    public static long[] generals(int list) { return ids(list); }
    public static long[] getAllGeneralIds(int list) { return ids(list); }
    public static long[] getGeneralIds(long fiefId, int list) { return listGenerals(fiefId, list); }
    /**
     * Returns the general's own id, which is also the key of the troops he leads.
     */
    public static long getArmyId(int list, int index) { return getGeneralUid(list, index); }
    /**
     * Despite its name this returns the general's id, the same value as getArmyId.
     */
    public static long unitTypeOf(int list, int index) { return getGeneralUid(list, index); }
    public static short getHeadIcon(int list, int index) { return portraitId(list, index); }
    public static short getIcon(int list, int index) { return portraitId(list, index); }
    public static int levelOf(int list, int index) { return level(list, index); }
    public static String getJobName(int list, int index) { return rankName(list, index); }
    public static String getJobTitle(int profession) { return professionName(profession); }
    public static String typeName(int profession) { return professionName(profession); }
    /**
     * Takes a profession id, not a list and index; an unknown id gives an empty string.
     */
    public static String rankName(int profession) { return professionName(profession); }
    public static int getState(int list, int index) { return getStatus(list, index); }
    public static int state(int list, int index) { return getStatus(list, index); }
    public static int statusOf(int list, int index) { return getStatus(list, index); }
    public static int getIntellect(int list, int index) { return intel(list, index); }
    public static int growthOf(int list, int index) { return growth(list, index); }
    /**
     * growthLow and growthHigh are the grow-up guarantee counter and its target, not growth
     * bounds: the trainings done so far and the count at which the guaranteed one comes.
     */
    public static short growthLow(int list, int index) { return pity(list, index); }
    public static short growthHigh(int list, int index) { return pityMax(list, index); }
    public static int experienceMax(int list, int index) { return expMax(list, index); }
    public static int loyaltyOf(int list, int index) { return loyalCur(list, index); }
    public static int getCurrentPoints(int list, int index) { return hp(list, index); }
    public static int getMaxPoints(int list, int index) { return maxHp(list, index); }
    /**
     * Ms left of practice or dismissal on GameStateMachine's clock, clamped to 0 once the deadline
     * has passed.
     */
    public static long trainingTimeLeft(int list, int index) { return remainingOf(list, index); }

    // one-letter names ArenaMenu uses
    public static int F(int list, int index) { return getStatus(list, index); }
    public static long[] a(int list) { return getAllGeneralIds(list); }
    public static String a(int list, int index) { return getName(list, index); }
    /**
     * Searches from the end of the list and returns -1 when no general has the id.
     */
    public static int a(int list, long id) { return indexOf(list, id); }
    public static short c(int list, int index) { return getHeadIcon(list, index); }
    public static String d(int list, int index) { return getJobName(list, index); }
    public static int f(int list, int index) { return getLevel(list, index); }
    public static int p(int list, int index) { return getTroopCapacity(list, index); }
}
