/*
 * Gives GeneralPanel's reply handlers GeneralRegistry's static operations under other names. Each
 * method passes its arguments unchanged to one inherited method and returns that method's result.
 * What a call does, including on an unknown key, list or index, is therefore decided in
 * GeneralRegistry alone.
 */
package unnamed;

/** Another name for GeneralRegistry, used by GeneralPanel's reply handlers. */
public class GeneralStore extends GeneralRegistry {
    /**
     * The first four members address an entry by a string key, with or without a list number; the
     * rest use a list number and an index within that list.
     */
    public static void addByName(int list, String key) { parseEntry(list, key); }
    public static void removeByName(int list, String key) { parseList(list, key); }
    public static void removeEntry(String key) { loadEquipment(key); }
    public static void clearPending(String key) { loadEntry(key); }
    public static long[] listIds(long id) { return getEquipIds(id); }
    public static long getHandle(int list, int index) { return getGeneralUid(list, index); }
    public static long getOwner(int list, int index) { return fiefOf(list, index); }
    public static void setLevel(int list, int index, short value) { setStamina(list, index, value); }
    public static void setStars(int list, int index, short value) { setStaminaMax(list, index, value); }
    public static void setAttr(int list, int index, short value) { setLoyalty(list, index, value); }
    public static void setAttr2(int list, int index, short value) { setLoyaltyMax(list, index, value); }
    public static void setCost(int list, int index, byte status) { setStatus(list, index, status); }
}
