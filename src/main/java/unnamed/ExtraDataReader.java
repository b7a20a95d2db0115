package unnamed;

// The item bag: how many of each item id the player holds, kept up to date from packets.
public class ExtraDataReader {
    private static short[] itemIds = new short[0];
    private static int[] counts = new int[0];

    public static void reset() {
        itemIds = new short[0];
        counts = new int[0];
    }

    /** The whole bag: short n; n x (short item id, int count). */
    public static void readAll(String data) {
        reset();
        int n = BinaryStore.readShort2(data);
        for (int i = 0; i < n; i++) {
            setCount(BinaryStore.readShort2(data), BinaryStore.readInt2(data));
        }
    }

    /** Changed items: byte n; n x (short item id, int count now held). */
    public static void read(String data) {
        int n = BinaryStore.readByte2(data);
        for (int i = 0; i < n; i++) {
            setCount(BinaryStore.readShort2(data), BinaryStore.readInt2(data));
        }
    }

    private static void setCount(short id, int count) {
        int n = itemIds.length;
        for (int i = 0; i < n; i++) {
            if (itemIds[i] == id) {
                if (count > 0) {
                    counts[i] = count;
                } else {
                    // an item used up leaves the bag
                    System.arraycopy(itemIds, i + 1, itemIds, i, n - i - 1);
                    System.arraycopy(counts, i + 1, counts, i, n - i - 1);
                    short[] ids = new short[n - 1];
                    int[] held = new int[n - 1];
                    System.arraycopy(itemIds, 0, ids, 0, n - 1);
                    System.arraycopy(counts, 0, held, 0, n - 1);
                    itemIds = ids;
                    counts = held;
                }
                return;
            }
        }
        if (count > 0) {
            short[] ids = new short[n + 1];
            int[] held = new int[n + 1];
            System.arraycopy(itemIds, 0, ids, 0, n);
            System.arraycopy(counts, 0, held, 0, n);
            ids[n] = id;
            held[n] = count;
            itemIds = ids;
            counts = held;
        }
    }

    public static int count(long id) {
        for (int i = 0; i < itemIds.length; i++) {
            if (itemIds[i] == id) {
                return counts[i];
            }
        }
        return 0;
    }

    /** The items of an item type (GoodsTable) that the bag holds. */
    public static short[] getItemsOfType(int type) {
        short[] ofType = GoodsTable.getItemIds(type);
        int n = 0;
        for (int i = 0; ofType != null && i < ofType.length; i++) {
            if (count(ofType[i]) > 0) {
                n++;
            }
        }
        short[] held = new short[n];
        n = 0;
        for (int i = 0; ofType != null && i < ofType.length; i++) {
            if (count(ofType[i]) > 0) {
                held[n++] = ofType[i];
            }
        }
        return held;
    }

    public static int getCount(long id) { return count(id); }
    public static int getItemCount(long id) { return count(id); }
    public static int readValue(long id) { return count(id); }
    public static void readExtra(String data) { read(data); }
}
