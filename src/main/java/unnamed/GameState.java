/*
 * Holds the signed-in player's figures in static fields, filling them from keyed BinaryStore
 * readers and clearing session state at logout. readPlayer parses a full player record in a fixed
 * field order, readUpdate and readResources overwrite parts of it, and readAll chains readPlayer
 * with the loaders of the other tables that follow it in the same stream. Between replies
 * accrueHourlyIncome adds the two hourly rates to coins and credits from elapsed time, using
 * timestamps that readPlayer and readUpdate restart. The getters and the aliases near the end
 * expose these values under the names the screens use.
 */
package unnamed;

public class GameState {
    private static long serverTime;
    private static String nickname;
    private static byte rank;
    private static long coins;
    private static long credits;
    /**
     * Starts at -1, and reset() puts it back to -1; readPlayer overwrites it from the record.
     */
    private static long pendingId = -1;
    private static short level;
    private static long expTotal;
    private static long expCurrent;
    private static long energy;
    private static int vipLevel;
    private static int hourlyRateA;
    private static int hourlyRateB;
    private static long bonus;
    private static long accumA;
    private static long accumB;
    private static long accumC;
    private static int mapId;
    private static int stageId;
    private static int phase;
    private static byte roundNo;
    private static short cardId;
    private static byte flag;
    private static int score;
    /**
     * Compared with GameStateMachine.getCurrentTime in getSecondsUntilDeadline, so it is on that
     * same millisecond clock.
     */
    private static long deadline;
    /**
     * Time of the last credit for each rate; 0 means unset, and accrueHourlyIncome then starts
     * counting from the time of its call.
     */
    private static long lastHourTick;
    private static long lastTickB;
    private static int homeX;
    private static int homeY;

    static {
        // Runs the six I18n lookups once, when the class is first initialised.
        String[] rankNames = {I18n.translate(434, "di_游民", null), I18n.translate(435, "di_国民", null),
                I18n.translate(2206, "di_官员", null), I18n.translate(2207, "di_大臣", null),
                I18n.translate(381, "di_丞相", null), I18n.translate(2208, "di_国主", null)};
    }

    public static void accrueHourlyIncome() {
        long now = GameStateMachine.getCurrentTime();
        // A zero timestamp is first set to now, so the first call after reset credits nothing.
        if (lastHourTick == 0) {
            lastHourTick = now;
        }
        if (lastTickB == 0) {
            lastTickB = now;
        }
        // The product is taken in long before dividing, so a large rate times a long gap cannot
        // overflow int; only the quotient is narrowed to int.
        int gainA = (int)((long)hourlyRateA * (now - lastHourTick) / 3600000);
        // Only whole units are credited, and the clock moves only when one is. With rate 120 and
        // 59999 ms gone, 120*59999/3600000 = 1, so 1 coin is added and the leftover fraction is
        // lost; with 29000 ms the result is 0 and the old timestamp is kept, so the time keeps
        // adding up.
        if (gainA >= 1) {
            coins += (long)gainA;
            lastHourTick = now;
        }
        int gainB = (int)((long)hourlyRateB * (now - lastTickB) / 3600000);
        if (gainB >= 1) {
            credits += (long)gainB;
            lastTickB = now;
        }
    }

    /**
     * Fields must be read in exactly the order the record sends them; the reads whose results are
     * dropped still consume those values so every later field stays aligned.
     */
    public static void readPlayer(String key) {
        serverTime = BinaryStore.readLong2(key);
        nickname = BinaryStore.readUtf(key);
        rank = BinaryStore.readByte2(key);
        coins = BinaryStore.readLong2(key);
        credits = BinaryStore.readLong2(key);
        pendingId = BinaryStore.readLong2(key);
        BinaryStore.readByte2(key);
        level = BinaryStore.readShort2(key);
        flag = BinaryStore.readByte2(key);
        expTotal = BinaryStore.readLong2(key);
        expCurrent = BinaryStore.readLong2(key);
        energy = BinaryStore.readLong2(key);
        BinaryStore.readLong2(key);
        // vipLevel, mapId, stageId and phase arrive as single signed bytes widened to int, so a
        // byte above 127 becomes negative.
        vipLevel = BinaryStore.readByte2(key);
        hourlyRateA = BinaryStore.readInt2(key);
        hourlyRateB = BinaryStore.readInt2(key);
        bonus = BinaryStore.readLong2(key);
        accumA = BinaryStore.readLong2(key);
        accumB = BinaryStore.readLong2(key);
        accumC = BinaryStore.readLong2(key);
        mapId = BinaryStore.readByte2(key);
        stageId = BinaryStore.readByte2(key);
        phase = BinaryStore.readByte2(key);
        roundNo = BinaryStore.readByte2(key);
        BinaryStore.readByte2(key);
        cardId = BinaryStore.readShort2(key);
        score = BinaryStore.readInt2(key);
        // Five ints, then a long and an int, are consumed and dropped before the record ends.
        BinaryStore.readInt2(key);
        BinaryStore.readInt2(key);
        BinaryStore.readInt2(key);
        BinaryStore.readInt2(key);
        BinaryStore.readInt2(key);
        deadline = BinaryStore.readLong2(key);
        BinaryStore.readLong2(key);
        BinaryStore.readInt2(key);
        // Both accrual clocks restart here, so income is counted from the totals just read.
        long now = GameStateMachine.getCurrentTime();
        lastHourTick = now;
        lastTickB = now;
    }

    /**
     * A fixed head of coins, credits, both rates, two values for ServerValues and the flag,
     * followed by a counted list of tagged changes.
     */
    public static void readUpdate(String key) {
        coins = BinaryStore.readLong2(key);
        credits = BinaryStore.readLong2(key);
        hourlyRateA = BinaryStore.readInt2(key);
        hourlyRateB = BinaryStore.readInt2(key);
        ServerValues.setFirst(BinaryStore.readInt2(key));
        ServerValues.setSecond(BinaryStore.readInt2(key));
        flag = BinaryStore.readByte2(key);
        // coins and credits were just replaced, so accrual restarts from the new totals.
        long now = GameStateMachine.getCurrentTime();
        lastHourTick = now;
        lastTickB = now;
        // The count is a signed byte, so there are at most 127 entries, and a negative count reads
        // none.
        byte count = BinaryStore.readByte2(key);
        // each entry is a field tag followed by that field's value
        for (int i = 0; i < count; ++i) {
            byte type = BinaryStore.readByte2(key);
            if (type == 0) {
                rank = BinaryStore.readByte2(key);
                continue;
            }
            if (type == 1) {
                expTotal = BinaryStore.readLong2(key);
                continue;
            }
            if (type == 2) {
                // When energy changes, the previous energy goes into expCurrent: with energy 50, a
                // tag 2 carrying 80 leaves energy 80 and expCurrent 50, while a tag 2 carrying 50
                // leaves expCurrent as it was.
                long oldEnergy = energy;
                energy = BinaryStore.readLong2(key);
                if (oldEnergy == energy) continue;
                expCurrent = oldEnergy;
                continue;
            }
            if (type == 3) {
                // Tags 3 and 10 carry values that are read and dropped to keep the stream aligned.
                BinaryStore.readLong2(key);
                continue;
            }
            if (type == 4) {
                bonus = BinaryStore.readLong2(key);
                continue;
            }
            if (type == 5) {
                accumA = BinaryStore.readLong2(key);
                continue;
            }
            if (type == 6) {
                accumB = BinaryStore.readLong2(key);
                continue;
            }
            if (type == 7) {
                accumC = BinaryStore.readLong2(key);
                continue;
            }
            if (type == 8) {
                mapId = BinaryStore.readByte2(key);
                continue;
            }
            if (type == 9) {
                stageId = BinaryStore.readByte2(key);
                continue;
            }
            if (type == 10) {
                BinaryStore.readByte2(key);
                continue;
            }
            if (type == 11) {
                cardId = BinaryStore.readShort2(key);
                // Tag 11 is followed by GameConfig's flag data in the same stream, which loadFlags
                // consumes before the next tag is read.
                GameConfig.loadFlags(key);
                continue;
            }
            if (type == 12) {
                expCurrent = BinaryStore.readLong2(key);
                continue;
            }
            if (type == 13) {
                phase = BinaryStore.readByte2(key);
                continue;
            }
            if (type == 14) {
                roundNo = BinaryStore.readByte2(key);
                continue;
            }
            // Tag 15 reads score; a tag outside 0 to 15 reads nothing, so the next entry is parsed
            // from the byte right after it.
            if (type != 15) continue;
            score = BinaryStore.readInt2(key);
        }
    }

    public static long getServerTime() {
        return serverTime;
    }

    public static void setNickname(String name) {
        nickname = name;
    }

    public static String getNickname() {
        return nickname;
    }

    /**
     * Narrowed to a byte, so only the low eight bits are kept; 300 becomes 44.
     */
    public static void setRank(int r) {
        rank = (byte)r;
    }

    public static int getRank() {
        return rank;
    }

    public static void setCoins(long c) {
        coins = c;
    }

    public static long getCoins() {
        return coins;
    }

    public static void setCredits(long c) {
        credits = c;
    }

    public static long getCredits() {
        return credits;
    }

    public static long getPendingId() {
        return pendingId;
    }

    public static short getLevel() {
        return level;
    }

    public static void setExpTotal(long t) {
        expTotal = t;
    }

    public static long getExpTotal() {
        return expTotal;
    }

    public static long getExpCurrent() {
        return expCurrent;
    }

    public static long getEnergy() {
        return energy;
    }

    public static int getVipLevel() {
        return vipLevel;
    }

    public static void setHourlyRateA(int r) {
        hourlyRateA = r;
    }

    public static int getHourlyRateA() {
        return hourlyRateA;
    }

    public static void setHourlyRateB(int r) {
        hourlyRateB = r;
    }

    public static int getHourlyRateB() {
        return hourlyRateB;
    }

    public static long getBonus() {
        return bonus;
    }

    public static void setAccumA(long a) {
        accumA = a;
    }

    public static long getAccumA() {
        return accumA;
    }

    public static void setAccumB(long b) {
        accumB = b;
    }

    public static long getAccumB() {
        return accumB;
    }

    public static void setAccumC(long c) {
        accumC = c;
    }

    public static long getAccumC() {
        return accumC;
    }

    public static int getMapId() {
        return mapId;
    }

    public static int getStageId() {
        return stageId;
    }

    public static int getPhase() {
        return phase;
    }

    public static int getRoundNo() {
        return roundNo;
    }

    public static int getCardId() {
        return cardId;
    }

    public static byte getFlag() {
        return flag;
    }

    // index of the code table row that contains the current card, 0 if none
    public static int getCardGroup() {
        if (GameConfig.codeTable == null) {
            return 0;
        }
        // Rows are searched in order and the first match wins, so a card in row 0 and a card found
        // nowhere both give 0.
        for (int i = 0; i < GameConfig.codeTable.length; ++i) {
            for (int j = 0; j < GameConfig.codeTable[i].length; ++j) {
                if (cardId != GameConfig.codeTable[i][j]) continue;
                return i;
            }
        }
        return 0;
    }

    public static int getScore() {
        return score;
    }

    public static long getSecondsUntilDeadline() {
        // Negative once the deadline has passed; integer division truncates toward zero, so 1500
        // ms left gives 1 and 1500 ms past gives -1.
        return (deadline - GameStateMachine.getCurrentTime()) / 1000;
    }

    public static void setDeadline(long t) {
        deadline = t;
    }

    /**
     * Shorter than readUpdate: the same four leading fields, then accumB and accumC, then two
     * longs for ServerValues where readUpdate sends ints. The accrual clocks are not restarted, so
     * the next accrueHourlyIncome still counts from the previous tick.
     */
    public static void readResources(String key) {
        coins = BinaryStore.readLong2(key);
        credits = BinaryStore.readLong2(key);
        hourlyRateA = BinaryStore.readInt2(key);
        hourlyRateB = BinaryStore.readInt2(key);
        accumB = BinaryStore.readLong2(key);
        accumC = BinaryStore.readLong2(key);
        ServerValues.setFirst(BinaryStore.readLong2(key));
        ServerValues.setSecond(BinaryStore.readLong2(key));
    }

    /**
     * The calls follow the order of sections in the reply; each loader must consume exactly its
     * own section, or every later one reads shifted data.
     */
    public static void readAll(String key) {
        readPlayer(key);
        GoldStats.loadBase(key);
        GoldStats.loadDetails(key);
        GeneralRegistry.load(key);
        GeneralRegistry.loadGroup(0, key);
        GeneralRegistry.loadGroup(1, key);
        // Signed byte count of extra general entries, each read by loadEntry.
        byte count = BinaryStore.readByte2(key);
        for (int i = 0; i < count; ++i) {
            GeneralRegistry.loadEntry(key);
        }
        DataTables.load(key);
        ShopLoader.load(key);
        // Two trailing booleans, one byte each.
        FlagLoader.setPrimaryFlag(BinaryStore.readBoolean2(key));
        FlagLoader.setSecondaryFlag(BinaryStore.readBoolean2(key));
    }

    /**
     * Clears the accrual clocks, deadline and pendingId, then has each listed class drop its own
     * state; the other fields here keep their values until the next readPlayer overwrites them.
     */
    public static void reset() {
        lastHourTick = 0;
        lastTickB = 0;
        deadline = 0;
        pendingId = -1;
        GameConfig.resetState();
        ExtraDataReader.reset();
        DataTables.first = null;
        DataTables.second = null;
        DataTables.third = null;
        DataTables.fourth = null;
        WorldState.clearAll();
        ShopLoader.reset();
        GameConfig.resetState();
        ExtraDataReader.reset();
        SoundCleaner.reset();
        GoldStats.reset();
        GeneralRegistry.reset();
        ChargeData.ids = null;
        ChargeData.types = null;
        ChargeData.pairs = null;
        ChargeData.flags = null;
        ChargeData.intValuesA = null;
        ChargeData.intValuesB = null;
        ChargeData.longArraysA = null;
        ChargeData.longArraysB = null;
        ChargeData.stringArrays = null;
        ChargeData.byteArraysA = null;
        ChargeData.byteArraysB = null;
        ChargeData.byteArraysC = null;
        ChargeData.intArrays = null;
        FlagLoader.reset();
        WarScreen.reset();
        ChatPanel.reset();
        PanelReset.reset();
        AlertScreen.reset();
        BattleReset.reset();
        CityBuildMenu.resetPanels();
        ChoiceHandler.reset();
        BarracksScreen.reset();
        BattleFlow.reset();
        EffectReset.reset();
        BattleScreen.reset();
        GeneralPanel.releaseCache();
        SceneReset.reset();
        Battle.reset();
        AdPanel.reset();
        EnergyBar.reset();
    }

    /** Copper (coins) on hand; coins() and the Player/PlayerInfo copper() are the same value. */
    public static long coins() {
        return getCoins();
    }

    /** Food on hand: the second resource of the player record, credited hourly like copper. */
    public static long food() {
        return getCredits();
    }

    public static void setCopper(long c) {
        setCoins(c);
    }

    /** Gold is kept in the wallet (GoldStats); replies that carry copper and gold set both here. */
    public static void setGold(long g) {
        GoldStats.setGold(g);
    }

    /** Copper gained per hour (the rate accrueHourlyIncome credits). */
    public static int getTotalCopper() {
        return getHourlyRateA();
    }

    /** Food gained per hour. */
    public static int getTotalFood() {
        return getHourlyRateB();
    }

    /** Population in use: the first of the two values the resource reply sends after the rates. */
    public static long getPopulationUsed() {
        return getAccumB();
    }

    public static long populationUsed() {
        return getAccumB();
    }

    /** Population limit: the second of those two values. */
    public static long getPopulationLimit() {
        return getAccumC();
    }

    public static long populationCap() {
        return getAccumC();
    }

    /** How many generals the player may hold (the general screens refuse more at this count). */
    public static int getMaxGenerals() {
        return getStageId();
    }

    /** Seconds left until the deadline the recruit list reply set. */
    public static long getRemainingSeconds() {
        return getSecondsUntilDeadline();
    }

    /** The code-table row of the player's card (5 = no rights over foreign cities). */
    public static int findCardIndex() {
        return getCardGroup();
    }

    public static int getViewMode() {
        return getCardGroup();
    }

    /** The home position the game login reply gives, kept for the session. */
    public static void setLocation(int x, int y) {
        homeX = x;
        homeY = y;
    }

    /**
     * Hands over from the login to the game: settings row 8 ("default fief") 0 = scene opens the
     * fief map (loading scene 0), 1 = list opens the main city screen (loading scene 2).
     */
    public static void start() {
        if (GameScriptManager.getFlag(8) == 0) {
            LoadingScreen.enterScene(0);
        } else {
            LoadingScreen.enterScene(2);
        }
    }
}
