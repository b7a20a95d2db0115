package unnamed;

/** World city directory: the cities the player's fiefs lie in and the cities met since (name, type, tile position, region, governor), with the load state of each city's detail page. */
public class FiefNotifier {
    /** Detail states of getLoadState: shown at once, must be requested, requested and not yet answered. */
    static final byte LOADED = 0, NOT_LOADED = 1, REQUESTED = 2;

    private static long[] ids = new long[0];
    private static String[] names = new String[0];
    private static byte[] types = new byte[0];
    private static short[] xs = new short[0];
    private static short[] ys = new short[0];
    private static byte[] regions = new byte[0];
    private static byte[] talents = new byte[0];
    private static String[] owners = new String[0];
    private static byte[] offices = new byte[0];
    private static byte[] detailStates = new byte[0];
    /** The cities of the last directory block: the ones the player's fiefs lie in, home city first. */
    private static long[] ownIds = new long[0];

    private static String[] regionNames = new String[0];
    private static short[] typeIcons = new short[0];
    private static String[] talentNames = new String[0];

    /**
     * The directory block of the login data and of every reply that reloads the fief list:
     * byte regions, region names (UTF); byte types, icon of each city type (short); byte talents,
     * talent names (UTF); short n, n cities (see readCity). Replaces the whole directory.
     */
    public static void load(String key) {
        regionNames = new String[BinaryStore.readByte2(key)];
        for (int i = 0; i < regionNames.length; i++) {
            regionNames[i] = BinaryStore.readUtf(key);
        }
        typeIcons = new short[BinaryStore.readByte2(key)];
        for (int i = 0; i < typeIcons.length; i++) {
            typeIcons[i] = BinaryStore.readShort2(key);
        }
        talentNames = new String[BinaryStore.readByte2(key)];
        for (int i = 0; i < talentNames.length; i++) {
            talentNames[i] = BinaryStore.readUtf(key);
        }
        clearCities();
        short count = BinaryStore.readShort2(key);
        ownIds = new long[count < 0 ? 0 : count];
        for (int i = 0; i < ownIds.length; i++) {
            int city = readCity(key); // before ids is read: readCity may grow it
            ownIds[i] = ids[city];
        }
    }

    /**
     * One city: long id, UTF name, byte type (0 capital .. 4 small town), short tile x, short tile
     * y, byte region, byte talent, UTF governor ("" none), byte office level of the governor.
     * A known city is updated in place; its detail state stays. Returns the city's index.
     */
    static int readCity(String key) {
        long id = BinaryStore.readLong2(key);
        int i = indexOf(id);
        if (i < 0) {
            i = ids.length;
            grow(i + 1);
            ids[i] = id;
            detailStates[i] = NOT_LOADED;
        }
        names[i] = BinaryStore.readUtf(key);
        types[i] = BinaryStore.readByte2(key);
        xs[i] = BinaryStore.readShort2(key);
        ys[i] = BinaryStore.readShort2(key);
        regions[i] = BinaryStore.readByte2(key);
        talents[i] = BinaryStore.readByte2(key);
        owners[i] = BinaryStore.readUtf(key);
        offices[i] = BinaryStore.readByte2(key);
        return i;
    }

    private static void grow(int n) {
        long[] newIds = new long[n];
        String[] newNames = new String[n];
        byte[] newTypes = new byte[n];
        short[] newXs = new short[n];
        short[] newYs = new short[n];
        byte[] newRegions = new byte[n];
        byte[] newTalents = new byte[n];
        String[] newOwners = new String[n];
        byte[] newOffices = new byte[n];
        byte[] newStates = new byte[n];
        int old = ids.length;
        System.arraycopy(ids, 0, newIds, 0, old);
        System.arraycopy(names, 0, newNames, 0, old);
        System.arraycopy(types, 0, newTypes, 0, old);
        System.arraycopy(xs, 0, newXs, 0, old);
        System.arraycopy(ys, 0, newYs, 0, old);
        System.arraycopy(regions, 0, newRegions, 0, old);
        System.arraycopy(talents, 0, newTalents, 0, old);
        System.arraycopy(owners, 0, newOwners, 0, old);
        System.arraycopy(offices, 0, newOffices, 0, old);
        System.arraycopy(detailStates, 0, newStates, 0, old);
        ids = newIds;
        names = newNames;
        types = newTypes;
        xs = newXs;
        ys = newYs;
        regions = newRegions;
        talents = newTalents;
        owners = newOwners;
        offices = newOffices;
        detailStates = newStates;
    }

    private static void clearCities() {
        ids = new long[0];
        grow(0);
    }

    /** Forgets every city and table (new session). */
    public static void reset() {
        clearCities();
        ownIds = new long[0];
        regionNames = new String[0];
        typeIcons = new short[0];
        talentNames = new String[0];
    }

    /** The keep-alive flag: true when city details changed on the server, so shown details must be fetched again. */
    public static void setStale(boolean stale) {
        if (stale) {
            for (int i = 0; i < detailStates.length; i++) {
                if (detailStates[i] == LOADED) {
                    detailStates[i] = NOT_LOADED;
                }
            }
        }
    }

    /** 0 the city's detail page can be shown at once, 1 it must be requested, 2 a request is out. */
    public static int getLoadState(long id) {
        int i = indexOf(id);
        return i < 0 ? NOT_LOADED : detailStates[i];
    }

    static void setLoadState(long id, int state) {
        int i = indexOf(id);
        if (i >= 0) {
            detailStates[i] = (byte) state;
        }
    }

    static long idAt(int index) {
        return ids[index];
    }

    public static int indexOf(long id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /** Every city known. */
    public static long[] cities() {
        long[] all = new long[ids.length];
        System.arraycopy(ids, 0, all, 0, ids.length);
        return all;
    }

    /** Known cities of one type; ownOnly 1 keeps only the cities the player's fiefs lie in. */
    public static long[] citiesFor(int type, int ownOnly) {
        int n = 0;
        for (int i = 0; i < ids.length; i++) {
            if (types[i] == type && (ownOnly == 0 || isOwnCity(ids[i]))) {
                n++;
            }
        }
        long[] found = new long[n];
        n = 0;
        for (int i = 0; i < ids.length; i++) {
            if (types[i] == type && (ownOnly == 0 || isOwnCity(ids[i]))) {
                found[n++] = ids[i];
            }
        }
        return found;
    }

    private static boolean isOwnCity(long id) {
        for (int i = 0; i < ownIds.length; i++) {
            if (ownIds[i] == id) {
                return true;
            }
        }
        return false;
    }

    /** The cities the player's fiefs lie in (chat city channel). */
    public static long[] getOwnCityIds() {
        return ownIds;
    }

    /** The same list; its first city is the home city a missing target falls back to. */
    public static long[] getDefaultCityIds() {
        return getOwnCityIds();
    }

    public static long[] tileCoords() {
        return getOwnCityIds();
    }

    /** "" for a city not in the directory. */
    public static String getCityName(long id) {
        int i = indexOf(id);
        return i < 0 ? "" : names[i];
    }

    public static int getCityX(long id) {
        int i = indexOf(id);
        return i < 0 ? 0 : xs[i];
    }

    public static int getCityY(long id) {
        int i = indexOf(id);
        return i < 0 ? 0 : ys[i];
    }

    /** The known city at a tile, -1 when none is. */
    public static long cityAt(int x, int y) {
        for (int i = 0; i < ids.length; i++) {
            if (xs[i] == x && ys[i] == y) {
                return ids[i];
            }
        }
        return -1L;
    }

    public static int toTileX(long id) {
        return getCityX(id);
    }

    public static int toTileY(long id) {
        return getCityY(id);
    }

    /** The city's type: 0 capital, 1 state city, 2 prefecture, 3 county, 4 small town; -1 unknown. */
    public static int typeOf(long id) {
        int i = indexOf(id);
        return i < 0 ? -1 : types[i];
    }

    /** Name of a city type (texts 都城/州城/郡城/县城/小城, the order drawCityEntry matches them in). */
    public static String typeName(int type) {
        if (type == 0) {
            return I18n.translate(251, "di_\u90fd\u57ce", null);
        } else if (type == 1) {
            return I18n.translate(897, "di_\u5dde\u57ce", null);
        } else if (type == 2) {
            return I18n.translate(898, "di_\u90e1\u57ce", null);
        } else if (type == 3) {
            return I18n.translate(900, "di_\u53bf\u57ce", null);
        } else if (type == 4) {
            return I18n.translate(899, "di_\u5c0f\u57ce", null);
        }
        return I18n.translate(185, "di_\u672a\u77e5", null);
    }

    /** Image of a city type, from the directory's type table; -1 when the table has none. */
    public static int typeIcon(int type) {
        return type >= 0 && type < typeIcons.length ? typeIcons[type] : -1;
    }

    public static String talentName(int talent) {
        return talent >= 0 && talent < talentNames.length ? talentNames[talent] : "";
    }

    static int talentOf(long id) {
        int i = indexOf(id);
        return i < 0 ? -1 : talents[i];
    }

    public static byte regionCode(long id) {
        int i = indexOf(id);
        return i < 0 ? -1 : regions[i];
    }

    public static String regionName(byte region) {
        return region >= 0 && region < regionNames.length ? regionNames[region] : "";
    }

    /** The first character of the region's name, put before coordinates. */
    public static String regionPrefix(byte region) {
        String name = regionName(region);
        return name.length() > 1 ? name.substring(0, 1) : name;
    }

    /** The city's governor, "" when it has none. */
    public static String getOwnerName(long id) {
        int i = indexOf(id);
        return i < 0 ? "" : owners[i];
    }

    /** Office level of the city's governor; it sets the rank needed to manage the garrison. */
    public static int getOfficeLevel(long id) {
        int i = indexOf(id);
        return i < 0 ? 0 : offices[i];
    }
}
