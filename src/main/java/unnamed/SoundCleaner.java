package unnamed;

// Equipment definitions and strengthening data (scriptEquip.sc, scriptEquipType.sc, scriptEquipEffect.sc).
public class SoundCleaner {
    /** The four quality colours the equipment views draw names in. */
    public static int[] qualityColors = {14013395, 2342629, 2420745, 16776960};
    /** Quality names by quality 0..3. */
    public static String[] qualityLevels = {I18n.translate(1214, "di_\u666e\u901a", null),
            I18n.translate(1215, "di_\u826f\u597d", null), I18n.translate(1216, "di_\u4f18\u79c0", null),
            I18n.translate(1217, "di_\u5353\u8d8a", null)};
    /** Names of the equipment types (slots) from scriptEquipType.sc, by slot. */
    public static String[] typeNames = new String[0];
    /** Follows a level number ("12" + unitSuffix). */
    public static String unitSuffix = I18n.translate(1586, "di_\u7ea7", null);

    private static String[] attributeNames = new String[0];

    private static long[] ids;
    private static String[] names;
    private static String[] descriptions;
    private static short[] icons;
    private static byte[] slots;
    private static byte[] qualities;
    private static short[] levels;
    private static byte[] strongLevels;
    private static short[] values;

    private static byte[] effectLevels;
    private static short[] materialIds;
    private static byte[] materialCounts;
    private static int[] goldCosts;
    private static short[] chances;
    private static byte[] failNormal;
    private static byte[] failSpecial;
    private static short[] increments;

    /** The bag and worn lists last built for the session's equipment views; rebuilt on every ask. */
    private static long[] storedIds;
    private static long[] carriedIds;

    /**
     * short n; n x (short id, UTF name, UTF description, short icon, byte slot 0..3, byte quality
     * 0..3, short level, byte strengthen level 0..30, short attribute value).
     */
    public static void loadEquipScript(String key) {
        short count = BinaryStore.readShort2(key);
        ids = new long[count];
        names = new String[count];
        descriptions = new String[count];
        icons = new short[count];
        slots = new byte[count];
        qualities = new byte[count];
        levels = new short[count];
        strongLevels = new byte[count];
        values = new short[count];
        for (int i = 0; i < count; i++) {
            ids[i] = BinaryStore.readShort2(key);
            names[i] = BinaryStore.readUtf(key);
            descriptions[i] = BinaryStore.readUtf(key);
            icons[i] = BinaryStore.readShort2(key);
            slots[i] = BinaryStore.readByte2(key);
            qualities[i] = BinaryStore.readByte2(key);
            levels[i] = BinaryStore.readShort2(key);
            strongLevels[i] = BinaryStore.readByte2(key);
            values[i] = BinaryStore.readShort2(key);
        }
    }

    /** short n; n x (byte slot, UTF type name, UTF name of the attribute the type raises). */
    public static void loadEquipTypeScript(String key) {
        short count = BinaryStore.readShort2(key);
        typeNames = new String[count];
        attributeNames = new String[count];
        for (int i = 0; i < count; i++) {
            int slot = BinaryStore.readByte2(key);
            String typeName = BinaryStore.readUtf(key);
            String attributeName = BinaryStore.readUtf(key);
            if (slot >= 0 && slot < count) {
                typeNames[slot] = typeName;
                attributeNames[slot] = attributeName;
            }
        }
    }

    /**
     * short n; n x (byte strengthen level, short material item id, byte material count, int gold
     * for a special strengthen, short success chance in 1/100 %, byte fail chance % normal, byte
     * fail chance % special, short attribute gain of the step).
     */
    public static void loadEquipEffectScript(String key) {
        short count = BinaryStore.readShort2(key);
        effectLevels = new byte[count];
        materialIds = new short[count];
        materialCounts = new byte[count];
        goldCosts = new int[count];
        chances = new short[count];
        failNormal = new byte[count];
        failSpecial = new byte[count];
        increments = new short[count];
        for (int i = 0; i < count; i++) {
            effectLevels[i] = BinaryStore.readByte2(key);
            materialIds[i] = BinaryStore.readShort2(key);
            materialCounts[i] = BinaryStore.readByte2(key);
            goldCosts[i] = BinaryStore.readInt2(key);
            chances[i] = BinaryStore.readShort2(key);
            failNormal[i] = BinaryStore.readByte2(key);
            failSpecial[i] = BinaryStore.readByte2(key);
            increments[i] = BinaryStore.readShort2(key);
        }
    }

    private static int indexOf(long id) {
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The strengthening step from the equipment's current level, -1 when none is defined. */
    private static int stepOf(long id) {
        int i = indexOf(id);
        if (i >= 0 && effectLevels != null) {
            for (int j = 0; j < effectLevels.length; j++) {
                if (effectLevels[j] == strongLevels[i]) {
                    return j;
                }
            }
        }
        return -1;
    }

    public static String getName(long id) {
        int i = indexOf(id);
        return i >= 0 ? names[i] : "";
    }

    public static String getDescription(long id) {
        int i = indexOf(id);
        return i >= 0 ? descriptions[i] : "";
    }

    /** The table's icon number (mapped to an image through Painter). */
    public static short getIcon(long id) {
        int i = indexOf(id);
        return i >= 0 ? icons[i] : -1;
    }

    public static short getIconId(long id) {
        return getIcon(id);
    }

    public static short getIconIndex(long id) {
        return getIcon(id);
    }

    /** The general's equipment slot the equipment goes in (0..3), -1 for an unknown id. */
    public static int findIndex(long id) {
        int i = indexOf(id);
        return i >= 0 ? slots[i] : -1;
    }

    /** Quality 0..3 (colour, star count, quality name). */
    public static int getQuality(long id) {
        int i = indexOf(id);
        return i >= 0 ? qualities[i] : 0;
    }

    public static int getStarCount(long id) {
        return getQuality(id);
    }

    public static int getTypeIndex(long id) {
        return getQuality(id);
    }

    public static String getQualityName(long id) {
        int q = getQuality(id);
        return q >= 0 && q < qualityLevels.length ? qualityLevels[q] : "";
    }

    /** The equipment's level. */
    public static int getLevel(long id) {
        int i = indexOf(id);
        return i >= 0 ? levels[i] : 0;
    }

    public static int getLevelNum(long id) {
        return getLevel(id);
    }

    public static int getRank(long id) {
        return getLevel(id);
    }

    public static int getBonus(long id) {
        return getLevel(id);
    }

    /** The strengthening level (+n, at most 30). */
    public static int getStrong(long id) {
        int i = indexOf(id);
        return i >= 0 ? strongLevels[i] : 0;
    }

    public static int getEffect(long id) {
        return getStrong(id);
    }

    public static int getEnhanceLevel(long id) {
        return getStrong(id);
    }

    /** The attribute value the equipment gives. */
    public static int getBase(long id) {
        int i = indexOf(id);
        return i >= 0 ? values[i] : 0;
    }

    /** The first equipment's value minus the second's (negative: the second is better). */
    public static int getDelta(long first, long second) {
        return getBase(first) - getBase(second);
    }

    /** The attribute value after the next strengthening step. */
    public static int getEffectNext(long id) {
        int step = stepOf(id);
        return getBase(id) + (step >= 0 ? increments[step] : 0);
    }

    /** The name of the attribute the equipment's type raises. */
    public static String getEffectName(long id) {
        int slot = findIndex(id);
        return slot >= 0 && slot < attributeNames.length && attributeNames[slot] != null ? attributeNames[slot] : "";
    }

    public static String getShort(long id) {
        return getEffectName(id);
    }

    /** The name of the equipment's type. */
    public static String getSuffix(long id) {
        int slot = findIndex(id);
        return slot >= 0 && slot < typeNames.length && typeNames[slot] != null ? typeNames[slot] : "";
    }

    /** {material item id, count} the next strengthening step takes. */
    public static short[] getCostArr(long id) {
        int step = stepOf(id);
        return step >= 0 ? new short[] {materialIds[step], materialCounts[step]} : new short[] {-1, 0};
    }

    public static short[] getSlotInfo(long id) {
        return getCostArr(id);
    }

    /** The gold a special strengthening step takes. */
    public static int getCopperCost(long id) {
        int step = stepOf(id);
        return step >= 0 ? goldCosts[step] : 0;
    }

    /** The success chance of the next step in hundredths of a percent (1234 = 12.34%). */
    public static int getChance(long id) {
        int step = stepOf(id);
        return step >= 0 ? chances[step] : 0;
    }

    /** The chance in % that the step fails with a loss, for a special or a normal strengthening. */
    public static int getFailChance(long id, boolean special) {
        int step = stepOf(id);
        if (step < 0) {
            return 0;
        }
        return special ? failSpecial[step] : failNormal[step];
    }

    /** The equipment in the item bag (not worn). */
    public static long[] getStoredIds() {
        int count = 0;
        for (int i = 0; ids != null && i < ids.length; i++) {
            if (ExtraDataReader.getCount(ids[i]) > 0) {
                count++;
            }
        }
        storedIds = new long[count];
        count = 0;
        for (int i = 0; ids != null && i < ids.length; i++) {
            if (ExtraDataReader.getCount(ids[i]) > 0) {
                storedIds[count++] = ids[i];
            }
        }
        return storedIds;
    }

    /** The equipment the player's own generals wear, as far as their equipment is known. */
    public static long[] getCarriedIds() {
        long[] generals = GeneralCache.getAllGeneralIds(0);
        long[] found = new long[0];
        for (int g = 0; generals != null && g < generals.length; g++) {
            long[] worn = GeneralRegistry.getEquipIds(generals[g]);
            for (int k = 0; worn != null && k < worn.length; k++) {
                if (worn[k] != -1L) {
                    long[] grown = new long[found.length + 1];
                    System.arraycopy(found, 0, grown, 0, found.length);
                    grown[found.length] = worn[k];
                    found = grown;
                }
            }
        }
        carriedIds = found;
        return carriedIds;
    }

    /** The equipment for a slot: source 1 = in the bag, anything else = worn. */
    public static long[] listCandidates(int source, int slot) {
        long[] all = source == 1 ? getStoredIds() : getCarriedIds();
        int count = 0;
        for (int i = 0; i < all.length; i++) {
            if (findIndex(all[i]) == slot) {
                count++;
            }
        }
        long[] result = new long[count];
        count = 0;
        for (int i = 0; i < all.length; i++) {
            if (findIndex(all[i]) == slot) {
                result[count++] = all[i];
            }
        }
        return result;
    }

    /** Logout: drops the lists of the old session. */
    public static void reset() {
        storedIds = null;
        carriedIds = null;
    }
}
