/*
 * Read-only accessors for GeneralPanel's general status page. Each returns, unchanged, the value
 * of one inherited GeneralRegistry static method. Most address a general by list number and index
 * within that list, while the two timers take an index alone. Ranges and out-of-range behaviour
 * are therefore GeneralRegistry's.
 */
package unnamed;

/** Another name for GeneralRegistry, used by GeneralPanel's general status page. */
public class Generals extends GeneralRegistry {
    public static int maxExperience(int list, int index) { return expMax(list, index); }
    public static int loyalty(int list, int index) { return loyalCur(list, index); }
    public static int maxLoyalty(int list, int index) { return loyalMax(list, index); }
    public static int stamina(int list, int index) { return hp(list, index); }
    public static int maxStamina(int list, int index) { return maxHp(list, index); }
    public static int maxTroops(int list, int index) { return getCount(list, index); }
    public static int persuadeCount(int list, int index) { return persuaded(list, index); }
    public static int rescueCount(int list, int index) { return healed(list, index); }
    public static long rescueTimeLeft(int index) { return prisonMs(index); }
    public static long remainingTime(int index) { return commandLeft(index); }
}
