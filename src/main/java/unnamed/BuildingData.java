package unnamed;

// The player's own fiefs (buildings, queues, troops, boosts, timers) and the building, tech and tech-effect tables.
public class BuildingData {

    /** Building type of the study (书院): the only one that researches techs. */
    static final int ACADEMY = 3;
    /** Boost tiers: 25%, 50% and 100% (the items CityBuildMenu.boostCopper/boostFood map to tiers 0..2). */
    private static final int[] BOOST_PERCENT = {25, 50, 100};
    /** Item categories the boost rows open in the item selector (the same ones as the info tab's buttons). */
    private static final int COPPER_ITEM_TYPE = 7, FOOD_ITEM_TYPE = 8;

    // ---- building table (scriptBuilding.sc), one row per type, one column per level 1..max ----
    private static byte[] typeIds = new byte[0];
    private static String[] typeNames, typeDescs;
    private static short[] badgeIcons, mapSprites;
    private static short[][] levelIcons;
    private static int[][] foodCosts, copperCosts, buildTimes, copperYields, foodYields, populations;
    private static byte[][] reqTypes, reqLevels, reqTechs, recruitSlots;

    // ---- tech table (scriptTech.sc) and research state (packets) ----
    private static byte[] techIds = new byte[0];
    private static String[] techNames;
    private static short[] techIcons;
    private static byte[] techEffects;
    private static int[][] techCopper, techSilver, techTimes, techValues;
    private static byte[][] techReqTypes, techReqLevels, techReqTechs, techReqTechLevels;
    private static byte[] techLevels, techStates;
    private static long[] techFiefs, techEnds;

    // ---- tech effect table (scriptTechEffect.sc) ----
    private static byte[] effectIds = new byte[0];
    private static String[] effectTexts, effectUnits;

    // ---- own fiefs, one entry per fief ----
    /** Building positions a fief map has (position 0 is the hall). */
    public static int buildingCount;
    /** Positions below this number are open to building. */
    private static int unlocked;
    private static long[] fiefIds = new long[0];
    private static String[] names = new String[0];
    private static long[] cityIds = new long[0];
    private static short[] copperBoosts = new short[0], foodBoosts = new short[0];
    private static long[] startTimes = new long[0];
    private static byte[] queueLimits = new byte[0];
    private static long[] orderEnds = new long[0];
    private static long[][] copperBoostEnds = new long[0][], foodBoostEnds = new long[0][];
    private static int[] garrisons = new int[0], garrisonMaxes = new int[0];
    // buildings [fief][slot]
    private static long[][] buildingIds = new long[0][];
    private static byte[][] slotIds = new byte[0][], types = new byte[0][], levels = new byte[0][],
            states = new byte[0][], locks = new byte[0][];
    private static long[][] buildEnds = new long[0][];
    // recruit queues [fief][slot][entry]; a building without a queue holds null
    private static long[][][] queueIds = new long[0][][];
    private static short[][][] queueUnits = new short[0][][];
    private static int[][][] queueCounts = new int[0][][], queueTotals = new int[0][][], queueTimes = new int[0][][];
    private static byte[][][] queueStates = new byte[0][][];
    private static long[][] queueReadAt = new long[0][];
    // idle and wounded troops [fief][entry]
    private static byte[][] idleTypes = new byte[0][], woundedTypes = new byte[0][];
    private static int[][] idleCounts = new int[0][], woundedCounts = new int[0][];

    // ===================== tables =====================

    /** short n; n rows: byte type, UTF name, UTF text, short badge, short map sprite, byte levels, then per level
     *  short icon, int food, int copper, int seconds, byte req type, byte req level, byte req tech, int copper/h,
     *  int food/h, int population, byte recruit queue. */
    public static void loadBuildingScript(String key) {
        int n = BinaryStore.readShort2(key);
        typeIds = new byte[n];
        typeNames = new String[n];
        typeDescs = new String[n];
        badgeIcons = new short[n];
        mapSprites = new short[n];
        levelIcons = new short[n][];
        foodCosts = new int[n][];
        copperCosts = new int[n][];
        buildTimes = new int[n][];
        copperYields = new int[n][];
        foodYields = new int[n][];
        populations = new int[n][];
        reqTypes = new byte[n][];
        reqLevels = new byte[n][];
        reqTechs = new byte[n][];
        recruitSlots = new byte[n][];
        for (int i = 0; i < n; i++) {
            typeIds[i] = BinaryStore.readByte2(key);
            typeNames[i] = BinaryStore.readUtf(key);
            typeDescs[i] = BinaryStore.readUtf(key);
            badgeIcons[i] = BinaryStore.readShort2(key);
            mapSprites[i] = BinaryStore.readShort2(key);
            int m = BinaryStore.readByte2(key);
            levelIcons[i] = new short[m];
            foodCosts[i] = new int[m];
            copperCosts[i] = new int[m];
            buildTimes[i] = new int[m];
            copperYields[i] = new int[m];
            foodYields[i] = new int[m];
            populations[i] = new int[m];
            reqTypes[i] = new byte[m];
            reqLevels[i] = new byte[m];
            reqTechs[i] = new byte[m];
            recruitSlots[i] = new byte[m];
            for (int l = 0; l < m; l++) {
                levelIcons[i][l] = BinaryStore.readShort2(key);
                foodCosts[i][l] = BinaryStore.readInt2(key);
                copperCosts[i][l] = BinaryStore.readInt2(key);
                buildTimes[i][l] = BinaryStore.readInt2(key);
                reqTypes[i][l] = BinaryStore.readByte2(key);
                reqLevels[i][l] = BinaryStore.readByte2(key);
                reqTechs[i][l] = BinaryStore.readByte2(key);
                copperYields[i][l] = BinaryStore.readInt2(key);
                foodYields[i][l] = BinaryStore.readInt2(key);
                populations[i][l] = BinaryStore.readInt2(key);
                recruitSlots[i][l] = BinaryStore.readByte2(key);
            }
        }
    }

    /** short n; n rows: byte id, UTF name, short icon, byte effect, byte levels, then per level int copper,
     *  int silver, byte req building, byte its level, byte req tech, byte its level, int seconds, int effect value.
     *  Every tech starts at level 0, idle, until the research state arrives. */
    public static void loadTechScript(String key) {
        int n = BinaryStore.readShort2(key);
        techIds = new byte[n];
        techNames = new String[n];
        techIcons = new short[n];
        techEffects = new byte[n];
        techCopper = new int[n][];
        techSilver = new int[n][];
        techTimes = new int[n][];
        techValues = new int[n][];
        techReqTypes = new byte[n][];
        techReqLevels = new byte[n][];
        techReqTechs = new byte[n][];
        techReqTechLevels = new byte[n][];
        techLevels = new byte[n];
        techStates = new byte[n];
        techFiefs = new long[n];
        techEnds = new long[n];
        for (int i = 0; i < n; i++) {
            techIds[i] = BinaryStore.readByte2(key);
            techNames[i] = BinaryStore.readUtf(key);
            techIcons[i] = BinaryStore.readShort2(key);
            techEffects[i] = BinaryStore.readByte2(key);
            int m = BinaryStore.readByte2(key);
            techCopper[i] = new int[m];
            techSilver[i] = new int[m];
            techTimes[i] = new int[m];
            techValues[i] = new int[m];
            techReqTypes[i] = new byte[m];
            techReqLevels[i] = new byte[m];
            techReqTechs[i] = new byte[m];
            techReqTechLevels[i] = new byte[m];
            for (int l = 0; l < m; l++) {
                techCopper[i][l] = BinaryStore.readInt2(key);
                techSilver[i][l] = BinaryStore.readInt2(key);
                techReqTypes[i][l] = BinaryStore.readByte2(key);
                techReqLevels[i][l] = BinaryStore.readByte2(key);
                techReqTechs[i][l] = BinaryStore.readByte2(key);
                techReqTechLevels[i][l] = BinaryStore.readByte2(key);
                techTimes[i][l] = BinaryStore.readInt2(key);
                techValues[i][l] = BinaryStore.readInt2(key);
            }
            techStates[i] = 1;
            techFiefs[i] = -1L;
        }
    }

    /** short n; n rows: byte effect, UTF text before the value, UTF text after it. */
    public static void loadTechEffectScript(String key) {
        int n = BinaryStore.readShort2(key);
        effectIds = new byte[n];
        effectTexts = new String[n];
        effectUnits = new String[n];
        for (int i = 0; i < n; i++) {
            effectIds[i] = BinaryStore.readByte2(key);
            effectTexts[i] = BinaryStore.readUtf(key);
            effectUnits[i] = BinaryStore.readUtf(key);
        }
    }

    private static int typeRow(int type) {
        for (int i = 0; i < typeIds.length; i++) {
            if (typeIds[i] == type) {
                return i;
            }
        }
        return -1;
    }

    /** Column of a level in a row of levels 1..n; levels outside are taken as the nearest one. */
    private static int column(int level, int n) {
        return level < 1 ? 0 : (level > n ? n - 1 : level - 1);
    }

    private static int perLevel(int[][] table, int type, int level) {
        int r = typeRow(type);
        return r < 0 || table[r].length == 0 ? 0 : table[r][column(level, table[r].length)];
    }

    private static byte perLevel(byte[][] table, int type, int level, int none) {
        int r = typeRow(type);
        return r < 0 || table[r].length == 0 ? (byte) none : table[r][column(level, table[r].length)];
    }

    public static String getBuildingName(int type) {
        int r = typeRow(type);
        return r < 0 ? "" : typeNames[r];
    }

    public static String getDescription(int type) {
        int r = typeRow(type);
        return r < 0 ? "" : typeDescs[r];
    }

    /** Icon of a building type at a level (level 0 gives the first level's icon). */
    public static short getBuildingIcon(int type, int level) {
        int r = typeRow(type);
        return r < 0 || levelIcons[r].length == 0 ? -1 : levelIcons[r][column(level, levelIcons[r].length)];
    }

    public static int badgeSprite(int type) {
        int r = typeRow(type);
        return r < 0 ? -1 : badgeIcons[r];
    }

    public static int typeSprite(int type) {
        int r = typeRow(type);
        return r < 0 ? -1 : mapSprites[r];
    }

    /** Map sprite frame + 1 for a level: levels 4 and above share the last frame, as FiefMapScreen.drawEndSprites sets it. */
    public static int levelFrame(int level) {
        return (level >= 4 ? 4 : level) + 1;
    }

    /** Highest level a building type reaches. */
    public static int getMaxLevel(long fiefId, int type) {
        int r = typeRow(type);
        return r < 0 ? 0 : buildTimes[r].length;
    }

    /** Seconds to build a type up to a level (demolishing takes half of the current level's time). */
    public static int getUpgradeTime(int type, int level) { return perLevel(buildTimes, type, level); }
    public static int getFoodCost(int type, int level) { return perLevel(foodCosts, type, level); }
    public static int getCopperCost(int type, int level) { return perLevel(copperCosts, type, level); }
    public static int getCopperYield(int type, int level) { return perLevel(copperYields, type, level); }
    public static int getFoodYield(int type, int level) { return perLevel(foodYields, type, level); }
    public static int getPopulationBonus(int type, int level) { return perLevel(populations, type, level); }
    /** Entries a military building's recruit queue holds at a level. */
    public static int getQueueCapacity(int type, int level) { return perLevel(recruitSlots, type, level, 0); }
    /** Building type needed before building a type up to a level; -1 for none. */
    public static byte getRequiredType(int type, int level) { return perLevel(reqTypes, type, level, -1); }
    public static byte getRequiredLevel(int type, int level) { return perLevel(reqLevels, type, level, 0); }
    /** Tech needed before building a type up to a level; -1 for none. */
    public static byte getRequiredTech(int type, int level) { return perLevel(reqTechs, type, level, -1); }

    // synonyms of the building table
    public static String getName(byte type) { return getBuildingName(type); }
    public static short getImageKey(int type, int level) { return getBuildingIcon(type, level); }
    public static short getIconName(int type, int level) { return getBuildingIcon(type, level); }
    public static short buildingIcon(int type, int level) { return getBuildingIcon(type, level); }
    public static short iconIndex(int type, int level) { return getBuildingIcon(type, level); }
    public static int buildTime(int type, int level) { return getUpgradeTime(type, level); }
    public static int getBuildTime(int type, int level) { return getUpgradeTime(type, level); }
    public static int upgradeDuration(int type, int level) { return getUpgradeTime(type, level); }
    public static int getCopperBonus(int type, int level) { return getCopperYield(type, level); }
    public static int getFoodBonus(int type, int level) { return getFoodYield(type, level); }

    // ---- techs ----

    private static int techRow(int id) {
        for (int i = 0; i < techIds.length; i++) {
            if (techIds[i] == id) {
                return i;
            }
        }
        return -1;
    }

    private static int perTechLevel(int[][] table, int id, int level) {
        int r = techRow(id);
        return r < 0 || table[r].length == 0 ? 0 : table[r][column(level, table[r].length)];
    }

    private static byte perTechLevel(byte[][] table, int id, int level) {
        int r = techRow(id);
        return r < 0 || table[r].length == 0 ? 0 : table[r][column(level, table[r].length)];
    }

    public static byte[] getTechIds() {
        return techIds;
    }

    public static String getTechName(int id) {
        int r = techRow(id);
        return r < 0 ? "" : techNames[r];
    }

    public static short getTechIcon(int id) {
        int r = techRow(id);
        return r < 0 ? -1 : techIcons[r];
    }

    public static int getTechMaxLevel(int id) {
        int r = techRow(id);
        return r < 0 ? 0 : techTimes[r].length;
    }

    public static int getTechEffectType(int id) {
        int r = techRow(id);
        return r < 0 ? -1 : techEffects[r];
    }

    public static int getTechEffectValue(int id, int level) { return perTechLevel(techValues, id, level); }
    /** Seconds a research up to a level takes. */
    public static int getTechTime(int id, int level) { return perTechLevel(techTimes, id, level); }
    public static int getTechCopperCost(int id, int level) { return perTechLevel(techCopper, id, level); }
    /** Silver a research up to a level costs (only techs cost silver). */
    public static int getSilverCost(int id, int level) { return perTechLevel(techSilver, id, level); }
    /** Building type a research up to a level needs; 0 for none. */
    public static byte getTechRequiredBuilding(int id, int level) { return perTechLevel(techReqTypes, id, level); }
    public static byte getTechRequiredBuildingLevel(int id, int level) { return perTechLevel(techReqLevels, id, level); }
    public static byte getTechRequiredTech(int id, int level) { return perTechLevel(techReqTechs, id, level); }
    /** Level of the tech a research up to a level needs; 0 for none. */
    public static byte getTechRequiredTechLevel(int id, int level) { return perTechLevel(techReqTechLevels, id, level); }

    /** The text of an effect with its value, e.g. "粮食产量+" 10 "%". */
    public static String describeEffect(int effect, int value) {
        for (int i = 0; i < effectIds.length; i++) {
            if (effectIds[i] == effect) {
                return effectTexts[i] + value + effectUnits[i];
            }
        }
        return "" + value;
    }

    public static int getTechLevel(int id) {
        int r = techRow(id);
        return r < 0 ? 0 : techLevels[r];
    }

    /** 0 while the tech is being researched, 1 when idle. */
    public static int getTechState(int id) {
        int r = techRow(id);
        return r < 0 ? 1 : techStates[r];
    }

    /** The fief whose study researches the tech. */
    public static long getTechCityId(int id) {
        int r = techRow(id);
        return r < 0 ? -1L : techFiefs[r];
    }

    /** Seconds the running research of a tech still takes. */
    public static int getTechRemainingTime(int id) {
        int r = techRow(id);
        return r < 0 ? 0 : (int) (remaining(techEnds[r]) / 1000L);
    }

    /** byte n; n x (byte tech, byte level, byte state, long fief id, int remaining ms). */
    public static void parseResearchQueue(String data) {
        int n = BinaryStore.readByte2(data);
        for (int i = 0; i < n; i++) {
            int r = techRow(BinaryStore.readByte2(data));
            byte level = BinaryStore.readByte2(data);
            byte state = BinaryStore.readByte2(data);
            long fief = BinaryStore.readLong2(data);
            long end = GameStateMachine.getCurrentTime() + BinaryStore.readInt2(data);
            if (r >= 0) {
                techLevels[r] = level;
                techStates[r] = state;
                techFiefs[r] = fief;
                techEnds[r] = end;
            }
        }
    }

    private static boolean researchingIn(long fiefId) {
        for (int r = 0; r < techIds.length; r++) {
            if (techStates[r] == 0 && techFiefs[r] == fiefId) {
                return true;
            }
        }
        return false;
    }

    /** True while the study with this building id researches a tech. */
    public static boolean isResearching(long buildingId) {
        for (int f = 0; f < fiefIds.length; f++) {
            for (int s = 0; s < buildingIds[f].length; s++) {
                if (buildingIds[f][s] == buildingId && buildingId >= 0L) {
                    return types[f][s] == ACADEMY && researchingIn(fiefIds[f]);
                }
            }
        }
        return false;
    }

    // synonyms of the techs
    public static byte[] studyList() { return getTechIds(); }
    public static byte[] researchIds() { return getTechIds(); }
    public static String researchName(int id) { return getTechName(id); }
    public static int researchState(int id) { return getTechState(id); }
    public static long researchBuilding(int id) { return getTechCityId(id); }
    public static int getRemainingTime(int id) { return getTechRemainingTime(id); }
    public static void readItemEffects(String data) { parseResearchQueue(data); }

    // ===================== own fiefs =====================

    private static long remaining(long end) {
        long left = end - GameStateMachine.getCurrentTime();
        return left < 0L ? 0L : left;
    }

    private static Object grown(Object old, Object fresh, int n) {
        System.arraycopy(old, 0, fresh, 0, n);
        return fresh;
    }

    /** Appends an empty fief and returns its index. */
    private static int addFief(long id) {
        int n = fiefIds.length;
        fiefIds = (long[]) grown(fiefIds, new long[n + 1], n);
        names = (String[]) grown(names, new String[n + 1], n);
        cityIds = (long[]) grown(cityIds, new long[n + 1], n);
        copperBoosts = (short[]) grown(copperBoosts, new short[n + 1], n);
        foodBoosts = (short[]) grown(foodBoosts, new short[n + 1], n);
        startTimes = (long[]) grown(startTimes, new long[n + 1], n);
        queueLimits = (byte[]) grown(queueLimits, new byte[n + 1], n);
        orderEnds = (long[]) grown(orderEnds, new long[n + 1], n);
        copperBoostEnds = (long[][]) grown(copperBoostEnds, new long[n + 1][BOOST_PERCENT.length], n);
        foodBoostEnds = (long[][]) grown(foodBoostEnds, new long[n + 1][BOOST_PERCENT.length], n);
        garrisons = (int[]) grown(garrisons, new int[n + 1], n);
        garrisonMaxes = (int[]) grown(garrisonMaxes, new int[n + 1], n);
        buildingIds = (long[][]) grown(buildingIds, new long[n + 1][0], n);
        slotIds = (byte[][]) grown(slotIds, new byte[n + 1][0], n);
        types = (byte[][]) grown(types, new byte[n + 1][0], n);
        levels = (byte[][]) grown(levels, new byte[n + 1][0], n);
        states = (byte[][]) grown(states, new byte[n + 1][0], n);
        locks = (byte[][]) grown(locks, new byte[n + 1][0], n);
        buildEnds = (long[][]) grown(buildEnds, new long[n + 1][0], n);
        queueIds = (long[][][]) grown(queueIds, new long[n + 1][0][], n);
        queueUnits = (short[][][]) grown(queueUnits, new short[n + 1][0][], n);
        queueCounts = (int[][][]) grown(queueCounts, new int[n + 1][0][], n);
        queueTotals = (int[][][]) grown(queueTotals, new int[n + 1][0][], n);
        queueTimes = (int[][][]) grown(queueTimes, new int[n + 1][0][], n);
        queueStates = (byte[][][]) grown(queueStates, new byte[n + 1][0][], n);
        queueReadAt = (long[][]) grown(queueReadAt, new long[n + 1][0], n);
        idleTypes = (byte[][]) grown(idleTypes, new byte[n + 1][0], n);
        idleCounts = (int[][]) grown(idleCounts, new int[n + 1][0], n);
        woundedTypes = (byte[][]) grown(woundedTypes, new byte[n + 1][0], n);
        woundedCounts = (int[][]) grown(woundedCounts, new int[n + 1][0], n);
        fiefIds[n] = id;
        return n;
    }

    /** The whole own-fief list: byte positions, byte open positions, byte n, n x (long id, info, detail). */
    public static void readFiefs(String data) {
        buildingCount = BinaryStore.readByte2(data);
        unlocked = BinaryStore.readByte2(data);
        fiefIds = new long[0];
        names = new String[0];
        cityIds = new long[0];
        copperBoosts = new short[0];
        foodBoosts = new short[0];
        startTimes = new long[0];
        queueLimits = new byte[0];
        orderEnds = new long[0];
        copperBoostEnds = new long[0][];
        foodBoostEnds = new long[0][];
        garrisons = new int[0];
        garrisonMaxes = new int[0];
        buildingIds = new long[0][];
        slotIds = new byte[0][];
        types = new byte[0][];
        levels = new byte[0][];
        states = new byte[0][];
        locks = new byte[0][];
        buildEnds = new long[0][];
        queueIds = new long[0][][];
        queueUnits = new short[0][][];
        queueCounts = new int[0][][];
        queueTotals = new int[0][][];
        queueTimes = new int[0][][];
        queueStates = new byte[0][][];
        queueReadAt = new long[0][];
        idleTypes = new byte[0][];
        idleCounts = new int[0][];
        woundedTypes = new byte[0][];
        woundedCounts = new int[0][];
        int n = BinaryStore.readByte2(data);
        for (int i = 0; i < n; i++) {
            long id = BinaryStore.readLong2(data);
            parseCityInfo(id, data);
            readFief(indexOf(id), data);
        }
    }

    /** A fief's info: UTF name, long city id, short copper boost %, short food boost %, long start time.
     *  An unknown id is added to the list. */
    public static void parseCityInfo(long id, String data) {
        int f = indexOf(id);
        if (f < 0) {
            f = addFief(id);
        }
        names[f] = BinaryStore.readUtf(data);
        cityIds[f] = BinaryStore.readLong2(data);
        copperBoosts[f] = BinaryStore.readShort2(data);
        foodBoosts[f] = BinaryStore.readShort2(data);
        startTimes[f] = BinaryStore.readLong2(data);
    }

    /**
     * A fief's detail: byte build queue size, int order ms left, 3 x int copper boost ms left, 3 x int food boost
     * ms left, int garrison, int garrison max, byte n buildings, byte n idle (byte type, int count), byte n wounded
     * (byte type, int count). A negative index reads the detail past without keeping it.
     */
    public static void readFief(int f, String data) {
        long now = GameStateMachine.getCurrentTime();
        byte queueLimit = BinaryStore.readByte2(data);
        long orderEnd = now + BinaryStore.readInt2(data);
        long[] copperEnds = new long[BOOST_PERCENT.length];
        long[] foodEnds = new long[BOOST_PERCENT.length];
        for (int t = 0; t < copperEnds.length; t++) {
            copperEnds[t] = now + BinaryStore.readInt2(data);
        }
        for (int t = 0; t < foodEnds.length; t++) {
            foodEnds[t] = now + BinaryStore.readInt2(data);
        }
        int garrison = BinaryStore.readInt2(data);
        int garrisonMax = BinaryStore.readInt2(data);
        int n = BinaryStore.readByte2(data);
        long[] ids = new long[n];
        long[] ends = new long[n];
        byte[] slots = new byte[n], kinds = new byte[n], lvs = new byte[n], sts = new byte[n], lks = new byte[n];
        if (f >= 0) {
            queueIds[f] = new long[n][];
            queueUnits[f] = new short[n][];
            queueCounts[f] = new int[n][];
            queueTotals[f] = new int[n][];
            queueTimes[f] = new int[n][];
            queueStates[f] = new byte[n][];
            queueReadAt[f] = new long[n];
        }
        for (int s = 0; s < n; s++) {
            ids[s] = BinaryStore.readLong2(data);
            slots[s] = BinaryStore.readByte2(data);
            kinds[s] = BinaryStore.readByte2(data);
            lvs[s] = BinaryStore.readByte2(data);
            sts[s] = BinaryStore.readByte2(data);
            lks[s] = BinaryStore.readByte2(data);
            ends[s] = now + BinaryStore.readInt2(data);
            readQueue(f, s, data);
        }
        Object[] idle = readTroops(data);
        Object[] hurt = readTroops(data);
        if (f >= 0) {
            queueLimits[f] = queueLimit;
            orderEnds[f] = orderEnd;
            copperBoostEnds[f] = copperEnds;
            foodBoostEnds[f] = foodEnds;
            garrisons[f] = garrison;
            garrisonMaxes[f] = garrisonMax;
            buildingIds[f] = ids;
            slotIds[f] = slots;
            types[f] = kinds;
            levels[f] = lvs;
            states[f] = sts;
            locks[f] = lks;
            buildEnds[f] = ends;
            setPrimaryTypes(f, (byte[]) idle[0]);
            setPrimaryCounts(f, (int[]) idle[1]);
            setSecondaryTypes(f, (byte[]) hurt[0]);
            setSecondaryCounts(f, (int[]) hurt[1]);
        }
    }

    /** byte n; n x (byte troop type, int count), as {byte[] types, int[] counts}. */
    private static Object[] readTroops(String data) {
        int n = BinaryStore.readByte2(data);
        byte[] kinds = new byte[n];
        int[] counts = new int[n];
        for (int i = 0; i < n; i++) {
            kinds[i] = BinaryStore.readByte2(data);
            counts[i] = BinaryStore.readInt2(data);
        }
        return new Object[] {kinds, counts};
    }

    /**
     * A building's recruit queue: byte n; n x (long entry id, short troop type, int count still to recruit,
     * int count ordered, byte state, int ms left). State 0 is the entry being recruited (its time runs), 1 an
     * entry waiting its turn, 3 the running entry held up by a full population.
     */
    private static void readQueue(int f, int s, String data) {
        int n = BinaryStore.readByte2(data);
        long[] ids = new long[n];
        short[] units = new short[n];
        int[] counts = new int[n], totals = new int[n], times = new int[n];
        byte[] sts = new byte[n];
        for (int i = 0; i < n; i++) {
            ids[i] = BinaryStore.readLong2(data);
            units[i] = BinaryStore.readShort2(data);
            counts[i] = BinaryStore.readInt2(data);
            totals[i] = BinaryStore.readInt2(data);
            sts[i] = BinaryStore.readByte2(data);
            times[i] = BinaryStore.readInt2(data);
        }
        if (f >= 0 && s >= 0) {
            queueIds[f][s] = n == 0 ? null : ids;
            queueUnits[f][s] = n == 0 ? null : units;
            queueCounts[f][s] = n == 0 ? null : counts;
            queueTotals[f][s] = n == 0 ? null : totals;
            queueTimes[f][s] = n == 0 ? null : times;
            queueStates[f][s] = n == 0 ? null : sts;
            queueReadAt[f][s] = GameStateMachine.getCurrentTime();
        }
    }

    /** The detail of the fief with this id (read past when the id is not an own fief). */
    public static void readFiefById(long id, String data) {
        readFief(indexOf(id), data);
    }

    /** Changed fiefs: byte n; n x (long id, detail). */
    public static void readFiefUpdates(String data) {
        int n = BinaryStore.readByte2(data);
        for (int i = 0; i < n; i++) {
            readFiefById(BinaryStore.readLong2(data), data);
        }
    }

    /** One building's recruit queue: long fief id, long building id, queue. */
    public static void parseQueueItem(String data) {
        int f = indexOf(BinaryStore.readLong2(data));
        long building = BinaryStore.readLong2(data);
        int s = -1;
        for (int i = 0; f >= 0 && i < buildingIds[f].length; i++) {
            if (buildingIds[f][i] == building) {
                s = i;
            }
        }
        readQueue(f, s, data);
    }

    public static void setName(int f, String name) { names[f] = name; }
    public static void setStartTime(int f, long time) { startTimes[f] = time; }
    public static void setCopperBoost(int f, short percent) { copperBoosts[f] = percent; }
    public static void setFoodBoost(int f, short percent) { foodBoosts[f] = percent; }
    public static void setPrimaryTypes(int f, byte[] troopTypes) { idleTypes[f] = troopTypes; }
    public static void setPrimaryCounts(int f, int[] counts) { idleCounts[f] = counts; }
    public static void setSecondaryTypes(int f, byte[] troopTypes) { woundedTypes[f] = troopTypes; }
    public static void setSecondaryCounts(int f, int[] counts) { woundedCounts[f] = counts; }

    // ---- the fief list ----

    public static int indexOf(long id) {
        for (int f = 0; f < fiefIds.length; f++) {
            if (fiefIds[f] == id) {
                return f;
            }
        }
        return -1;
    }

    public static long[] fiefIds() {
        return fiefIds;
    }

    public static long getFiefId(int f) {
        return fiefIds[f];
    }

    /** Own fiefs that lie in the world city with this id. */
    public static long[] fiefIdsOf(long cityId) {
        int n = 0;
        for (int f = 0; f < fiefIds.length; f++) {
            if (cityIds[f] == cityId) {
                n++;
            }
        }
        long[] ids = new long[n];
        n = 0;
        for (int f = 0; f < fiefIds.length; f++) {
            if (cityIds[f] == cityId) {
                ids[n++] = fiefIds[f];
            }
        }
        return ids;
    }

    public static boolean isOwnedCity(long id) {
        return indexOf(id) >= 0;
    }

    public static String getName(int f) {
        return names[f];
    }

    /** The world city the fief lies in. */
    public static long getCityId(int f) {
        return cityIds[f];
    }

    /** A fief's level: the level of its hall (building 0). */
    public static int getLevel(int f) {
        return levels[f][0];
    }

    public static int getGarrison(int f) { return garrisons[f]; }
    public static int getGarrisonMax(int f) { return garrisonMaxes[f]; }

    /** Copper a fief yields per hour: its buildings' yields raised by the copper boost in effect. */
    public static int getMoneyRate(int f) {
        return output(f, copperYields) * (100 + copperBoosts[f]) / 100;
    }

    /** Food a fief yields per hour: its buildings' yields raised by the food boost in effect. */
    public static int getFoodRate(int f) {
        return output(f, foodYields) * (100 + foodBoosts[f]) / 100;
    }

    private static int output(int f, int[][] table) {
        int sum = 0;
        for (int s = 0; s < types[f].length; s++) {
            if (types[f][s] >= 0 && levels[f][s] > 0) {
                sum += perLevel(table, types[f][s], levels[f][s]);
            }
        }
        return sum;
    }

    // ---- boosts and the build-queue order (徭役令) ----

    public static int getFoodBonusCount() { return BOOST_PERCENT.length; }
    public static int getCopperBonusCount() { return BOOST_PERCENT.length; }
    public static int getFoodBonusPercent(int f, int tier) { return BOOST_PERCENT[tier]; }
    public static int getCopperBonusPercent(int f, int tier) { return BOOST_PERCENT[tier]; }
    /** Item category of the food boost items of a tier. */
    public static int foodBoostItemType(int tier) { return FOOD_ITEM_TYPE; }
    public static int copperBoostItemType(int tier) { return COPPER_ITEM_TYPE; }

    /** Seconds a tier's food boost still runs. */
    public static long getFoodBonusTimeLeft(int f, int tier) {
        return remaining(foodBoostEnds[f][tier]) / 1000L;
    }

    public static long getCopperBonusTimeLeft(int f, int tier) {
        return remaining(copperBoostEnds[f][tier]) / 1000L;
    }

    /** Buildings a fief may build or demolish at the same time (raised while an order runs). */
    public static int getQueueLimit(int f) {
        return queueLimits[f];
    }

    /** Seconds the fief's order still runs; a fief has one order timer, number 0. */
    public static long getOrderTime(int f, int order) {
        return remaining(orderEnds[f]) / 1000L;
    }

    /** Buildings being built or demolished. */
    public static int getQueueSize(int f) {
        int n = 0;
        for (int s = 0; s < states[f].length; s++) {
            if (states[f][s] == 2 || states[f][s] == 3) {
                n++;
            }
        }
        return n;
    }

    // ---- buildings: slot s of fief f ----

    /** Slot types of every fief; -1 marks an empty slot. */
    public static byte[][] getBuildingTypes() {
        return types;
    }

    public static byte getType(int f, int s) { return types[f][s]; }
    public static byte getLevel(int f, int s) { return levels[f][s]; }
    /** 0 empty, 1 standing, 2 being built or upgraded, 3 being demolished. */
    public static byte getState(int f, int s) { return states[f][s]; }
    /** Map position of the slot (0 is the hall). */
    public static byte getSlotId(int f, int s) { return slotIds[f][s]; }
    /** Server id of the building in the slot; negative for an empty slot. */
    public static long getBuildingId(int f, int s) { return buildingIds[f][s]; }
    public static byte getLockFlag(int f, int s) { return locks[f][s]; }

    /** Ms the building or demolishing in a slot still takes. */
    public static int getSlotTimeLeft(int f, int s) {
        return (int) remaining(buildEnds[f][s]);
    }

    /** Slot of fief f standing at a map position; -1 when none. */
    public static int findBuilding(int f, int position) {
        for (int s = 0; s < slotIds[f].length; s++) {
            if (slotIds[f][s] == position) {
                return s;
            }
        }
        return -1;
    }

    /** Positions below this number are open. */
    public static int unlockedSlots() {
        return unlocked;
    }

    public static int getBuildingCount(int f) {
        int n = 0;
        for (int s = 0; s < types[f].length; s++) {
            if (types[f][s] >= 0) {
                n++;
            }
        }
        return n;
    }

    /** Row numbers of the empty slots of the fief open in the build list, -1 for the others. */
    public static int[] getEmptySlots() {
        int f = CityBuildMenu.cityIndex;
        if (f < 0 || f >= types.length) {
            return new int[0];
        }
        int[] rows = new int[types[f].length];
        for (int s = 0; s < rows.length; s++) {
            rows[s] = types[f][s] < 0 ? s : -1;
        }
        return rows;
    }

    /** A slot packed as fief index and slot: (fief << 8) | slot. */
    private static long pack(int f, int s) {
        return ((long) f << 8) | s;
    }

    /** Part 0 of a packed slot is its fief id, part 1 its fief index. */
    public static long unpack(long packed, int part) {
        return part == 0 ? fiefIds[(int) (packed >> 8)] : packed >> 8;
    }

    public static int slotOf(long packed) {
        return (int) (packed & 0xFF);
    }

    /** Every study of every own fief, packed. */
    public static long[] ownedBuildings() {
        int n = 0;
        for (int f = 0; f < types.length; f++) {
            for (int s = 0; s < types[f].length; s++) {
                if (types[f][s] == ACADEMY) {
                    n++;
                }
            }
        }
        long[] list = new long[n];
        n = 0;
        for (int f = 0; f < types.length; f++) {
            for (int s = 0; s < types[f].length; s++) {
                if (types[f][s] == ACADEMY) {
                    list[n++] = pack(f, s);
                }
            }
        }
        return list;
    }

    /** The study of a fief, packed; -1 when it has none. */
    public static long findSlot(int f) {
        for (int s = 0; s < types[f].length; s++) {
            if (types[f][s] == ACADEMY) {
                return pack(f, s);
            }
        }
        return -1L;
    }

    // ---- recruit queues ----

    public static long[] getQueueIds(int f, int s) { return queueIds[f][s]; }
    public static short[] getQueueUnits(int f, int s) { return queueUnits[f][s]; }
    public static int[] getQueueCounts(int f, int s) { return queueCounts[f][s]; }
    public static int[] getQueueTotals(int f, int s) { return queueTotals[f][s]; }
    public static byte[] getQueueStates(int f, int s) { return queueStates[f][s]; }

    /** Ms each entry still takes; only the entry in state 0 counts down. */
    public static int[] getQueueTimes(int f, int s) {
        int[] times = queueTimes[f][s];
        if (times == null) {
            return null;
        }
        long passed = GameStateMachine.getCurrentTime() - queueReadAt[f][s];
        int[] left = new int[times.length];
        for (int i = 0; i < times.length; i++) {
            left[i] = queueStates[f][s][i] == 0 ? (int) (times[i] - passed < 0L ? 0L : times[i] - passed) : times[i];
        }
        return left;
    }

    public static int getRecruitQueueSize(int f) {
        int n = 0;
        for (int s = 0; s < types[f].length; s++) {
            if (queueIds[f][s] != null) {
                n += queueIds[f][s].length;
            }
        }
        return n;
    }

    public static int getRecruitQueueMax(int f) {
        int n = 0;
        for (int s = 0; s < types[f].length; s++) {
            if (types[f][s] >= 0 && levels[f][s] > 0) {
                n += getQueueCapacity(types[f][s], levels[f][s]);
            }
        }
        return n;
    }

    // ---- troops ----

    public static byte[] getIdleSoldiers(int f) { return idleTypes[f]; }
    public static byte[][] getTroopTypes() { return idleTypes; }
    public static byte[] wounded(int f) { return woundedTypes[f]; }
    public static int[] woundedCounts(int f) { return woundedCounts[f]; }

    private static int countOf(byte[] kinds, int[] counts, int type) {
        for (int i = 0; kinds != null && i < kinds.length; i++) {
            if (kinds[i] == type) {
                return counts[i];
            }
        }
        return 0;
    }

    /** Idle soldiers of a troop type in a fief. */
    public static int idleCount(int f, int type) {
        return countOf(idleTypes[f], idleCounts[f], type);
    }

    /** Wounded soldiers of a troop type in a fief. */
    public static int woundedCount(int f, int type) {
        return countOf(woundedTypes[f], woundedCounts[f], type);
    }

    public static int getIdleCount(int f) {
        int n = 0;
        for (int i = 0; idleCounts[f] != null && i < idleCounts[f].length; i++) {
            n += idleCounts[f][i];
        }
        return n;
    }

    // ===================== synonyms =====================
    public static int getCityIndex(long id) { return indexOf(id); }
    public static int cityOf(long id) { return indexOf(id); }
    public static int getCityOf(long id) { return indexOf(id); }
    public static boolean contains(long id) { return isOwnedCity(id); }
    public static long[] getCityIds() { return fiefIds(); }
    public static long[] getKeys() { return fiefIds(); }
    public static long[] allIds() { return fiefIds(); }
    public static long getCity(int f) { return getFiefId(f); }
    public static long getKey(int f) { return getFiefId(f); }
    public static long idAt(int f) { return getFiefId(f); }
    public static String getCityName(int f) { return getName(f); }
    public static String getFiefName(int f) { return getName(f); }
    public static String nameOf(int f) { return getName(f); }
    public static String ownerName(int f) { return getName(f); }
    public static long getBuildCode(int f) { return getCityId(f); }
    public static String getBuildName(int f) { return getName(f); }
    public static void parseCity(String data) { readFiefs(data); }
    public static void parseCityDetail(long id, String data) { readFiefById(id, data); }
    public static void readItemExtras(String data) { readFiefUpdates(data); }
    public static void readBuildQueue(String data) { parseQueueItem(data); }
    public static void setQueueTypes(int f, byte[] troopTypes) { setPrimaryTypes(f, troopTypes); }
    public static void setQueueValues(int f, int[] counts) { setPrimaryCounts(f, counts); }
    public static int getFiefCopper(int f) { return getMoneyRate(f); }
    public static int getFiefFood(int f) { return getFoodRate(f); }
    public static int getMaxBuildings() { return unlockedSlots(); }
    public static int getUsedSlotsText(int f) { return getBuildingCount(f); }
    public static int getTotalSlotsText(int f) { return getMaxBuildings(); }
    public static int getSlotTypeCount() { return getFoodBonusCount(); }
    public static int getExtraSlotCount() { return getCopperBonusCount(); }
    public static long getFoodBoostTime(int f, int tier) { return getFoodBonusTimeLeft(f, tier); }
    public static long getCopperBoostTime(int f, int tier) { return getCopperBonusTimeLeft(f, tier); }
    public static int getOrderCount(int f) { return getQueueLimit(f); }
    public static int getQueueCount(int f, int order) { return getQueueLimit(f); }
    public static int getBuildQueueMax(int f) { return getQueueLimit(f); }
    public static int getBuildQueueSize(int f) { return getQueueSize(f); }
    public static long getQueueTime(int f, int order) { return getOrderTime(f, order); }
    public static long getQueueTimeLeft(int f, int order) { return getOrderTime(f, order); }
    public static byte getSlotState(int f, int s) { return getState(f, s); }
    public static byte getStatus(int f, int s) { return getState(f, s); }
    public static byte statusOf(int f, int s) { return getState(f, s); }
    public static byte getSlotLevel(int f, int s) { return getLevel(f, s); }
    public static byte getBuildingLevel(int f, int s) { return getLevel(f, s); }
    public static byte levelOf(int f, int s) { return getLevel(f, s); }
    public static byte barracksLevel(int f, int s) { return getLevel(f, s); }
    public static byte getSlotBuildingType(int f, int s) { return getType(f, s); }
    public static byte getBuildingType(int f, int s) { return getType(f, s); }
    public static byte buildingType(int f, int s) { return getType(f, s); }
    public static long getSlotKey(int f, int s) { return getBuildingId(f, s); }
    /** The slot a recruit order names (CityBuildMenu.sendSoldierRecruit writes it as a byte). */
    public static byte buildingId(int f, int s) { return getSlotId(f, s); }
    public static long getResearchTime(int f, int s) { return getBuildingId(f, s); }
    public static int remainingMillis(int f, int s) { return getSlotTimeLeft(f, s); }
    public static int getBuildElapsed(int f, int s) { return getSlotTimeLeft(f, s); }
    public static int getUpgradeRemainingMs(int f, int s) { return getSlotTimeLeft(f, s); }
    public static int[] getSectorRemainingMs(int f, int s) { return getQueueTimes(f, s); }
    public static short[] getRecruitQueue(int f, int s) { return getQueueUnits(f, s); }
    public static short[] getRecruitTroops(int f, int s) { return getQueueUnits(f, s); }
    public static short[] getRecruit(int f, int s) { return getQueueUnits(f, s); }
    public static byte[] getIdleTroops(int f) { return getIdleSoldiers(f); }
    public static byte[] idleTroops(int f) { return getIdleSoldiers(f); }
    public static byte[] woundedTroops(int f) { return wounded(f); }
    public static int getTroopCount(int f, int type) { return idleCount(f, type); }
    public static int getUnitCount(int f, int type) { return idleCount(f, type); }
    public static int idleTroopCount(int f, int type) { return idleCount(f, type); }
    public static int recruitCap(int f, int type) { return idleCount(f, type); }
    public static int healableCount(int f, int type) { return woundedCount(f, type); }
    public static int woundedTroopCount(int f, int type) { return woundedCount(f, type); }
}
