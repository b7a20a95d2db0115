package unnamed;

/**
 * The world city the player looks at: the paged list of the fiefs in it (the Retinue rows of the
 * fief target list), the paged garrison of the city and expelling a general from it; the city's
 * other replies come back as a result and the server's text.
 */
public class Session {

    /** The city whose garrison was asked for last (the garrison of Troops.linkMode 1). */
    public static long current;
    /** The city whose fiefs are listed (the player's own fiefs in it are list source 2). */
    public static long currentId;
    /** The key BattleCtl pages its target list (fief target list source 4) with. */
    public static long targetKey;
    /** Which fief list of the city was asked for. */
    public static int listType;
    /** 1: the list is on screen in the fief target list, a new page rebuilds it there. */
    public static int mode;

    /** Page shown, number of pages, fief ids of the rows. */
    public static int page;
    public static int pageCount;
    public static long[] pageIds = new long[0];
    /** Per row: the fief's name and level and the line under it (its lord). */
    public static String[] names = new String[0];
    public static byte[] levels = new byte[0];
    public static String[] titles = new String[0];
    /** The city all rows lie in. */
    public static String cityName = "";
    public static short cityX;
    public static short cityY;

    public static void setMode(int m) {
        mode = m;
    }

    /** Asks for a page of a fief list of a city. */
    public static void requestList(long cityId, int type, int p) {
        currentId = cityId;
        listType = type;
        String key = "reqCityFiefs";
        BinaryStore.createWriter(key);
        BinaryStore.writeByte2(key, (byte) 0);
        BinaryStore.writeLong2(key, cityId);
        BinaryStore.writeByte2(key, (byte) type);
        BinaryStore.writeShort2(key, (short) p);
        byte[] body = BinaryStore.toByteArray(key);
        BinaryStore.closeWriter(key);
        NetSender.send((short) 4864, body);
    }

    /** Asks for a page of the garrison of a city (answered like the fief garrison list). */
    public static void requestPage(long cityId, String name, int p) {
        current = cityId;
        String key = "reqCityGarrison";
        BinaryStore.createWriter(key);
        BinaryStore.writeLong2(key, cityId);
        BinaryStore.writeUtf(key, name == null ? "" : name);
        BinaryStore.writeShort2(key, (short) p);
        byte[] body = BinaryStore.toByteArray(key);
        BinaryStore.closeWriter(key);
        NetSender.send((short) 4866, body);
    }

    /** Expels a general from the garrison of a city (answered like the fief expel). */
    public static void expelGeneral(long cityId, String name, long generalId) {
        String key = "reqCityExpel";
        BinaryStore.createWriter(key);
        BinaryStore.writeLong2(key, cityId);
        BinaryStore.writeUtf(key, name == null ? "" : name);
        BinaryStore.writeLong2(key, generalId);
        byte[] body = BinaryStore.toByteArray(key);
        BinaryStore.closeWriter(key);
        NetSender.send((short) 4868, body);
    }

    /** 0x8300 mode 0: a page of a fief list of the city. */
    public static void onFiefList(String key) {
        currentId = BinaryStore.readLong2(key);
        page = BinaryStore.readShort2(key);
        pageCount = BinaryStore.readShort2(key);
        cityName = BinaryStore.readUtf(key);
        cityX = BinaryStore.readShort2(key);
        cityY = BinaryStore.readShort2(key);
        byte n = BinaryStore.readByte2(key);
        if (n < 0) {
            n = 0;
        }
        pageIds = new long[n];
        names = new String[n];
        levels = new byte[n];
        titles = new String[n];
        for (int i = 0; i < n; i++) {
            pageIds[i] = BinaryStore.readLong2(key);
            names[i] = BinaryStore.readUtf(key);
            levels[i] = BinaryStore.readByte2(key);
            titles[i] = BinaryStore.readUtf(key);
        }
        Painter.setWaiting(false);
        if (mode == 1) {
            mode = 0;
            CityBuildMenu.setupListMode(0, 1);
        }
    }

    /** The city's other replies: a result and the server's text, shown when there is one. */
    public static void onReply(String key) {
        BinaryStore.readByte2(key);
        String message = BinaryStore.readUtf(key);
        if (message.length() > 0) {
            Painter.showMessage(message);
        }
    }
}
