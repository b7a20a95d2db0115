package unnamed;

/** The troops each of the player's generals leads, keyed by general id: soldier type, count and the most he may take. */
public class DataTables {
    /** General ids. */
    public static long[] first;
    /** Soldier type led (TroopDefs id), negative for none. */
    public static byte[] second;
    /** Soldiers led. */
    public static int[] third;
    /** The most soldiers the general may take along. */
    public static int[] fourth;

    /** The troop table: short n, then n rows of long general id, byte soldier type, int count, int limit. */
    public static void load(String key) {
        short n = BinaryStore.readShort2(key);
        first = new long[n];
        second = new byte[n];
        third = new int[n];
        fourth = new int[n];
        for (int i = 0; i < n; i++) {
            first[i] = BinaryStore.readLong2(key);
            readRow(i, key);
        }
    }

    /** One row of the table, replacing the general's row or added to the table. */
    public static void loadEntry(String key) {
        readRow(slot(BinaryStore.readLong2(key)), key);
    }

    private static void readRow(int i, String key) {
        second[i] = BinaryStore.readByte2(key);
        third[i] = BinaryStore.readInt2(key);
        fourth[i] = BinaryStore.readInt2(key);
    }

    private static int indexOf(long id) {
        if (first != null) {
            for (int i = 0; i < first.length; i++) {
                if (first[i] == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The general's row, added empty (no soldiers) when he has none yet. */
    private static int slot(long id) {
        int i = indexOf(id);
        if (i >= 0) {
            return i;
        }
        int n = first == null ? 0 : first.length;
        long[] ids = new long[n + 1];
        byte[] types = new byte[n + 1];
        int[] counts = new int[n + 1];
        int[] limits = new int[n + 1];
        if (n > 0) {
            System.arraycopy(first, 0, ids, 0, n);
            System.arraycopy(second, 0, types, 0, n);
            System.arraycopy(third, 0, counts, 0, n);
            System.arraycopy(fourth, 0, limits, 0, n);
        }
        ids[n] = id;
        types[n] = -1;
        first = ids;
        second = types;
        third = counts;
        fourth = limits;
        return n;
    }

    /** General id of the i-th row, -1 past the end. */
    public static long get(int i) {
        return first != null && i >= 0 && i < first.length ? first[i] : -1L;
    }

    /** Soldier type the general leads, -1 when he has no troops. */
    public static int getType(long id) {
        int i = indexOf(id);
        return i >= 0 ? second[i] : -1;
    }

    /** Soldiers the general leads, -1 when he has no troops. */
    public static int getCount(long id) {
        int i = indexOf(id);
        return i >= 0 ? third[i] : -1;
    }

    public static int limitOf(long id) {
        int i = indexOf(id);
        return i >= 0 ? fourth[i] : 0;
    }

    public static int troopType(long id) { return getType(id); }
    public static int getSlot(long id) { return getType(id); }
    public static int troopCount(long id) { return getCount(id); }
    public static int getMaxCount(long id) { return getCount(id); }
    public static int type(long id) { return getType(id); }
    public static int count(long id) { return getCount(id); }

    public static void setType(long id, int type) { second[slot(id)] = (byte) type; }
    public static void setCount(long id, int count) { third[slot(id)] = count; }

    /** The row under the key is given to the general; a new one is made when the key has none. */
    public static void setOwner(long key, long owner) {
        int i = indexOf(key);
        if (i >= 0) {
            first[i] = owner;
        } else {
            slot(owner);
        }
    }

    public static void removeById(long id) {
        int i = indexOf(id);
        if (i < 0) {
            return;
        }
        int n = first.length - 1;
        long[] ids = new long[n];
        byte[] types = new byte[n];
        int[] counts = new int[n];
        int[] limits = new int[n];
        System.arraycopy(first, 0, ids, 0, i);
        System.arraycopy(second, 0, types, 0, i);
        System.arraycopy(third, 0, counts, 0, i);
        System.arraycopy(fourth, 0, limits, 0, i);
        System.arraycopy(first, i + 1, ids, i, n - i);
        System.arraycopy(second, i + 1, types, i, n - i);
        System.arraycopy(third, i + 1, counts, i, n - i);
        System.arraycopy(fourth, i + 1, limits, i, n - i);
        first = ids;
        second = types;
        third = counts;
        fourth = limits;
    }
}
