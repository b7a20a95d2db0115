package unnamed;

// Item (goods) definitions from scriptItem.sc and scriptItemEffect.sc, or from the server when the script is missing.
public class GoodsTable {
    private static short[] ids;
    private static String[] names;
    private static String[] descPrefixes;
    private static short[] icons;
    private static byte[] types;
    private static short[] levels;
    private static short[] effectIds;
    private static String[] effectTexts;
    private static byte[] effectHours;
    private static byte[] effectMinutes;
    private static boolean loading;

    /** short n; n x (short id, UTF name, UTF description, short icon, byte category, short level). */
    public static void loadItemScript(String key) {
        short count = BinaryStore.readShort2(key);
        ids = new short[count];
        names = new String[count];
        descPrefixes = new String[count];
        icons = new short[count];
        types = new byte[count];
        levels = new short[count];
        for (int i = 0; i < count; i++) {
            ids[i] = BinaryStore.readShort2(key);
            names[i] = BinaryStore.readUtf(key);
            descPrefixes[i] = BinaryStore.readUtf(key);
            icons[i] = BinaryStore.readShort2(key);
            types[i] = BinaryStore.readByte2(key);
            levels[i] = BinaryStore.readShort2(key);
        }
    }

    /** short n; n x (short item id, UTF effect text, byte hours, byte minutes). */
    public static void loadItemEffectScript(String key) {
        short count = BinaryStore.readShort2(key);
        effectIds = new short[count];
        effectTexts = new String[count];
        effectHours = new byte[count];
        effectMinutes = new byte[count];
        for (int i = 0; i < count; i++) {
            effectIds[i] = BinaryStore.readShort2(key);
            effectTexts[i] = BinaryStore.readUtf(key);
            effectHours[i] = BinaryStore.readByte2(key);
            effectMinutes[i] = BinaryStore.readByte2(key);
        }
    }

    /** The reply to request() (4422): the item table, then the item effect table, as in the scripts. */
    public static void loadServerItems(String key) {
        loadItemScript(key);
        loadItemEffectScript(key);
        loading = false;
    }

    /** True when no item table was loaded and none has been asked for. */
    public static boolean needsRequest() {
        return ids == null && !loading;
    }

    public static void request() {
        loading = true;
        NetSender.send((short) 4422, new byte[0]);
    }

    public static void reload() {
        request();
    }

    public static boolean isLoading() {
        return loading;
    }

    private static int indexOf(int id) {
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static int effectIndexOf(int id) {
        if (effectIds != null) {
            for (int i = 0; i < effectIds.length; i++) {
                if (effectIds[i] == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The ids of every item of a category, in table order; null while no table is loaded. */
    public static short[] getItemIds(int category) {
        if (ids == null) {
            return null;
        }
        int count = 0;
        for (int i = 0; i < ids.length; i++) {
            if (types[i] == category) {
                count++;
            }
        }
        short[] result = new short[count];
        count = 0;
        for (int i = 0; i < ids.length; i++) {
            if (types[i] == category) {
                result[count++] = ids[i];
            }
        }
        return result;
    }

    public static short[] itemsOf(int category) {
        return getItemIds(category);
    }

    public static short[] getRow(int category) {
        return getItemIds(category);
    }

    public static short[] getGoodsRow(int category) {
        return getItemIds(category);
    }

    public static String getName(int id) {
        int i = indexOf(id);
        return i >= 0 ? names[i] : "";
    }

    public static String name(int id) {
        return getName(id);
    }

    public static String getGoodsName(int id) {
        return getName(id);
    }

    /** The description; followed by the effect text it makes the full item text. */
    public static String getDescPrefix(int id) {
        int i = indexOf(id);
        return i >= 0 ? descPrefixes[i] : "";
    }

    public static String description(int id) {
        return getDescPrefix(id);
    }

    public static String getEffect(int id) {
        int i = effectIndexOf(id);
        return i >= 0 ? effectTexts[i] : "";
    }

    /** The time one item of a speed-up or boost kind covers: {hours, minutes}. */
    public static int[] getDuration(int id) {
        int[] duration = new int[2];
        int i = effectIndexOf(id);
        if (i >= 0) {
            duration[0] = effectHours[i];
            duration[1] = effectMinutes[i];
        }
        return duration;
    }

    /** The table's icon number (mapped to an image through Painter.getIconId). */
    public static short getIcon(int id) {
        int i = indexOf(id);
        return i >= 0 ? icons[i] : -1;
    }

    public static short getIconId(int id) {
        return getIcon(id);
    }

    /** The item's level value; for a skill book it is the id of the skill it teaches. */
    public static int getLevel(int id) {
        int i = indexOf(id);
        return i >= 0 ? levels[i] : 0;
    }
}
